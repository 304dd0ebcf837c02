/*
 * Checks behaviour that spans the app rather than one screen. The toolbar's label and up arrow
 * must be drawn light. The no-connection toast must appear only while an activity is visible.
 * Timber messages go to a log file in Downloads that is emptied once it passes 5000 bytes.
 */
package com.quateto.myhpcl;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import timber.log.Timber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppWideTest extends AppTestCase {

    /**
     * Drops the active network, broadcasts the change, then idles the looper so the app's receiver
     * has run before the caller checks for a toast.
     */
    private void loseNetwork() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void appBarDrawsItsLabelAndUpArrowLight() {
        Toolbar bar = launch(MyTaskActivity.class, null).findViewById(R.id.app_bar);
        TextView label = null;
        for (int i = 0; i < bar.getChildCount(); i++) {
            View child = bar.getChildAt(i);
            if (child instanceof TextView && ((TextView) child).getText().toString().equals(app.getString(R.string.app_name))) {
                label = (TextView) child;
            }
        }
        // Light means luminance above 0.5; the label is the toolbar child whose text is the app
        // name.
        assertTrue(Color.luminance(label.getCurrentTextColor()) > 0.5);
        // The up arrow is a vector drawable that takes its colour from the bar's colorControlNormal.
        TypedArray arrow = bar.getContext().obtainStyledAttributes(new int[]{R.attr.colorControlNormal});
        assertTrue(Color.luminance(arrow.getColor(0, Color.BLACK)) > 0.5);
    }

    @Test
    public void connectivityLossToastsOnlyWhileAnActivityIsVisible() {
        // setup resumes the activity, which the app counts as visible; a broadcast while the
        // network is still up must not toast.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(HpclApplication.isActivityVisible());
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());

        // Once stopped, no activity is visible, so losing the network stays silent; after
        // resuming, the same loss shows the toast.
        controller.pause().stop();
        assertFalse(HpclApplication.isActivityVisible());
        loseNetwork();
        assertNull(ShadowToast.getTextOfLatestToast());

        controller.start().resume();
        loseNetwork();
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void timberMessagesAreAppendedToTheLogFileWhichStartsOverPastItsLimit() throws Exception {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        File log = new File(downloads, "LpgSurveyLogs/MyHpclMini.txt");

        Timber.d("first message");
        Timber.d("second message");
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        // Each message is written as a paragraph with a light grey background, so the file starts
        // with that tag and ends with the newest message's closing tag.
        assertTrue(text, text.startsWith("<p style=\"background:lightgray;\">") && text.endsWith("second message</p>"));
        assertTrue(text.contains("first message</p>"));

        // Messages are added until the file passes 5000 bytes. The next message empties the file
        // and is itself dropped, and the one after that starts it over.
        while (log.length() <= 5000) {
            Timber.d("filling the log");
        }
        Timber.d("dropped while starting over");
        assertEquals(0, log.length());
        Timber.d("after starting over");
        assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).endsWith("after starting over</p>"));
    }
}
