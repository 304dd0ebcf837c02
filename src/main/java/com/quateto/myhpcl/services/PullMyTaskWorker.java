/*
 * Runs inside WorkManager, so doWork executes on a background thread and makes its server calls
 * synchronously through SyncService.syncData. Each call takes an operation name and a JSON body.
 * The constructor reads the employee fields from shared preferences. doWork builds one User from
 * them and uses it both in every transaction upload and as the body of both downloads. DBHandler
 * supplies the pending transactions, the count that decides whether anything is re-downloaded, and
 * the table removal. The run returns retry only when a download fails. Every other run writes the
 * sync time to preferences and returns success.
 */
package com.quateto.myhpcl.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.support.annotation.NonNull;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.gson.Gson;
import com.quateto.myhpcl.DBHandler;
import com.quateto.myhpcl.R;
import com.quateto.myhpcl.model.OfflineProcessTrans;
import com.quateto.myhpcl.model.User;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * WorkManager job that first pushes pending offline transactions. Then, if setup data exists, it
 * clears the setup and transaction tables, downloads them again, and records the sync time; a
 * failed download is retried instead.
 */
public class PullMyTaskWorker extends Worker {
    Context context;
    private static final int REQUEST_PERMISSIONS = 20;
    private String savedEmpStatus = "";
    private String savedAuth = "";
    private String saveEmpno = "";
    DBHandler dbase;
    /**
     * Holds the display-setup row count from the current run. It decides whether the tables are
     * cleared and re-downloaded.
     */
    private int offlineTaskCnt = 0;

    /**
     * Unlike the AsyncTask loaders, this worker sends saved_emp_code as the employee number, not
     * the encrypted value.
     */
    public PullMyTaskWorker(@NonNull Context appContext, @NonNull WorkerParameters params) {
        super(appContext, params);
        context = appContext;
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(
                context.getString(R.string.preference_file_name), Context.MODE_PRIVATE);
        savedEmpStatus = sharedPref.getString(context.getString(R.string.saved_emp_status), null);
        savedAuth = sharedPref.getString(context.getString(R.string.saved_auth_token), null);
        saveEmpno = sharedPref.getString(context.getString(R.string.saved_emp_code), null);
    }

    @NonNull
    @Override
    public Result doWork() {
        SyncService sservice = new SyncService(getApplicationContext());
        User userModel = new User();
        Gson gson = new Gson();
        userModel.setEmpNo(saveEmpno);
        userModel.setAuthToken(savedAuth);
        userModel.setEmpStatus(savedEmpStatus);
        userModel.setSimNo("****************");
        userModel.setDeviceId(getDeviceUniqueID());
        userModel.setImei("****************");
        String userJson = gson.toJson(userModel);
        // A new DBHandler is created on each doWork run.
        dbase = new DBHandler(context);

        //TRANS DATA SYNCING TO SERVER;
        List<OfflineProcessTrans> transList = dbase.getProcessTransForSync();
        int transCnt = transList.size();
        if (transCnt > 0) {
            for (int i = 0; i < transCnt; i++) {
                // LinkedHashMap keeps insertion order, so the JSON comes out as
                // {"user":{...},"transDetails":{...}}.
                Map<String, Object> map = new LinkedHashMap<>();
                map.put("user", userModel);
                map.put("transDetails", transList.get(i));
                String transJson = gson.toJson(map);
                // Each transaction is sent on its own. Its local rows are deleted only when
                // syncData returns true, so a failed one stays for the next run. A failure does
                // not stop the loop.
                boolean transSaved = sservice.syncData("SYNC_TRANS_DATA", transJson);
                if (transSaved) {
                    dbase.deleteProcessTransRec(transList.get(i).getTransNo());
                    dbase.deleteHeaderDetailRecs(transList.get(i).getTransNo());
                }
            }
        }

        //END TRANS DATA SYNCING TO SERVER;
        boolean isRemoved = false;
        offlineTaskCnt = dbase.getMasterDisplayCount();
        // With zero display-setup rows, nothing is removed or downloaded, and the run goes
        // straight to recording the sync time.
        if (offlineTaskCnt > 0) {
            //clear all the related tables if master data exists
            dbase.removeTableByName(dbase.getWritableDatabase(), "OFFLINEAPP_UI_DISPLAY_SETUP");
            dbase.removeTableByName(dbase.getWritableDatabase(), "OFFLINEAPP_UI_MASTER_SETUP");
            dbase.removeTableByName(dbase.getWritableDatabase(), "OFFLINEAPP_UI_TXNTYPE_SETUP");
            //remove all offline firm transactional data
            isRemoved = dbase.removeTransTables(dbase.getWritableDatabase());
            System.out.println("Removing table data");
        }
        if (isRemoved) {
            // download the setup and task data again
            System.out.println("calling uimastersetup");
            // When either download fails, the work is retried and the last synced date is kept.
            boolean setupSaved = sservice.syncData("UI_MASTER_SETUP", userJson);
            System.out.println("calling datasetup");
            // The task-data download always runs, even if the setup download failed, because
            // setupSaved was computed first. For example, setup fails and task data succeeds: the
            // run still retries.
            if (!sservice.syncData("MYTASK_DATA_SETUP", userJson) || !setupSaved) {
                return Result.retry();
            }
        }

        //store last synced date to display
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
        Date resultdate = new Date(System.currentTimeMillis());

        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(context.getString(R.string.preference_file_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(context.getString(R.string.last_synced), df.format(resultdate));
        // commit writes synchronously, which is acceptable on this worker thread. Its boolean
        // result is not checked.
        editor.commit();
        return Result.success();
    }

    /**
     * Returns the ANDROID_ID secure setting, which is sent as the device id.
     */
    public String getDeviceUniqueID() {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }
}
