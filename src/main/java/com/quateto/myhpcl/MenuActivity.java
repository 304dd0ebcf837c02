/*
 * Builds the home screen for a retired user: a grid of tiles, and a navigation drawer that opens
 * from the toolbar's home button and shows the stored name and photo. Each tile or drawer item
 * starts WhatsNewActivity, WebViewActivity or another screen, with extras giving the page key,
 * title, colour and status. onCreate reads the saved session from shared preferences, registers
 * two receivers, shows a blocking progress dialog and starts AutoUpgradeService with the
 * upgrade-info URL. The reply arrives through AutoUpgradeReceiver, which closes that dialog and
 * offers an install when the server reports a higher version code. AutoInstallReceiver deletes the
 * downloaded APK once a package is added, and logout clears the preferences and restarts
 * MainActivity in a fresh task.
 */
package com.quateto.myhpcl;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quateto.myhpcl.receiver.SharedPrefManager;
import com.quateto.myhpcl.services.AutoUpgradeService;
import com.quateto.myhpcl.services.InstallAPK;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private DrawerLayout mDrawerLayout;
    /**
     * Replaced in onCreate by the stored employee code, which is null when the key is absent; it
     * is sent as the "empno" extra by every tile and by most drawer entries.
     */
    private String savedEmpNo = "";
    /**
     * savedEmpPhoto holds either a Base64 image or the marker "N" for no photo; savedEmpName is
     * shown in the drawer header and passed on by the privacy entry.
     */
    private static String savedEmpName,savedEmpPhoto;
    TextView welcomeTxt;
    /**
     * Read from preferences and sent only by the Notifications drawer entry, in place of
     * savedEmpNo.
     */
    private String encryptEmpNo = "";
    PackageInfo pInfo = null;
    /**
     * Installed version code, set in onCreate and compared by AutoUpgradeReceiver against the
     * server's latestVersion.
     */
    private static int versionCode;
    /**
     * Holds the titles of extra drawer entries; the preferences read in onCreate replaces it with
     * null when nothing is stored, which is why it is null-checked there.
     */
    private Set<String> additionalMenus = new HashSet<>();
    /**
     * Both receivers are kept in fields so that onDestroy can unregister the same instances that
     * onCreate registered.
     */
    private AutoUpgradeReceiver receiver;
    private AutoInstallReceiver autoInstallReceiver;
    private DownloadManager downloadManager;
    /**
     * Shown just before the upgrade service starts and dismissed only in AutoUpgradeReceiver; it
     * cannot be cancelled, so the screen stays blocked until that broadcast arrives.
     */
    ProgressDialog updateDialog;


    /**
     * Home-grid tiles; each one bound in onCreate gets a listener that launches a page.
     */
    private FrameLayout btnWhatsNew, btnContacts, btnBDay, btnDirectory;
    private FrameLayout btnMedical, btnEPay, btnLogout, btnEmpContacts, btnEmpBDay,btnMedClaimStat;

    @Override
    public void onDestroy(){
        // Each receiver must be removed through the same mechanism it was registered with: the
        // local manager for the upgrade response, and the activity context for the package
        // broadcast.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        unregisterReceiver(autoInstallReceiver);
        super.onDestroy();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ret_menu);

        toolbar = findViewById(R.id.app_bar);
        // The toolbar's own title is blanked so that only the custom toolbar_title TextView shows
        // the app name.
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));

        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        // Showing the home button with a menu icon makes taps arrive in onOptionsItemSelected as
        // android.R.id.home, which opens the drawer.
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_menu);

        mDrawerLayout =  findViewById(R.id.drawer_layout);

        ((TextView) findViewById(R.id.toolbar_title)).setText("MyHPCL Mini");

        // The same preference file that showLogoutDialog clears, so everything read here is gone
        // after logout.
        SharedPreferences pref = this.getApplicationContext().getSharedPreferences(getString(R.string.preference_file_name), MODE_PRIVATE);

        // Each getString or getStringSet returns null when its key is missing.
        savedEmpNo = pref.getString(getString(R.string.saved_emp_code), null);
        savedEmpName = pref.getString(getString(R.string.saved_emp_name), null);
        savedEmpPhoto = pref.getString(getString(R.string.saved_emp_photostr), null);
        additionalMenus = pref.getStringSet(getString(R.string.saved_additional_menus), null);
        encryptEmpNo = pref.getString(getString(R.string.saved_encrypt_empno),null);

        // This local variable shadows the field of the same name; versionCode is set only when the
        // package lookup succeeds.
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if(pInfo != null){
            versionCode = pInfo.versionCode;
        }

        TextView txtversion = findViewById(R.id.version);
        txtversion.setText("Version " + pInfo.versionName);


        final NavigationView navigationView = findViewById(R.id.nav_view);
        final Menu menu = navigationView.getMenu();

        // A null or empty set adds nothing. Each stored string becomes one runtime drawer item,
        // and its title serves as both urlName and menuName; for example, an entry "abc" opens
        // WebViewActivity with urlName "abc" and menuName "abc".
        if(additionalMenus !=null && !(additionalMenus.size()==0)) {
            for (String item : additionalMenus) {
                final MenuItem menuItem = menu.add(item);
                menuItem.setIcon(R.drawable.add);
                menuItem.setTitle(item);
                // Returning true from the item's own listener consumes the click, so the drawer's
                // selection listener and openIntent are not reached for these items. They have no
                // resource id, so openIntent would have no case for them in any event.
                menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        Intent intent = new Intent(MenuActivity.this, WebViewActivity.class);
                        intent.putExtra("empno", savedEmpNo);
                        intent.putExtra("urlName", item.getTitle());
                        intent.putExtra("menuName", item.getTitle());
                        intent.putExtra("empStatus","Retired");
                        startActivity(intent);
                        return true;
                    }
                });

            }
        }

        menu.findItem(R.id.nav_home).setVisible(false); // to hide home menu for retired

        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        menuItem.setChecked(true);
                        // Closes the drawer before the next screen is launched, so it is already
                        // shut when the user comes back.
                        mDrawerLayout.closeDrawers();
                        openIntent(menuItem);
                        return false;
                    }
                }
        );
        String deviceToken = SharedPrefManager.getInstance(this).getDeviceToken();

        System.out.println("######: "+deviceToken);
        // Only a toast is shown; building the screen continues, and later intents carry a null
        // "empno".
        if(savedEmpNo ==null){
            Toast.makeText(getApplicationContext(),"Invalid Customer Code/ Password " + savedEmpNo,Toast.LENGTH_SHORT).show();
        }
        //profile user image
        View headerView = navigationView.getHeaderView(0);
        welcomeTxt = headerView.findViewById(R.id.tvHeaderText);
        welcomeTxt.setText(savedEmpName);
        ImageView imv = headerView.findViewById(R.id.ivEmpPhotoStr);
        // The marker "N" selects the bundled default avatar; any other value is Base64-decoded and
        // turned into a bitmap for the header image.
        if(!(savedEmpPhoto.equals("N")) ) {
            byte[] imageBytes = Base64.decode(savedEmpPhoto.getBytes(), Base64.DEFAULT);
            imv.setImageBitmap(BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length));
        }else{
            imv.setImageDrawable(getResources().getDrawable(R.drawable.user));

        }

        //auto update functionality
        IntentFilter filter = new IntentFilter(AutoUpgradeReceiver.PROCESS_RESPONSE);
        // The local broadcast from the upgrade service must carry the PROCESS_RESPONSE action to
        // reach this receiver; local broadcasts are delivered only within this app's process.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        receiver = new AutoUpgradeReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

        IntentFilter filter1 = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // ACTION_PACKAGE_ADDED broadcasts carry a package: data URI, and a filter without a data
        // scheme would not match them.
        filter1.addDataScheme("package");
        autoInstallReceiver = new AutoInstallReceiver();
        this.registerReceiver(autoInstallReceiver, filter1);

        // Looks up the package again and sets versionCode a second time, this time without a null
        // check.
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionCode = pInfo.versionCode;

        // The dialog is shown before startService, so the receiver's dismiss always follows the
        // show.
        updateDialog = new ProgressDialog(this);
        updateDialog.setMessage("Loading..");
        updateDialog.show();
        updateDialog.setCancelable(false);
        updateDialog.setCanceledOnTouchOutside(false);
        Intent myIntent = new Intent(this, AutoUpgradeService.class);
        myIntent.putExtra("myRequest",
                getString(R.string.PROTOCOL).concat("://").concat(getString(R.string.HOSTNAME)).concat("/").concat(getString(R.string.WSNAME)).concat("/rest/AutoUpgrade/getInfo"));
        startService(myIntent);



        // btnDirectory and btnLogout are not looked up here; only the tiles bound below respond to
        // clicks.
        btnWhatsNew = findViewById(R.id.btnWhatsNew);
        btnContacts = findViewById(R.id.btnContacts);
        btnMedical = findViewById(R.id.btnMedical);
        btnEPay = findViewById(R.id.btnEPay);
        btnBDay = findViewById(R.id.btnBirthday);
        btnEmpContacts = findViewById(R.id.btnEmpContacts);
        btnEmpBDay = findViewById(R.id.btnEmpBday);
        btnMedClaimStat = findViewById(R.id.btnMedClaimStat);

        // What's New is the only tile that opens WhatsNewActivity; the other tiles open
        // WebViewActivity with a different urlName key.
        btnWhatsNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MenuActivity.this, WhatsNewActivity.class);
                intent.putExtra("empno", savedEmpNo);
                intent.putExtra("urlName", "alumni_whatsnew");
                intent.putExtra("menuName", "What's New");
                intent.putExtra("color", "item_whatsnew");
                intent.putExtra("empStatus", "Retired");
                startActivity(intent);
            }
        });

        btnBDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MenuActivity.this, WebViewActivity.class);
                intent.putExtra("empno", savedEmpNo);
                intent.putExtra("urlName", "alumni_birthday");
                intent.putExtra("menuName", "Alumni Birthday");
                intent.putExtra("color", "item_bday");
                intent.putExtra("empStatus","Retired");
                startActivity(intent);
            }
        });

        btnContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MenuActivity.this, WebViewActivity.class);
                intent.putExtra("empno", savedEmpNo);
                intent.putExtra("urlName", "contacts_ret");
                intent.putExtra("menuName", "Alumni Search");
                intent.putExtra("color", "item_contacts");
                intent.putExtra("empStatus","Retired");
                startActivity(intent);
            }
        });

        btnMedical.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MenuActivity.this, WebViewActivity.class);
                intent.putExtra("empno", savedEmpNo);
                intent.putExtra("urlName", "alumni_medpassbook");
                intent.putExtra("menuName", "Medical Passbook");
                intent.putExtra("color", "item_med");
                intent.putExtra("empStatus","Retired");
                startActivity(intent);
            }
        });

        btnMedClaimStat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MenuActivity.this, WebViewActivity.class);
                intent.putExtra("empno", savedEmpNo);
                intent.putExtra("urlName", "alumni_medclaimstat");
                intent.putExtra("menuName", "Medical Claim Status");
                intent.putExtra("color", "item_medstat");
                intent.putExtra("empStatus","Retired");
                startActivity(intent);
            }
        });

        btnEPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MenuActivity.this, WebViewActivity.class);
                intent.putExtra("empno", savedEmpNo);
                intent.putExtra("urlName", "alumni_ePay");
                intent.putExtra("menuName", "e-Payment");
                intent.putExtra("color", "item_epay");
                intent.putExtra("empStatus","Retired");
                startActivity(intent);
            }
        });
        // Opens the same "contacts" page as the drawer's Employee Search entry, but this tile
        // sends empStatus "Retired" while that entry sends "Regular".
        btnEmpContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MenuActivity.this, WebViewActivity.class);
                intent.putExtra("empno", savedEmpNo);
                intent.putExtra("urlName", "contacts");
                intent.putExtra("menuName", "Employee Search");
                intent.putExtra("color", "item_contacts");
                intent.putExtra("empStatus","Retired");
                startActivity(intent);
            }
        });
        btnEmpBDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MenuActivity.this, WebViewActivity.class);
                intent.putExtra("empno", savedEmpNo);
                intent.putExtra("urlName", "empbday");
                intent.putExtra("menuName", "Employee Birthday");
                intent.putExtra("color", "item_bday");
                intent.putExtra("empStatus","Retired");
                startActivity(intent);
            }
        });

    }

    /**
     * Maps a drawer item's resource id to the screen it opens, mostly with the same extras as the
     * matching tile. Ids with no case, such as those of runtime-added items, fall through to
     * default and do nothing.
     */
    private void openIntent(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.nav_whatsnew:
                 intent = new Intent(MenuActivity.this, WhatsNewActivity.class);
                intent.putExtra("empno", savedEmpNo);
                intent.putExtra("urlName", "alumni_whatsnew");
                intent.putExtra("menuName", "What's New");
                intent.putExtra("color", "item_whatsnew");
                intent.putExtra("empStatus","Retired");
                startActivity(intent);
                break;
            case R.id.nav_search:
                intent = new Intent(MenuActivity.this, WebViewActivity.class);
                intent.putExtra("empno", savedEmpNo);
                intent.putExtra("urlName", "contacts_ret");
                intent.putExtra("menuName", "Alumni Search");
                intent.putExtra("color", "item_contacts");
                intent.putExtra("empStatus","Retired");
                startActivity(intent);
                break;
            case R.id.nav_empsearch:
                intent = new Intent(MenuActivity.this, WebViewActivity.class);
                intent.putExtra("empno", savedEmpNo);
                intent.putExtra("urlName", "contacts");
                intent.putExtra("menuName", "Employee Search");
                intent.putExtra("color", "item_contacts");
                // Unlike the other drawer entries, this one sends empStatus "Regular".
                intent.putExtra("empStatus","Regular");
                startActivity(intent);
                break;
            case R.id.nav_birthday:
                intent = new Intent(MenuActivity.this, WebViewActivity.class);
                intent.putExtra("empno", savedEmpNo);
                intent.putExtra("urlName", "alumni_birthday");
                intent.putExtra("menuName", "Alumni Birthday");
                intent.putExtra("color", "item_bday");
                intent.putExtra("empStatus","Retired");
                startActivity(intent);
                break;
            case R.id.nav_medpassbk:
                intent = new Intent(MenuActivity.this, WebViewActivity.class);
                intent.putExtra("empno", savedEmpNo);
                intent.putExtra("urlName", "alumni_medpassbook");
                intent.putExtra("menuName", "Medical Passbook");
                intent.putExtra("color", "item_med");
                intent.putExtra("empStatus","Retired");
                startActivity(intent);
                break;
            case R.id.nav_medclaimstat:
                intent = new Intent(MenuActivity.this, WebViewActivity.class);
                intent.putExtra("empno", savedEmpNo);
                intent.putExtra("urlName", "alumni_medclaimstat");
                intent.putExtra("menuName", "Medical Claim Status");
                intent.putExtra("color", "item_medstat");
                intent.putExtra("empStatus","Retired");
                startActivity(intent);
                break;
            case R.id.nav_directory:
                intent = new Intent(MenuActivity.this, WebViewActivity.class);
                intent.putExtra("empno", savedEmpNo);
                intent.putExtra("urlName", "alumni_directory");
                intent.putExtra("menuName", "Alumni Directory");
                intent.putExtra("color", "item_directory");
                intent.putExtra("empStatus","Retired");
                startActivity(intent);
                break;
            case R.id.nav_empbday:
                intent = new Intent(MenuActivity.this, WebViewActivity.class);
                intent.putExtra("empno", savedEmpNo);
                intent.putExtra("urlName", "empbday");
                intent.putExtra("menuName", "Employee Birthday");
                intent.putExtra("color", "item_bday");
                intent.putExtra("empStatus","Retired");
                startActivity(intent);
                break;
            case R.id.nav_feedback:
                intent = new Intent(MenuActivity.this, WebViewActivity.class);
                intent.putExtra("empno", savedEmpNo);
                intent.putExtra("urlName", "feedback");
                intent.putExtra("menuName", "Mini Feedback");
                intent.putExtra("color", "item_directory");
                intent.putExtra("empStatus","Retired");
                startActivity(intent);
                break;
            case R.id.nav_notification:
                intent = new Intent(MenuActivity.this, WebViewActivity.class);
                // The Notifications page receives the value stored under saved_encrypt_empno as
                // "empno", not the plain employee code.
                intent.putExtra("empno", encryptEmpNo);
                intent.putExtra("urlName", "notifications");
                intent.putExtra("menuName", "Notifications");
                intent.putExtra("color", "item_medstat");
                intent.putExtra("empStatus","Retired");
                startActivity(intent);
                break;
            case R.id.nav_logout:
                // Logout asks for confirmation first; nothing is cleared unless the user presses
                // OK.
                showLogoutDialog("Are you sure you want to Logout?", "Logout");
                break;
            case R.id.nav_privacy:
                // This screen uses its own extra keys (savedEmpNo, savedEmpName, savedEmpStatus)
                // instead of the empno and empStatus pair used elsewhere.
                intent = new Intent(this, AuthenticationChooserActivity.class);
                intent.putExtra("savedEmpNo", savedEmpNo);
                intent.putExtra("savedEmpName", savedEmpName);
                intent.putExtra("savedEmpStatus", "Regular");
                startActivity(intent);
                break;

            case R.id.nav_epay:
                intent = new Intent(MenuActivity.this, WebViewActivity.class);
                intent.putExtra("empno", savedEmpNo);
                intent.putExtra("urlName", "alumni_ePay");
                intent.putExtra("menuName", "e-Payment");
                intent.putExtra("color", "item_epay");
                intent.putExtra("empStatus","Retired");
                startActivity(intent);
                break;
            case R.id.nav_home:
                // The home item is hidden in onCreate, so the drawer as built never reaches this
                // case.
                intent = new Intent(MenuActivity.this, MenuActivity.class);
                intent.putExtra("empno", savedEmpNo);
                intent.putExtra("empStatus", "Retired");
                startActivity(intent);
                break;
                default:break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the toolbar's home button is handled here; every other item is passed to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                mDrawerLayout.openDrawer(GravityCompat.START);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
    private void showLogoutDialog(String msg, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The NO button has a null listener, so pressing it just dismisses the dialog.
        builder.setMessage(msg).setCancelable(false).setNegativeButton("NO",null);
        builder.setMessage(msg).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                SharedPreferences pref = getApplicationContext().getSharedPreferences(getString(R.string.preference_file_name), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                // commit() writes the cleared preferences synchronously, so MainActivity starts
                // with an empty session.
                editor.clear();
                editor.commit();
                Intent intent = new Intent(getApplicationContext(),MainActivity.class);
                // NEW_TASK together with CLEAR_TASK removes this activity and its back stack, so
                // Back cannot return to the menu after logout.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        AlertDialog alert = builder.create();
        alert.setTitle(title);
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.show();
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the default exit animation: the incoming screen has no animation and this one
        // fades out.
        overridePendingTransition(0, R.anim.abc_fade_out);
    }

    //for receiver catching the install url response
    public class AutoUpgradeReceiver extends BroadcastReceiver
    {
        /**
         * The action the IntentFilter in onCreate listens for; a broadcast with any other action
         * never reaches this receiver.
         */
        public static final String PROCESS_RESPONSE = "com.quateto.myhpcl.intent.action.PROCESS_RESPONSE";
        @Override
        public void onReceive(final Context context, Intent intent) {
            // Dismissing the dialog first unblocks the screen even if the response cannot be
            // parsed.
            updateDialog.dismiss();
            String responseString = intent.getStringExtra("myResponseMessage");
            try {
                // The response is expected to be JSON with a boolean "success", an int
                // "latestVersion" and a string "appURI". A missing key or malformed text throws
                // JSONException, which is caught below, and no prompt is shown.
                JSONObject reader = new JSONObject(responseString);
                boolean success = reader.getBoolean("success");

                if(success){
                    int latestVersion = reader.getInt("latestVersion");
                    final String appURI = reader.getString("appURI");
                    // Shows a prompt only for a strictly newer build; for example, with
                    // versionCode 5, a latestVersion of 6 prompts, while 5 or 4 does nothing.
                    if(latestVersion > versionCode){
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MenuActivity.this);
                        alertDialog.setCancelable(false);
                        alertDialog.setMessage("There is newer version of this application available, click OK to upgrade now?")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Passes the receiver's context and the server's appURI to
                                        // InstallAPK, which is started with execute().
                                        new InstallAPK(context,appURI).execute();
                                    }
                                }).setNegativeButton("Remind Later", new DialogInterface.OnClickListener() {
                            // Remind Later only closes the dialog; the check runs again the next
                            // time onCreate runs.
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        AlertDialog alert = alertDialog.create();
                        alert.show();
                    }
                }

            }catch(JSONException jo){

            }
        }
    }

    //deletes the downloaded APK once a package has been added
    public class AutoInstallReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Fires for any package added to the device, not only this app, and each time it
                // removes the same file name.
                if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                    File new_file = new File(Environment.getExternalStorageDirectory(), "myhpclmini.apk");
                    // delete() returns false when the file does not exist; that result is ignored.
                    new_file.delete();

                }
            }catch(Exception ex){
                // Any exception here only shows a toast and is not rethrown.
                Toast.makeText(context, "onReceive()",Toast.LENGTH_LONG).show();
            }
        }
    }

}
