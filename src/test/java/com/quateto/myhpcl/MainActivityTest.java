/*
 * Robolectric tests drive MainActivity through first start, sign-in, form checks and the routing
 * that a returning start chooses from saved preferences. Each test uses the inherited launch,
 * signIn, prefs, waitFor and nextActivity helpers, which read the next screen from the finished
 * activity. All tests share the app's preferences, database and the local HTTP backend held in the
 * inherited backend field. Tests that stop the backend to simulate a dead server start it again on
 * the same port from stubs/backend.json before returning, so later tests find it running.
 */
package com.quateto.myhpcl;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.EditText;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestCase {

    @Test
    public void firstStartShowsLoginForm() {
        // With no saved session and no intent extras, the activity stays on the login form instead
        // of routing anywhere.
        MainActivity activity = launch(MainActivity.class, null);
        assertNotNull(activity.findViewById(R.id.etEmpno));
        assertNotNull(activity.findViewById(R.id.etPwd));
        assertNotNull(activity.findViewById(R.id.btnSubmit));
    }

    @Test
    public void signInSavesSessionFillsTasksAndOpensChooser() throws Exception {
        // A successful sign-in stores the session and pulls the offline task data. The task count
        // preference of 5 matches the database total checked below, and the two master display
        // rows are the task types shown in the task grid.
        MainActivity activity = signIn(REGULAR_ID, REGULAR_PASSWORD);

        assertEquals(".AuthenticationChooserActivity", nextActivity(activity));
        assertEquals("123456", prefs().getString(app.getString(R.string.saved_emp_code), null));
        assertEquals("Ravi Kumar", prefs().getString(app.getString(R.string.saved_emp_name), null));
        assertEquals("Regular", prefs().getString(app.getString(R.string.saved_emp_status), null));
        assertNotNull(prefs().getString(app.getString(R.string.saved_auth_token), null));
        assertNotNull(prefs().getString(app.getString(R.string.saved_encrypt_empno), null));
        assertEquals(5, prefs().getInt(app.getString(R.string.my_task_count), 0));
        // The additional menu set saved here becomes the extra drawer item that the menu tests
        // open with the encrypted employee number.
        assertTrue(prefs().getStringSet(app.getString(R.string.saved_additional_menus), null).contains("Hold Release"));
        assertNotNull(prefs().getString(app.getString(R.string.last_synced), null));
        assertEquals(5, new DBHandler(app).getTotalOfflineCount());
        assertEquals(2, new DBHandler(app).getMasterDisplayData().size());
    }

    @Test
    public void retiredSignInAndForgotPinRoutes() throws Exception {
        assertEquals(".AuthenticationChooserActivity", nextActivity(signIn(RETIRED_ID, RETIRED_PASSWORD)));

        // Clearing the saved session makes the next launch show the form again instead of routing
        // on the earlier retired sign-in.
        prefs().edit().clear().commit();
        // The isForgotPin extra makes the same credentials lead to PIN creation rather than to the
        // authentication chooser.
        MainActivity forgot = launch(MainActivity.class,
                new android.content.Intent(app, MainActivity.class).putExtra("isForgotPin", true));
        ((EditText) forgot.findViewById(R.id.etEmpno)).setText(RETIRED_ID);
        ((EditText) forgot.findViewById(R.id.etPwd)).setText(RETIRED_PASSWORD);
        forgot.findViewById(R.id.btnSubmit).performClick();
        // Submitting is asynchronous, so the test waits for the activity to finish before reading
        // the screen it opened.
        waitFor(forgot::isFinishing);
        assertEquals(".PinCreationActivity", nextActivity(forgot));
    }

    @Test
    public void loginFormChecks() throws Exception {
        MainActivity activity = launch(MainActivity.class, null);
        EditText id = activity.findViewById(R.id.etEmpno);
        EditText password = activity.findViewById(R.id.etPwd);

        // An empty submit is rejected on the device with a field error; no toast or server call is
        // involved.
        activity.findViewById(R.id.btnSubmit).performClick();
        assertEquals(app.getString(R.string.INVALID_USER_INPUT), String.valueOf(id.getError()));

        // This ID is rejected synchronously with a toast, since the assertion reads it without
        // waiting.
        id.setText("3123456");
        password.setText("x");
        activity.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Invalid Employee No.", ShadowToast.getTextOfLatestToast());

        id.setText(REGULAR_ID);
        password.setText("wrong");
        activity.findViewById(R.id.btnSubmit).performClick();
        // A wrong password is rejected by the server, so the toast arrives later and the form
        // stays open.
        waitFor(() -> "Invalid Employee Code/ Password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        // The reset is needed because the next case expects the same toast text; without it the
        // wait below would pass on the old toast.
        ShadowToast.reset();
        id.setText("38888880");
        password.setText("contract@123");
        activity.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> "Invalid Employee Code/ Password".equals(ShadowToast.getTextOfLatestToast()));
        // A rejected sign-in must not leave any employee code saved.
        assertNull(prefs().getString(app.getString(R.string.saved_emp_code), null));

        // With the backend down, sign-in fails with the web-service dialog; the backend is then
        // restarted for later tests.
        backend.stop();
        password.setText(REGULAR_PASSWORD);
        activity.findViewById(R.id.btnSubmit).performClick();
        waitForDialog(app.getString(R.string.WEBSERVICE_STATUS_NOT_OK));
        backend = standin.Backend.start(new java.io.File("stubs/backend.json"), standin.Backend.PORT);
    }

    @Test
    public void returningStartRoutesBySavedAuthType() throws Exception {
        signIn(REGULAR_ID, REGULAR_PASSWORD);
        // Each pair maps a saved auth type to the screen a returning start must open. A null type
        // removes the key, because SharedPreferences treats putString with null as remove.
        String[][] routes = {{null, ".AuthenticationChooserActivity"}, {"Fingerprint", ".FingerprintActivity"},
                {"Pin", ".VerifyPinActivity"}, {"None", ".EmpMenuActivity"}};
        for (String[] route : routes) {
            // The PIN-created flag is set to true on every pass so that only the auth type changes
            // between routes.
            prefs().edit().putString(app.getString(R.string.saved_auth_type), route[0])
                    .putBoolean(app.getString(R.string.pin_creation), true).commit();
            MainActivity activity = launch(MainActivity.class, null);
            waitFor(activity::isFinishing);
            assertEquals(route[1], nextActivity(activity));
        }

        // When no PIN has been created, a saved "Pin" type still leads to PIN creation instead of
        // PIN verification.
        prefs().edit().putBoolean(app.getString(R.string.pin_creation), false)
                .putString(app.getString(R.string.saved_auth_type), "Pin").commit();
        MainActivity activity = launch(MainActivity.class, null);
        waitFor(activity::isFinishing);
        assertEquals(".PinCreationActivity", nextActivity(activity));
    }

    @Test
    public void returningStartOfflineRoutesFromSavedValues() throws Exception {
        signIn(REGULAR_ID, REGULAR_PASSWORD);
        prefs().edit().putString(app.getString(R.string.saved_auth_type), "Pin")
                .putBoolean(app.getString(R.string.pin_creation), true).commit();
        // With the server stopped and no active network, routing comes only from saved values and
        // happens during launch, so isFinishing is already true without waiting.
        backend.stop();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        MainActivity activity = launch(MainActivity.class, null);
        assertTrue(activity.isFinishing());
        assertEquals(".VerifyPinActivity", nextActivity(activity));
        backend = standin.Backend.start(new java.io.File("stubs/backend.json"), standin.Backend.PORT);
    }

    @Test
    public void returningStartAfterLogoutElsewhereShowsLoginForm() throws Exception {
        signIn(REGULAR_ID, REGULAR_PASSWORD);
        // A different device ID makes the saved session belong to another device; the start must
        // clear it and show the form.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "another-device");

        MainActivity activity = launch(MainActivity.class, null);
        waitFor(() -> activity.findViewById(R.id.etEmpno) != null);
        assertNull(prefs().getString(app.getString(R.string.saved_emp_code), null));
        assertFalse(activity.isFinishing());

        signIn(REGULAR_ID, REGULAR_PASSWORD);
        // An auth token the server does not know clears the session in the same way.
        prefs().edit().putString(app.getString(R.string.saved_auth_token), "unknown-token").commit();
        MainActivity stale = launch(MainActivity.class, null);
        waitFor(() -> stale.findViewById(R.id.etEmpno) != null);
        assertNull(prefs().getString(app.getString(R.string.saved_emp_code), null));
    }

    @Test
    public void returningStartWithoutStatusOrServerStillRoutes() throws Exception {
        signIn(REGULAR_ID, REGULAR_PASSWORD);
        // A session with no saved status still routes to the chooser.
        prefs().edit().remove(app.getString(R.string.saved_emp_status)).commit();
        MainActivity noStatus = launch(MainActivity.class, null);
        waitFor(noStatus::isFinishing);
        assertEquals(".AuthenticationChooserActivity", nextActivity(noStatus));

        // With a saved session but no server, the start shows the web-service dialog and keeps the
        // form.
        backend.stop();
        MainActivity noServer = launch(MainActivity.class, null);
        waitForDialog(app.getString(R.string.WEBSERVICE_STATUS_NOT_OK));
        assertNotNull(noServer.findViewById(R.id.etEmpno));
        backend = standin.Backend.start(new java.io.File("stubs/backend.json"), standin.Backend.PORT);
    }

    @Test
    public void startAsksForStorageAndQueuesSyncWorker() throws Exception {
        MainActivity activity = launch(MainActivity.class, null);
        // The first launch asks for storage permission.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Denying the permission shows a toast explaining why it is needed.
        activity.onRequestPermissionsResult(20, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.runtime_permissions_txt), ShadowToast.getTextOfLatestToast());

        // Start-up queues exactly one unique work chain named SyncWorker.
        List<WorkInfo> work = WorkManager.getInstance().getWorkInfosForUniqueWork("SyncWorker").get();
        assertEquals(1, work.size());
    }
}
