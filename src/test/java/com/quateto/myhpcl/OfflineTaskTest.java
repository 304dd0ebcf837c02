/*
 * Robolectric tests cover the offline task flow: the task grid, bulk approve and reject from a
 * task list, task details with attached files and remarks, and the sync worker and SyncService
 * against the local backend. Tasks come from the data pulled at sign-in and kept in DBHandler.
 * Actions are saved locally and pushed to the backend when online, where the test reads them from
 * backend.actions keyed by transaction number. Offline actions stay queued until a later sync,
 * either a MainActivity start or a PullMyTaskWorker run, sends them. Tests that stop the backend
 * start it again on the same port.
 */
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

import com.google.gson.Gson;
import com.quateto.myhpcl.adapter.CustomGridAdapter;
import com.quateto.myhpcl.model.AppDataModel;
import com.quateto.myhpcl.services.PullMyTaskWorker;
import com.quateto.myhpcl.services.SyncService;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.Backend;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OfflineTaskTest extends AppTestCase {

    private void setOnline(boolean online) {
        // Online means a connected Wi-Fi network; offline means no active network at all.
        NetworkInfo info = online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null;
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    private OfflineTaskActivity openTaskList(String appNo, String txnType) {
        // Clearing first means the next started activity read by a test comes from the list it
        // just opened.
        shadowOf(app).clearNextStartedActivities();
        // The list is chosen by app number and transaction type; the txn_no extra holds the type.
        return launch(OfflineTaskActivity.class, new Intent(app, OfflineTaskActivity.class)
                .putExtra("savedEmpNo", "123456").putExtra("savedEmpStatus", "Regular")
                .putExtra("app_no", appNo).putExtra("txn_no", txnType).putExtra("txn_desc", "Tasks"));
    }

    private static TableRow row(android.app.Activity activity, int table, int index) {
        // ViewGroup.getChildAt returns null for an index out of range, so callers must stay within
        // the table's rows.
        return (TableRow) ((TableLayout) activity.findViewById(table)).getChildAt(index);
    }

    private static void press(android.app.Activity activity, int table, String label) {
        // Row 0 of the given table holds the action buttons. Every button whose label matches
        // exactly is clicked, and none is clicked if no label matches.
        TableRow buttons = row(activity, table, 0);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (((Button) buttons.getChildAt(i)).getText().toString().equals(label)) {
                buttons.getChildAt(i).performClick();
            }
        }
    }

    private static void clickOk() {
        // The negative button of the latest dialog is the one pressed to acknowledge it; idling
        // then runs the screen change it posts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void taskGridShowsEachTypeWithItsPendingCount() throws Exception {
        // Before sign-in there is no offline data, so the screen opens the web task page at once
        // and the second button opens its counterpart.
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
        // The two tiles are the two master display rows saved at sign-in; tile 1 shows 3 pending
        // tasks.
        assertEquals(2, grid.getAdapter().getCount());
        View tile = grid.getAdapter().getView(1, null, grid);
        assertEquals("Leave Approval", ((TextView) tile.findViewById(R.id.tvTask)).getText().toString());
        assertEquals("3", ((TextView) tile.findViewById(R.id.tvTaskcount)).getText().toString());
        // Building a second adapter with empty data must leave the grid's count at 2.
        new CustomGridAdapter(app, new java.util.ArrayList<>(), new int[0]);
        assertEquals(2, grid.getAdapter().getCount());
        // Clicking a tile opens its task list with the tile's app number, transaction type and
        // description.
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
        // The header row has 4 cells, and the list holds the 3 pending tasks. Two are checked and
        // approved together.
        assertEquals(4, row(activity, R.id.tblHeader, 0).getChildCount());
        assertEquals(3, ((TableLayout) activity.findViewById(R.id.tblData)).getChildCount());
        ((CheckBox) row(activity, R.id.tblData, 0).getChildAt(0)).setChecked(true);
        ((CheckBox) row(activity, R.id.tblData, 1).getChildAt(0)).setChecked(true);
        press(activity, R.id.tblBtnData, "APPROVE");
        waitForDialog("APPROVE Complete !");
        // Both approvals reach the backend while online. The badge drops from 3 to 1, and
        // reopening shows the one remaining row.
        waitFor(() -> backend.actions.size() == 2);
        assertEquals("A", backend.actions.get("1001").get("action").getAsString());
        waitFor(() -> new DBHandler(app).getOfflineBadgeCount("HRMS", "1") == 1);
        assertEquals(1, ((TableLayout) openTaskList("HRMS", "1").findViewById(R.id.tblData)).getChildCount());

        // Offline, the rejection is saved locally and reported as complete, but nothing reaches
        // the backend.
        setOnline(false);
        activity = openTaskList("HRMS", "1");
        ((CheckBox) row(activity, R.id.tblData, 0).getChildAt(0)).setChecked(true);
        press(activity, R.id.tblBtnData, "REJECT");
        waitForDialog("REJECT Complete !");
        // A second action on a row already acted on is refused with this message, and the backend
        // still holds only 2 actions.
        press(activity, R.id.tblBtnData, "APPROVE");
        waitForDialog("Data already saved!");
        assertEquals(2, backend.actions.size());

        setOnline(true);
        // Back online, a MainActivity start pushes the queued rejection, after which the list has
        // no pending requests.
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
        // This task type has no bulk buttons, so actions happen only from the details screen.
        assertEquals(0, ((TableLayout) list.findViewById(R.id.tblBtnData)).getChildCount());
        row(list, R.id.tblData, 0).getChildAt(0).performClick();
        Intent details = shadowOf(list).getNextStartedActivity();
        assertEquals("2001", details.getStringExtra("tvId"));

        OfflineTaskDetailsActivity activity = launch(OfflineTaskDetailsActivity.class, details);
        // Details rows are label and value pairs; row 3's value opens the attached file.
        assertEquals("Purpose", ((TextView) row(activity, R.id.tblDetailsLayout, 2).getChildAt(0)).getText().toString());
        assertEquals("Site visit, Vizag refinery", ((TextView) row(activity, R.id.tblDetailsLayout, 2).getChildAt(1)).getText().toString());
        row(activity, R.id.tblDetailsLayout, 3).getChildAt(1).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals("text/plain", viewer.getType());
        assertEquals("content", viewer.getData().getScheme());
        // Files are stored under MyTasks as app_type_transNo.ext, so FIN, 2 and 2001 give
        // FIN_2_2001.txt.
        assertArrayEquals(Files.readAllBytes(new File("stubs/files/conveyance-bill.txt").toPath()),
                Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "MyTasks/FIN_2_2001.txt").toPath()));

        ((EditText) row(activity, R.id.tblDetailsLayout, 4).getChildAt(1)).setText("Bills checked \u2713 \u0938\u094d\u0935\u0940\u0915\u0943\u0924");
        press(activity, R.id.tblBtnData, "APPROVE");
        waitForDialog("APPROVE Complete !");
        waitFor(() -> backend.actions.containsKey("2001"));
        assertEquals("Bills checked \u2713 \u0938\u094d\u0935\u0940\u0915\u0943\u0924", backend.actions.get("2001").get("remark").getAsString());
        // Acknowledging the completion dialog returns to the task list.
        clickOk();
        assertEquals(".OfflineTaskActivity", shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName());
    }

    @Test
    public void syncWorkerPushesQueuedActionsAndReloadsTasks() throws Exception {
        signIn(REGULAR_ID, REGULAR_PASSWORD);
        // Removing the sync time lets the test tell whether the worker wrote it.
        prefs().edit().remove(app.getString(R.string.last_synced)).commit();
        java.util.ArrayList<String> trans = new java.util.ArrayList<>();
        trans.add("2002");
        // Queues a rejection for one transaction; the return value is the number of rows saved.
        assertEquals(1, new DBHandler(app).saveProcessTransResponse(trans, "R"));

        OneTimeWorkRequest request = OneTimeWorkRequest.from(PullMyTaskWorker.class);
        WorkManager.getInstance().enqueue(request);
        // A successful run pushes the queued action, records the sync time, and reloads tasks, so
        // the total goes from 5 to 4 with an empty sync queue.
        waitFor(() -> WorkManager.getInstance().getWorkInfoById(request.getId()).get().getState() == WorkInfo.State.SUCCEEDED);
        assertEquals("R", backend.actions.get("2002").get("action").getAsString());
        assertNotNull(prefs().getString(app.getString(R.string.last_synced), null));
        assertEquals(4, new DBHandler(app).getTotalOfflineCount());
        assertFalse(new DBHandler(app).getProcessTransForSync().size() > 0);

        // With the backend down, the first attempt must end back in ENQUEUED, which means a retry,
        // and no sync time is written.
        backend.stop();
        prefs().edit().remove(app.getString(R.string.last_synced)).commit();
        OneTimeWorkRequest failing = OneTimeWorkRequest.from(PullMyTaskWorker.class);
        WorkManager.getInstance().enqueue(failing);
        // Both conditions are needed, because the attempt count rises when the run starts, before
        // its final state is set.
        waitFor(() -> WorkManager.getInstance().getWorkInfoById(failing.getId()).get().getRunAttemptCount() == 1
                && WorkManager.getInstance().getWorkInfoById(failing.getId()).get().getState() != WorkInfo.State.RUNNING);
        assertEquals(WorkInfo.State.ENQUEUED, WorkManager.getInstance().getWorkInfoById(failing.getId()).get().getState());
        assertNull(prefs().getString(app.getString(R.string.last_synced), null));
        backend = Backend.start(new File("stubs/backend.json"), Backend.PORT);
    }

    @Test
    public void syncServiceTakesAnEmptyReplyAsAFailure() throws Exception {
        backend.stop();
        // The port is taken by a server that answers 200 with no body, since a length of -1 tells
        // HttpServer to send none.
        HttpServer empty = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Backend.PORT), 0);
        empty.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        empty.start();
        try {
            for (String type : new String[]{"UI_MASTER_SETUP", "MYTASK_DATA_SETUP", "SYNC_TRANS_DATA"}) {
                // Each sync type must report failure on an empty reply.
                assertFalse(type, new SyncService(app).syncData(type, "{}"));
            }
        } finally {
            // The finally block puts the normal backend back even when an assertion fails.
            empty.stop(0);
            backend = Backend.start(new File("stubs/backend.json"), Backend.PORT);
        }
    }

    @Test
    public void storedTasksCountByApproverAndKeepTheirFilesInMyTasks() throws Exception {
        signIn(REGULAR_ID, REGULAR_PASSWORD);
        DBHandler db = new DBHandler(app);
        // The 3 pending HRMS tasks all belong to one approver; another approver has none.
        assertEquals(3, db.getOfflineTaskCountByApprover("HRMS", "1", "31234560"));
        assertEquals(0, db.getOfflineTaskCountByApprover("HRMS", "1", "37654320"));

        byte[] bill = "Conveyance bill".getBytes(StandardCharsets.UTF_8);
        // A file field's value is Base64 content followed by "|" and the extension, so this one is
        // saved as FIN_2_2009.txt.
        AppDataModel task = new Gson().fromJson("{\"appId\":\"FIN\",\"txnType\":\"2\",\"transNo\":\"2009\",\"approver\":\"31234560\","
                + "\"data\":[{\"key\":\"file\",\"value\":\"" + Base64.getEncoder().encodeToString(bill) + "|txt\"}]}", AppDataModel.class);
        assertTrue(db.addOfflineTaskDataList(task));
        assertArrayEquals(bill, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "MyTasks/FIN_2_2009.txt").toPath()));
    }

    @Test
    public void multiSelectListWithoutLinkColumnSelectsNothing() throws Exception {
        signIn(REGULAR_ID, REGULAR_PASSWORD);
        // Turning every link field into a label removes the column that selection relies on.
        new DBHandler(app).getWritableDatabase().execSQL("update OFFLINEAPP_UI_DISPLAY_SETUP set FIELD_TYPE = ? where FIELD_TYPE = ?",
                new Object[]{"label", "link"});
        OfflineTaskActivity activity = openTaskList("HRMS", "1");
        // Clicking this view and then APPROVE must queue nothing for sync.
        activity.findViewById(999).performClick();
        press(activity, R.id.tblBtnData, "APPROVE");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, new DBHandler(app).getProcessTransForSync().size());
    }
}
