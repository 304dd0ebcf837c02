package com.quateto.myhpcl;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.quateto.myhpcl.services.PullMyTaskWorker;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OfflineTaskTest extends AppTestCase {

    private void setOnline(boolean online) {
        NetworkInfo info = online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null;
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    private OfflineTaskActivity openTaskList(String appNo, String txnType) {
        shadowOf(app).clearNextStartedActivities();
        return launch(OfflineTaskActivity.class, new Intent(app, OfflineTaskActivity.class)
                .putExtra("savedEmpNo", "123456").putExtra("savedEmpStatus", "Regular")
                .putExtra("app_no", appNo).putExtra("txn_no", txnType).putExtra("txn_desc", "Tasks"));
    }

    private static TableRow row(android.app.Activity activity, int table, int index) {
        return (TableRow) ((TableLayout) activity.findViewById(table)).getChildAt(index);
    }

    private static void press(android.app.Activity activity, int table, String label) {
        TableRow buttons = row(activity, table, 0);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (((Button) buttons.getChildAt(i)).getText().toString().equals(label)) {
                buttons.getChildAt(i).performClick();
            }
        }
    }

    private static void clickOk() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void taskGridShowsEachTypeWithItsPendingCount() throws Exception {
        MyTaskActivity empty = launch(MyTaskActivity.class, null);
        assertEquals("mytask", shadowOf(empty).getNextStartedActivity().getStringExtra("urlName"));
        empty.findViewById(R.id.btnMyTaskFb).performClick();
        assertEquals("mytaskfb", shadowOf(empty).getNextStartedActivity().getStringExtra("urlName"));

        signIn(REGULAR_ID, REGULAR_PASSWORD);
        shadowOf(app).clearNextStartedActivities();
        MyTaskActivity activity = launch(MyTaskActivity.class, null);
        assertTrue(((TextView) activity.findViewById(R.id.lastSynced)).getText().toString().startsWith("Last Synced on : "));
        GridView grid = activity.findViewById(R.id.gridView);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(2, grid.getAdapter().getCount());
        View tile = grid.getAdapter().getView(1, null, grid);
        assertEquals("Leave Approval", ((TextView) tile.findViewById(R.id.tvTask)).getText().toString());
        assertEquals("3", ((TextView) tile.findViewById(R.id.tvTaskcount)).getText().toString());
        grid.performItemClick(tile, 1, 1);
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals("HRMS", list.getStringExtra("app_no"));
        assertEquals("1", list.getStringExtra("txn_no"));
        assertEquals("Leave Approval", list.getStringExtra("txn_desc"));
    }

    @Test
    public void noOfflineDataOfflineShowsTheAlert() throws Exception {
        setOnline(false);
        launch(MyTaskActivity.class, null);
        waitForDialog("No Internet Connection");
    }

    @Test
    public void bulkActionIsSavedSyncedAndQueuedWhenOffline() throws Exception {
        signIn(REGULAR_ID, REGULAR_PASSWORD);
        OfflineTaskActivity activity = openTaskList("HRMS", "1");
        assertEquals(4, row(activity, R.id.tblHeader, 0).getChildCount());
        assertEquals(3, ((TableLayout) activity.findViewById(R.id.tblData)).getChildCount());
        ((CheckBox) row(activity, R.id.tblData, 0).getChildAt(0)).setChecked(true);
        ((CheckBox) row(activity, R.id.tblData, 1).getChildAt(0)).setChecked(true);
        press(activity, R.id.tblBtnData, "APPROVE");
        waitForDialog("APPROVE Complete !");
        waitFor(() -> backend.actions.size() == 2);
        assertEquals("A", backend.actions.get("1001").get("action").getAsString());
        waitFor(() -> new DBHandler(app).getOfflineBadgeCount("HRMS", "1") == 1);
        assertEquals(1, ((TableLayout) openTaskList("HRMS", "1").findViewById(R.id.tblData)).getChildCount());

        setOnline(false);
        activity = openTaskList("HRMS", "1");
        ((CheckBox) row(activity, R.id.tblData, 0).getChildAt(0)).setChecked(true);
        press(activity, R.id.tblBtnData, "REJECT");
        waitForDialog("REJECT Complete !");
        press(activity, R.id.tblBtnData, "APPROVE");
        waitForDialog("Data already saved!");
        assertEquals(2, backend.actions.size());

        setOnline(true);
        MainActivity restart = launch(MainActivity.class, null);
        waitFor(restart::isFinishing);
        assertEquals("R", backend.actions.get("1003").get("action").getAsString());
        openTaskList("HRMS", "1");
        waitForDialog("No Pending Requests");
    }

    @Test
    public void taskDetailsOpenTheFileAndSendTheRemark() throws Exception {
        signIn(REGULAR_ID, REGULAR_PASSWORD);
        OfflineTaskActivity list = openTaskList("FIN", "2");
        assertEquals(0, ((TableLayout) list.findViewById(R.id.tblBtnData)).getChildCount());
        row(list, R.id.tblData, 0).getChildAt(0).performClick();
        Intent details = shadowOf(list).getNextStartedActivity();
        assertEquals("2001", details.getStringExtra("tvId"));

        OfflineTaskDetailsActivity activity = launch(OfflineTaskDetailsActivity.class, details);
        assertEquals("Purpose", ((TextView) row(activity, R.id.tblDetailsLayout, 2).getChildAt(0)).getText().toString());
        assertEquals("Site visit, Vizag refinery", ((TextView) row(activity, R.id.tblDetailsLayout, 2).getChildAt(1)).getText().toString());
        row(activity, R.id.tblDetailsLayout, 3).getChildAt(1).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals("text/plain", viewer.getType());
        assertEquals("content", viewer.getData().getScheme());
        assertArrayEquals(Files.readAllBytes(new File("stubs/files/conveyance-bill.txt").toPath()),
                Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "MyTasks/FIN_2_2001.txt").toPath()));

        ((EditText) row(activity, R.id.tblDetailsLayout, 4).getChildAt(1)).setText("Bills checked");
        press(activity, R.id.tblBtnData, "APPROVE");
        waitForDialog("APPROVE Complete !");
        waitFor(() -> backend.actions.containsKey("2001"));
        assertEquals("Bills checked", backend.actions.get("2001").get("remark").getAsString());
        clickOk();
        assertEquals(".OfflineTaskActivity", shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName());
    }

    @Test
    public void syncWorkerPushesQueuedActionsAndReloadsTasks() throws Exception {
        signIn(REGULAR_ID, REGULAR_PASSWORD);
        prefs().edit().remove(app.getString(R.string.last_synced)).commit();
        java.util.ArrayList<String> trans = new java.util.ArrayList<>();
        trans.add("2002");
        assertEquals(1, new DBHandler(app).saveProcessTransResponse(trans, "R"));

        OneTimeWorkRequest request = OneTimeWorkRequest.from(PullMyTaskWorker.class);
        WorkManager.getInstance().enqueue(request);
        waitFor(() -> WorkManager.getInstance().getWorkInfoById(request.getId()).get().getState() == WorkInfo.State.SUCCEEDED);
        assertEquals("R", backend.actions.get("2002").get("action").getAsString());
        assertNotNull(prefs().getString(app.getString(R.string.last_synced), null));
        assertEquals(4, new DBHandler(app).getTotalOfflineCount());
        assertFalse(new DBHandler(app).getProcessTransForSync().size() > 0);
    }
}
