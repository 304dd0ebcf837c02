/*
 * Acts as the app's launch and login screen. On start it schedules a periodic background pull,
 * asks for storage permission and loads the saved session from shared preferences. With a saved
 * employee number and a network it runs CheckLogout, which refreshes local offline data for
 * Regular staff, asks the server whether the session is still live, and then routes through
 * showMenus or clears the session; offline it routes straight away. Without a session,
 * newUserLogin shows the form and GetInfo verifies the credentials, refreshes offline data, saves
 * the profile and opens the next screen. The user and userJson fields are written from both the UI
 * thread and these background tasks.
 */
package com.quateto.myhpcl;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.google.gson.Gson;
import com.quateto.myhpcl.model.AsyncTaskResponse;
import com.quateto.myhpcl.model.LoginServiceResponse;
import com.quateto.myhpcl.model.OfflineProcessTrans;
import com.quateto.myhpcl.model.User;
import com.quateto.myhpcl.receiver.SharedPrefManager;
import com.quateto.myhpcl.services.PullMyTaskWorker;
import com.quateto.myhpcl.services.SyncService;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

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

public class MainActivity extends RuntimePermissionsActivity {
    private static final int EXTERNAL_STORAGE_PERMISSION_CONSTANT = 100;
    /**
     * Passed as the request code with the storage permission request in onCreate.
     */
    private static final int REQUEST_PERMISSIONS = 20;
    private static final int REQUEST_PERMISSION_SETTING = 101;
    /**
     * Created anew on each callSyncServiceForRefresh call, which reads pending transactions and
     * rebuilds the setup tables through it.
     */
    DBHandler dbase;
    PeriodicWorkRequest periodicWorkRequest;
    private String loginId = "";
    private String password = "";
    private EditText etUsername, etPassword;
    private Toolbar toolbar;
    boolean isForgotPin = false;
    boolean isPinCreated = false;
    /**
     * Shared request payload: newUserLogin builds it from the form, CheckLogout rebuilds it from
     * the saved session, GetInfo replaces it after a valid login, and callSyncServiceForRefresh
     * embeds it in every transaction upload.
     */
    User user = null;


    /**
     * Written only from a successful CheckLogout response; isLoggedOut starts true, so no session
     * is treated as live until the server reports otherwise.
     */
    private static boolean allowMultipleAccess;
    private static boolean isLoggedOut = true;
    /**
     * additionalMenus is replaced by each server response, while set only grows: addAll merges
     * each new list, the HashSet drops duplicates, and nothing here clears it before it is saved
     * as a string set.
     */
    private List<String> additionalMenus = new ArrayList<String>();
    private Set<String> set = new HashSet<String>();

    private int myTaskCount = 0;
    /**
     * These static copies of the saved session are reloaded in every onCreate before showMenus
     * reads them, so a new instance never routes on values left over from an earlier one.
     */
    private static String savedEmpNo;
    private static String savedEmpName;
    private static String savedEmpStatus;
    private static String savedAuthToken;
    private static String savedAuthType;
    /**
     * Serialized form of user, passed to callSyncServiceForRefresh as the body of the setup
     * downloads.
     */
    String userJson = "";
    private boolean sentToSettings = false;

    /**
     * Stays 0 when the package lookup fails, and that 0 is sent as the user's version.
     */
    private int versionCode =0 ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs PullMyTaskWorker every 15 minutes, the shortest period WorkManager accepts for
        // periodic work, and only while a network connection is available.
        periodicWorkRequest =
                new PeriodicWorkRequest.Builder(PullMyTaskWorker.class
                        ,15, TimeUnit.MINUTES)
                        .setConstraints(new Constraints.Builder()
                                .setRequiredNetworkType(NetworkType.CONNECTED)
                                .build())

                        .build();
        // Unique work under one name with KEEP, so each onCreate leaves an already scheduled pull
        // untouched instead of restarting its timer.
        WorkManager.getInstance().enqueueUniquePeriodicWork(
                "SyncWorker",
                ExistingPeriodicWorkPolicy.KEEP,
                periodicWorkRequest);

        super.requestAppPermissions(new
                        String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                R.string.runtime_permissions_txt, REQUEST_PERMISSIONS);

        // Every session value below falls back to null, or false for the PIN flag, when nothing is
        // saved; a null employee number is what sends the user to the login form.
        SharedPreferences sharedpreferences = 
                getApplicationContext().getSharedPreferences(getString(R.string.preference_file_name),
                MODE_PRIVATE);

        savedEmpNo = sharedpreferences.getString(getString(R.string.saved_emp_code), null);
        savedEmpName = sharedpreferences.getString(getString(R.string.saved_emp_name), null);
        savedEmpStatus = sharedpreferences.getString(getString(R.string.saved_emp_status), null);
        savedAuthToken = sharedpreferences.getString(getString(R.string.saved_auth_token), null);
        savedAuthType = sharedpreferences.getString(getString(R.string.saved_auth_type), null);
        isPinCreated = sharedpreferences.getBoolean(getString(R.string.pin_creation), false);

        // A saved employee number counts as a session; the other saved values may still be null
        // and are handled later in showMenus.
        if(savedEmpNo!=null){

            // CheckLogout needs the server, so it only runs online; offline, the saved session is
            // trusted as it stands.
            if (NetworkStatusReceiver.isNetworkStatusAvailable(getApplicationContext())) {
                CheckLogout obj = new CheckLogout();
                obj.execute();
            }else{
                showMenus();
            }

        }else{
            // No saved session, so the credential form is the only way forward.
            newUserLogin();
        }

    }

    private void newUserLogin() {
        // Also called by CheckLogout whenever the saved session cannot be confirmed, so the form
        // replaces the progress state there.
        setContentView(R.layout.activity_main);

        etUsername = findViewById(R.id.etEmpno);
        etPassword = findViewById(R.id.etPwd);

        final Button btnSubmit = findViewById(R.id.btnSubmit);

        btnSubmit.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // 1 means the input passed every check; any failed check sets it to 0, and only 1
                // lets the request go out.
                int invalidCount = 1;

                loginId = etUsername.getText().toString();
                password = etPassword.getText().toString();

                // The else-if marks one blank field at a time, username first; a blank username
                // also fails the length check below, so it gets both the field error and the
                // toast.
                if (loginId.trim().equals("")) {
                    invalidCount = 0;
                    etUsername.setError(getString(R.string.INVALID_USER_INPUT));
                } else if (password.trim().equals("")) {
                    invalidCount = 0;
                    etPassword.setError(getString(R.string.INVALID_USER_INPUT));
                }

                // The employee number must be exactly 8 characters, counted before trimming, so
                // spaces count toward the length. This also guarantees the substring(1, 7) calls
                // in GetInfo never go out of range.
                if (loginId.length() != 8) {
                    invalidCount = 0;
                    Toast.makeText(getApplicationContext(), "Invalid Employee No.", Toast.LENGTH_SHORT).show();
                }

                // The user is built on every click, even invalid ones; GetInfo serializes this
                // field again itself, so its request body also carries the version set below.
                user = new User();
                user.setEmpNo(loginId);
                user.setPassword(password);
                // The device push token stored by SharedPrefManager goes with the login so the
                // server can address this device.
                user.setFcmKey(SharedPrefManager.getInstance(MainActivity.this).getDeviceToken());
                user.setImei("****************");
                user.setDeviceId(getDeviceUniqueID());
                user.setSimNo("****************");

                Gson gson = new Gson();
                userJson = gson.toJson(user);

                PackageInfo packageInfo = null;
                try {
                    packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                // Falls back to 0 when the package lookup above failed and left packageInfo null.
                versionCode = packageInfo == null ? 0 : packageInfo.versionCode;

                user.setVersion(versionCode);


                // Even valid input is not sent offline; the user gets a toast and the form stays
                // filled in.
                if (invalidCount == 1) {
                    if (NetworkStatusReceiver.isNetworkStatusAvailable(getApplicationContext())) {
                        GetInfo obj = new GetInfo();
                        obj.execute();
                    }else{
                    	Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Runs on the AsyncTask background thread in both callers, so its database work and blocking
     * uploads keep their progress dialog up. Pending transactions are pushed first, then the setup
     * tables are rebuilt from the server. It returns true only when the tables were removed and
     * both setup downloads were issued; the downloads' own results are not checked.
     */
    public boolean callSyncServiceForRefresh(String userJson){


        dbase=new DBHandler(MainActivity.this);
        SyncService syncService = new SyncService(getApplicationContext());
        boolean isSyncSuccessful = false;
        Gson gson = new Gson();
        // Each pending transaction is uploaded on its own with the current user, and its local
        // rows are deleted only when that upload succeeds. A failed one stays queued for a later
        // run, and the remaining ones are still tried.
        List<OfflineProcessTrans> offlineProcessTranses = dbase.getProcessTransForSync();
        if(offlineProcessTranses.size()>0){
            for (int i = 0; i < offlineProcessTranses.size(); i++) {
                Map<String,Object> mp =new LinkedHashMap<String, Object>();
                mp.put("user",user);
                mp.put("transDetails",offlineProcessTranses.get(i));
                isSyncSuccessful =  syncService.syncData("SYNC_TRANS_DATA",gson.toJson(mp));
                if(isSyncSuccessful){
                    dbase.deleteProcessTransRec(offlineProcessTranses.get(i).getTransNo());
                    dbase.deleteHeaderDetailRecs(offlineProcessTranses.get(i).getTransNo());
                }
            }
        }
        // The setup tables are rebuilt only when some display setup already exists locally; with
        // none, nothing is downloaded here and false is returned.
        if(dbase.getMasterDisplayCount() > 0){
            dbase.removeTableByName(dbase.getWritableDatabase(),"OFFLINEAPP_UI_DISPLAY_SETUP");
            dbase.removeTableByName(dbase.getWritableDatabase(),"OFFLINEAPP_UI_MASTER_SETUP");
            dbase.removeTableByName(dbase.getWritableDatabase(),"OFFLINEAPP_UI_TXNTYPE_SETUP");
            // Only a successful removal of the transaction tables leads to the new downloads, so
            // setup data is never pulled on top of tables that could not be cleared.
            boolean isRemoved = dbase.removeTransTables(dbase.getWritableDatabase());
            System.out.println("Removing table data");

            if(isRemoved){
                System.out.println("calling uimastersetup");
                syncService.syncData("UI_MASTER_SETUP",userJson);
                System.out.println("calling datasetup");
                syncService.syncData("MYTASK_DATA_SETUP", userJson);

                SharedPreferences sharedpreferences = getApplicationContext().getSharedPreferences(getString(R.string.preference_file_name),
                        MODE_PRIVATE);
                // The refresh time is stored as two-digit day, short month name, four-digit year
                // and 24-hour time, in the device's default locale and time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
                Date now = new Date(System.currentTimeMillis());
                String dateString = sdf.format(now);

                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putString(getString(R.string.last_synced), dateString);
                // commit writes synchronously, so the timestamp is on disk before true is
                // returned.
                editor.commit();
                return true;
            }
            return false;
        }

        return false;
    }


    /**
     * Confirms a saved session with the server and then either routes onward or resets to the
     * login form. It is started from onCreate only, with a network available.
     */
    public class CheckLogout extends AsyncTask<Void, Void, AsyncTaskResponse> {
        private ProgressDialog Dialog;
        private String responseText = null;

        public CheckLogout() {
            Dialog = new ProgressDialog(MainActivity.this);
        }

        @Override
        protected void onPreExecute() {

            // The dialog cannot be dismissed by the user, so it blocks the screen until
            // onPostExecute dismisses it.
            Dialog.setMessage("Loading..");
            Dialog.show();
            Dialog.setCancelable(false);
            Dialog.setCanceledOnTouchOutside(false);

        }

        @Override
        protected AsyncTaskResponse doInBackground(Void... params) {
            HttpClient httpClient = null;

            AsyncTaskResponse asyncTaskResponse = null;

            // Rebuilt from the saved session: the stored auth token stands in for the password,
            // and no password is set.
            user = new User();
            user.setEmpNo(savedEmpNo);
            user.setSimNo("****************");
            user.setDeviceId(getDeviceUniqueID());
            user.setImei("****************");
            user.setAuthToken(savedAuthToken);

            PackageInfo packageInfo = null;
            try {
                packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            versionCode = packageInfo == null ? 0 : packageInfo.versionCode;

            user.setVersion(versionCode);

            String serviceUrl = getString(R.string.PROTOCOL) + "://";
            serviceUrl += getString(R.string.HOSTNAME) + "/";
            serviceUrl += getString(R.string.WSNAME);
            serviceUrl += "/rest/Login/chkIsLoggedOutVersion";

            Gson gson = new Gson();
            userJson = gson.toJson(user);

            // Only Regular staff get the offline data refresh, and it finishes before the logout
            // check is sent, so a slow sync delays the whole check.
            if("Regular".equals(savedEmpStatus)){
                boolean isSyncSuccessful = callSyncServiceForRefresh(userJson);
                Log.i("syncRefh ChkLogout :: ", String.valueOf(isSyncSuccessful));
            }

            try {
                httpClient = new DefaultHttpClient();
                asyncTaskResponse = new AsyncTaskResponse();
                HttpPost httppost = new HttpPost();
                httppost.setURI(new URI(serviceUrl));
                gson = new Gson();
                String json = gson.toJson(user);
                StringEntity stringEntity = new StringEntity(json);
                stringEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                httppost.setEntity(stringEntity);
                HttpResponse response = httpClient.execute(httppost);
                // The body is read before the status is checked, so a 400 response's text is still
                // there for the bad-request dialog.
                responseText = EntityUtils.toString(response.getEntity());
                // 200 means success and 400 means bad request; any other status is plain failure,
                // with the bad-request flag left unset.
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
                asyncTaskResponse.setError(e);
            } catch (ClientProtocolException e) {
                asyncTaskResponse.setError(e);
            } catch (IOException e) {
                asyncTaskResponse.setError(e);
            } catch (ParseException e) {
                asyncTaskResponse.setError(e);
            } finally {
                // Each request uses its own DefaultHttpClient, so shutting down its connection
                // manager releases that client's connections once the request is done.
                if (httpClient != null && httpClient.getConnectionManager() != null) {
                    httpClient.getConnectionManager().shutdown();
                }
            }
            return asyncTaskResponse;
        }

        @Override
        protected void onPostExecute(AsyncTaskResponse result) {

            Dialog.dismiss();

            // A bad request or any failure drops the saved session from view and shows the login
            // form; the bad-request dialog shows the server's own text.
            if (result.isBadRequest()) {
                newUserLogin();
                showDialog(result.getResponseString(), getString(R.string.BAD_REQUEST));

            } else if (result.getError() != null || !result.isResponseStatusOK()) {
                newUserLogin();
                showDialog(getString(R.string.WEBSERVICE_STATUS_NOT_OK), "Error");

            } else {

                try {

                    Gson gson = new Gson();

                    LoginServiceResponse loginResponse = gson.fromJson(responseText, LoginServiceResponse.class);

                    // Stored in the static flags, so they outlive this activity instance.
                    isLoggedOut = loginResponse.isLoggedOut();
                    allowMultipleAccess = loginResponse.isAllowMultipleAccess();

                    SharedPreferences sharedpreferences = getApplicationContext().getSharedPreferences(getString(R.string.preference_file_name),
                            MODE_PRIVATE);

                    // The PIN flag is read again here because showMenus uses it to choose between
                    // verifying and creating a PIN.
                    isPinCreated = sharedpreferences.getBoolean(getString(R.string.pin_creation), false);

                    if (!isLoggedOut) {
                        additionalMenus = loginResponse.getAdditionalMenus();
                        // A missing menu list makes addAll throw a NullPointerException, which the
                        // catch below turns into the parsing error dialog.
                        set.addAll(additionalMenus);

                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        editor.putStringSet(getString(R.string.saved_additional_menus), set);
                        editor.putInt(getString(R.string.my_task_count), loginResponse.getMytasksCount());
                        editor.commit();

                        showMenus();
                    } else {
                        // A session the server reports as logged out is wiped completely, so the
                        // next launch starts at the login form.
                        SharedPreferences sharedpref = getApplicationContext().getSharedPreferences(getString(R.string.preference_file_name),
                                MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedpref.edit();
                        editor.clear();
                        editor.commit();
                        newUserLogin();
                    }

                } catch (Exception e1) {
                        // Any failure while reading the response, including a
                        // NullPointerException, also falls back to the login form.
                        newUserLogin();
                     	showDialog("Error in parsing", "Error");
                }

            }

        }

    }


    /**
     * Verifies the credentials typed into the form, refreshes offline data on success, saves the
     * profile and routes to the next screen.
     */
    private class GetInfo extends AsyncTask<Void, Void, AsyncTaskResponse> {

        private ProgressDialog Dialog;
        private String responseText = null;

        public GetInfo() {
            Dialog = new ProgressDialog(MainActivity.this);
        }

        @Override
        protected void onPreExecute() {
            Dialog.setMessage("Loading..");
            Dialog.show();
            Dialog.setCancelable(false);
            Dialog.setCanceledOnTouchOutside(false);
        }


        @Override
        protected AsyncTaskResponse doInBackground(Void... params) {
            HttpClient httpClient = null;

            AsyncTaskResponse asyncTaskResponse = null;

            String serviceUrl = getString(R.string.PROTOCOL) + "://";
            serviceUrl += getString(R.string.HOSTNAME) + "/";
            serviceUrl += getString(R.string.WSNAME);
            serviceUrl += "/rest/Login/verifyUserVersion";


            try {
                httpClient = new DefaultHttpClient();
                asyncTaskResponse = new AsyncTaskResponse();
                HttpPost httppost = new HttpPost();
                httppost.setURI(new URI(serviceUrl));
                Gson gson = new Gson();
                // The body is the user built by newUserLogin, with the typed password and the
                // version code.
                String json = gson.toJson(user);
                StringEntity stringEntity = new StringEntity(json);
                stringEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                httppost.setEntity(stringEntity);
                HttpResponse response = httpClient.execute(httppost);
                responseText = EntityUtils.toString(response.getEntity());

                // After a 200 with a valid user, the user is rebuilt with the server's auth token,
                // employee number and status, and no password. The offline refresh then runs with
                // it while still on the background thread, before onPostExecute routes onward.
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    gson = new Gson();
                    LoginServiceResponse loginResponse = gson.fromJson(responseText, LoginServiceResponse.class);
                    if (loginResponse.isValidUser()) {
                        user = new User();
                        user.setEmpNo(loginResponse.getEmpNo());
                        user.setAuthToken(loginResponse.getAuthToken());
                        user.setEmpStatus(loginResponse.getEmpStatus());
                        user.setSimNo("****************");
                        user.setDeviceId(getDeviceUniqueID());
                        user.setImei("****************");

                        userJson = gson.toJson(user);

                        boolean isSyncSuccessful = callSyncServiceForRefresh(userJson);
                        Log.i("syncRefh newUser :: ", String.valueOf(isSyncSuccessful));
                    }
                }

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
                asyncTaskResponse.setError(e);
            } catch (ClientProtocolException e) {
                asyncTaskResponse.setError(e);
            } catch (IOException e) {
                asyncTaskResponse.setError(e);
            } catch (ParseException e) {
                asyncTaskResponse.setError(e);
            } finally {
                if (httpClient != null && httpClient.getConnectionManager() != null) {
                    httpClient.getConnectionManager().shutdown();
                }
            }
            return asyncTaskResponse;
        }

        @Override
        protected void onPostExecute(AsyncTaskResponse result) {

            Dialog.dismiss();

            // The login form is already showing here, so unlike CheckLogout no newUserLogin call
            // is needed; the entered values stay in place.
            if (result.isBadRequest()) {
                showDialog(result.getResponseString(), getString(R.string.BAD_REQUEST));

            } else if (result.getError() != null || !result.isResponseStatusOK()) {
                showDialog(getString(R.string.WEBSERVICE_STATUS_NOT_OK), "Error");

            } else {

                try {


                    Gson gson = new Gson();

                    LoginServiceResponse loginResponse = gson.fromJson(responseText, LoginServiceResponse.class);
                    System.out.println("*$$$$ RespText: " + loginResponse);
                    // A 200 response with isValidUser false is a rejected login: only a toast is
                    // shown and nothing is saved.
                    if (!loginResponse.isValidUser()) {
                        Toast.makeText(getApplicationContext(), "Invalid Employee Code/ Password", Toast.LENGTH_SHORT).show();
                    } else {
                        SharedPreferences sharedpreferences = getApplicationContext().getSharedPreferences(getString(R.string.preference_file_name),
                                MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        // Only characters 1 to 6 of the 8-character input are saved as the
                        // employee code, for example 'X1234567' becomes '123456'; the same slice
                        // is passed to every next screen.
                        editor.putString(getString(R.string.saved_emp_code), loginId.substring(1, 7));
                        editor.putString(getString(R.string.saved_emp_name), loginResponse.getEmpName());
                        editor.putString(getString(R.string.saved_emp_status), loginResponse.getEmpStatus());
                        editor.putString(getString(R.string.saved_auth_token), loginResponse.getAuthToken());
                        editor.putString(getString(R.string.saved_encrypt_empno), loginResponse.getEncryptEmpno());
                        editor.putString(getString(R.string.saved_emp_photostr), loginResponse.getEmpPhotostr());
                        // Saved here so that later routing through showMenus can choose between
                        // verifying a PIN and creating one.
                        editor.putBoolean(getString(R.string.pin_creation), loginResponse.isPinCreated());
                        editor.putInt(getString(R.string.my_task_count), loginResponse.getMytasksCount());

                        additionalMenus = loginResponse.getAdditionalMenus();

                        // The merged menu set is saved within the same edit as the profile, so one
                        // commit writes them all.
                        set.addAll(additionalMenus);
                        editor.putStringSet(getString(R.string.saved_additional_menus), set);

                        // The profile is committed before any routing, so the next screen can
                        // already read it from preferences.
                        editor.commit();

                        String status = loginResponse.getEmpStatus();
                        // A null status becomes empty and so falls through to the
                        // invalid-credentials toast, which clears the session saved above.
                        if (status == null) {
                            status = "";
                        } else {
                            status = status.trim();
                        }


                        // The forgot-PIN flag comes from the intent that started this activity,
                        // and it takes priority over the employee status.
                        Intent intent = getIntent();
                        isForgotPin = intent.getBooleanExtra("isForgotPin", false);
                        if (isForgotPin) {
                            Intent intentMenu = new Intent(MainActivity.this, PinCreationActivity.class);
                            intentMenu.putExtra("savedEmpNo", loginId.substring(1, 7));
                            intentMenu.putExtra("savedEmpName", loginResponse.getEmpName());
                            intentMenu.putExtra("savedEmpStatus", loginResponse.getEmpStatus());
                            intentMenu.putExtra("isForgotPin", isForgotPin);

                            startActivity(intentMenu);
                            finish();
                        } else if (status.equals("Regular")) {
                            Intent intentMenu = new Intent(MainActivity.this, AuthenticationChooserActivity.class);
                            intentMenu.putExtra("savedEmpNo", loginId.substring(1, 7));
                            intentMenu.putExtra("savedEmpStatus", loginResponse.getEmpStatus());
                            intentMenu.putExtra("savedEmpName", loginResponse.getEmpName());
                            intentMenu.putExtra("isForgotPin", isForgotPin);

                            startActivityForResult(intentMenu, 2);
                            finish();
                        } else if (status.equals("Retired")) {
                            Intent intentMenu = new Intent(MainActivity.this, AuthenticationChooserActivity.class);
                            intentMenu.putExtra("savedEmpNo", loginId.substring(1, 7));
                            intentMenu.putExtra("savedEmpStatus", loginResponse.getEmpStatus());
                            intentMenu.putExtra("savedEmpName", loginResponse.getEmpName());
                            intentMenu.putExtra("isForgotPin", isForgotPin);

                            startActivityForResult(intentMenu, 2);
                            finish();
                        } else {
                            editor.clear();
                            editor.commit();
                            Toast.makeText(getApplicationContext(), "Invalid Employee Code/ Password", Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (Exception e1) {

                    showDialog("Error in parsing", "Error");

                }
            }

        }

    }

    /**
     * Shows a modal alert that only its OK button can close; the button does nothing more than
     * close it.
     */
    private void showDialog(String message, String title) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(message)
                .setCancelable(false)
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        AlertDialog alert = builder.create();
        alert.setTitle(title);
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.show();

    }

    /**
     * Its button tries the store app's details page for this package and falls back to the store's
     * web page on ActivityNotFoundException, then finishes this activity either way.
     */
    private void showVersionDialog(String message, String title) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(message)
                .setCancelable(false)
                .setNegativeButton("Launch Update", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        final String appPackageName = getPackageName();
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (android.content.ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }

                        finish();

                    }
                });

        AlertDialog alert = builder.create();
        alert.setTitle(title);
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.show();

    }

    /**
     * Routes a saved session by its saved auth type. Every route passes the saved employee number,
     * name and status to the next screen and finishes this activity.
     */
    private void showMenus() {

        // Null is checked first, so the equals calls below never run on a null auth type; a
        // session with no method chosen goes to the chooser.
        if (savedAuthType == null) {

            Intent intent = new Intent(MainActivity.this, AuthenticationChooserActivity.class);
            intent.putExtra("savedEmpNo", savedEmpNo);
            intent.putExtra("savedEmpName", savedEmpName);
            intent.putExtra("savedEmpStatus", savedEmpStatus);

            startActivity(intent);
            finish();

        } else if (savedAuthType.equals("Fingerprint")) {
            Intent intentMenu = new Intent(MainActivity.this, FingerprintActivity.class);
            intentMenu.putExtra("savedEmpNo", savedEmpNo);
            intentMenu.putExtra("savedEmpName", savedEmpName);
            intentMenu.putExtra("savedEmpStatus", savedEmpStatus);

            startActivity(intentMenu);
            finish();

        } else if (savedAuthType.equals("Pin")) {

            // onCreate reads the saved PIN flag, and CheckLogout reads it again before calling
            // showMenus.
            if (isPinCreated && !isForgotPin) {
                Intent intentMenu = new Intent(MainActivity.this, VerifyPinActivity.class);
                intentMenu.putExtra("savedEmpNo", savedEmpNo);
                intentMenu.putExtra("savedEmpName", savedEmpName);
                intentMenu.putExtra("savedEmpStatus", savedEmpStatus);

                startActivity(intentMenu);
                finish();
            } else {
                Intent intentMenu = new Intent(MainActivity.this, PinCreationActivity.class);
                intentMenu.putExtra("savedEmpNo", savedEmpNo);
                intentMenu.putExtra("savedEmpName", savedEmpName);
                intentMenu.putExtra("savedEmpStatus", savedEmpStatus);
                intentMenu.putExtra("isForgotPin", isForgotPin);

                startActivity(intentMenu);
                finish();
            }

        } else if (savedAuthType.equals("None")) {

            if ("Retired".equals(savedEmpStatus)) {
                Intent intentMenu = new Intent(MainActivity.this, MenuActivity.class);
                intentMenu.putExtra("empno", savedEmpNo);
                intentMenu.putExtra("empname", savedEmpName);
                intentMenu.putExtra("empStatus", savedEmpStatus);

                startActivity(intentMenu);
                finish();
            } else if ("Regular".equals(savedEmpStatus)) {
                Intent intentMenu = new Intent(MainActivity.this, EmpMenuActivity.class);
                intentMenu.putExtra("empno", savedEmpNo);
                intentMenu.putExtra("empname", savedEmpName);
                intentMenu.putExtra("empStatus", savedEmpStatus);

                startActivity(intentMenu);
                finish();
            }

        }

    }

    /**
     * Its OK button clears every saved preference, ending the session, and then finishes this
     * activity.
     */
    private void showLogoutDialog(String message, String title) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        SharedPreferences sharedpreferences = getApplicationContext().getSharedPreferences(getString(R.string.preference_file_name),
                                MODE_PRIVATE);

                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        editor.clear();
                        editor.commit();

                        finish();
                    }
                });

        AlertDialog alert = builder.create();
        alert.setTitle(title);
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.show();

    }

    /**
     * Unlike the other dialogs this one can be cancelled; only its Ok button finishes the
     * activity, and backing out just closes the dialog.
     */
    private void showNetworkReqDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(getString(R.string.INTERNET_ALERT))
                .setCancelable(true)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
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
     * Empty, so a granted permission leads to no further step in this activity.
     */
    @Override
    public void onPermissionsGranted(int requestCode) {

    }

    /**
     * Returns the system's ANDROID_ID, which a factory reset changes; it is sent with every login
     * and logout check as the device identifier.
     */
    public String getDeviceUniqueID() {
        return Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }


}
