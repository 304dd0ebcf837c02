/*
 * Each subclass shares one timer per instance: a Handler holds a single pending callback that is
 * removed and re-posted on every reset. The callback reads the employee status from shared
 * preferences only when it fires, so a status saved after the timer started is still honored. The
 * Handler is built without a Looper argument, so it posts to the thread that creates the activity.
 */
package com.quateto.myhpcl;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;

/**
 * Base for screens with an inactivity timeout. onStart and every user interaction restart the
 * timer, and onStop cancels it. When it fires, a non-cancelable dialog sends the user to the menu
 * that matches the saved status.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * 15 minutes in milliseconds: 15 × 60 × 1000 = 900000.
     */
    public static final long DISCONNECT_TIMEOUT = 900000; // 15 minutes
    private String savedEmpStatus = "";

    private Handler disconnectHandler = new Handler(){
        public void handleMessage(Message msg) {
        }
    };

    private Runnable disconnectCallback = new Runnable() {
        @Override
        public void run() {
            SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(getString(R.string.preference_file_name),
                    Context.MODE_PRIVATE);
            // Stored in the field so the dialog's click handler, which runs later, can read it.
            savedEmpStatus =sharedPref.getString(getString(R.string.saved_emp_status), null);

            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setCancelable(false);
            builder.setTitle("Alert");
            builder.setMessage("Session Timeout, Redirecting to menu screen.");
            builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // For a status other than Regular or Retired, including null, the dialog just
                    // closes and the user stays on the current screen.
                    if("Regular".equals(savedEmpStatus)) {
                        Intent mainActivity = new Intent(BaseActivity.this, EmpMenuActivity.class);
                        // Clearing the task drops every screen above the menu, so Back cannot
                        // return to the timed-out screen.
                        mainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(mainActivity);
                    }
                    else if("Retired".equals(savedEmpStatus)){
                        Intent mainActivity = new Intent(BaseActivity.this, MenuActivity.class);
                        mainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(mainActivity);
                    }
                    dialog.cancel();
                }
            });
            // Showing a dialog on an activity that is finishing can fail because its window is
            // going away, so it is skipped then.
            if (!isFinishing()) {
                builder.show();
            }
        }
    };

    public void resetDisconnectTimer(){
        // Removing first keeps at most one timeout pending; without it, each interaction would
        // queue another dialog.
        disconnectHandler.removeCallbacks(disconnectCallback);
        disconnectHandler.postDelayed(disconnectCallback, DISCONNECT_TIMEOUT);
    }

    public void stopDisconnectTimer(){
        disconnectHandler.removeCallbacks(disconnectCallback);
    }

    @Override
    public void onUserInteraction(){
        resetDisconnectTimer();
    }

    @Override
    public void onStart(){
        super.onStart();
        resetDisconnectTimer();
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onStop(){
        super.onStop();
        // Cancelled on stop so a screen in the background never shows the timeout dialog; onStart
        // arms it again on return.
        stopDisconnectTimer();
    }
}
