/*
 * Shows the employee's task screen. onCreate reads the employee number, status and encrypted
 * employee number from shared preferences, then asks DBHandler for the task rows stored on the
 * device. With no stored rows it opens the online task page in WebViewActivity when a network is
 * up; otherwise it shows an alert whose OK button closes the screen. With stored rows it fills a
 * grid where each cell has a badge count and opens OfflineTaskActivity for that row. Two buttons
 * open the online task and feedback pages, and the toolbar home item returns to EmpMenuActivity.
 */
package com.quateto.myhpcl;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.work.PeriodicWorkRequest;

import com.quateto.myhpcl.adapter.CustomGridAdapter;
import com.quateto.myhpcl.model.AppDataModel;
import com.quateto.myhpcl.model.OfflineAppUiTxnTypeSetup;
import com.quateto.myhpcl.model.OfflineProcessTrans;

import java.util.List;

public class MyTaskActivity extends AppCompatActivity {

    private static boolean savedTask = true;
    private Toolbar toolbar;
    DBHandler dbase;
    /**
     * The empty strings are only initial values: onCreate replaces each with the saved value, or
     * with null when the key is missing.
     */
    private String savedEmpNo = "", savedEmpStatus = "", savedAuth = "", encryptEmpNo="";
    private ProgressDialog Dialog = null;
    private static AppDataModel taskResponse[];
    private static List<OfflineProcessTrans> offlineTaskMap;
    private GridView gridView;
    private Button btnMyTaskFb,btnOnlineMyTask;
    PeriodicWorkRequest periodicWorkRequest;


    private static String insertCnt = "0";
    private static final int REQUEST_PERMISSIONS = 20;
    private int totalcount = 0,totalSuccessCount=0;
    private int dcSyncCount = 0;





    private int offlineTaskCnt = 0;

    private static final int params = 3;

    private TextView leavetaskcount;

    TextView leaveCnt,trainingCnt;

    List<OfflineAppUiTxnTypeSetup> uiDataList;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_task1);

        toolbar = findViewById(R.id.app_bar);
        toolbar.setBackgroundColor(ContextCompat.getColor(MyTaskActivity.this, R.color.colorPrimaryDark));
        TextView toolbartitle = findViewById(R.id.toolbar_title);
        toolbartitle.setText("My Task");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Dialog = new ProgressDialog(this);

        // Each value is null when its key was never saved. encryptEmpNo is the value sent as the
        // "empno" extra to the web pages.
        SharedPreferences preferences = getApplicationContext().getSharedPreferences(getString(R.string.preference_file_name), Context.MODE_PRIVATE);
        savedEmpNo = preferences.getString(getString(R.string.saved_emp_code), null);
        savedEmpStatus = preferences.getString(getString(R.string.saved_emp_status), null);
        savedAuth = preferences.getString(getString(R.string.saved_auth_token), null);
        encryptEmpNo = preferences.getString(getString(R.string.saved_encrypt_empno), null);

        final TextView tvLastSyncedon = findViewById(R.id.lastSynced);
        // When no last-synced time is saved, the default text is itself bold markup, so the line
        // reads "Last Synced on : Not yet synced" in bold.
        tvLastSyncedon.setText(Html.fromHtml("<b>Last Synced on : "+ preferences.getString(getString(R.string.last_synced), "<b> Not yet synced </b>") + "</b>"));

        dbase = new DBHandler(this);
        btnMyTaskFb = findViewById(R.id.btnMyTaskFb);
        offlineTaskCnt = dbase.getMasterDisplayCount();



        btnMyTaskFb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The network is checked again on each tap, not only in onCreate, because the
                // connection can change while the screen is open.
                if (NetworkStatusReceiver.isNetworkStatusAvailable(getApplicationContext())) {
                    Intent intObj = new Intent(MyTaskActivity.this, WebViewActivity.class);
                    intObj.putExtra("empno", encryptEmpNo);
                    intObj.putExtra("urlName", "mytaskfb");
                    intObj.putExtra("menuName", "My Task Feedback");
                    // empStatus is always sent as the fixed string "Regular"; savedEmpStatus is
                    // not used here.
                    intObj.putExtra("empStatus", "Regular");
                    startActivity(intObj);
                } else {
                    Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_LONG).show();
                }

            }
        });

        uiDataList = dbase.getMasterDisplayData();
        // An empty local list means there is nothing to show offline, so the screen falls back to
        // the online task page.
        if (uiDataList.size() == 0) {

            if (NetworkStatusReceiver.isNetworkStatusAvailable(getApplicationContext())) {
                Intent intObj = new Intent(MyTaskActivity.this, WebViewActivity.class);
                intObj.putExtra("empno", encryptEmpNo);
                intObj.putExtra("urlName", "mytask");
                intObj.putExtra("menuName", "My Task");
                intObj.putExtra("empStatus", "Regular");
                startActivity(intObj);
            }else{
                // Without stored tasks and without a network, the feedback button is hidden and an
                // alert is shown; its OK button finishes this activity, so the screen closes.
                btnMyTaskFb.setVisibility(View.GONE);
                showDialog("No Internet Connection", "Alert!");
                Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_LONG).show();
            }
        } else {

            gridView = findViewById(R.id.gridView);
            gridView.setVisibility(View.VISIBLE);
            createLayoutDynamically(uiDataList, uiDataList.size());
        }

        btnOnlineMyTask = findViewById(R.id.btnOnlineMyTask);
        // Visibility is decided once, at creation. INVISIBLE keeps the button's layout space,
        // while the feedback button above uses GONE and gives its space up.
        if(NetworkStatusReceiver.isNetworkStatusAvailable(getApplicationContext())){
            btnOnlineMyTask.setVisibility(View.VISIBLE);
        }else{
            btnOnlineMyTask.setVisibility(View.INVISIBLE);
        }
        btnOnlineMyTask.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (NetworkStatusReceiver.isNetworkStatusAvailable(getApplicationContext())) {
                    Intent intObj = new Intent(MyTaskActivity.this, WebViewActivity.class);
                    intObj.putExtra("empno", encryptEmpNo);
                    intObj.putExtra("urlName", "mytask");
                    intObj.putExtra("menuName", "My Task");
                    intObj.putExtra("empStatus", "Regular");
                    startActivity(intObj);
                } else {
                    Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_LONG).show();
                }

            }
        });

    }

    private int Leave_taskCnt = 0, Training_taskCnt = 0;


    /**
     * Fills the grid from uiDataList. result_length is the number of rows to use, and the only
     * caller passes the list size, so index i links list row i to grid cell i.
     */
    private void createLayoutDynamically(List<OfflineAppUiTxnTypeSetup> uiDataList, int result_length) {
        gridView = findViewById(R.id.gridView);

        // These are parallel arrays indexed like uiDataList. The click listener reads them by grid
        // position, so they must keep the same order as the list given to the adapter.
        final String[] finalApp_no = new String[result_length];
        final String[] finalTxn_typ = new String[result_length];
        final int[] finalOfflineBadgeCnt = new int[result_length];

        for (int i = 0; i < result_length; i++) {
            final String app_no = uiDataList.get(i).getApp_no();
            final String txn_type = uiDataList.get(i).getTxn_type();

            finalApp_no[i] = app_no;
            finalTxn_typ[i] = txn_type;

            // The badge number comes from DBHandler for this row's app_no and txn_type pair.
            final int OfflineBadgeCnt = dbase.getOfflineBadgeCount(app_no, txn_type);
            finalOfflineBadgeCnt[i] = OfflineBadgeCnt;

            gridView.setAdapter(new CustomGridAdapter(this, uiDataList, finalOfflineBadgeCnt));

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        final int position, long id) {
                    TextView tvTask = view.findViewById(R.id.tvTask);
                    // The title sent as txn_desc is read from the tapped cell's text view, not
                    // from the list.
                    String tabTitle = tvTask.getText().toString();
                    Intent intObj = new Intent(MyTaskActivity.this, OfflineTaskActivity.class);
                    intObj.putExtra("savedEmpNo", savedEmpNo);
                    intObj.putExtra("savedEmpStatus", savedEmpStatus);
                    intObj.putExtra("app_no", finalApp_no[position]);
                    // The transaction type is sent under the key "txn_no", which is the key the
                    // receiving activity must read.
                    intObj.putExtra("txn_no", finalTxn_typ[position]);
                    intObj.putExtra("txn_desc", tabTitle);
                    startActivity(intObj);
                }
            });

        }

    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    void startMyTask(AsyncTask task) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            task.execute(params);
        }
    }





    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar home/up item is handled: it opens EmpMenuActivity with the encrypted
        // number. Every item, including home, is still passed to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intObj = new Intent(MyTaskActivity.this, EmpMenuActivity.class);
                intObj.putExtra("empno", encryptEmpNo);
                intObj.putExtra("empStatus", "Regular");
                startActivity(intObj);
                break;
        }
        return super.onOptionsItemSelected(item);
    }



    /**
     * Builds an alert that back and outside touches cannot dismiss. Its only button, labelled OK,
     * finishes this activity, so showing it always ends the screen.
     */
    private void showDialog(String msg,String title) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setMessage(msg)
                .setCancelable(false)
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });

        android.app.AlertDialog alert = builder.create();
        alert.setTitle(title);
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.show();
    }
}
