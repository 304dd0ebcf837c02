/*
 * Runs as an IntentService: each start intent names a URL in its REQUEST_STRING extra, and the
 * worker thread posts the stored employee code, auth token and device identifiers to it as JSON.
 * The reply body on HTTP 200, or the message of any exception otherwise, then goes out as a local
 * broadcast. Intents are handled one at a time, so the URL field is simply rewritten for each one.
 */
package com.quateto.myhpcl.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.gson.Gson;
import com.quateto.myhpcl.R;
import com.quateto.myhpcl.model.User;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public class AutoUpgradeService extends IntentService {

    /**
     * Connection setup limit in milliseconds (3 s); the 30 s WAIT_TIMEOUT caps both socket reads
     * and the wait for a pooled connection.
     */
    private static final int REGISTRATION_TIMEOUT = 3 * 1000;

    private static final int WAIT_TIMEOUT = 30 * 1000;

    private static final int REQUEST_PERMISSIONS = 20;

    public static final String REQUEST_STRING = "myRequest";

    public static final String RESPONSE_STRING = "myResponse";

    public static final String RESPONSE_MESSAGE = "myResponseMessage";

    private String URL = null;

    public AutoUpgradeService() {
        super("AutoUpgradeService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        String urlPath = intent.getStringExtra(REQUEST_STRING);
        ByteArrayOutputStream output = null;
        String getResponse = "";

        try {

            // A null extra leaves URL null, so the HttpPost constructor throws and the final catch
            // takes over; the broadcast still goes out, carrying that exception's message, which
            // may be null.
            this.URL = urlPath;


            HttpClient httpclient = new DefaultHttpClient();
            HttpParams params = httpclient.getParams();
            HttpConnectionParams.setConnectionTimeout(params, REGISTRATION_TIMEOUT);
            HttpConnectionParams.setSoTimeout(params, WAIT_TIMEOUT);
            ConnManagerParams.setTimeout(params, WAIT_TIMEOUT);

            HttpPost httpPost = new HttpPost(URL);
            //Building the user details sent as JSON
            Gson gson = new Gson();

            // Employee code and auth token come from the app's private preferences file; either is
            // null if never saved, and Gson leaves null fields out of the JSON by default.
            SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(
                    getString(R.string.preference_file_name), Context.MODE_PRIVATE);
            User user = new User();
            user.setEmpNo(sharedPref.getString(getString(R.string.saved_emp_code), null));
            user.setImei("****************");
            user.setDeviceId(getDeviceUniqueID());
            user.setSimNo("****************");
            user.setAuthToken(sharedPref.getString(getString(R.string.saved_auth_token), null));
            String json = gson.toJson(user);
            StringEntity se = new StringEntity(json);

            //Setting Content type
            se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json")
            );

            httpPost.setEntity(se);
            HttpResponse response = httpclient.execute(httpPost);
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            // Only 200 counts as success; the body is copied whole into memory and turned into a
            // string with the platform default charset.
            if (statusCode == HttpStatus.SC_OK) {
                output = new ByteArrayOutputStream();
                response.getEntity().writeTo(output);
                output.close();
                getResponse = output.toString();
            } else {
                Log.w("HTTP1:", statusLine.getReasonPhrase());
                // Closing the content stream releases the connection before the reason phrase is
                // thrown as an IOException, which the catch below turns into the broadcast
                // message; a 404 reply, for example, sends its reason phrase.
                response.getEntity().getContent().close();
                throw new IOException(statusLine.getReasonPhrase());
            }
        } catch (ClientProtocolException e) {
            Log.w("HTTP2:", e);
            // In every catch the exception message replaces the response, so receivers cannot tell
            // a reply body from an error text by the extra alone.
            getResponse = e.getMessage();
        } catch (IOException e) {
            Log.w("HTTP3:", e);
            getResponse = e.getMessage();
        } catch (Exception e) {
            Log.w("HTTP4:", e);
            getResponse = e.getMessage();
        }

        // Sent on success and on failure, only within the app. Receivers must register with
        // LocalBroadcastManager and filter on this exact action string and on the default category.
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.quateto.myhpcl.intent.action.PROCESS_RESPONSE");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(RESPONSE_MESSAGE, getResponse);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }

    /**
     * Returns Settings.Secure.ANDROID_ID, a per-device hex string that can change after a factory
     * reset.
     */
    public String getDeviceUniqueID() {
        return Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }
}
