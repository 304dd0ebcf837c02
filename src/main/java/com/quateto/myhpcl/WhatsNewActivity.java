/*
 * Shows a "What's New" list and, when asked, downloads one of its files. onCreate reads the stored
 * employee number, status and auth token from shared preferences. If the network is up, it runs
 * GetWhatsNewData, which posts them as JSON to the menulist endpoint. onPostExecute then acts on
 * the HTTP outcome: 400 shows the server text, 403 returns to MainActivity, and success turns the
 * MenuList array into "name###url###type" rows for WhatsNewAdapter. When the intent carries
 * isGetFile true, as the adapter sets for non-page entries, onCreate also hands a JSON body with
 * the file name and url to DownloadPDF for the menupdf endpoint.
 */
package com.quateto.myhpcl;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.quateto.myhpcl.model.AsyncTaskResponse;
import com.quateto.myhpcl.model.MenuList;
import com.quateto.myhpcl.model.User;
import com.quateto.myhpcl.services.DownloadPDF;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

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
import org.json.JSONObject;

/*
* This Activity shall be used for "What's New": it lists the menu entries
* returned by the webservice and downloads the selected file.
* */
public class WhatsNewActivity extends AppCompatActivity {

    private static final int REQUEST_PERMISSIONS = 20;
    private Toolbar toolbar;

    /**
     * Shared progress dialog: it is created in onCreate before any task starts, shown in
     * GetWhatsNewData.onPreExecute and dismissed at the start of its onPostExecute.
     */
    private ProgressDialog Dialog = null;

    /**
     * These are filled from shared preferences in onCreate and are null when a key was never
     * stored, since null is the default passed to getString.
     */
    private String savedEmpNo = "";
    private String savedEmpStatus = "";
    private String savedAuth = "";

    /**
     * These hold the tapped entry's name and url from the intent extras; they are null when the
     * activity is opened without those extras.
     */
    private String fileName = "";
    private String fileUrl = "";
    private String json = "";
    /**
     * Only WhatsNewAdapter sets this extra to true; any other launch defaults to false and just
     * shows the list.
     */
    private boolean isGetFile = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whats_new);

        toolbar = findViewById(R.id.app_bar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setText("What's New");

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Dialog = new ProgressDialog(this);

        Intent intent = getIntent();
        fileName = intent.getStringExtra("menu_name");
        fileUrl = intent.getStringExtra("menu_url");
        isGetFile = intent.getBooleanExtra("isGetFile", false);

        SharedPreferences sharedPrefs = getApplicationContext().getSharedPreferences(getString(R.string.preference_file_name), MODE_PRIVATE);

        savedEmpNo = sharedPrefs.getString(getString(R.string.saved_emp_code), null);
        savedEmpStatus = sharedPrefs.getString(getString(R.string.saved_emp_status), null);
        savedAuth = sharedPrefs.getString(getString(R.string.saved_auth_token), null);

        // The list request starts only with a connection; otherwise the alert lets the user close
        // the screen.
        if(NetworkStatusReceiver.isNetworkStatusAvailable(getApplicationContext())){
            new GetWhatsNewData().execute();
        }else{
            showNetworkReqDialog();
        }

        // The list is still requested above, so a download launch reloads the list as well as
        // fetching the file.
        if(isGetFile){
            // fileName and fileUrl go through JSONObject.quote, which adds the enclosing quotes
            // and escapes quotes and backslashes, so a name like a"b is sent as "a\"b".
            json = "{ \"empNo\":\"" + savedEmpNo + "\", \n      \"authToken\":\"" + savedAuth + "\", \n      \"imei\":\"****************\" ,\n      \"simNo\":\"****************\" ,\n      \"deviceId\":\"" + getDeviceUniqueID() + "\", \n      \"fileName\":" + JSONObject.quote(fileName) +", \n      \"fileUrl\":" + JSONObject.quote(fileUrl) +" }";

                String url = getString(R.string.PROTOCOL).concat("://").concat(getString(R.string.HOSTNAME)).concat("/").concat(
                        getString(R.string.WSNAME)).concat("/rest/whatsnew/menupdf");

                // The network is checked again because the download path starts its own request.
                if(NetworkStatusReceiver.isNetworkStatusAvailable(getApplicationContext())){
                    new DownloadPDF(WhatsNewActivity.this, json, url).execute();
                }else{
                    showNetworkReqDialog();
                }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow acts like the back button, which finishes this screen.
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The alert can be cancelled with back, which leaves the screen open; only Ok also finishes
     * the activity.
     */
    private void showNetworkReqDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.INTERNET_ALERT)).setCancelable(true)
                .setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog,
                                                final int id) {
                                dialog.dismiss();
                                finish();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.setTitle("Alert!");
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.show();
    }

    /**
     * The dialog cannot be cancelled, so the user must press OK, which always finishes the
     * activity; every failure path of the list load ends here.
     */
    private void showDialog(String msg, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg).setCancelable(false)
                .setNegativeButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog,
                                                final int id) {
                                dialog.dismiss();
                                finish();
                            }
                        });
        final AlertDialog alert = builder.create();
        alert.setTitle(title);
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.show();
    }

    /*
    * This Sync Task shall be used to request the "What's New" Webservice
    * to retrieve the List of menu to be populated into a RecyclerView.
    * It waits for its completion and execution shall continue in onPostExecute
    * of this AsyncTask.
    * */
    private class GetWhatsNewData extends AsyncTask<Void, Void, AsyncTaskResponse> {

        /**
         * Set in doInBackground and read in onPostExecute to parse the menu; it stays null if an
         * exception occurs before the body is read.
         */
        private String responseText = null;

        @Override
        protected void onPreExecute() {
            // Back can dismiss the dialog, but that does not stop the running task.
            Dialog.setMessage("Loading...");
            Dialog.show();
            Dialog.setCancelable(true);
            Dialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected AsyncTaskResponse doInBackground(Void... params) {
            // These are declared outside the try so the finally block can shut the client down on
            // every path.
            HttpClient httpclient = null;
            HttpResponse response = null;
            AsyncTaskResponse responseClass = null;
            try {
                httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost();
                responseClass = new AsyncTaskResponse();

                String url = getString(R.string.PROTOCOL).concat("://").concat(getString(R.string.HOSTNAME)).concat("/").concat(
                        getString(R.string.WSNAME)).concat("/rest/whatsnew/menulist");

                httppost.setURI(new URI(url));

                Gson gson = new Gson();

                User user = new User();
                user.setEmpNo(savedEmpNo);
                user.setAuthToken(savedAuth);
                user.setEmpStatus(savedEmpStatus);
                user.setSimNo("****************");
                user.setDeviceId(getDeviceUniqueID());
                user.setImei("****************");

                String json = gson.toJson(user);

                StringEntity entity = new StringEntity(json);
                entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                httppost.setEntity(entity);
                response = httpclient.execute(httppost);
                // The body is read before the status is checked, so a 400 response still carries
                // the server's message into the dialog.
                responseText = EntityUtils.toString(response.getEntity());

                // 200 marks success, 400 a bad request and 403 an expired session. Every other
                // status only clears the OK flag.
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    responseClass.setResponseStatusOK(true);
                    responseClass.setBadRequest(false);
                } else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_BAD_REQUEST) {
                    responseClass.setBadRequest(true);
                    responseClass.setResponseStatusOK(false);
                } else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_FORBIDDEN) {
                    responseClass.setForbidden(true);
                    responseClass.setResponseStatusOK(false);
                } else {
                    responseClass.setResponseStatusOK(false);
                }

                responseClass.setResponseString(responseText);
                // A completed exchange records no error whatever its status, so the flags alone
                // decide the outcome.
                responseClass.setError(null);
            } catch (URISyntaxException e) {
                responseClass.setError(e);
            } catch (ClientProtocolException e) {
                responseClass.setError(e);
            } catch (IOException e) {
                responseClass.setError(e);
            } catch (ParseException e) {
                responseClass.setError(e);
            } catch (final Exception e) {
                responseClass.setError(e);
            } finally {
                // The shutdown releases the client's connections after both success and failure.
                if (httpclient != null && httpclient.getConnectionManager() != null) {
                    httpclient.getConnectionManager().shutdown();
                }
            }
            return responseClass;
        }

        @Override
        protected void onPostExecute(AsyncTaskResponse result) {
            Dialog.dismiss();
            // Bad request is checked first, then forbidden; success needs both no stored error and
            // the OK flag.
            if (result.isBadRequest()) {
                showDialog(result.getResponseString(), getString(R.string.BAD_REQUEST));
            } else if (result.isForbidden()) {
                // finish() removes this screen, so back from the login screen does not return to a
                // list that needs a valid session.
                Toast.makeText(getApplicationContext(), "Session has Expired. Please Login", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(WhatsNewActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            } else if((result.getError() == null) && result.isResponseStatusOK() ) {

                try {
                    Gson g = new Gson();
                    // Malformed JSON, or a body Gson reads as null, throws here or at menu.length
                    // and is caught below.
                    MenuList menu[] = g.fromJson(responseText, MenuList[].class);
                    ArrayList<String> menuList = new ArrayList<String>();

                    for(int i = 0; i < menu.length; i++){

                        // A null name counts as empty, and entries with an empty name are dropped
                        // from the list.
                        String menuName = menu[i].getMenu_name() == null ? "" : menu[i].getMenu_name();

                        if(menuName.length() > 0){
                            // For example, name Circular, url /a.pdf and type pdf give
                            // "Circular###/a.pdf###pdf"; a null url or type becomes the text
                            // "null".
                            menuList.add(menuName + "###" + menu[i].getMenu_url() + "###"  + menu[i].getMenu_type());
                        }
                    }

                    RecyclerView recyclerView = findViewById(R.id.recyclerView);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

                    RecyclerView.Adapter adapter = new WhatsNewAdapter(menuList);
                    recyclerView.setAdapter(adapter);
                } catch (Exception e){
                    showDialog("Error in processing", "Error");
                }
            }else{
                showDialog(getString(R.string.WEBSERVICE_STATUS_NOT_OK), "Error");
            }
        }
    }

    /*
    * Uses the ANDROID_ID as the device identifier.
    * */
    public String getDeviceUniqueID(){
        // Called from onCreate and from GetWhatsNewData's worker thread; both request bodies send
        // this value as deviceId.
        return Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
    }
}
