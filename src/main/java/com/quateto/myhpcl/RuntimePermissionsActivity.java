/*
 * Subclasses call requestAppPermissions with a group of permissions, a message resource and a
 * request code, and implement onPermissionsGranted for the all-granted case. The message is stored
 * per request code so the later system result callback can show it in a toast when any permission
 * in the group is refused. When every permission is already held, no system request is made at
 * all.
 */
package com.quateto.myhpcl;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseIntArray;
import android.widget.Toast;

/**
 * Asks for runtime permissions and hands a full grant to onPermissionsGranted. A refusal shows
 * the rationale text given with the request.
 */
public abstract class RuntimePermissionsActivity extends AppCompatActivity {

    /**
     * Maps each request code to its message resource id. A later request with the same code
     * replaces the earlier message.
     */
    private SparseIntArray mErrorString = new SparseIntArray();

    public abstract void onPermissionsGranted(int requestCode);

    public void requestAppPermissions(final String[] requestedPermissions, final int stringId, final int requestCode) {
        mErrorString.put(requestCode, stringId);
        boolean granted = true;
        boolean showRationale = false;
        for (String permission : requestedPermissions) {
            // The group counts as granted only if every permission is already held; one missing
            // permission is enough to make it false.
            granted = granted && ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
            // A rationale is shown first as soon as any single permission in the group asks for
            // one.
            showRationale = showRationale || ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
        }
        if (granted) {
            onPermissionsGranted(requestCode);
        } else if (showRationale) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(stringId)
                    .setCancelable(false)
                    .setPositiveButton("GRANT", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // GRANT is the only button and the dialog cannot be cancelled, so the
                            // system request always follows the rationale.
                            ActivityCompat.requestPermissions(RuntimePermissionsActivity.this, requestedPermissions, requestCode);
                        }
                    });
            builder.create().show();
        } else {
            ActivityCompat.requestPermissions(this, requestedPermissions, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, which the system returns when the request is interrupted, counts
        // as refused.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted = granted && result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            onPermissionsGranted(requestCode);
        } else {
            Toast.makeText(getApplicationContext(), mErrorString.get(requestCode), Toast.LENGTH_LONG).show();
        }
    }
}
