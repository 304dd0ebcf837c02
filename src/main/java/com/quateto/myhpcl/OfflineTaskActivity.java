/*
 * Shows the pending offline records for one application and transaction number as a table read
 * from a local DBHandler store, and lets the user act on several of them at once. onCreate reads
 * the ids from the launching intent, then builds the header row, the data rows and, when
 * multi-select is enabled for that transaction, a row of action buttons, in that order, because
 * the button handlers read the chkBox array that the data view fills. A button press writes the
 * checked rows' keys with the button's status into the store and, when a network is available,
 * starts a background thread that sends each stored record and deletes the ones the service
 * accepts. Link cells open OfflineTaskDetailsActivity, and coming back to this screen recreates it
 * so the table matches the store.
 */
package com.quateto.myhpcl;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.CompoundButtonCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.quateto.myhpcl.model.OfflineProcessTrans;
import com.quateto.myhpcl.model.User;
import com.quateto.myhpcl.services.SyncService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OfflineTaskActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private TableLayout tblLayout;
    /**
     * The empty initial values are replaced in onCreate by whatever getStringExtra returns, which
     * is null for a missing extra; all five are passed on to the details screen and to the fresh
     * instance built in onRestart.
     */
    private String savedEmpNo = "", app_no = "", txn_no = "", txn_desc = "", savedEmpStatus = "";
    /**
     * Null when the preference was never saved; it is sent with every record in the sync payload.
     */
    private String savedAuthToken = "";
    /**
     * Each button click replaces this with a new handler on the application context, and the sync
     * thread uses whichever instance the field holds when it runs.
     */
    DBHandler dbase;

    /**
     * Rebuilt on every button click from the checked boxes, so it never carries selections from an
     * earlier click.
     */
    ArrayList<String> selectedTransNo = new ArrayList<String>();
    /**
     * chkBox has one slot per data row, indexed by row position; chkBoxMain is the select-all box
     * in the header row, and both are created only when multi-check is allowed.
     */
    CheckBox chkBox[], chkBoxMain;

    /**
     * Read from the store in onCreate before any view is built; it decides whether the select-all
     * box, the per-row boxes and the button row exist.
     */
    boolean isMultiCheckAllowed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_task);

        Intent intent = getIntent();
        savedEmpNo = intent.getStringExtra("savedEmpNo");
        savedEmpStatus = intent.getStringExtra("savedEmpStatus");
        app_no = intent.getStringExtra("app_no");
        txn_no = intent.getStringExtra("txn_no");
        txn_desc = intent.getStringExtra("txn_desc");

        SharedPreferences preferences = getApplicationContext().getSharedPreferences(getString(R.string.preference_file_name), Context.MODE_PRIVATE);
        savedAuthToken = preferences.getString(getString(R.string.saved_auth_token), null);

        toolbar = findViewById(R.id.app_bar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));

        TextView titleText = findViewById(R.id.toolbar_title);
        titleText.setText(txn_desc);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        dbase = new DBHandler(OfflineTaskActivity.this);

        // When the count is zero no table is built and the pending dialog sends the user back to
        // MyTaskActivity.
        if(dbase.getOfflineTaskCount(app_no, txn_no)>0) {

            try{
                ArrayList<String> listData = dbase.getOfflineTaskHeader(app_no, txn_no);

                // Every data row is read for exactly this many cells, so a row shorter than the
                // header list throws and ends in the catch below.
                int headerCount = listData.size();
                // Must be set before CreateHeaderView, which reads it to decide whether to add the
                // select-all box.
                isMultiCheckAllowed = dbase.getMultiChkBoxRequired(app_no, txn_no);

                CreateHeaderView(listData);

                ArrayList<ArrayList<String>> dataDetails = dbase.getOfflineTaskHeaderData(app_no, txn_no);

                // With no rows the dialog is shown, yet the data view below still runs and gives a
                // zero-length chkBox array, so any buttons built afterwards select nothing.
                if(dataDetails.size()>0) {
                }
                else {
                    Toast.makeText(getApplicationContext(), "No Pending Requests", Toast.LENGTH_SHORT).show();
                    showPendingDialog("No Pending Requests", "Alert");
                }

                CreateHeaderDataView(dataDetails, headerCount);

                ArrayList<String> listBtns = dbase.getOfflineTaskHeaderBtns(app_no, txn_no);

                // Without multi-check there are no buttons, and rows can only be opened one at a
                // time through their link cells.
                if(isMultiCheckAllowed) {
                CreateButtonView(listBtns);
                }

            } catch (Exception e) {
                // Any exception from the store reads or the view building lands here; rows and
                // headers already added stay on screen.
                showErrorDialog(getString(R.string.PARSING_ERROR), "Error");
            }
        }
        else {
        Toast.makeText(getApplicationContext(), "No Pending Requests", Toast.LENGTH_SHORT).show();
            showPendingDialog("No Pending Requests", "Alert");
        }
    }

    /**
     * Builds a single header row: the white select-all box first when multi-check is on, then one
     * bold serif label per header name, each with weight 1 so the columns share the width equally.
     */
    private void CreateHeaderView(ArrayList<String> headerItemList) {

        TableLayout tblH = findViewById(R.id.tblHeader);
        TableRow tblHeaderRow = new TableRow(this);

        if(isMultiCheckAllowed) {
            chkBoxMain = new CheckBox(this);
            chkBoxMain.setTag("chkMain");
            chkBoxMain.setId(999);
            chkBoxMain.setPadding(0, 0, 5, 10);

            // The negated attribute matches the unchecked state and the plain one the checked
            // state; both map to white, so the box keeps the same tint either way.
            final int[][] states = new int[][]{
                    new int[]{-android.R.attr.state_checked},
                    new int[]{android.R.attr.state_checked},

            };

            int chk_color = Color.WHITE;
            final int[] colors = new int[]{
                    chk_color,
                    chk_color
            };

            final ColorStateList myList = new ColorStateList(states, colors);
            CompoundButtonCompat.setButtonTintList(chkBoxMain, myList);
            chkBoxMain.setTextColor(getResources().getColor(R.color.white));
            chkBoxMain.setBackgroundTintList(getResources().getColorStateList(R.color.white));

            tblHeaderRow.addView(chkBoxMain, new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1.0f));
        }

        for (int i = 0; i < headerItemList.size(); i++) {

            // The same colour is set on each pass, so the row is coloured only when the header
            // list has at least one entry.
            tblHeaderRow.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            tblH.setStretchAllColumns(true);
            String headerItem = headerItemList.get(i);

            TextView tv = new TextView(this);
            tv.setText(headerItem);
            tv.setTextColor(Color.WHITE);
            tv.setPadding(0, 0, 5, 10);

            tv.setTypeface(Typeface.SERIF, Typeface.BOLD);
            tv.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            tblHeaderRow.addView(tv, new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1.0f));

        }
        tblH.addView(tblHeaderRow);

    }

    /**
     * Fills the data table row by row, turning each encoded cell into a text view; link cells
     * become clickable and, with multi-check, get a checkbox stored in chkBox at the row's index.
     */
    private void CreateHeaderDataView(ArrayList<ArrayList<String>> dataDetails, int headerCount) {

        TableLayout tbl = findViewById(R.id.tblData);
        chkBox = new CheckBox[dataDetails.size()];

        String type = "", value = "";
        for (int i = 0; i < dataDetails.size(); i++) {
            ArrayList<String> row = dataDetails.get(i);
            TableRow tblRow = new TableRow(this);

            // Even rows (0, 2, 4, ...) get the light grey background, giving alternating stripes.
            if (i % 2 == 0)
                tblRow.setBackgroundColor(getResources().getColor(R.color.colorLightGray));

            tbl.setStretchAllColumns(true);

            for (int j = 0; j < headerCount; j++) {
                String item = row.get(j);
                String tvId = "";
                value = "";
                type = "";
                // Each cell is encoded as value###type###id
                if (item.length() > 0) {
                    // A non-empty cell needs at least two separators; fewer throws and ends in
                    // onCreate's catch. For example "Leave 3###link###T45" gives value "Leave 3",
                    // type "link" and tvId "T45".
                    String[] arrItem = item.split("###");
                    value = arrItem[0];
                    type = arrItem[1];
                    tvId = arrItem[2];
                }

                final TextView txtParent = new TextView(this);
                String item_data = value.trim();
                // After trim the value is never null, so only the literal text "null" becomes "-";
                // an empty cell stays blank.
                if(item_data == null || item_data.equals("null")) {
                item_data = "-";
                }
                // The tag carries tvId, which the click handler below passes on as the record key.
                txtParent.setTag(tvId);
                txtParent.setText(item_data);

                txtParent.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);

                txtParent.setPadding(0, 0, 5, 15);
                txtParent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);

                if (type.equalsIgnoreCase("link")) {

                    txtParent.setTextColor(Color.BLUE);
                    txtParent.setPaintFlags(txtParent.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                    // The checkbox is created only for link cells and stored at the row index i, so
                    // a row without a link cell leaves null at its index.
                    // The second setTag replaces the first, so the tag ends up as tvId, which the
                    // action buttons collect as the selected key.
                    if(isMultiCheckAllowed) {
                        chkBox[i]=new CheckBox(this);
                        chkBox[i].setTag("chkFam" + i);
                        chkBox[i].setTag(tvId);
                        chkBox[i].setPadding(0, 0, 5, 15);
                        tblRow.addView(chkBox[i], new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1.0f));
                    }

                    // value is reassigned for every cell, so each listener needs its own final
                    // copy of this cell's value.
                    final String finalItemValue = value;
                    txtParent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent1 = new Intent(OfflineTaskActivity.this, OfflineTaskDetailsActivity.class);
                            intent1.putExtra("display_value", finalItemValue);
                            intent1.putExtra("app_no", app_no);
                            intent1.putExtra("txn_no", txn_no);
                            intent1.putExtra("txn_desc", txn_desc);
                            intent1.putExtra("savedEmpNo", savedEmpNo);
                            // Read at click time from this cell's tag, so it is the tvId of the
                            // clicked cell.
                            intent1.putExtra("tvId", String.valueOf(txtParent.getTag()));
                            startActivity(intent1);
                        }
                    });

                } else {
                    txtParent.setTextColor(Color.BLACK);
                }
                tblRow.addView(txtParent, new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1.0f));

            }
            tbl.addView(tblRow);
        }

        // chkBoxMain exists here because onCreate sets the flag before CreateHeaderView runs; the
        // listener captures the chkBox array built above.
        if(isMultiCheckAllowed) {
            chkBoxMain.setOnClickListener(onStateChangedListener(chkBoxMain, 1, chkBox, "MainChk"));
        }
    }

    /**
     * Returns a listener that, only for the "MainChk" type, copies the main box's state to every
     * non-null row box; rows without a link cell are skipped, and ticking a row box does not
     * change the main box. The value argument is not read.
     */
    private View.OnClickListener onStateChangedListener(final CheckBox chkBox, final int value, final CheckBox[] chk, final String type) {
        return new View.OnClickListener() {
            public void onClick(View v) {

                if(type.equalsIgnoreCase("MainChk")) {
                    if (chkBox.isChecked()) {
                        for(int i=0; i<chk.length; i++)
                            if (chk[i] != null) chk[i].setChecked(true);
                    } else {
                        for(int i=0; i<chk.length; i++)
                            if (chk[i] != null) chk[i].setChecked(false);
                    }
                }
            }
        };
    }

    /**
     * Each button entry is a comma-separated string: field 0 is the label and tag, field 2 the
     * status value saved with the selection, and field 1 is not read. For example "APPROVE,x,A"
     * gives a button labelled APPROVE that saves status "A"; fewer than three fields throws into
     * onCreate's catch.
     */
    private void CreateButtonView(ArrayList<String> buttons) {

        TableLayout tbl = findViewById(R.id.tblBtnData);
        TableRow tblRow = new TableRow(this);

        for (int i = 0; i < buttons.size(); i++) {
            final String btnData = buttons.get(i);
            final String strAction = btnData.split(",")[0];
            final String finalBtnValue = btnData.split(",")[2];

            // Set on every pass with the same values; only the row's final state matters.
            tblRow.setBackgroundColor(Color.WHITE);
            tblRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));

            final Button btn = new Button(this);
            btn.setText(strAction);

            TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
            params.setMargins(15, 15, 15, 15);
            btn.setLayoutParams(params);
            btn.setTextColor(Color.WHITE);

            btn.setTag(strAction);
            // The label is matched ignoring case; anything other than APPROVE or REJECT gets the
            // third colour.
            if (strAction.equalsIgnoreCase("APPROVE")) {
                btn.setBackgroundColor(getResources().getColor(R.color.item_dc_dark));
            } else if (strAction.equalsIgnoreCase("REJECT")) {
                btn.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            } else {
                btn.setBackgroundColor(getResources().getColor(R.color.item_med_dark));
            }
            btn.setPadding(0, 0, 10, 10);

            btn.setWidth(70);
            btn.setTypeface(Typeface.SERIF, Typeface.BOLD);
            btn.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            tblRow.addView(btn);

            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    selectedTransNo = new ArrayList<String>();

                    for(int i=0; i<chkBox.length; i++) {
                        if(chkBox[i] != null && chkBox[i].isChecked()) {
                            String chkTag = String.valueOf(chkBox[i].getTag());
                            selectedTransNo.add(chkTag);
                        }
                    }

                    int selectedCount = selectedTransNo.size();
                    dbase = new DBHandler(getApplicationContext());
                    String btnStatus = finalBtnValue.trim();

                    // 999 means the data was already saved; a positive count means rows were
                    // written; zero or a negative value shows nothing.
                    int dbRes = dbase.saveProcessTransResponse(selectedTransNo, btnStatus);

                    if(dbRes==999)
                        showDialog("Data already saved!", "Alert");
                    else if(dbRes>0) {
                        // Without a network no sync starts now; the saved records stay in the
                        // store for a later sync.
                        if (NetworkStatusReceiver.isNetworkStatusAvailable(getApplicationContext())) {
                            callSyncService();
                        }
                        // The tag is the button label, so an APPROVE press shows "APPROVE Complete
                        // !"; the dialog's OK then relaunches this screen.
                        showDialog(btn.getTag() + " Complete !", "Alert");
                    }
                }
            });
        }
        tbl.addView(tblRow);
    }

    /**
     * Runs on a new thread so the network calls stay off the UI thread. It sends every record
     * getProcessTransForSync returns, not only the ones just saved, one request per record, each
     * wrapped with the user under the keys "user" and "transDetails"; the LinkedHashMap keeps that
     * key order in the JSON.
     */
    private void callSyncService() {
        Thread th = new Thread(new Runnable() {
            public void run() {
                try{
                    SyncService syncService = new SyncService(getApplicationContext());
                    Gson gs = new Gson();

                    List<OfflineProcessTrans> transDataList = dbase.getProcessTransForSync();
                    User user = new User();
                    user.setEmpNo(savedEmpNo);
                    user.setSimNo("****************");
                    user.setDeviceId(getDeviceUniqueID());
                    user.setImei("****************");
                    user.setAuthToken(savedAuthToken);

                    int transListSize = transDataList.size();
                    if(transListSize > 0) {
                        for (int i1 = 0; i1 < transListSize; i1++) {
                            Map<String, Object> mapRec = new LinkedHashMap<>();
                            mapRec.put("user", user);
                            mapRec.put("transDetails", transDataList.get(i1));
                            boolean success = syncService.syncData("SYNC_TRANS_DATA", gs.toJson(mapRec));
                            // Only an accepted record is deleted, together with its header detail
                            // rows; a rejected one stays in the store for the next call.
                            if (success) {
                                dbase.deleteProcessTransRec(transDataList.get(i1).getTransNo());
                                dbase.deleteHeaderDetailRecs(transDataList.get(i1).getTransNo());
                            }
                        }
                    }
                }catch (Exception e){
                }
            }
        });
        th.start();
    }

    /**
     * Returns the platform ANDROID_ID, used as the device id in the sync payload.
     */
    public String getDeviceUniqueID() {
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Each restart launches a new instance with the same extras and finishes this one, so the
     * tables are built anew from the store after returning from another screen.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        Intent intent = new Intent(OfflineTaskActivity.this, OfflineTaskActivity.class);
        intent.putExtra("savedEmpNo", savedEmpNo);
        intent.putExtra("savedEmpStatus", savedEmpStatus);
        intent.putExtra("app_no", app_no);
        intent.putExtra("txn_no", txn_no);
        intent.putExtra("txn_desc", txn_desc);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow calls onBackPressed, so it opens MyTaskActivity rather than just closing
        // this screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * super is not called, so this activity is not finished; MyTaskActivity is started with the
     * employee number and a fixed "Regular" status, and savedEmpStatus is not passed.
     */
    @Override
    public void onBackPressed() {

        Intent intent = new Intent(OfflineTaskActivity.this, MyTaskActivity.class);
        intent.putExtra("empno", savedEmpNo);
        intent.putExtra("empStatus", "Regular");
        startActivity(intent);
    }

    /**
     * On OK, relaunches this activity with its own intent and CLEAR_TOP plus CLEAR_TASK, so the
     * task is cleared and the table is rebuilt from the store.
     */
    private void showDialog(String msg, String title) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(OfflineTaskActivity.this);
        builder.setMessage(msg)
                .setCancelable(false)

                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                        OfflineTaskActivity.this.getIntent().setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(OfflineTaskActivity.this.getIntent());
                    }

                });
        final AlertDialog alert = builder.create();
        alert.setTitle(title);
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.show();
    }

    /**
     * OK only closes the dialog, leaving the user on whatever part of the screen was built.
     */
    private void showErrorDialog(String msg, String title) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(OfflineTaskActivity.this);
        builder.setMessage(msg)
                .setCancelable(false)

                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                    }

                });
        final AlertDialog alert = builder.create();
        alert.setTitle(title);
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.show();
    }

    /**
     * On OK, opens MyTaskActivity with the same extras as onBackPressed.
     */
    private void showPendingDialog(String msg, String title) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(OfflineTaskActivity.this);
        builder.setMessage(msg)
                .setCancelable(false)

                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();

                        Intent intent = new Intent(OfflineTaskActivity.this, MyTaskActivity.class);
                        intent.putExtra("empno", savedEmpNo);
                        intent.putExtra("empStatus", "Regular");
                        startActivity(intent);
                    }

                });
        final AlertDialog alert = builder.create();
        alert.setTitle(title);
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.show();
    }

    /**
     * On OK, closes the dialog and finishes this activity, returning to the previous screen in the
     * back stack.
     */
    private void showDialogAndClose(String msg, String title) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(OfflineTaskActivity.this);
        builder.setMessage(msg)
                .setCancelable(false)

                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                        finish();

                    }

                });
        final AlertDialog alert = builder.create();
        alert.setTitle(title);
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.show();
    }
}
