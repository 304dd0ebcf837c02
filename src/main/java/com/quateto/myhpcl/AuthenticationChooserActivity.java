/*
 * Lets the user pick fingerprint or PIN login, saves that choice to the shared preferences file
 * under the saved_auth_type key, then opens the next screen and finishes itself. The employee
 * number, name and status extras it was started with are copied onto whichever intent it launches.
 * For PIN, a stored pin_creation flag and an incoming isForgotPin extra decide whether the user
 * verifies an existing PIN or creates a new one.
 */
package com.quateto.myhpcl;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

public class AuthenticationChooserActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private RadioGroup radioGroup;
    private RadioButton radioBtn;
    private boolean isForgotPin, isPinCreated;
    private String savedEmpStatus, tag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication_chooser);

        toolbar = findViewById(R.id.app_bar);
        // Colors the toolbar before it becomes the action bar, so the bar shows this color from
        // the start.
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        setSupportActionBar(toolbar);

        TextView toolbartitle = findViewById(R.id.toolbar_title);
        toolbartitle.setText("Choose Authentication");
    }

    public void onRadioButtonClicked(View view) {
        boolean checked = ((RadioButton) view).isChecked();
        // The intent that started this screen is the source of every extra forwarded below.
        final Intent intent = getIntent();
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(getString(R.string.preference_file_name),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        switch(view.getId()) {
            case R.id.radioFingerprint:
                if (checked)
                    editor.putString(getString(R.string.saved_auth_type), "Fingerprint");
                    // commit writes synchronously, so the chosen type is already on disk when the
                    // next screen starts and reads it.
                    editor.commit();
                    Intent fingerprintIntent = new Intent(this, FingerprintActivity.class);
                    fingerprintIntent.putExtra("savedEmpNo", intent.getStringExtra("savedEmpNo"));
                    fingerprintIntent.putExtra("savedEmpName", intent.getStringExtra("savedEmpName"));
                    fingerprintIntent.putExtra("savedEmpStatus", intent.getStringExtra("savedEmpStatus"));
                    startActivity(fingerprintIntent);
                    // Finishing removes the chooser from the back stack, so Back from the
                    // fingerprint screen does not return here.
                    finish();
                break;
            case R.id.radioPin:
                if(checked)
                    editor.putString(getString(R.string.saved_auth_type), "Pin");
                    editor.commit();
                    // Defaults to false when no PIN was ever stored, which sends a first-time user
                    // to PIN creation.
                    isPinCreated = sharedPref.getBoolean(getString(R.string.pin_creation), false);
                    isForgotPin = intent.getBooleanExtra("isForgotPin", false);
                    // Example: created true and forgot false goes to verification; created true
                    // and forgot true, or created false, goes to creation.
                    if(isPinCreated && !isForgotPin){
                        Intent verifyPinIntent = new Intent(this, VerifyPinActivity.class);
                        verifyPinIntent.putExtra("savedEmpNo", intent.getStringExtra("savedEmpNo"));
                        verifyPinIntent.putExtra("savedEmpName", intent.getStringExtra("savedEmpName"));
                        verifyPinIntent.putExtra("savedEmpStatus", intent.getStringExtra("savedEmpStatus"));
                        startActivity(verifyPinIntent);
                        finish();
                    }
                    else {
                        Intent createPinIntent = new Intent(this, PinCreationActivity.class);
                        createPinIntent.putExtra("savedEmpNo", intent.getStringExtra("savedEmpNo"));
                        createPinIntent.putExtra("savedEmpName", intent.getStringExtra("savedEmpName"));
                        createPinIntent.putExtra("savedEmpStatus", intent.getStringExtra("savedEmpStatus"));
                        // Only the creation screen receives isForgotPin, so it can tell a reset
                        // from a first setup.
                        createPinIntent.putExtra("isForgotPin", intent.getBooleanExtra("isForgotPin", false));
                        startActivity(createPinIntent);
                        finish();
                    }
                break;
        }
    }
}
