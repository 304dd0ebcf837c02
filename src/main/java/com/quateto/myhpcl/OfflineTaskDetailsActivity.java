/*
 * Shows one offline task record from the local database as label and value rows, with remark boxes
 * and a row of action buttons, and saves the action the user picks. onCreate reads the record keys
 * from the launching Intent and the auth token from shared preferences, then builds the table and
 * the buttons from DBHandler queries. A button click stores the response with
 * saveProcessTransResponseDetail and, if the network is up, starts a background thread that passes
 * each pending transaction to SyncService and deletes the local rows it accepted. A "file" field
 * has its base64 attachment decoded to external storage, and tapping it opens the file through a
 * FileProvider URI. The Up action and the completion dialog both relaunch OfflineTaskActivity with
 * the same app, transaction and employee extras.
 */
package com.quateto.myhpcl;

import Decoder.BASE64Decoder;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.quateto.myhpcl.model.OfflineProcessTrans;
import com.quateto.myhpcl.model.User;
import com.quateto.myhpcl.services.SyncService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class OfflineTaskDetailsActivity extends AppCompatActivity {

    private Toolbar toolbar;
    /**
     * Employee number and status come from the launching Intent and are passed on unchanged
     * whenever OfflineTaskActivity is relaunched.
     */
    private String savedEmpNo = "";
    private String savedEmpStatus = "";
    private String savedAuthToken = "";

    /**
     * Keys of the record on screen; getStringExtra leaves them null when the launcher did not
     * supply an extra.
     */
    private String app_no = "";
    private String txn_no = "";
    private String txn_desc = "";
    private String trans_no = "";
    private String display_value = "";

    DBHandler dbase;
    /**
     * Transaction numbers handed to saveProcessTransResponseDetail; each button click replaces it
     * with a one-item list holding trans_no.
     */
    private ArrayList<String> selectedTransNo = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_task_details);

        final Intent intent = getIntent();
        this.savedEmpNo = intent.getStringExtra("savedEmpNo");
        this.savedEmpStatus = intent.getStringExtra("savedEmpStatus");
        this.app_no = intent.getStringExtra("app_no");
        this.txn_no = intent.getStringExtra("txn_no");
        this.txn_desc = intent.getStringExtra("txn_desc");
        final String pageTitle = this.txn_desc + " Details";
        this.display_value = intent.getStringExtra("display_value");
        // The record number arrives under the "tvId" extra, not "trans_no".
        this.trans_no = intent.getStringExtra("tvId");

        // Restore saved user data
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(
                getString(R.string.preference_file_name), Context.MODE_PRIVATE);
        // Defaults to null when no token was stored; it is later placed on the User sent with each
        // sync.
        this.savedAuthToken = sharedPref.getString(getString(R.string.saved_auth_token), null);

        toolbar = findViewById(R.id.app_bar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        TextView textViewToolbarTitle = findViewById(R.id.toolbar_title);
        textViewToolbarTitle.setText(pageTitle);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        dbase = new DBHandler(OfflineTaskDetailsActivity.this);

        // Detail rows are filtered by app, transaction, record and employee, but the remark box
        // rows below are filtered only by app and transaction.
        ArrayList<ArrayList<String>> headerDetailDataList = dbase.getOfflineTaskDetailData(app_no, txn_no, trans_no, savedEmpNo);

        ArrayList<ArrayList<String>> textBoxDataList = dbase.getTextBoxListData(app_no, txn_no);

        CreateTransactionDataView(headerDetailDataList, textBoxDataList);

        ArrayList<String> btnDataListNew = dbase.getOfflineTaskHeaderBtns(app_no, txn_no);

        // If an entry has fewer than three comma-separated parts, split(",")[2] throws and the
        // handler logs it; tl.addView(tr) is then never reached, so no button row is shown at all.
        try {
            CreateButtonView(btnDataListNew);
        } catch (Exception e) {
            Log.e("Error in Bjuttons: ", e.toString());
        }

    }

    /**
     * Builds the details table in two passes: label/value rows from transData, then label/EditText
     * pairs from textDataList, all appended to the same TableLayout.
     */
    private void CreateTransactionDataView(ArrayList<ArrayList<String>> transData, ArrayList<ArrayList<String>> textDataList) {

        TableLayout tl = findViewById(R.id.tblDetailsLayout);

        int i, j = 0;

        for (i=0; i<transData.size(); i++){
            ArrayList<String> innerDetailList = transData.get(i);
            for (j=0; j<innerDetailList.size(); j++) {

                TableRow trRow = new TableRow(this);

                // each entry is "label###value###type"
                String[] rowdata = innerDetailList.get(j).split("###");

                // Each entry must split into at least three parts; String.split drops trailing
                // empty parts, so "Size###10###" gives only two and rowdata[2] throws
                // ArrayIndexOutOfBoundsException.
                String labelValue = rowdata[0];
                String fieldValue = rowdata[1];
                String fieldType = rowdata[2].trim();

                trRow.setBackgroundColor(getResources().getColor(R.color.white));
                trRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));

                TextView tvLabel = new TextView(this);
                tvLabel.setText(labelValue);
                tvLabel.setTextColor(Color.BLUE);
                tvLabel.setTypeface(Typeface.SERIF, Typeface.BOLD);
                tvLabel.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
                tvLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                trRow.addView(tvLabel);

                TextView tvValue = new TextView(this);
                tvValue.setText(fieldValue);

                // Only a row whose label is "File Name" and whose type is "file", in any letter
                // case, becomes a link to the stored attachment.
                if(labelValue.equalsIgnoreCase("File Name") && fieldType.equalsIgnoreCase("file")){

                    // Takes everything after the last dot, so "report.final.pdf" gives "pdf"; a
                    // name with no dot has lastIndexOf -1 and the whole name becomes the
                    // extension.
                    String fileExtn = fieldValue.substring(fieldValue.lastIndexOf(".")+1);

                    final String finalFilename;
                    // The attachment is looked up by trans_no alone, so every file row of this
                    // record links to the same file.
                    String base64String = dbase.getFileString(trans_no);

                    // A null or empty string leaves the row unlinked and replaces its text with "
                    // File not available".
                    if(base64String!=null && !base64String.equals("")){
                        tvValue.setTextColor(Color.BLUE);
                        tvValue.setPaintFlags(tvValue.getPaintFlags() |  Paint.UNDERLINE_TEXT_FLAG);

                        // Attachments are written to a MyTasks folder at the root of external
                        // storage.
                        String path1 = Environment.getExternalStorageDirectory().toString()+"/MyTasks/";

                        String uniqueFileName = "";

                        File folder = new File(path1);
                        if(!folder.exists()) {
                            System.out.print("No Folder");
                            folder.mkdir();//create folder if it does not exist
                            System.out.print("Folder created");
                        }

                        try {

                            // For app 12, transaction 3, record 45 and extension pdf the name is
                            // "12_3_45.pdf"; opening the record again rewrites that same file,
                            // since FileOutputStream truncates it.
                            uniqueFileName = app_no+"_"+txn_no+"_"+trans_no+"."+fileExtn;

                            BASE64Decoder decoder = new BASE64Decoder();
                            // A decoding or write failure is only logged, and the click handler
                            // below is still attached to the path.
                            byte[] decoded = decoder.decodeBuffer(base64String);

                            File file = new File(path1, uniqueFileName);
                            FileOutputStream fop = new FileOutputStream(file);
                            fop.write(decoded);
                            fop.flush();
                            fop.close();

                        } catch (Exception e) {
                            Log.e("%*%ERROR: ", e.toString());
                        }

                        // Declared final so the anonymous click listener below can capture it.
                        finalFilename = path1+uniqueFileName;

                        Log.e("%*%finalFilename :: ", finalFilename);

                        tvValue.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                try {
                                    // openFile lets IllegalArgumentException from FileProvider
                                    // through, and it is logged here.
                                    openFile(new File(finalFilename));
                                } catch (Exception exception) {
                                    Log.e("%*%ERROR: ", exception.toString());
                                }

                            }
                        });

                    }else{
                        tvValue.setTextColor(Color.BLACK);
                        tvValue.setText(" File not available");
                    }
                }else{
                    tvValue.setTextColor(Color.BLACK);
                }
                tvValue.setTypeface(Typeface.SERIF, Typeface.NORMAL);
                tvValue.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                tvValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                trRow.addView(tvValue);

                tl.addView(trRow);
            }
        }

        // Each string in an inner list becomes a bold label followed by a remark box.
        for (ArrayList<String> array : textDataList) {
            TableRow txRow = new TableRow(this);
            for (String textBx : array) {
                TextView textView1 = new TextView(this);
                textView1.setText(textBx);
                textView1.setTextColor(Color.BLUE);
                textView1.setTypeface(Typeface.SERIF, Typeface.BOLD);
                textView1.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
                textView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                txRow.addView(textView1);

                EditText edxt1 = new EditText(this);
                edxt1.setTag(trans_no);
                // Every remark box gets trans_no as its id; the button handler finds the box by
                // that id to read the remark.
                edxt1.setId(Integer.parseInt(trans_no));
                edxt1.setTextColor(Color.BLACK);
                // Remarks are capped at 50 characters.
                edxt1.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });
                edxt1.setTypeface(Typeface.SERIF, Typeface.NORMAL);
                edxt1.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                edxt1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                txRow.addView(edxt1);

                tl.addView(txRow);
            }
        }

    }

    /**
     * Adds one TableRow holding one button per entry from getOfflineTaskHeaderBtns; the middle
     * comma part is not used.
     */
    private void CreateButtonView(ArrayList<String> strDataList){
        TableLayout tl = findViewById(R.id.tblBtnData);
        TableRow tr = new TableRow(this);

        int i;

        for (i=0; i<strDataList.size(); i++){

            // each entry is comma separated: name at index 0, value at index 2
            String btnData = strDataList.get(i);
            final String btnNameTxt = btnData.split(",")[0];
            // For an entry such as "Send Back,1, SB " the label is "Send Back" and the value saved
            // on click is "SB" after the trim below.
            final String finalBtnValue = btnData.split(",")[2];

            tr.setBackgroundColor(Color.WHITE);
            tr.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));

            final Button btnitem = new Button(this);
            btnitem.setText(btnNameTxt);

            TableRow.LayoutParams tableRowParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
            tableRowParams.setMargins(15, 15, 15, 15);
            btnitem.setLayoutParams(tableRowParams);

            btnitem.setTextColor(Color.WHITE);
            // The tag keeps the label so the completion message can read, for example, "APPROVE
            // Complete !".
            btnitem.setTag(btnNameTxt);

            // The label picks the colour in any letter case: APPROVE and REJECT each have their
            // own colour, and any other label gets the default.
            if(btnNameTxt.equalsIgnoreCase("APPROVE")){
                btnitem.setBackgroundColor(getResources().getColor(R.color.item_dc_dark));
            }else if(btnNameTxt.equalsIgnoreCase("REJECT")){
                btnitem.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            }else{
                btnitem.setBackgroundColor(getResources().getColor(R.color.item_med_dark));
            }

            btnitem.setPadding(0,0,10,10);
            btnitem.setTypeface(Typeface.SERIF, Typeface.BOLD);
            btnitem.setWidth(70);
            btnitem.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            btnitem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            tr.addView(btnitem);

            btnitem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rebuilt on each click, so only this record is saved, even after repeated
                    // clicks.
                    OfflineTaskDetailsActivity.this.selectedTransNo = new ArrayList<String>();
                    OfflineTaskDetailsActivity.this.selectedTransNo.add(trans_no);

                    // trans_no must parse as an int or this throws inside the click handler. The
                    // remark box built above carries trans_no as its id; with no remark box
                    // the remark stays empty.
                    EditText eText = findViewById(Integer.parseInt(trans_no));
                    String remark = "";
                    if(eText!= null){
                        remark = eText.getText().toString();
                    }

                    int rowsAffected = 0;

                    if(selectedTransNo.size()>0) {

                        // save the response locally for later sync
                        dbase = new DBHandler(getApplicationContext());

                        final String btnValue = finalBtnValue.trim();

                        // The return value picks the outcome: 999 means the response was already
                        // saved, a positive count means it was saved now, and zero or a negative
                        // value shows no dialog and leaves the screen open.
                        rowsAffected = dbase.saveProcessTransResponseDetail(selectedTransNo, btnValue, remark);
                         if (rowsAffected == 999) {
                            showDialog("Data already saved!", "Alert");
                        } else if (rowsAffected > 0) {
                             // Sync runs only when a network is reported; otherwise the response
                             // is only stored locally.
                             if(NetworkStatusReceiver.isNetworkStatusAvailable(getApplicationContext())) {
                                 callSyncService();
                             }

                            // The dialog appears at once without waiting for the sync thread, and
                            // its OK button leaves this screen.
                            showDialog(btnitem.getTag() + " Complete !", "Alert");
                        }
                    }

                }
            });
        }

        tl.addView(tr);
    }

    /**
     * Network work runs on a plain new thread, because Android rejects network calls on the main
     * thread; the thread keeps running after the activity finishes.
     */
    private void callSyncService() {
        Thread quickSyncThread = new Thread(new Runnable() {
            public void run() {
                try {

                    SyncService sS = new SyncService(getApplicationContext());
                    Gson gson = new Gson();
                    // Fetches every pending transaction in the local store, not only the one just
                    // saved.
                    List<OfflineProcessTrans> processedTrans = dbase.getProcessTransForSync();

                    User u1 = new User();
                    u1.setEmpNo(savedEmpNo);
                    u1.setSimNo("****************");
                    // The device id is the ANDROID_ID from getDeviceUniqueID.
                    u1.setDeviceId(getDeviceUniqueID());
                    u1.setImei("****************");
                    u1.setAuthToken(savedAuthToken);

                    if(processedTrans.size()>0) {

                        for(int i=0; i<processedTrans.size(); i++){

                            // LinkedHashMap keeps insertion order, so the JSON is always {"user":
                            // ..., "transDetails": ...} in that order.
                            LinkedHashMap<String, Object> syncData = new LinkedHashMap<String, Object>();
                            syncData.put("user", u1);
                            syncData.put("transDetails", processedTrans.get(i));
                            String resultData = gson.toJson(syncData);
                            // The operation name and the JSON for one transaction are sent per
                            // call, so a single failure does not block the others.
                            boolean result = sS.syncData("SYNC_TRANS_DATA", resultData);

                            // Only a true result deletes the transaction and its header details
                            // locally; on false both stay and are sent again on the next sync.
                            if (result) {
                                dbase.deleteProcessTransRec(processedTrans.get(i).getTransNo());
                                dbase.deleteHeaderDetailRecs(processedTrans.get(i).getTransNo());
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
        quickSyncThread.start();
    }

    public String getDeviceUniqueID() {
        // ANDROID_ID is a per-device value kept by the platform in Settings.Secure.
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up starts a fresh OfflineTaskActivity with the same extras instead of calling finish(),
        // so this screen stays on the back stack.
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent myintent1 = new Intent(this, OfflineTaskActivity.class);
                myintent1.putExtra("savedEmpNo", savedEmpNo);
                myintent1.putExtra("savedEmpStatus", savedEmpStatus);
                myintent1.putExtra("app_no", app_no);
                myintent1.putExtra("txn_no", txn_no);
                myintent1.putExtra("txn_desc", txn_desc);
                startActivity(myintent1);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The dialog cannot be cancelled, so only OK closes it, and OK always goes back to
     * OfflineTaskActivity and finishes this activity.
     */
    private void showDialog(String str, String mTitle) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(str).setCancelable(false)
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        Intent intent = new Intent(OfflineTaskDetailsActivity.this, OfflineTaskActivity.class);
                        intent.putExtra("savedEmpNo", savedEmpNo);
                        intent.putExtra("savedEmpStatus", savedEmpStatus);
                        intent.putExtra("app_no", app_no);
                        intent.putExtra("txn_no", txn_no);
                        intent.putExtra("txn_desc", txn_desc);
                        startActivity(intent);
                        finish();
                    }
                });
        AlertDialog alert = dialogBuilder.create();
        alert.setTitle(mTitle);
        alert.setIcon(android.R.drawable.ic_dialog_alert);

        alert.show();

    }

    /**
     * On OK it restarts this activity from its own Intent, with CLEAR_TOP and CLEAR_TASK, so it
     * starts over in a cleared task.
     */
    private void showDialogClose(String str, String mTitle) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(str).setCancelable(false)
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        Intent intent = getIntent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                });
        AlertDialog alert = dialogBuilder.create();
        alert.setTitle(mTitle);
        alert.setIcon(android.R.drawable.ic_dialog_alert);

        alert.show();

    }

    /**
     * Used to open the selected file with an installed app that can handle its type.
     * @param file the file to be opened
     */
    private void openFile(File file) {

        try {
            Intent target = new Intent(Intent.ACTION_VIEW);

            // The authority string must match a FileProvider declared for the app; getUriForFile
            // throws IllegalArgumentException if the file lies outside that provider's paths.
            Uri uri = FileProvider.getUriForFile(this, getString(R.string.file_provider_authority), file);

            // These are substring tests on the whole path and the first match wins, so ".docx" is
            // tested before ".doc", and "a.pdf.txt" is sent as PDF.
            if (file.toString().contains(".docx")) {
                // Word document
                target.setDataAndType(uri, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
            } else if(file.toString().contains(".doc")) {
                // Word document
                target.setDataAndType(uri, "application/msword");
            } else if(file.toString().contains(".pdf")) {
                // PDF file
                target.setDataAndType(uri, "application/pdf");
            } else if(file.toString().contains(".xls") || file.toString().contains(".xlsx")) {
                // Excel file
                target.setDataAndType(uri, "application/vnd.ms-excel");
            } else if(file.toString().contains(".zip")) {
                // ZIP file
                target.setDataAndType(uri, "application/zip");
            } else if(file.toString().contains(".rar")) {
                // RAR file
                target.setDataAndType(uri, "application/x-rar-compressed");
            } else if(file.toString().contains(".rtf")) {
                // RTF file
                target.setDataAndType(uri, "application/rtf");
            } else if(file.toString().contains(".png")) {
                // PNG file
                target.setDataAndType(uri, "image/png");
            } else if(file.toString().contains(".jpg") || file.toString().contains(".jpeg")) {
                // JPG file
                target.setDataAndType(uri, "image/jpeg");
            } else if(file.toString().contains(".txt")) {
                // Text file
                target.setDataAndType(uri, "text/plain");
            } else {
                // With the wildcard type, any installed viewer may offer to open the file.
                target.setDataAndType(uri, "*/*");
            }

            try {
                // FLAG_GRANT_READ_URI_PERMISSION lets the chosen app read the content URI;
                // NEW_TASK with CLEAR_TASK starts that app in a task of its own.
                target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    startActivity(target);
                } catch (ActivityNotFoundException e) {
                    // The inner handler catches a missing handler first, so the outer catch for
                    // ActivityNotFoundException does not see an error from startActivity.
                    Toast.makeText(this, "No handler for this type of file.", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Log.e("$#$Error :: ", e.toString());
            }

        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "No application found which can open the file", Toast.LENGTH_SHORT).show();
        }
    }

}
