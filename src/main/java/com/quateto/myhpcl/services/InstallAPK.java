/*
 * doInBackground sends a GET to appURI and streams the body into a fixed file at the root of
 * external storage. It returns that file, or null on a non-200 status or an I/O error.
 * onPostExecute turns the result into either a failure toast or an install intent carrying a
 * content URI and a read grant.
 */
package com.quateto.myhpcl.services;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.quateto.myhpcl.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Downloads the newer APK from appURI into external storage as myhpclmini.apk, then hands it to
 * the package installer through the FileProvider.
 */
public class InstallAPK extends AsyncTask<Void, Void, File> {

    private Context context;
    private String appURI;

    public InstallAPK(Context context, String appURI) {
        this.context = context;
        this.appURI = appURI;
    }

    @Override
    protected File doInBackground(Void... params) {
        // One client per task run, shut down in finally once the download is done.
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpResponse response = httpClient.execute(new HttpGet(appURI));
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                return null;
            }
            // The file name is fixed, so each download replaces the previous one.
            File outputFile = new File(Environment.getExternalStorageDirectory(), "myhpclmini.apk");
            FileOutputStream fos = new FileOutputStream(outputFile);
            // writeTo copies the whole entity into the stream before the file is closed and
            // returned.
            response.getEntity().writeTo(fos);
            fos.close();
            return outputFile;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, including the early null return for a non-200 status.
            httpClient.getConnectionManager().shutdown();
        }
    }

    @Override
    protected void onPostExecute(File apkFile) {
        if (apkFile == null) {
            Toast.makeText(context, "Unable to download the update", Toast.LENGTH_LONG).show();
            return;
        }
        Uri uri = FileProvider.getUriForFile(context, context.getString(R.string.file_provider_authority), apkFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is needed because the context may not be an activity, and starting an activity
        // from a non-activity context without it throws. The read grant lets the installer open
        // the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Shown when no app on the device accepts the package-archive view intent.
            Toast.makeText(context, "No application found to install the update", Toast.LENGTH_LONG).show();
        }
    }
}
