/*
 * Tests the unlock screens that follow sign-in: the chooser between PIN and fingerprint, PIN
 * creation and verification, the forgot-PIN path back through the login form, and fingerprint
 * unlock. Activities are launched directly with the employee extras from employee. The tests check
 * the next started activity, the saved preferences, and the field errors, toasts or dialogs shown,
 * waiting where the outcome arrives later. The PIN tests sign in with the regular account first.
 */
package com.quateto.myhpcl;

import android.Manifest;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AuthenticationTest extends AppTestCase {

    /**
     * Intent carrying the employee number, name and status extras that these screens pass along to
     * the next one.
     */
    private Intent employee(Class<?> type) {
        return new Intent(app, type).putExtra("savedEmpNo", "123456")
                .putExtra("savedEmpName", "Ravi Kumar").putExtra("savedEmpStatus", "Regular");
    }

    @Test
    public void chooserSavesTheChoiceAndOpensItsScreen() {
        // Choosing fingerprint saves Fingerprint as the auth type and opens FingerprintActivity
        // with the status extra passed on.
        AuthenticationChooserActivity chooser = launch(AuthenticationChooserActivity.class, employee(AuthenticationChooserActivity.class));
        chooser.findViewById(R.id.radioFingerprint).performClick();
        Intent next = shadowOf(chooser).getNextStartedActivity();
        assertEquals(FingerprintActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Regular", next.getStringExtra("savedEmpStatus"));
        assertEquals("Fingerprint", prefs().getString(app.getString(R.string.saved_auth_type), null));

        // Once pin_creation is set, choosing PIN goes to verification; with isForgotPin, it goes
        // to PIN creation instead and keeps the flag.
        prefs().edit().putBoolean(app.getString(R.string.pin_creation), true).commit();
        chooser = launch(AuthenticationChooserActivity.class, employee(AuthenticationChooserActivity.class));
        chooser.findViewById(R.id.radioPin).performClick();
        assertEquals(".VerifyPinActivity", nextActivity(chooser));
        assertEquals("Pin", prefs().getString(app.getString(R.string.saved_auth_type), null));

        chooser = launch(AuthenticationChooserActivity.class,
                employee(AuthenticationChooserActivity.class).putExtra("isForgotPin", true));
        chooser.findViewById(R.id.radioPin).performClick();
        next = shadowOf(chooser).getNextStartedActivity();
        assertEquals(PinCreationActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isForgotPin", false));
    }

    /**
     * Launches PIN creation with the given new and confirmed PIN and presses create. The caller
     * checks or waits for the outcome, since it may arrive after the click.
     */
    private PinCreationActivity createPin(String pin, String confirm, boolean forgotPin) {
        PinCreationActivity activity = launch(PinCreationActivity.class,
                employee(PinCreationActivity.class).putExtra("isForgotPin", forgotPin));
        ((EditText) activity.findViewById(R.id.txtNewPin)).setText(pin);
        ((EditText) activity.findViewById(R.id.txtConfirmPin)).setText(confirm);
        activity.findViewById(R.id.btnCreatePin).performClick();
        return activity;
    }

    /**
     * Launches PIN verification, enters the PIN and presses go; the result may also arrive later.
     */
    private VerifyPinActivity verifyPin(String pin) {
        VerifyPinActivity activity = launch(VerifyPinActivity.class, employee(VerifyPinActivity.class));
        ((EditText) activity.findViewById(R.id.txtPin)).setText(pin);
        activity.findViewById(R.id.gobutton).performClick();
        return activity;
    }

    @Test
    public void pinCreationSavesThePinAndOpensTheMenu() throws Exception {
        // A matching PIN pair finishes into the menu and sets the pin_creation flag; the same PIN
        // then verifies into the menu.
        signIn(REGULAR_ID, REGULAR_PASSWORD);
        PinCreationActivity activity = createPin("1234", "1234", false);
        waitFor(activity::isFinishing);
        assertEquals(".EmpMenuActivity", nextActivity(activity));
        assertTrue(prefs().getBoolean(app.getString(R.string.pin_creation), false));

        VerifyPinActivity verify = verifyPin("1234");
        waitFor(verify::isFinishing);
        assertEquals(".EmpMenuActivity", nextActivity(verify));
    }

    @Test
    public void pinCreationChecks() throws Exception {
        signIn(REGULAR_ID, REGULAR_PASSWORD);
        // A blank PIN and a mismatched confirmation each put the invalid-input error on their own
        // field and keep the screen open.
        PinCreationActivity activity = createPin(" ", " ", false);
        assertEquals(app.getString(R.string.INVALID_USER_INPUT),
                String.valueOf(((EditText) activity.findViewById(R.id.txtNewPin)).getError()));
        activity = createPin("1234", "4321", false);
        assertEquals(app.getString(R.string.INVALID_USER_INPUT),
                String.valueOf(((EditText) activity.findViewById(R.id.txtConfirmPin)).getError()));
        assertFalse(activity.isFinishing());

        // After a first PIN exists, creating another without the forgot-PIN flag is refused with a
        // toast and the screen stays open.
        waitFor(createPin("1234", "1234", false)::isFinishing);
        PinCreationActivity again = createPin("5678", "5678", false);
        waitFor(() -> "PIN Creation unsuccessful. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());

        // With the encrypted employee number removed, a forgot-PIN creation is refused with a
        // dialog instead.
        prefs().edit().remove(app.getString(R.string.saved_encrypt_empno)).commit();
        createPin("5678", "5678", true);
        waitForDialog("Employee and PIN are required");
    }

    @Test
    public void verifyPinChecksAndForgotPinReplacesThePin() throws Exception {
        signIn(REGULAR_ID, REGULAR_PASSWORD);
        waitFor(createPin("1234", "1234", false)::isFinishing);

        // A blank PIN errors on its field; a wrong PIN only toasts and keeps the screen open.
        VerifyPinActivity blank = verifyPin(" ");
        assertEquals(app.getString(R.string.INVALID_USER_INPUT),
                String.valueOf(((EditText) blank.findViewById(R.id.txtPin)).getError()));
        VerifyPinActivity wrong = verifyPin("9999");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(wrong.isFinishing());

        // Forgot PIN clears every saved preference and returns to login with the flag. Signing in
        // carries the flag on to PIN creation, so the new PIN replaces the old one.
        wrong.findViewById(R.id.forgotpin).performClick();
        assertEquals(0, prefs().getAll().size());
        Intent main = shadowOf(wrong).getNextStartedActivity();
        assertTrue(main.getBooleanExtra("isForgotPin", false));
        MainActivity login = launch(MainActivity.class, main);
        ((EditText) login.findViewById(R.id.etEmpno)).setText(REGULAR_ID);
        ((EditText) login.findViewById(R.id.etPwd)).setText(REGULAR_PASSWORD);
        login.findViewById(R.id.btnSubmit).performClick();
        waitFor(login::isFinishing);
        Intent creation = shadowOf(login).getNextStartedActivity();
        assertTrue(creation.getBooleanExtra("isForgotPin", false));
        PinCreationActivity replace = launch(PinCreationActivity.class, creation);
        ((EditText) replace.findViewById(R.id.txtNewPin)).setText("5678");
        ((EditText) replace.findViewById(R.id.txtConfirmPin)).setText("5678");
        replace.findViewById(R.id.btnCreatePin).performClick();
        waitFor(replace::isFinishing);

        VerifyPinActivity right = verifyPin("5678");
        waitFor(right::isFinishing);
        // The new PIN opens the menu with the employee name passed on, while the old PIN is now
        // refused.
        assertEquals("Ravi Kumar", shadowOf(right).getNextStartedActivity().getStringExtra("savedEmpName"));
        VerifyPinActivity old = verifyPin("1234");
        // The toast is reset so the wait below needs a fresh toast, not one left over from earlier
        // steps.
        ShadowToast.reset();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(old.isFinishing());
    }

    @Test
    public void fingerprintUnlockOpensTheMenu() {
        // Each launch checks the sensor again, so the test adds one requirement at a time
        // (hardware, then permission, then an enrolled finger), and each step changes the error
        // shown.
        ShadowFingerprintManager fingerprints = org.robolectric.shadow.api.Shadow.extract(app.getSystemService(FingerprintManager.class));
        FingerprintActivity activity = launch(FingerprintActivity.class, employee(FingerprintActivity.class));
        assertEquals("Your device does not have a fingerprint sensor",
                ((TextView) activity.findViewById(R.id.errorText)).getText().toString());

        fingerprints.setIsHardwareDetected(true);
        activity = launch(FingerprintActivity.class, employee(FingerprintActivity.class));
        assertEquals("Fingerprint authentication permission is not enabled",
                ((TextView) activity.findViewById(R.id.errorText)).getText().toString());

        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        activity = launch(FingerprintActivity.class, employee(FingerprintActivity.class));
        assertEquals("Register at least one fingerprint in Settings",
                ((TextView) activity.findViewById(R.id.errorText)).getText().toString());

        fingerprints.setDefaultFingerprints(1);
        activity = launch(FingerprintActivity.class, employee(FingerprintActivity.class));
        // A failed scan shows the failure text and keeps the screen open; a successful one
        // finishes it into the menu.
        fingerprints.authenticationFails();
        assertEquals("Fingerprint Authentication failed.",
                ((TextView) activity.findViewById(R.id.errorText)).getText().toString());
        fingerprints.authenticationSucceeds();
        assertTrue(activity.isFinishing());
        assertEquals(".EmpMenuActivity", nextActivity(activity));
    }
}
