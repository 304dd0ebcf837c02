/*
 * Checks a typed PIN against a REST service and sends the user to the right menu screen. onCreate
 * copies the employee number, name and status from the launching intent into static fields, then
 * sets up two listeners. The go button checks that the input is not blank and that a network is
 * available, then runs GetInfo. GetInfo posts the PIN from newpin with the encrypted employee
 * number from preferences, wraps the HTTP result in an AsyncTaskResponse, and on success opens a
 * menu chosen by the saved status. The forgot-PIN link clears preferences and restarts
 * MainActivity, and the up arrow returns to AuthenticationChooserActivity.
 */
package com.quateto.myhpcl;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.quateto.myhpcl.model.AsyncTaskResponse;
import com.quateto.myhpcl.model.LoginServiceResponse;
import com.quateto.myhpcl.model.Pin;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;

public class VerifyPinActivity extends AppCompatActivity {
    Button goBtn;
    private Toolbar toolbar;
    private TextView txtPin;
    /**
     * Set by the go listener just before GetInfo starts, and read by doInBackground on the worker
     * thread, so the entered text reaches the task through this field instead of through a task
     * parameter.
     */
    private String newpin;
    private boolean isPinCreated;
    Intent listMenuIntent = null;
    /**
     * These three fields are static, so all instances share them; each onCreate overwrites them
     * from its intent, and onPostExecute reads them to build the next intent.
     */
    private static String savedEmpNo;
    private static String savedEmpName;
    private static String savedEmpStatus;
    private String custType = "";
    private static final int REQUEST_PERMISSIONS = 20;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_pin);
        toolbar=findViewById(R.id.app_bar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        setSupportActionBar(toolbar);
        TextView textView=findViewById(R.id.toolbar_title);
        textView.setText("PIN Verification");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        goBtn=findViewById(R.id.gobutton);
        txtPin=findViewById(R.id.txtPin);

        Intent intent = getIntent();
        // getStringExtra returns null for any extra the caller did not supply.
        savedEmpNo = intent.getStringExtra("savedEmpNo");
        savedEmpStatus = intent.getStringExtra("savedEmpStatus");
        savedEmpName = intent.getStringExtra("savedEmpName");


        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(
                getString(R.string.preference_file_name), Context.MODE_PRIVATE);

        isPinCreated = sharedPref.getBoolean(getString(R.string.pin_creation),false);

        TextView forgotPinTxt = findViewById(R.id.forgotpin);
        forgotPinTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(
                        getString(R.string.preference_file_name), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                // clear removes every key in the preference file, including the encrypted employee
                // number that verification posts. commit writes synchronously, so the file is
                // already empty when MainActivity starts.
                editor.clear();
                editor.commit();

                Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
                // Tells MainActivity it was opened from the forgot-PIN path.
                mainIntent.putExtra("isForgotPin",true);
                // FLAG_ACTIVITY_CLEAR_TASK with FLAG_ACTIVITY_NEW_TASK empties the current task,
                // so Back cannot return to this screen or to earlier ones.
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mainIntent);
                finish();

            }
        });


        goBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean flag = true;
                newpin = txtPin.getText().toString();
                // Only the blank check uses the trimmed text; the PIN is sent untrimmed, so input
                // like " 1234" passes and is posted with its space.
                if(newpin.trim().equals("")) {
                    flag = false;
                    txtPin.setError(getString(R.string.INVALID_USER_INPUT));
                }
                if(flag) {
                    if(NetworkStatusReceiver.isNetworkStatusAvailable(getApplicationContext())) {
                    // An AsyncTask can run only once, so each tap builds a new task.
                    GetInfo task = new GetInfo();
                    task.execute();
                    }else{
                        Toast.makeText(getApplicationContext(), "Please check your Internet Connection",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Shows a modal alert whose single OK button only closes it. setCancelable(false) stops the
     * Back key from dismissing it.
     */
    private void showDialog(String msg, String title) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg)
                .setCancelable(false)
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.setTitle(title);
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.show();
    }

    public String getDeviceUniqueID() {
        return Settings.Secure.getString(
                getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread, while doInBackground makes the blocking
     * HTTP call off it.
     */
    private class GetInfo extends AsyncTask<Void, Void, AsyncTaskResponse> {
        /**
         * Holds the raw response body so onPostExecute can parse it directly.
         */
        private String responseText = null;
        /**
         * Created when the task is built in the click listener, on the UI thread, with the
         * activity as its context.
         */
        private ProgressDialog Dialog = new ProgressDialog(VerifyPinActivity.this);

        @Override
        protected void onPreExecute() {
            Dialog.setMessage("Loading.");
            Dialog.show();
            // Non-cancelable and immune to outside touches, so the user cannot dismiss it while
            // the request is pending.
            Dialog.setCancelable(false);
            Dialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected AsyncTaskResponse doInBackground(Void... arg0) {
            DefaultHttpClient httpclient = null;
            AsyncTaskResponse asyncTaskResponse = null;
            try {
                httpclient = new DefaultHttpClient();
                HttpPost post = new HttpPost();
                asyncTaskResponse = new AsyncTaskResponse();

                String protocol = getString(R.string.PROTOCOL);
                String hostname = getString(R.string.HOSTNAME);
                String wsname = getString(R.string.WSNAME);
                String restURI = protocol + "://" + hostname + "/" + wsname;
                String restname = "/rest/Pin/verifyPin";
                String url = restURI + restname;

                post.setURI(new URI(url));
                Gson gson = new Gson();
                Pin pin = new Pin();
                SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(
                        getString(R.string.preference_file_name), Context.MODE_PRIVATE);
                // Returns null if no encrypted number was saved; Gson leaves null fields out of
                // its JSON by default.
                String encryptedEmpNo = sharedPref.getString(
                        getString(R.string.saved_encrypt_empno), null);
                pin.setEmpNo(encryptedEmpNo);
                pin.setNewPin(newpin);
                String jsonauth = gson.toJson(pin);
                StringEntity xpinStringEntity = new StringEntity(jsonauth);
                xpinStringEntity.setContentType(new BasicHeader("Content-Type", "application/json"));
                post.setEntity(xpinStringEntity);

                HttpResponse response = httpclient.execute(post);
                // The body is read before the status check, so it is kept both for success and for
                // a 400 error, whose text becomes the dialog message.
                responseText = EntityUtils.toString(response.getEntity());
                // check for OK response and set the responseStatusOK accordingly
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    asyncTaskResponse.setResponseStatusOK(true);
                    asyncTaskResponse.setBadRequest(false);
                } else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_BAD_REQUEST) {
                    asyncTaskResponse.setBadRequest(true);
                    asyncTaskResponse.setResponseStatusOK(false);
                } else {
                    asyncTaskResponse.setResponseStatusOK(false);
                }
                asyncTaskResponse.setResponseString(responseText);
                asyncTaskResponse.setError(null);
            } catch (URISyntaxException e) {
                // Each caught exception is stored on the response rather than thrown, and
                // onPostExecute treats any stored error as a failure.
                asyncTaskResponse.setError(e);
            } catch (ClientProtocolException e) {
                asyncTaskResponse.setError(e);
            } catch (IOException e) {
                asyncTaskResponse.setError(e);
            } catch (ParseException e) {
                asyncTaskResponse.setError(e);
            } finally {
                // Runs on success and on failure, shutting down the client's connection manager to
                // release its connections.
                if (httpclient != null && httpclient.getConnectionManager() != null) {
                    httpclient.getConnectionManager().shutdown();
                }
            }
            return asyncTaskResponse;
        }

        @Override
        protected void onPostExecute(AsyncTaskResponse response) {
            Dialog.dismiss();
            // Cases are checked in order. A 400 shows the server's own text; success needs both no
            // error and status 200; everything else falls through to the generic error dialog.
            if (response.isBadRequest()) {
                showDialog(response.getResponseString(), getString(R.string.BAD_REQUEST));
            } else if ((response.getError() == null) && response.isResponseStatusOK()) {
                Gson gson = new Gson();

                // Parses the responseText field, which holds the same string that was stored with
                // setResponseString.
                LoginServiceResponse authResponse = gson.fromJson(responseText, LoginServiceResponse.class);
                if (authResponse.isValidUser()){
                    // The status passed in at launch picks the next screen: "Retired" opens
                    // MenuActivity and "Regular" opens EmpMenuActivity. Number, name and status
                    // are passed along as extras.
                    if(savedEmpStatus.equals("Retired")){
                        listMenuIntent = new Intent(VerifyPinActivity.this, MenuActivity.class);
                        listMenuIntent.putExtra("savedEmpNo", savedEmpNo);
                        listMenuIntent.putExtra("savedEmpName", savedEmpName);
                        listMenuIntent.putExtra("savedEmpStatus", "Retired");
                    }else if(savedEmpStatus.equals("Regular")){
                        listMenuIntent = new Intent(VerifyPinActivity.this,EmpMenuActivity.class);
                        listMenuIntent.putExtra("savedEmpNo", savedEmpNo);
                        listMenuIntent.putExtra("savedEmpName", savedEmpName);
                        listMenuIntent.putExtra("savedEmpStatus", "Regular");
                    }
                    startActivity(listMenuIntent);
                    // Finishing removes the PIN screen, so Back from the menu does not return to
                    // it.
                    finish();
                }else{
                Toast.makeText(getApplicationContext(), "PIN Creation unsuccessful. Please try again.", Toast.LENGTH_LONG).show();
                }
            } else {
                showDialog(getString(R.string.WEBSERVICE_STATUS_NOT_OK), "Error");
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // android.R.id.home is the up arrow enabled in onCreate.
            case android.R.id.home:
                Intent intent = new Intent(this,AuthenticationChooserActivity.class);

                SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(
                getString(R.string.preference_file_name), Context.MODE_PRIVATE);

                String defaultValue = null;

                // These details come from the preference file, not from this activity's intent.
                // Each value is null if its key is missing, for example after forgot-PIN has
                // cleared the file.
                intent.putExtra("savedEmpNo", sharedPref.getString(getString(R.string.saved_emp_code), defaultValue));
                intent.putExtra("savedEmpName", sharedPref.getString(getString(R.string.saved_emp_name), defaultValue));
                intent.putExtra("savedEmpStatus", sharedPref.getString(getString(R.string.saved_emp_status), defaultValue));

                startActivity(intent);

                // Closing this screen means Back from the chooser does not come back to PIN entry.
                finish();
                return true;

        }
        // Any other menu item is left to the default AppCompatActivity handling.
        return super.onOptionsItemSelected(item);
    }
}
