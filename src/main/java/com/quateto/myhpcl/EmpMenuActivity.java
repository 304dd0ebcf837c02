/*
 * Builds the employee home screen: a toolbar with a navigation drawer, a grid of tiles that open
 * web pages or the task screen, and a task-count badge. On creation it registers two receivers,
 * starts AutoUpgradeService with a version-check URL and shows a blocking progress dialog.
 * AutoUpgradeReceiver dismisses that dialog when the service broadcasts its reply, and offers
 * InstallAPK when the reply reports a higher version code. Login details saved in shared
 * preferences fill the drawer header and the extras handed to every launched screen. On each
 * resume GetTaskCount posts the saved credentials to a count endpoint and writes the result back
 * to preferences and the badge, and onDestroy unregisters both receivers.
 */
package com.quateto.myhpcl;

import android.app.AlertDialog;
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quateto.myhpcl.model.AsyncTaskResponse;
import com.quateto.myhpcl.model.User;
import com.quateto.myhpcl.services.AutoUpgradeService;
import com.quateto.myhpcl.services.InstallAPK;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home menu activity for a logged-in employee; it reads everything it needs from the shared
 * preference file rather than from its launching intent's extras.
 */
public class EmpMenuActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private DrawerLayout mDrawerLayout;
    /**
     * Registered through LocalBroadcastManager in onCreate, so onDestroy must unregister it
     * through the same manager; unregistering with the activity context would not match.
     */
    private AutoUpgradeReceiver receiver;
    /**
     * Registered with the activity context for system package broadcasts, so it is unregistered
     * with unregisterReceiver rather than the local manager.
     */
    private AutoInstallReceiver autoInstallReceiver;

    TextView welcomeTxt;
    private String savedEmpNo = "";
    /**
     * Static, so the value is shared by every instance of this activity; onCreate overwrites it
     * from preferences and openIntent forwards it to the privacy screen.
     */
    private static String savedEmpName;
    /**
     * Base64 text of the employee photo, or the marker "N", which makes onCreate show the default
     * user drawable instead of decoding.
     */
    private static String savedEmpPhoto;
    /**
     * Sent as the auth token in the GetTaskCount request body; loaded from preferences in
     * onCreate.
     */
    private String savedAuth = null;
    private String savedEmpStatus = null;
    /**
     * Passed as the "empno" extra to almost every screen and as the employee number in the count
     * request; only the feedback entry and the privacy screen use savedEmpNo instead.
     */
    private String encryptEmpNo = "";
    /**
     * The empty set is replaced in onCreate by the preference lookup, which yields null when the
     * key was never stored, hence the null check before the menu loop.
     */
    private Set<String> additionalMenus = new HashSet<>();
    /**
     * The online figure is the count stored by the last successful GetTaskCount; the offline
     * figure comes from DBHandler; onCreate shows one or the other depending on connectivity.
     */
    private int myTaskCount_online = 0, myTaskCount_offline = 0;

    DBHandler dbase;
    TextView taskcount;
    TextView frameName;

    private FrameLayout btnWhatsNew, btnConv, btncbdash, btnTH, btnBts, btnLeave, btnMyTask, btnEPay, btnMedical,btnContacts,btMedSos;

    /**
     * Static installed version code, set in onCreate and compared against the server's latest
     * version inside AutoUpgradeReceiver.
     */
    private static int versionCode;

    /**
     * Shown and made non-cancelable in onCreate; the only dismiss call is in AutoUpgradeReceiver,
     * so the screen stays blocked until the upgrade reply is broadcast.
     */
    ProgressDialog updateDialog;

    PackageInfo pInfo = null;

    @Override
    public void onDestroy() {
        //to prevent memory leaks from Broadcast Receivers
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        // Must match the registerReceiver call in onCreate; each receiver is removed through the
        // same mechanism that added it.
        unregisterReceiver(autoInstallReceiver);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Steps here run in a set order: receivers are registered before the upgrade service
        // starts, so a reply broadcast from the service always has a listener.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emp_menu);
        toolbar = findViewById(R.id.app_bar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        toolbar.setTitle("");
        // The toolbar must be the support action bar before getSupportActionBar can return it; the
        // home-as-up button then shows the menu icon, and onOptionsItemSelected turns its click
        // into opening the drawer.
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_menu);

        mDrawerLayout = findViewById(R.id.drawer_layout);

        /** Toolbar Title **/
        TextView toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_title.setText("MyHPCL Mini");


        /** Auto upgrade - register receiver **/
        IntentFilter filter = new IntentFilter(AutoUpgradeReceiver.PROCESS_RESPONSE);
        // The filter matches only local broadcasts with action PROCESS_RESPONSE and the default
        // category.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        receiver = new AutoUpgradeReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // Package-added broadcasts carry a package: data URI, so without this scheme the filter
        // would match none of them.
        intentFilter.addDataScheme("package");
        autoInstallReceiver = new AutoInstallReceiver();
        registerReceiver(autoInstallReceiver, intentFilter);

        try {
            pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Version code of the installed build, kept statically for the upgrade comparison.
        versionCode = pInfo.versionCode;

        updateDialog = new ProgressDialog(EmpMenuActivity.this);
        updateDialog.setMessage("Loading..");
        // Shown before the service starts and made non-cancelable, so neither back nor an outside
        // touch can close it; only the upgrade reply does.
        updateDialog.show();
        updateDialog.setCancelable(false);
        updateDialog.setCanceledOnTouchOutside(false);

        Intent intent = new Intent(this, AutoUpgradeService.class);
        String myRequest = getString(R.string.PROTOCOL)
                .concat("://")
                .concat(getString(R.string.HOSTNAME))
                .concat("/")
                .concat(getString(R.string.WSNAME))
                .concat("/rest/AutoUpgrade/getInfo");

        // The full URL is handed to the service under the key "myRequest".
        intent.putExtra("myRequest", myRequest);
        startService(intent);

        /** retrieve saved employee details from sharedpreference */
        final SharedPreferences preferences = getApplicationContext().getSharedPreferences(getString(R.string.preference_file_name), Context.MODE_PRIVATE);
        savedEmpNo = preferences.getString(getString(R.string.saved_emp_code), null);
        savedEmpName = preferences.getString(getString(R.string.saved_emp_name), null);
        savedEmpPhoto = preferences.getString(getString(R.string.saved_emp_photostr), null);
        // Returns null rather than an empty set when the key is absent.
        additionalMenus = preferences.getStringSet(getString(R.string.saved_additional_menus), null);
        // Defaults to 0 when no count has been stored yet.
        myTaskCount_online = preferences.getInt(getString(R.string.my_task_count), 0);
        encryptEmpNo = preferences.getString(getString(R.string.saved_encrypt_empno), null);
        savedAuth = preferences.getString(getString(R.string.saved_auth_token), null);
        savedEmpStatus = preferences.getString(getString(R.string.saved_emp_status), null);

        PackageInfo pi = null;
        try {
            // A second lookup of the same package info, used only for the version name shown in
            // the drawer.
            pi = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        NavigationView navigationView = findViewById(R.id.nav_view);
        Menu nav_Menu = navigationView.getMenu();

        TextView versionTv = findViewById(R.id.version);
        // Displayed as "Version " followed by versionName, e.g. "Version 2.1" for a versionName of
        // "2.1".
        String versionName = "Version " + pi.versionName;
        versionTv.setText(versionName);

        // Each saved name becomes a drawer item in the additionalMenus group; every such item gets
        // id 1 and order 0, so items are told apart only by their titles.
        if (additionalMenus != null && additionalMenus.size() != 0) {
            for (String menuName : additionalMenus) {
                MenuItem item = nav_Menu.add(R.id.additionalMenus, 1, 0, menuName);
                item.setTitle(menuName);

                // The icon is chosen by a case-insensitive title match; any name other than the
                // two listed gets the generic menu icon.
                if (menuName.equalsIgnoreCase("T. House/Per. Approval")) {
                    item.setIcon(getDrawable(R.drawable.home_menu64));
                } else if (menuName.equalsIgnoreCase("Hold Release")) {
                    item.setIcon(getDrawable(R.drawable.fuel));
                } else {
                    item.setIcon(getDrawable(R.drawable.menu));
                }

                // Returning true consumes the click, so these items open the web view with their
                // title as both urlName and menuName instead of reaching openIntent.
                item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        Intent intent = new Intent(EmpMenuActivity.this, WebViewActivity.class);
                        intent.putExtra("empno", encryptEmpNo);
                        intent.putExtra("urlName", menuItem.getTitle());
                        intent.putExtra("menuName", menuItem.getTitle());
                        intent.putExtra("empStatus", "Regular");
                        startActivity(intent);
                        return true;
                    }
                });
            }
        }

        // The home entry is hidden because this activity is already the home screen.
        nav_Menu.findItem(R.id.nav_home).setVisible(false);

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // set item as selected to persist highlight
                menuItem.setChecked(true);
                // close drawer when item is tapped
                mDrawerLayout.closeDrawers();

                // Dispatches on the item id; ids that openIntent does not list fall through to its
                // empty default case.
                openIntent(menuItem);

                return false;
            }
        });

        // Only a toast; the method carries on with a null employee number.
        if (savedEmpNo == null) {
            Toast.makeText(getApplicationContext(), "Invalid Customer Code/ Password " + savedEmpNo, Toast.LENGTH_SHORT).show();
        }

        View headerView = navigationView.getHeaderView(0);
        welcomeTxt = headerView.findViewById(R.id.tvHeaderText);
        // The name loaded from preferences is shown in the first header view of the drawer.
        welcomeTxt.setText(savedEmpName);

        ImageView headerImg = headerView.findViewById(R.id.ivEmpPhotoStr);

        // Any value other than "N" is treated as Base64 photo data: it is decoded to bytes, then
        // to a bitmap.
        if (!savedEmpPhoto.equals("N")) {
            byte[] imageAsBytes = Base64.decode(savedEmpPhoto.getBytes(), Base64.DEFAULT);
            headerImg.setImageBitmap(BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length));
        } else {
            headerImg.setImageDrawable(getResources().getDrawable(R.drawable.user));
        }

        btnWhatsNew = findViewById(R.id.btnWhatsNew);
        btnConv = findViewById(R.id.btnConv);
        btncbdash = findViewById(R.id.btnCBDash);
        btnContacts = findViewById(R.id.btnContacts);
        btnTH = findViewById(R.id.btnTHome);
        btnBts = findViewById(R.id.btnBts);
        btnLeave = findViewById(R.id.btnLeave);
        btnMyTask = findViewById(R.id.btnMyTask);
        btnEPay = findViewById(R.id.btnEPay);
        btnMedical = findViewById(R.id.btnMedical);
        btMedSos = findViewById(R.id.btMedSos);

        taskcount = findViewById(R.id.taskcount);

        dbase = new DBHandler(EmpMenuActivity.this);
        // The offline count comes from the local database and is shown only when there is no
        // connection.
        myTaskCount_offline = dbase.getTotalOfflineCount();

        // Connectivity is sampled once here to pick the label and the count; e.g. online with a
        // stored count of 5 shows "My Task" and 5, while offline shows " My Task (Offline)" and
        // the database count.
        boolean online = NetworkStatusReceiver.isNetworkStatusAvailable(getApplicationContext());

        if (online) {
            frameName = findViewById(R.id.tvTaskName);
            frameName.setText("My Task");
            taskcount.setText(String.valueOf(myTaskCount_online));
        } else {
            frameName = findViewById(R.id.tvTaskName);
            frameName.setText(" My Task (Offline)");
            taskcount.setText(String.valueOf(myTaskCount_offline));
        }

        // Opens without a connectivity check, unlike the web tiles below.
        btnWhatsNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EmpMenuActivity.this, WhatsNewActivity.class);
                intent.putExtra("empno", encryptEmpNo);
                intent.putExtra("urlName", "whatsnew");
                intent.putExtra("menuName", "What's New");
                intent.putExtra("empStatus", "Regular");
                startActivity(intent);
            }
        });

        // Each web tile rechecks connectivity at tap time rather than reusing the onCreate value,
        // so a connection lost or regained after creation is honored. Every tile sends the same
        // four extras: empno, a urlName key, a menuName title and empStatus "Regular".
        btnConv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean online = NetworkStatusReceiver.isNetworkStatusAvailable(getApplicationContext());

                if (online) {
                    Intent intent = new Intent(EmpMenuActivity.this, WebViewActivity.class);
                    intent.putExtra("empno", encryptEmpNo);
                    intent.putExtra("urlName", "conveyance");
                    intent.putExtra("menuName", "Conveyance");
                    intent.putExtra("empStatus", "Regular");
                    startActivity(intent);
                } else
                    Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
            }
        });

        btncbdash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean online = NetworkStatusReceiver.isNetworkStatusAvailable(getApplicationContext());

                if (online) {
                    Intent intent = new Intent(EmpMenuActivity.this, WebViewActivity.class);
                    intent.putExtra("empno", encryptEmpNo);
                    intent.putExtra("urlName", "cbdash");
                    intent.putExtra("menuName", "My C & B Dashboard");
                    intent.putExtra("empStatus", "Regular");
                    startActivity(intent);
                } else
                    Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
            }
        });

        btnContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean online = NetworkStatusReceiver.isNetworkStatusAvailable(getApplicationContext());

                if (online) {
                    Intent intent = new Intent(EmpMenuActivity.this, WebViewActivity.class);
                    intent.putExtra("empno", encryptEmpNo);
                    intent.putExtra("urlName", "contacts");
                    intent.putExtra("menuName", "Contacts");
                    intent.putExtra("empStatus", "Regular");
                    startActivity(intent);
                } else
                    Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
            }
        });

        btnTH.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean online = NetworkStatusReceiver.isNetworkStatusAvailable(getApplicationContext());

                if (online) {
                    Intent intent = new Intent(EmpMenuActivity.this, WebViewActivity.class);
                    intent.putExtra("empno", encryptEmpNo);
                    intent.putExtra("urlName", "thmenu");
                    intent.putExtra("menuName", "Transit House/ Holiday Home");
                    intent.putExtra("empStatus", "Regular");
                    startActivity(intent);
                } else
                    Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
            }
        });

        btnBts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean online = NetworkStatusReceiver.isNetworkStatusAvailable(getApplicationContext());

                if (online) {
                    Intent intent = new Intent(EmpMenuActivity.this, WebViewActivity.class);
                    intent.putExtra("empno", encryptEmpNo);
                    intent.putExtra("urlName", "bts");
                    intent.putExtra("menuName", "BTS");
                    intent.putExtra("empStatus", "Regular");
                    startActivity(intent);
                } else
                    Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
            }
        });

        btMedSos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                boolean online = NetworkStatusReceiver.isNetworkStatusAvailable(getApplicationContext());

                if (online) {
                    Intent intent = new Intent(EmpMenuActivity.this, WebViewActivity.class);
                    intent.putExtra("empno", encryptEmpNo);
                    intent.putExtra("urlName", "medicalsos");
                    intent.putExtra("menuName", "MedicalSOS");
                    intent.putExtra("empStatus", "Regular");
                    startActivity(intent);
                } else
                    Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
            }
        });

        btnLeave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                boolean online = NetworkStatusReceiver.isNetworkStatusAvailable(getApplicationContext());

                if (online) {
                    Intent intent = new Intent(EmpMenuActivity.this, WebViewActivity.class);
                    intent.putExtra("empno", encryptEmpNo);
                    intent.putExtra("urlName", "leave");
                    intent.putExtra("menuName", "Leave");
                    intent.putExtra("empStatus", "Regular");
                    startActivity(intent);
                } else
                    Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
            }
        });

        // My Task opens even when offline and passes no urlName; the offline count shown on this
        // tile comes from the local database.
        btnMyTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EmpMenuActivity.this, MyTaskActivity.class);
                intent.putExtra("empno", encryptEmpNo);
                intent.putExtra("menuName", "My Task");
                intent.putExtra("empStatus", "Regular");
                startActivity(intent);
            }
        });

        btnEPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean online = NetworkStatusReceiver.isNetworkStatusAvailable(getApplicationContext());

                if (online) {
                    Intent intent = new Intent(EmpMenuActivity.this, WebViewActivity.class);
                    intent.putExtra("empno", encryptEmpNo);
                    intent.putExtra("urlName", "epay");
                    intent.putExtra("menuName", "e-Payment");
                    intent.putExtra("empStatus", "Regular");
                    startActivity(intent);
                } else
                    Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onRestart() {
        // Each time the activity returns from the stopped state it starts a new EmpMenuActivity
        // with empno and empStatus; this instance is not finished here.
        super.onRestart();

        Intent intent = new Intent(EmpMenuActivity.this, EmpMenuActivity.class);
        intent.putExtra("empno", encryptEmpNo);
        intent.putExtra("empStatus", "Regular");
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after onCreate, so the badge is
        // refreshed each time the screen comes back into view.
        getMyTaskCount();
    }

    /**
     * Maps the fixed drawer item ids to screens; most entries open WebViewActivity with the
     * encrypted employee number, and logout asks for confirmation first.
     */
    private void openIntent(MenuItem menuItem) {
        Intent intent;
        switch (menuItem.getItemId()) {
            case R.id.nav_home:
                intent = new Intent(EmpMenuActivity.this, EmpMenuActivity.class);
                intent.putExtra("empno", encryptEmpNo);
                intent.putExtra("empStatus", "Regular");
                startActivity(intent);
                break;
            case R.id.nav_notification:
                intent = new Intent(EmpMenuActivity.this, WebViewActivity.class);
                intent.putExtra("empno", encryptEmpNo);
                intent.putExtra("urlName", "notifications");
                intent.putExtra("menuName", "Notifications");
                intent.putExtra("color", "item_medstat");
                intent.putExtra("empStatus", "Regular");
                startActivity(intent);
                break;
            case R.id.nav_feedback:
                intent = new Intent(EmpMenuActivity.this, WebViewActivity.class);
                // Feedback is the one web entry that sends savedEmpNo rather than encryptEmpNo as
                // "empno".
                intent.putExtra("empno", savedEmpNo);
                intent.putExtra("urlName", "feedback");
                intent.putExtra("menuName", "Mini Feedback");
                intent.putExtra("color", "item_directory");
                intent.putExtra("empStatus", "Regular");
                startActivity(intent);

                break;
            case R.id.nav_logout:
                showLogoutDialog("Are you sure you want to Logout?", "Logout");
                break;
            case R.id.nav_salary:
                intent = new Intent(EmpMenuActivity.this, WebViewActivity.class);
                intent.putExtra("empno", encryptEmpNo);
                intent.putExtra("urlName", "salary");
                intent.putExtra("menuName", "Salary");
                intent.putExtra("empStatus", "Regular");
                startActivity(intent);
                break;
            case R.id.nav_privacy:
                // The privacy entry uses different extra keys (savedEmpNo, savedEmpName,
                // savedEmpStatus) than the web view screens.
                intent = new Intent(EmpMenuActivity.this, AuthenticationChooserActivity.class);
                intent.putExtra("savedEmpNo", savedEmpNo);
                intent.putExtra("savedEmpName", savedEmpName);
                intent.putExtra("savedEmpStatus", "Regular");
                startActivity(intent);
                break;
            case R.id.nav_medclaim:
                intent = new Intent(EmpMenuActivity.this, WebViewActivity.class);
                intent.putExtra("empno", encryptEmpNo);
                intent.putExtra("urlName", "medical");
                intent.putExtra("menuName", "Medical Claim Status");
                intent.putExtra("empStatus", "Regular");
                startActivity(intent);
                break;
            case R.id.nav_empbirthday:
                intent = new Intent(EmpMenuActivity.this, WebViewActivity.class);
                intent.putExtra("empno", encryptEmpNo);
                intent.putExtra("urlName", "empbday");
                intent.putExtra("menuName", "Birthday");
                intent.putExtra("empStatus", "Regular");
                startActivity(intent);
                break;
            case R.id.nav_medpassbk:
                intent = new Intent(EmpMenuActivity.this, WebViewActivity.class);
                intent.putExtra("empno", encryptEmpNo);
                intent.putExtra("urlName", "empmedpassbk");
                intent.putExtra("menuName", "Medical Passbook");
                intent.putExtra("empStatus", "Regular");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void getMyTaskCount() {
        boolean online = NetworkStatusReceiver.isNetworkStatusAvailable(getApplicationContext());
        // When offline, only a toast appears; the badge keeps whatever onCreate showed.
        if (online)
            new GetTaskCount().execute();
        else
            Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
    }

    /**
     * Posts the stored credentials to the task-count endpoint in the background and applies the
     * result on the UI thread; responseText is set in doInBackground and read again in
     * onPostExecute.
     */
    private class GetTaskCount extends AsyncTask<Void, Void, AsyncTaskResponse> {
        private String responseText = null;
        /**
         * Created when the task is constructed, which happens on the UI thread in getMyTaskCount.
         */
        private ProgressDialog Dialog = new ProgressDialog(EmpMenuActivity.this);

        @Override
        protected void onPreExecute() {
            Dialog.setMessage("Loading...");
            Dialog.show();
            // Back can close this dialog, unlike the upgrade dialog.
            Dialog.setCancelable(true);
            Dialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected AsyncTaskResponse doInBackground(Void... arg0) {

            HttpClient client = null;
            AsyncTaskResponse postResponse = null;

            try {
                client = new DefaultHttpClient();
                HttpPost post = new HttpPost();
                postResponse = new AsyncTaskResponse();

                String url = getString(R.string.PROTOCOL)
                        .concat("://")
                        .concat(getString(R.string.HOSTNAME))
                        .concat("/")
                        .concat(getString(R.string.WSNAME))
                        .concat("/rest/MyTaskCount/getCount");

                post.setURI(new URI(url));

                Gson gson = new Gson();
                // The request body carries the encrypted employee number, auth token, status and
                // the device's ANDROID_ID; the SIM and IMEI fields get fixed literal strings.
                User user = new User();
                user.setEmpNo(encryptEmpNo);
                user.setAuthToken(savedAuth);
                user.setEmpStatus(savedEmpStatus);
                user.setSimNo("****************");
                user.setDeviceId(getDeviceUniqueID());
                user.setImei("****************");

                // Gson serializes the User fields to the JSON body.
                String json = gson.toJson(user);

                StringEntity se = new StringEntity(json);
                // The server is told the body is JSON.
                se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));

                post.setEntity(se);
                HttpResponse httpResponse = client.execute(post);

                // The body is read before the status is examined, so a 400 response's text can be
                // shown to the user by onPostExecute.
                responseText = EntityUtils.toString(httpResponse.getEntity());

                // Status mapping: 200 sets OK, 400 sets bad request, 403 sets forbidden, and
                // anything else only clears OK; e.g. a 500 reaches the WEBSERVICE_STATUS_NOT_OK
                // dialog in onPostExecute.
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    postResponse.setResponseStatusOK(true);
                    postResponse.setBadRequest(false);
                } else if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_BAD_REQUEST) {
                    postResponse.setBadRequest(true);
                    postResponse.setResponseStatusOK(false);
                } else if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_FORBIDDEN) {
                    postResponse.setForbidden(true);
                    postResponse.setResponseStatusOK(false);
                } else {
                    postResponse.setResponseStatusOK(false);
                }

                postResponse.setResponseString(responseText);
                // A null error marks a completed exchange; onPostExecute needs both this and the
                // OK flag before it parses.
                postResponse.setError(null);

            } catch (URISyntaxException e) {
                postResponse.setError(e);
            } catch (ClientProtocolException e) {
                postResponse.setError(e);
            } catch (IOException e) {
                postResponse.setError(e);
            } catch (ParseException e) {
                postResponse.setError(e);
            } catch (Exception e) {
                postResponse.setError(e);
            } finally {
                // Shutting down the connection manager releases the client's connections whether
                // the request succeeded or failed.
                if (client != null && client.getConnectionManager() != null) {
                    client.getConnectionManager().shutdown();
                }
            }
            return postResponse;
        }

        @Override
        protected void onPostExecute(AsyncTaskResponse postResponse) {
            // The progress dialog is dismissed before any branch, so it closes on every outcome.
            Dialog.dismiss();

            // Bad request is checked first and shows the server's own text; forbidden returns to
            // MainActivity and finishes this screen; only then is success parsed.
            if (postResponse.isBadRequest()) {
                showDialog(postResponse.getResponseString(), getString(R.string.BAD_REQUEST));
            } else if (postResponse.isForbidden()) {
                Toast.makeText(getApplicationContext(), "Session has Expired. Please Login", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(EmpMenuActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            } else if (postResponse.getError() == null && postResponse.isResponseStatusOK()) {
                try {

                    Gson gson = new Gson();
                    Type type = new TypeToken<HashMap<String, String>>() {
                    }.getType();
                    // The body must be a flat JSON object of string values; e.g. {"count":"7"}
                    // yields tcount 7, and an empty object leaves tcount at 0.
                    HashMap<String, String> responseMap = gson.fromJson(responseText, type);

                    // the last entry's value is taken as the task count
                    int tcount = 0;
                    Iterator it = responseMap.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry pair = (Map.Entry) it.next();
                        // A value that is not integer text throws here and ends in the "Error in
                        // processing" dialog, with no count stored.
                        tcount = Integer.parseInt((String) pair.getValue());
                    }

                    final SharedPreferences preferences = getApplicationContext().getSharedPreferences(getString(R.string.preference_file_name), Context.MODE_PRIVATE);
                    final SharedPreferences.Editor prefsEditor = preferences.edit();
                    prefsEditor.putInt(getString(R.string.my_task_count), tcount);
                    // commit writes synchronously, so the next onCreate reads this value as the
                    // online count.
                    prefsEditor.commit();

                    taskcount.setText(String.valueOf(tcount));
                } catch (Exception e) {
                    showDialog("Error in processing", "Error");
                }
            } else {
                showDialog(getString(R.string.WEBSERVICE_STATUS_NOT_OK), "Error");
            }
        }
    }

    public String getDeviceUniqueID() {
        // ANDROID_ID is the per-device identifier from Settings.Secure, sent as the device id in
        // the count request.
        return Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The dialog cannot be cancelled with back; the OK button's empty handler still closes it,
     * because dialog buttons dismiss by default.
     */
    private void showDialog(String msg, String title) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg).setCancelable(false).setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {

            }
        });
        AlertDialog alert = builder.create();
        alert.setTitle(title);
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.show();
    }

    /**
     * NO has a null listener, so it only closes the dialog; OK clears every key in the preference
     * file (employee code, token, menus, count) and restarts at MainActivity.
     */
    private void showLogoutDialog(String msg, String title) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg).setCancelable(false).setNegativeButton("NO", null);
        builder.setMessage(msg).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                final SharedPreferences preferences = getApplicationContext().getSharedPreferences(getString(R.string.preference_file_name), Context.MODE_PRIVATE);
                final SharedPreferences.Editor prefsEditor = preferences.edit();
                prefsEditor.clear();
                prefsEditor.commit();

                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // NEW_TASK together with CLEAR_TASK clears the existing task, removing this
                // activity and any others in it, so back cannot return to the menu after logout.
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
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's home button opens the drawer from the start edge.
                mDrawerLayout.openDrawer(Gravity.START);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the default exit animation with a fade-out; this also applies when the
        // forbidden branch finishes the screen.
        overridePendingTransition(0, R.anim.abc_fade_out);
    }

    /**
     * Inner, non-static receiver, so it can dismiss the activity's updateDialog and build dialogs
     * on the activity.
     */
    public class AutoUpgradeReceiver extends BroadcastReceiver {
        public static final String PROCESS_RESPONSE = "com.quateto.myhpcl.intent.action.PROCESS_RESPONSE";

        @Override
        public void onReceive(final Context context, Intent intent) {
            // The dialog is dismissed before parsing, so even a malformed reply unblocks the
            // screen.
            updateDialog.dismiss();

            // The reply JSON arrives under "myResponseMessage" and must hold success,
            // latestVersion and appURI.
            String responseJSON = intent.getStringExtra("myResponseMessage");
            try {
                JSONObject jsonObject = new JSONObject(responseJSON);

                boolean success = jsonObject.getBoolean("success");

                if (success) {
                    int latestVersionCode = jsonObject.getInt("latestVersion");
                    final String path = jsonObject.getString("appURI");
                    // Only a strictly higher version prompts; e.g. installed 12 with latest 13
                    // prompts, while latest 12 does nothing.
                    if (latestVersionCode > versionCode) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(EmpMenuActivity.this);
                        builder.setCancelable(false);
                        builder.setMessage("There is newer version of this application available, click OK to upgrade now?").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                // InstallAPK receives the receiver's context and the appURI path
                                // from the reply.
                                new InstallAPK(context, path).execute();
                            }
                        }).setNegativeButton("Remind Later", new DialogInterface.OnClickListener() {
                            // Remind Later does nothing, so the prompt appears again the next time
                            // onCreate triggers a check.
                            public void onClick(final DialogInterface dialog, final int id) {
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                }
            } catch (JSONException ex) {
            }
        }
    }

    /**
     * On any package-added broadcast, deletes a fixed file name at the root of external storage.
     */
    public class AutoInstallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            try {
                if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                    File outputFile = new File(Environment.getExternalStorageDirectory(), "myhpclmini.apk");
                    // delete returns false without throwing when the file does not exist.
                    outputFile.delete();
                }
            } catch (Exception e) {
                // Any exception, such as a null action, is reported only by a toast reading
                // "onReceive()".
                Toast.makeText(ctx, "onReceive()", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Shows the INTERNET_ALERT text in a cancelable alert whose Ok button dismisses it.
     */
    private void showNetworkReqDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.INTERNET_ALERT)).setCancelable(true).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.setTitle("Alert!");
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.show();
    }
}
