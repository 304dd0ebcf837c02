/*
 * Sends the signed-in user's identity to a push-data web service on a background thread and stores
 * the returned task records in the local database. The constructor reads the employee fields from
 * shared preferences. doInBackground uses them to build a JSON User body, posts it with HTTP Basic
 * credentials taken from string resources, and turns the HTTP status into an AsyncTaskResponse.
 * AsyncTask then calls onPostExecute on the UI thread. For a 200 reply with no error, it parses
 * the body kept in responseText into AppDataModel records and adds each one through DBHandler.
 */
package com.quateto.myhpcl.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.provider.Settings;

import com.google.gson.Gson;
import com.quateto.myhpcl.DBHandler;
import com.quateto.myhpcl.R;
import com.quateto.myhpcl.model.AppDataModel;
import com.quateto.myhpcl.model.AsyncTaskResponse;
import com.quateto.myhpcl.model.User;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;

public class GetMyTaskData extends AsyncTask<Void, Void, AsyncTaskResponse> {

    /**
     * Set by doInBackground and read by onPostExecute, which AsyncTask runs afterwards. It stays
     * null when the request fails before the body is read.
     */
    private String responseText = null;
    /**
     * Static, so every instance of this class shares the last parsed array, and each successful
     * parse replaces it.
     */
    private static AppDataModel[] taskResponse;
    String url, json;
    Context context;
    /**
     * The request body uses encryptEmpNo as the employee number, together with savedAuth and
     * savedEmpStatus.
     */
    String savedEmpNo, savedEmpStatus, savedAuth, encryptEmpNo;
    DBHandler dbase;
    /**
     * Starts true. Only onPostExecute clears it, on a failed insert or a parse error.
     */
    boolean savedTask = true;
    /**
     * Preference values are read once, at construction. A key missing from the preference file
     * leaves its field null, and by default Gson leaves null fields out of the JSON it writes.
     */
    public GetMyTaskData(Context ctx) {
        context = ctx;
        SharedPreferences sharedPref = context.getSharedPreferences(
                context.getString(R.string.preference_file_name), Context.MODE_PRIVATE);
        savedEmpNo = sharedPref.getString(context.getString(R.string.saved_emp_code), null);
        savedEmpStatus = sharedPref.getString(context.getString(R.string.saved_emp_status), null);
        savedAuth = sharedPref.getString(context.getString(R.string.saved_auth_token), null);
        encryptEmpNo = sharedPref.getString(context.getString(R.string.saved_encrypt_empno), null);
        dbase = new DBHandler(context);
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected AsyncTaskResponse doInBackground(Void... params) {
        HttpClient httpClient = null;
        HttpResponse response;
        AsyncTaskResponse asyncTaskResponse = null;
        try {
            Base64 base64 = new Base64();
            // Joins the credentials as "user:password" and Base64-encodes them for the HTTP Basic
            // scheme. getBytes uses the platform default charset.
            String inputStr = context.getString(R.string.WEBSERVICE_AUTH_USERNAME)+":"+context.getString(R.string.WEBSERVICE_AUTH_PASSWORD);
            String authUidPwd = new String(base64.encode(inputStr.getBytes()));
            asyncTaskResponse = new AsyncTaskResponse();

            String serviceUrl = context.getString(R.string.PROTOCOL) + "://"
                    + context.getString(R.string.HOSTNAME) + "/"
                    + context.getString(R.string.WSNAME)
                    + "/rest/PushApplicationData/pushData";

            // Building the HttpPost Object with URL
            HttpPost httpPost = new HttpPost(new URI(serviceUrl));

            // Setting header
            httpPost.addHeader("Content-Type", "application/json");
            httpPost.addHeader("Authorization","Basic " + authUidPwd);

            // Setting URL
            httpPost.setURI(new URI(serviceUrl));

            Gson gson = new Gson();
            User userModel = new User();
            userModel.setEmpNo(encryptEmpNo);
            userModel.setAuthToken(savedAuth);
            userModel.setEmpStatus(savedEmpStatus);
            userModel.setSimNo("****************");
            // The device id sent to the server is the ANDROID_ID secure setting.
            userModel.setDeviceId(getDeviceUniqueID());
            userModel.setImei("****************");
            String userJson = gson.toJson(userModel);

            // Setting the content of the body of HttpPost Object
            StringEntity input = new StringEntity(userJson);
            input.setContentType(new BasicHeader("Content-Type", "application/json"));
            input.setContentType(new BasicHeader("Authorization", "Basic " + authUidPwd));
            httpPost.setEntity(input);

            // Making the request
            httpClient = new DefaultHttpClient();
            // Blocks this background thread until the reply arrives. A transport failure jumps to
            // the catch blocks with the status flags still at their defaults.
            response = httpClient.execute(httpPost);
            // Getting the response
            responseText = EntityUtils.toString(response.getEntity());
            // A 200 sets OK. A 400 sets bad request. A 403 or any other code only clears OK, so a
            // 500, for example, gives OK false and leaves bad request at its default.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                asyncTaskResponse.setResponseStatusOK(true);
                asyncTaskResponse.setBadRequest(false);
            } else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_BAD_REQUEST) {
                asyncTaskResponse.setBadRequest(true);
                asyncTaskResponse.setResponseStatusOK(false);
            } else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_FORBIDDEN) {
                asyncTaskResponse.setResponseStatusOK(false);
            } else {
                asyncTaskResponse.setResponseStatusOK(false);
            }
            asyncTaskResponse.setResponseString(responseText);
            // A completed exchange clears the error even for a non-200 status. onPostExecute
            // stores data only when the error is null and OK is set.
            asyncTaskResponse.setError(null);
        } catch (URISyntaxException e) {
            // Every catch block just records the exception, so the response string stays unset and
            // onPostExecute skips storing.
            asyncTaskResponse.setError(e);
        } catch (ClientProtocolException e) {
            asyncTaskResponse.setError(e);
        } catch (IOException e) {
            asyncTaskResponse.setError(e);
        } catch (ParseException e) {
            asyncTaskResponse.setError(e);
        } catch (Exception e) {
            asyncTaskResponse.setError(e);
        } finally {
            // Shuts down the connection manager to release connections whether or not execute
            // threw. This is skipped when the failure happened before the client was created.
            if (httpClient != null
                    && httpClient.getConnectionManager() != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
        return asyncTaskResponse;
    }

    @Override
    protected void onPostExecute(AsyncTaskResponse asyncTaskResponse) {
        asyncTaskResponse.getError();
        if (asyncTaskResponse.isBadRequest()) {
            asyncTaskResponse.getResponseString().equalsIgnoreCase("No DATA FOUND");
        } else if (!asyncTaskResponse.isForbidden()
                && asyncTaskResponse.getError() == null 
                && asyncTaskResponse.isResponseStatusOK()) {
            try {
                Gson gson = new Gson();
                // This parses the responseText field, not the response object. A null or "null"
                // body gives a null array, whose length throws and is caught below, clearing
                // savedTask.
                taskResponse = gson.fromJson(responseText, AppDataModel[].class);
                // Inserts stop at the first record that returns false. Earlier records stay saved
                // and later ones are never tried. For example, with five records and a failure on
                // the third, two stay saved and savedTask becomes false.
                boolean[] bList = new boolean[taskResponse.length];
                for(int i=0;i<taskResponse.length;i++){
                    bList[i] = dbase.addOfflineTaskDataList(taskResponse[i]);
                    if (!bList[i]) {
                        savedTask = false;
                        break;
                    }
                }
            } catch (Exception e) {
                savedTask = false;
            }
        }
    }

    public String getDeviceUniqueID() {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }
}
