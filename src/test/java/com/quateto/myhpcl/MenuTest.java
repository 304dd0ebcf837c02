/*
 * Robolectric tests cover the employee and retired menus, the web page screen, expired sessions,
 * logout and the app upgrade flow after a sign-in against the local backend. Small helpers click a
 * tile or a drawer item and return the Intent that the click started. Because Robolectric queues
 * started activities per application, signedIn empties that queue first, so each returned Intent
 * comes from the click under test. Dialog buttons are clicked through the latest AlertDialog, then
 * the main looper is idled so listener work finishes before the assertions run.
 */
package com.quateto.myhpcl;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quateto.myhpcl.services.AutoUpgradeService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MenuTest extends AppTestCase {

    /**
     * The exact upgrade prompt text, used to tell that dialog apart from any other dialog shown.
     */
    private static final String UPGRADE = "There is newer version of this application available, click OK to upgrade now?";

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the next started activity Intent, or null when the click started nothing, as in the
     * offline case below.
     */
    private static Intent clickTile(android.app.Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Clicks every item whose title matches exactly and does nothing when none matches. The cast
     * to MenuBuilder is there because the Menu interface has no performItemAction.
     */
    private static Intent selectDrawerItem(android.app.Activity activity, String title) {
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                ((MenuBuilder) menu).performItemAction(menu.getItem(i), 0);
            }
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Signs in and forgets the screens that sign-in opened. */
    private void signedIn(String loginId, String password) throws Exception {
        // Without clearing, the chooser Intent queued by sign-in would be returned by the first
        // tile click.
        signIn(loginId, password);
        shadowOf(app).clearNextStartedActivities();
    }

    private static void clickDialogButton(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        // Idling runs work posted by the button listener, such as starting an activity or clearing
        // preferences, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void employeeMenuShowsTheEmployeeAndOpensEachScreen() throws Exception {
        signedIn(REGULAR_ID, REGULAR_PASSWORD);
        EmpMenuActivity menu = launch(EmpMenuActivity.class, null);
        View header = ((NavigationView) menu.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Ravi Kumar", ((TextView) header.findViewById(R.id.tvHeaderText)).getText().toString());
        // The header photo must be decoded into a bitmap drawable rather than left as a
        // placeholder resource.
        assertTrue(((ImageView) header.findViewById(R.id.ivEmpPhotoStr)).getDrawable() instanceof BitmapDrawable);
        assertEquals("MyHPCL Mini", text(menu, R.id.toolbar_title));
        assertEquals("Version 1.0", text(menu, R.id.version));
        // The task count is filled in asynchronously, so the test waits for the value 5 saved at
        // sign-in.
        waitFor(() -> "5".equals(text(menu, R.id.taskcount)));

        assertEquals(".WhatsNewActivity", clickTile(menu, R.id.btnWhatsNew).getComponent().getShortClassName());
        // Web-backed tiles open a page screen and name the page in the urlName extra.
        assertEquals("conveyance", clickTile(menu, R.id.btnConv).getStringExtra("urlName"));
        assertEquals("leave", clickTile(menu, R.id.btnLeave).getStringExtra("urlName"));
        assertEquals(".MyTaskActivity", clickTile(menu, R.id.btnMyTask).getComponent().getShortClassName());
        assertEquals("salary", selectDrawerItem(menu, "Salary").getStringExtra("urlName"));
        // This drawer item comes from the additional menus saved at sign-in and carries the
        // encrypted employee number saved at the same time.
        Intent additional = selectDrawerItem(menu, "Hold Release");
        assertEquals("Hold Release", additional.getStringExtra("urlName"));
        assertEquals(prefs().getString(app.getString(R.string.saved_encrypt_empno), null), additional.getStringExtra("empno"));
        assertEquals(".AuthenticationChooserActivity", selectDrawerItem(menu, "Privacy").getComponent().getShortClassName());

        // With no active network, web tiles start nothing and show a toast. A new menu launched
        // offline labels the task tile as offline and takes its count from stored data.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(null, clickTile(menu, R.id.btnConv));
        assertEquals("Please check your Internet Connection", ShadowToast.getTextOfLatestToast());
        EmpMenuActivity offline = launch(EmpMenuActivity.class, null);
        assertEquals(" My Task (Offline)", text(offline, R.id.tvTaskName));
        assertEquals("5", text(offline, R.id.taskcount));
    }

    @Test
    public void retiredMenuOpensEachScreen() throws Exception {
        signedIn(RETIRED_ID, RETIRED_PASSWORD);
        // Retired users get a separate menu activity, whose web pages mostly use alumni_ page
        // names.
        MenuActivity menu = launch(MenuActivity.class, null);
        View header = ((NavigationView) menu.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Sunita Rao", ((TextView) header.findViewById(R.id.tvHeaderText)).getText().toString());
        assertEquals("Version 1.0", text(menu, R.id.version));

        assertEquals("alumni_whatsnew", clickTile(menu, R.id.btnWhatsNew).getStringExtra("urlName"));
        assertEquals("alumni_birthday", clickTile(menu, R.id.btnBirthday).getStringExtra("urlName"));
        assertEquals("alumni_medclaimstat", clickTile(menu, R.id.btnMedClaimStat).getStringExtra("urlName"));
        assertEquals("alumni_directory", selectDrawerItem(menu, "Alumni Directory").getStringExtra("urlName"));
        assertEquals("Pension Slip", selectDrawerItem(menu, "Pension Slip").getStringExtra("urlName"));
    }

    @Test
    public void webPageLoadsFromTheServerAndTimesOutToTheMenu() throws Exception {
        signedIn(REGULAR_ID, REGULAR_PASSWORD);
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("empno", "123456")
                .putExtra("urlName", "My C & B").putExtra("menuName", "My C & B Dashboard").putExtra("empStatus", "Regular");
        // A first instance is taken through setup, pause and stop so those lifecycle paths run
        // once; the screen checked below is a second launch.
        Robolectric.buildActivity(WebViewActivity.class, intent).setup().pause().stop();
        WebViewActivity page = launch(WebViewActivity.class, intent);
        assertEquals("My C & B Dashboard", text(page, R.id.toolbar_title));
        String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        // The query is form-encoded: "My C & B" becomes "My+C+%26+B", so the ampersand cannot
        // split the parameter.
        assertTrue(url, url.startsWith("http://localhost:18480/MyHPCLWS/page?urlName=My+C+%26+B&empno=123456"));
        // Fetching the same URL directly confirms the backend serves the page for this employee,
        // with the ampersand HTML-escaped as &amp;.
        try (InputStream in = new URL(url).openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains("My C &amp; B") && html.contains("Ravi Kumar"));
        }

        int shown = ShadowDialog.getShownDialogs().size();
        // Advancing the main looper's clock by 15 minutes must fire exactly one new dialog, the
        // session timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        ShadowAlertDialog timeout = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Session Timeout, Redirecting to menu screen.", timeout.getMessage());
        // The negative button dismisses the timeout and returns to the employee menu.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(".EmpMenuActivity", nextActivity(page));
    }

    @Test
    public void expiredSessionSendsMenuAndWhatsNewToLogin() throws Exception {
        signedIn(REGULAR_ID, REGULAR_PASSWORD);
        // An expired token must send both the menu and the what's new screen back to login with
        // the same toast.
        prefs().edit().putString(app.getString(R.string.saved_auth_token), "expired-token").commit();
        for (Class<? extends android.app.Activity> screen : java.util.Arrays.asList(EmpMenuActivity.class, WhatsNewActivity.class)) {
            // The reset keeps the second screen's assertion from reading the toast left by the
            // first.
            ShadowToast.reset();
            android.app.Activity activity = launch(screen, null);
            waitFor(activity::isFinishing);
            assertEquals("Session has Expired. Please Login", ShadowToast.getTextOfLatestToast());
            assertEquals(".MainActivity", nextActivity(activity));
        }
    }

    @Test
    public void logoutAsksAndClearsTheSession() throws Exception {
        signedIn(REGULAR_ID, REGULAR_PASSWORD);
        EmpMenuActivity menu = launch(EmpMenuActivity.class, null);
        selectDrawerItem(menu, "Logout");
        // Declining the logout confirmation keeps the session; accepting it empties every
        // preference and returns to login.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("123456", prefs().getString(app.getString(R.string.saved_emp_code), null));

        selectDrawerItem(menu, "Logout");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, prefs().getAll().size());
        assertEquals(".MainActivity", nextActivity(menu));
    }

    @Test
    public void upgradeDownloadsTheNewerApkAndStartsTheInstaller() throws Exception {
        signedIn(REGULAR_ID, REGULAR_PASSWORD);
        EmpMenuActivity menu = launch(EmpMenuActivity.class, null);
        // The broadcast reports a newer version, but it must not raise the upgrade prompt by
        // itself. The prompt only appears once the upgrade service has run.
        app.sendBroadcast(new Intent("com.quateto.myhpcl.intent.action.PROCESS_RESPONSE").addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra(AutoUpgradeService.RESPONSE_MESSAGE, "{\"success\":true,\"latestVersion\":9,\"appURI\":\"http://localhost:1/other.apk\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null
                || !UPGRADE.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // The menu must have started the upgrade service; Robolectric only records the start, so
        // the service is built and given one start command here.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AutoUpgradeService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(AutoUpgradeService.class, service).create().startCommand(0, 1);
        waitForDialog(UPGRADE);

        // Accepting the prompt downloads the APK to the external storage root and opens the
        // installer through a content URI.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        File apk = new File(Environment.getExternalStorageDirectory(), "myhpclmini.apk");
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        // The downloaded file must match the stub APK byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/files/myhpclmini.apk").toPath()), Files.readAllBytes(apk.toPath()));
    }
}
