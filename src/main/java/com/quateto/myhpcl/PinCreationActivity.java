/*
 * The button handler validates the two PIN fields and the network, then runs CreatePin. The task
 * posts the PIN together with the encrypted employee number and the token read from the preference
 * file. On a valid reply it records in preferences that a PIN exists and opens the menu. The
 * employee number, name and status pass from the launching intent into fields and out again as
 * menu extras. newPin is shared state: the click handler sets it and the background task reads it.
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
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

/**
 * Creates the PIN, or on a forgot-PIN flow replaces it, at the server. The PIN is typed twice; on
 * success the menu for the employee's status opens.
 */
public class PinCreationActivity extends AppCompatActivity {

    private EditText txtNewPin, txtConfirmPin;
    /**
     * Set on the UI thread in the click handler just before CreatePin is executed, and read later
     * on the task's background thread.
     */
    private String newPin;
    /**
     * Taken from the launching intent and used only for the menu intent after success. The server
     * receives the encrypted number from preferences instead.
     */
    private String savedEmpNo, savedEmpName, savedEmpStatus;
    /**
     * Defaults to false, so a launch without the extra creates a PIN rather than replacing one.
     * The value is sent to the server unchanged.
     */
    private boolean isForgotPin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_creation);

        Toolbar toolbar = findViewById(R.id.app_bar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        setSupportActionBar(toolbar);
        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setText("PIN Creation");

        Intent intent = getIntent();
        savedEmpNo = intent.getStringExtra("savedEmpNo");
        savedEmpName = intent.getStringExtra("savedEmpName");
        savedEmpStatus = intent.getStringExtra("savedEmpStatus");
        isForgotPin = intent.getBooleanExtra("isForgotPin", false);

        txtNewPin = findViewById(R.id.txtNewPin);
        txtConfirmPin = findViewById(R.id.txtConfirmPin);
        Button btnCreatePin = findViewById(R.id.btnCreatePin);

        btnCreatePin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The PIN itself is not trimmed; trim is used only for the blank test. So "1234 "
                // is kept with its trailing space and must match the confirm field exactly.
                newPin = txtNewPin.getText().toString();
                String confirmPin = txtConfirmPin.getText().toString();
                // Empty or whitespace-only input such as "   " fails here, and the error is shown
                // on the first field.
                if (newPin.trim().equals("")) {
                    txtNewPin.setError(getString(R.string.INVALID_USER_INPUT));
                } else if (!newPin.equals(confirmPin)) {
                    txtConfirmPin.setError(getString(R.string.INVALID_USER_INPUT));
                } else if (NetworkStatusReceiver.isNetworkStatusAvailable(getApplicationContext())) {
                    new CreatePin().execute();
                } else {
                    Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Shows a non-cancelable alert whose single OK button just closes it. Back cannot dismiss it,
     * so the user must tap OK.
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

    /**
     * Posts the encrypted employee number, the new PIN, the token and the forgot-PIN flag to the
     * server's PIN creation service.
     */
    private class CreatePin extends AsyncTask<Void, Void, AsyncTaskResponse> {
        private String responseText = null;
        /**
         * Built when the task object is created, which happens in the click handler on the UI
         * thread, using the activity as its context.
         */
        private ProgressDialog Dialog = new ProgressDialog(PinCreationActivity.this);

        @Override
        protected void onPreExecute() {
            Dialog.setMessage("Loading.");
            Dialog.show();
            Dialog.setCancelable(false);
            Dialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected AsyncTaskResponse doInBackground(Void... arg0) {
            DefaultHttpClient httpclient = null;
            AsyncTaskResponse asyncTaskResponse = new AsyncTaskResponse();
            try {
                httpclient = new DefaultHttpClient();
                HttpPost post = new HttpPost();
                String url = getString(R.string.PROTOCOL) + "://" + getString(R.string.HOSTNAME) + "/"
                        + getString(R.string.WSNAME) + "/rest/Pin/createPin";
                post.setURI(new URI(url));

                SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(
                        getString(R.string.preference_file_name), Context.MODE_PRIVATE);
                Pin pin = new Pin();
                // A key missing from the preference file yields null, and Gson leaves null fields
                // out of the JSON by default.
                pin.setEmpNo(sharedPref.getString(getString(R.string.saved_encrypt_empno), null));
                pin.setNewPin(newPin);
                pin.setAuthToken(sharedPref.getString(getString(R.string.saved_auth_token), null));
                pin.setForgotPin(isForgotPin);
                // No charset is passed, so the entity uses the library's default charset. The
                // content type header below carries no charset either.
                StringEntity entity = new StringEntity(new Gson().toJson(pin));
                entity.setContentType(new BasicHeader("Content-Type", "application/json"));
                post.setEntity(entity);

                HttpResponse response = httpclient.execute(post);
                // The body is read before the status is checked, so it is available both for the
                // 400 dialog and for parsing on 200. The task field keeps this copy for
                // onPostExecute.
                responseText = EntityUtils.toString(response.getEntity());
                // Any status other than 200 or 400, such as 500, sets neither flag, so
                // onPostExecute falls through to the generic error dialog.
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    asyncTaskResponse.setResponseStatusOK(true);
                } else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_BAD_REQUEST) {
                    asyncTaskResponse.setBadRequest(true);
                }
                asyncTaskResponse.setResponseString(responseText);
            } catch (URISyntaxException e) {
                asyncTaskResponse.setError(e);
            } catch (ClientProtocolException e) {
                asyncTaskResponse.setError(e);
            } catch (IOException e) {
                asyncTaskResponse.setError(e);
            } catch (ParseException e) {
                asyncTaskResponse.setError(e);
            } finally {
                // Shutting down the connection manager in finally releases the client's
                // connections whether the request completed or threw.
                if (httpclient != null && httpclient.getConnectionManager() != null) {
                    httpclient.getConnectionManager().shutdown();
                }
            }
            return asyncTaskResponse;
        }

        @Override
        protected void onPostExecute(AsyncTaskResponse response) {
            // The progress dialog is dismissed before any branch, so every outcome leaves the
            // screen usable again.
            Dialog.dismiss();
            // A 400 is tested first, and the server's own body text becomes the dialog message.
            if (response.isBadRequest()) {
                showDialog(response.getResponseString(), getString(R.string.BAD_REQUEST));
            } else if (response.getError() == null && response.isResponseStatusOK()) {
                // Only a 200 reply with no exception reaches this line. The isValidUser flag in
                // the parsed body then chooses between success and a retry toast.
                LoginServiceResponse pinResponse = new Gson().fromJson(responseText, LoginServiceResponse.class);
                if (pinResponse.isValidUser()) {
                    SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(
                            getString(R.string.preference_file_name), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    // The pin_creation flag records that a PIN now exists. commit writes
                    // synchronously, so the flag is stored before the menu starts.
                    editor.putBoolean(getString(R.string.pin_creation), true);
                    editor.commit();

                    Intent menuIntent = new Intent(PinCreationActivity.this,
                            "Retired".equals(savedEmpStatus) ? MenuActivity.class : EmpMenuActivity.class);
                    menuIntent.putExtra("empno", savedEmpNo);
                    menuIntent.putExtra("empname", savedEmpName);
                    menuIntent.putExtra("empStatus", savedEmpStatus);
                    startActivity(menuIntent);
                    // Finishing removes this screen, so Back from the menu does not return to PIN
                    // entry.
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "PIN Creation unsuccessful. Please try again.", Toast.LENGTH_LONG).show();
                }
            } else {
                // Reached on an exception, or on a status other than 200 and 400.
                showDialog(getString(R.string.WEBSERVICE_STATUS_NOT_OK), "Error");
            }
        }
    }
}
