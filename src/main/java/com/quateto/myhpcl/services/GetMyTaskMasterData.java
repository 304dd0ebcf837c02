/*
 * Fetches the offline UI setup for the signed-in user on a background thread and saves it in three
 * local tables. The constructor reads the employee fields from shared preferences. doInBackground
 * posts a JSON User body to the display-setup endpoint with HTTP Basic auth and turns the status
 * into an AsyncTaskResponse. onPostExecute runs on the UI thread after a 200 reply with no error.
 * It parses the body kept in responseText into SetupMasterData and writes the display, master and
 * transaction-type lists through DBHandler, in that order. savedTask ends false if any insert
 * fails or if parsing or reading a list throws.
 */
package com.quateto.myhpcl.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.provider.Settings;

import com.google.gson.Gson;
import com.quateto.myhpcl.DBHandler;
import com.quateto.myhpcl.R;
import com.quateto.myhpcl.model.AsyncTaskResponse;
import com.quateto.myhpcl.model.OfflineAppUiDisplaySetup;
import com.quateto.myhpcl.model.OfflineAppUiMasterSetup;
import com.quateto.myhpcl.model.OfflineAppUiTxnTypeSetup;
import com.quateto.myhpcl.model.ResponseData;
import com.quateto.myhpcl.model.SetupMasterData;
import com.quateto.myhpcl.model.User;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;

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

public class GetMyTaskMasterData extends AsyncTask<Void, Void, AsyncTaskResponse> {

    /**
     * Written in doInBackground and parsed in onPostExecute. It stays null if the request failed
     * before the body was read.
     */
    private String responseText = null;

    String url, json;
    Context context;
    String savedEmpNo, savedEmpStatus, savedAuth, encryptEmpNo;
    DBHandler dbase;
    /**
     * Starts true. Only a failed insert or an exception in onPostExecute clears it.
     */
    boolean savedTask = true;
    /**
     * Reads the preference values once. A missing key leaves its field null, so that value is not
     * in the JSON Gson writes.
     */
    public GetMyTaskMasterData(Context ctx) {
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
            String inputStr = context.getString(R.string.WEBSERVICE_AUTH_USERNAME)+":"+context.getString(R.string.WEBSERVICE_AUTH_PASSWORD);
            String authUidPwd = new String(base64.encode(inputStr.getBytes()));
            // The Basic header value is built once and used for the Authorization header below.
            String auth = "Basic " + authUidPwd;
            Gson gson = new Gson();
            asyncTaskResponse = new AsyncTaskResponse();

            String serviceUrl = context.getString(R.string.PROTOCOL) + "://"
                    + context.getString(R.string.HOSTNAME) + "/"
                    + context.getString(R.string.WSNAME)
                    + "/rest/getOfflineUIDisplayData/getDisplaySetup";

            User userModel = new User();
            userModel.setEmpNo(encryptEmpNo);
            userModel.setAuthToken(savedAuth);
            userModel.setEmpStatus(savedEmpStatus);
            userModel.setSimNo("****************");
            // The device id is the ANDROID_ID secure setting.
            userModel.setDeviceId(getDeviceUniqueID());
            userModel.setImei("****************");
            String userJson = gson.toJson(userModel);

            // Building the HttpPost Object with URL
            HttpPost httpPost = new HttpPost(new URI(serviceUrl));

            // Setting header
            httpPost.addHeader("Content-Type", "application/json");
            httpPost.addHeader("Authorization", auth);

            // Setting URL
            httpPost.setURI(new URI(serviceUrl));

            // Setting the content of the body of HttpPost Object
            StringEntity input = new StringEntity(userJson);
            input.setContentType(new BasicHeader("Content-Type",
                    "application/json"));
            httpPost.setEntity(input);

            // Making the request
            httpClient = new DefaultHttpClient();
            // Blocks the background thread. A network or protocol failure goes to the catch blocks
            // below, with the status flags left at their defaults.
            response = httpClient.execute(httpPost);
            // Getting the response
            responseText = EntityUtils.toString(response.getEntity());
            // A 200 sets OK. A 400 sets bad request. A 403 or any other code only clears OK.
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
            // A completed exchange has no error even when the status is not 200. onPostExecute
            // also requires the OK flag before it stores anything.
            asyncTaskResponse.setError(null);
        } catch (ClientProtocolException e) {
            // Each catch block only records the exception, which makes onPostExecute skip all
            // storing.
            asyncTaskResponse.setError(e);
        } catch (IOException e) {
            asyncTaskResponse.setError(e);
        } catch (ParseException e) {
            asyncTaskResponse.setError(e);
        } catch (Exception e) {
            asyncTaskResponse.setError(e);
        } finally {
            // Releases the client's connections on every path once the client exists.
            if (httpClient != null
                    && httpClient.getConnectionManager() != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
        return asyncTaskResponse;
    }

    @Override
    protected void onPostExecute(AsyncTaskResponse asyncTaskResponse) {
        // Tables are written only when the reply was a 200 with no exception and is not flagged
        // bad request or forbidden.
        if (!asyncTaskResponse.isBadRequest() && !asyncTaskResponse.isForbidden()
                && asyncTaskResponse.getError() == null
                && asyncTaskResponse.isResponseStatusOK()) {
            try {
                // Reused for each list. Each loop gives it a new array sized to that list.
                boolean[] bList = null;
                Gson gson = new Gson();
                // This is a substring test on the raw text. Any body containing "statusCode" is
                // parsed as ResponseData and nothing is stored. Every other body is parsed as
                // SetupMasterData.
                if(responseText.contains("statusCode")){
                    ResponseData responseData = gson.fromJson(responseText, ResponseData.class);
                } else {
                    SetupMasterData suData = gson.fromJson(responseText, SetupMasterData.class);
                    // If the parsed object or any of its three lists is null, the size calls below
                    // throw. The catch then clears savedTask before any table is written.
                    ArrayList<OfflineAppUiDisplaySetup> dsUpTmp = suData.getDisplaySetUp();
                    ArrayList<OfflineAppUiMasterSetup> mSetUp = suData.getMasterSetUp();
                    ArrayList<OfflineAppUiTxnTypeSetup> mTxnSetUp = suData.getTxnTypeSetUp();
                    int dsCnt = dsUpTmp.size();
                    int mSetUpCnt = mSetUp.size();
                    int mTxnSetUpCnt = mTxnSetUp.size();
                    // Each loop breaks only out of itself, so a failed display-setup insert does
                    // not stop the master and transaction-type lists from being saved. For
                    // example, display setup fails at row 2, but all master rows are still tried.
                    if (dsCnt > 0) {
                        bList = new boolean[dsCnt];
                        for (int i = 0; i < dsCnt; i++) {
                            bList[i] = dbase.addDisplaySetupList(dsUpTmp.get(i));
                            if (!bList[i]) {
                                savedTask = false;
                                break;
                            }
                        }
                    }

                    if (mSetUpCnt > 0) {
                        bList = new boolean[mSetUpCnt];
                        for (int i = 0; i < mSetUpCnt; i++) {
                            bList[i] = dbase.addMasterSetupList(mSetUp.get(i));
                            if (!bList[i]) {
                                savedTask = false;
                                break;
                            }
                        }
                    }

                    if (mTxnSetUpCnt > 0) {
                        bList = new boolean[mTxnSetUpCnt];
                        for (int i = 0; i < mTxnSetUpCnt; i++) {
                            bList[i] = dbase.addTxnTypeSetupList(mTxnSetUp.get(i));
                            if (!bList[i]) {
                                savedTask = false;
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // An exception partway through leaves rows already inserted in place.
                savedTask = false;
            }
        }
    }

    /**
     * Reads the ANDROID_ID secure setting, which is sent as the device id.
     */
    public String getDeviceUniqueID() {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }
}
