/*
 * Builds one page URL from string resources and three intent extras, then loads it into a WebView
 * with JavaScript enabled. The toolbar title comes from the menuName extra. The up arrow closes
 * the screen.
 */
package com.quateto.myhpcl;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Shows one of the server's pages, named by urlName, for the employee in empno. As a
 * BaseActivity it times out to the menu after 15 idle minutes.
 */
public class WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        Intent intent = getIntent();

        Toolbar toolbar = findViewById(R.id.app_bar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setText(intent.getStringExtra("menuName"));

        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());

        try {
            // Each extra goes through String.valueOf before encoding, so a missing extra is sent
            // as the text "null" rather than failing. Encoding also turns spaces into plus signs:
            // empno "12 34" is sent as empno=12+34.
            String url = getString(R.string.PROTOCOL) + "://" + getString(R.string.HOSTNAME) + "/"
                    + getString(R.string.WSNAME) + "/page?urlName="
                    + URLEncoder.encode(String.valueOf(intent.getStringExtra("urlName")), "UTF-8")
                    + "&empno=" + URLEncoder.encode(String.valueOf(intent.getStringExtra("empno")), "UTF-8")
                    + "&empStatus=" + URLEncoder.encode(String.valueOf(intent.getStringExtra("empStatus")), "UTF-8");
            webView.loadUrl(url);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in onCreate.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
