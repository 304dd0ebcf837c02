/*
 * Sends each Timber message to a text file in the public Downloads folder instead of Logcat. Each
 * entry is written as an HTML paragraph headed by a timestamp. The file's size decides whether a
 * message is appended or the file is emptied. Any failure is reported to Logcat and never reaches
 * the caller.
 */
package com.quateto.myhpcl;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

public class FileLoggingTree extends Timber.DebugTree {
    private static final String TAG =FileLoggingTree.class.getSimpleName();

    private Context context;
    String fileName="MyHpclMini.txt";

    public FileLoggingTree(Context context) {
        this.context = context;
    }

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {

        FileOutputStream outputStream = null;
        try {
            // mkdir creates only the last folder, so this relies on the Downloads folder already
            // existing.
            File directory = new File( Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/LpgSurveyLogs");
            if(!directory.exists()) {
                directory.mkdir();
            }

            String currentDateTimeString=new SimpleDateFormat("E MMM dd yyyy 'at' hh:mm:ss:SSS aaa", Locale.getDefault()).format(new Date());
            File destfile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/LpgSurveyLogs" + File.separator + fileName );

            // Does nothing if the file already exists, so earlier entries are kept.
            destfile.createNewFile();
            if(destfile.exists()){
                // Append while the file is small, otherwise start it over
                if(destfile.length()<=5000){

                    // The true flag opens the file for appending. Because the check uses <=, a
                    // file of exactly 5000 bytes still takes one more entry.
                    outputStream = new FileOutputStream(destfile,true);

                    String logString="<p style=\"background:lightgray;\">" + "<strong style=\"background:lightblue;\">"+"&nbsp&nbsp"+ currentDateTimeString + " :" + "&nbsp&nbsp"+ "</strong>"+ "&nbsp&nbsp"+message+"</p>";

                    // getBytes uses the platform's default charset.
                    outputStream.write(logString.getBytes());
                }else {

                    // Past 5000 bytes, the file is replaced with an empty one, and the current
                    // message is not written.
                    destfile.delete();
                    try {
                        destfile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            // Catches the IOException and the SecurityException that file access can throw, so a
            // logging failure never breaks the caller.
            Log.e(TAG, "Error while logging into file : " + e);
        }
        finally {
            // The stream is open only when this message was appended.
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    private void promptAlert(String title, String msg){
    }

}
