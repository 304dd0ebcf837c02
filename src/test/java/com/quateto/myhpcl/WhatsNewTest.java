package com.quateto.myhpcl;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WhatsNewTest extends AppTestCase {

    private static TextView item(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return (TextView) list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void listOpensPagesAndDownloadsFiles() throws Exception {
        signIn(REGULAR_ID, REGULAR_PASSWORD);
        shadowOf(app).clearNextStartedActivities();
        WhatsNewActivity activity = launch(WhatsNewActivity.class, new Intent(app, WhatsNewActivity.class));
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Safety Week \u2013 Highlights", item(list, 1).getText().toString());

        item(list, 1).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://localhost:18480/MyHPCLWS/page?urlName=safetyweek", page.getDataString());

        assertEquals("Holiday List 2027", item(list, 0).getText().toString());
        item(list, 0).performClick();
        Intent getFile = shadowOf(activity).getNextStartedActivity();
        assertTrue(getFile.getBooleanExtra("isGetFile", false));
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        WhatsNewActivity download = launch(WhatsNewActivity.class, getFile);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(download).getNextStartedActivity();
        assertEquals("application/pdf", viewer.getType());
        assertEquals("content", viewer.getData().getScheme());
        File saved = new File(Environment.getExternalStorageDirectory(), "WhatsNew/Holiday List 2027.pdf");
        assertArrayEquals(Files.readAllBytes(new File("stubs/files/holiday-list-2027.pdf").toPath()), Files.readAllBytes(saved.toPath()));

        list.setAdapter(new WhatsNewAdapter(new ArrayList<>(Collections.singletonList("Circular###files/circular.pdf###"))));
        item(list, 0).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("isGetFile", false));
    }

    @Test
    public void unknownFileAndNoNetworkShowDialogs() throws Exception {
        signIn(REGULAR_ID, REGULAR_PASSWORD);
        launch(WhatsNewActivity.class, new Intent(app, WhatsNewActivity.class).putExtra("isGetFile", true)
                .putExtra("menu_name", "Old Circular").putExtra("menu_url", "http://localhost:18480/MyHPCLWS/files/old.pdf"));
        waitForDialog("File not found: Old Circular");

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        launch(WhatsNewActivity.class, new Intent(app, WhatsNewActivity.class));
        waitForDialog(app.getString(R.string.INTERNET_ALERT));
    }
}
