/*
 * The caller supplies a JSON request and a URL. doInBackground posts the request and, on a 200
 * reply, decodes the Base64 fileStr into a file whose name and extension come from the request's
 * fileName and fileUrl. The file and extension are kept in fields so onPostExecute, on the UI
 * thread, can build a FileProvider URI and a view intent. A 400 shows the server's body; anything
 * else shows a generic error.
 */
package com.quateto.myhpcl.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.google.gson.Gson;
import com.quateto.myhpcl.R;
import com.quateto.myhpcl.model.AsyncTaskResponse;
import com.quateto.myhpcl.model.FileServiceResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the "What's New" file request built by WhatsNewActivity, writes the returned file under
 * external storage as its name with the extension of its address, and opens it in a viewer.
 */
public class DownloadPDF extends AsyncTask<Void, Void, AsyncTaskResponse> {

    private Activity activity;
    private String json;
    private String url;
    private ProgressDialog Dialog;
    /**
     * Set only on the success path of doInBackground. onPostExecute reads it only after the OK
     * flag is confirmed.
     */
    private File file;
    private String fileExt;

    public DownloadPDF(Activity activity, String json, String url) {
        this.activity = activity;
        this.json = json;
        this.url = url;
        // The progress dialog is built here, so the task must be constructed on a thread with a
        // Looper, normally the UI thread, while the activity is alive.
        Dialog = new ProgressDialog(activity);
    }

    @Override
    protected void onPreExecute() {
        Dialog.setMessage("Downloading...");
        Dialog.show();
        Dialog.setCancelable(false);
        Dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected AsyncTaskResponse doInBackground(Void... params) {
        HttpClient httpclient = null;
        AsyncTaskResponse responseClass = new AsyncTaskResponse();
        try {
            httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost();
            httppost.setURI(new URI(url));
            // Unlike the PIN request, this body is encoded explicitly as UTF-8.
            StringEntity entity = new StringEntity(json, "UTF-8");
            entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
            httppost.setEntity(entity);
            HttpResponse response = httpclient.execute(httppost);
            String responseText = EntityUtils.toString(response.getEntity());
            // The body is stored before the status is checked, so a 400 can show it as the dialog
            // message.
            responseClass.setResponseString(responseText);

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                FileServiceResponse fileResponse = new Gson().fromJson(responseText, FileServiceResponse.class);
                JSONObject request = new JSONObject(json);
                // fileName and fileUrl are read back from the request JSON, not from the reply. A
                // missing key throws JSONException, which is caught below.
                String fileUrl = request.getString("fileUrl");
                // The extension is everything after the last dot: "docs/report.v2.pdf" gives
                // "pdf". With no dot, lastIndexOf returns -1, so substring(0) makes the whole URL
                // the extension.
                fileExt = fileUrl.substring(fileUrl.lastIndexOf(".") + 1);

                File folder = new File(Environment.getExternalStorageDirectory(), "WhatsNew");
                // The mkdirs result is not checked. When the folder already exists it returns
                // false and the write still proceeds.
                folder.mkdirs();
                // An existing file with the same name is overwritten by the output stream.
                file = new File(folder, request.getString("fileName") + "." + fileExt);
                FileOutputStream fos = new FileOutputStream(file);
                fos.write(Base64.decode(fileResponse.getFileStr(), Base64.DEFAULT));
                fos.close();
                // The OK flag is set only after the file is written and closed. A failed write
                // skips it and leaves the error recorded instead.
                responseClass.setResponseStatusOK(true);
            } else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_BAD_REQUEST) {
                responseClass.setBadRequest(true);
            }
        } catch (URISyntaxException e) {
            responseClass.setError(e);
        } catch (ClientProtocolException e) {
            responseClass.setError(e);
        } catch (IOException e) {
            responseClass.setError(e);
        } catch (ParseException e) {
            responseClass.setError(e);
        } catch (JSONException e) {
            responseClass.setError(e);
        } finally {
            // Releases the client's connections on every path, including after an exception.
            if (httpclient != null && httpclient.getConnectionManager() != null) {
                httpclient.getConnectionManager().shutdown();
            }
        }
        return responseClass;
    }

    @Override
    protected void onPostExecute(AsyncTaskResponse result) {
        Dialog.dismiss();
        if (result.isBadRequest()) {
            showDialog(result.getResponseString(), activity.getString(R.string.BAD_REQUEST));
        } else if (result.getError() == null && result.isResponseStatusOK()) {
            // The file is exposed through the app's FileProvider authority. The read-grant flag
            // below lets the viewing app open it without storage access.
            Uri uri = FileProvider.getUriForFile(activity, activity.getString(R.string.file_provider_authority), file);
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExt);
            Intent target = new Intent(Intent.ACTION_VIEW);
            target.setDataAndType(uri, type == null ? "*/*" : type);
            target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                activity.startActivity(target);
            } catch (ActivityNotFoundException e) {
                // Shown when no installed app handles the view intent for this type.
                Toast.makeText(activity, "No application found which can open the file", Toast.LENGTH_SHORT).show();
            }
        } else {
            showDialog(activity.getString(R.string.WEBSERVICE_STATUS_NOT_OK), "Error");
        }
    }

    private void showDialog(String msg, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(msg).setCancelable(false)
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.setTitle(title);
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.show();
    }
}
