/*
 * Reads the saved employee number, name and status from the launching intent and builds the menu
 * intent before any check runs. It then tests the sensor, the fingerprint permission and the
 * enrolled fingerprints in that order. Only when all three pass is the prepared intent handed to
 * FingerprintHandler and authentication started. Each failed test puts exactly one message in
 * errorText and leaves the screen open with no retry.
 */
package com.quateto.myhpcl;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.quateto.myhpcl.services.FingerprintHandler;

/**
 * Unlocks the app with a fingerprint. When the device can authenticate, FingerprintHandler
 * listens for a finger and opens the menu for the employee's status; otherwise errorText says why
 * not.
 */
public class FingerprintActivity extends AppCompatActivity {

    private TextView errorText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fingerprint);

        Toolbar toolbar = findViewById(R.id.app_bar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        setSupportActionBar(toolbar);
        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setText("Fingerprint Authentication");

        errorText = findViewById(R.id.errorText);

        Intent intent = getIntent();
        String savedEmpNo = intent.getStringExtra("savedEmpNo");
        String savedEmpName = intent.getStringExtra("savedEmpName");
        String savedEmpStatus = intent.getStringExtra("savedEmpStatus");

        // Only the exact, case-sensitive status "Retired" picks MenuActivity. Any other value,
        // including a missing extra that reads as null, picks EmpMenuActivity.
        Intent menuIntent = new Intent(this, "Retired".equals(savedEmpStatus) ? MenuActivity.class : EmpMenuActivity.class);
        menuIntent.putExtra("empno", savedEmpNo);
        menuIntent.putExtra("empname", savedEmpName);
        menuIntent.putExtra("empStatus", savedEmpStatus);

        // getSystemService can return null when the service is unavailable on the device, so the
        // first test below checks for null before asking about hardware.
        FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);

        // The order matters: hasEnrolledFingerprints is reached only once the manager exists and
        // the permission is granted.
        if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
            errorText.setText("Your device does not have a fingerprint sensor");
        } else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            errorText.setText("Fingerprint authentication permission is not enabled");
        } else if (!fingerprintManager.hasEnrolledFingerprints()) {
            errorText.setText("Register at least one fingerprint in Settings");
        } else {
            // The handler receives the fully built menuIntent, so which menu opens after a match
            // is fixed here, before listening starts.
            FingerprintHandler helper = new FingerprintHandler(this, menuIntent);
            helper.startAuth(fingerprintManager, null);
        }
    }
}
