/*
 * Displays a bundled policy HTML asset in a WebView under a toolbar whose up arrow closes the
 * screen. onCreate sets the layout, then setupContent binds the views before setupToolbar uses
 * them and starts the load.
 */
package com.fm.studio.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;

import com.fm.studio.R;

public class PolicyActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void setupContent() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        webView = (WebView) findViewById(R.id.webview);
    }

    @Override
    protected void setupToolbar() {
        super.setupToolbar();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        exitAllowed = true;

        webView.loadUrl(" file:///android_asset/policy.html");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_policy);
        setupContent();
        setupToolbar();
    }

    /**
     * The up arrow finishes the activity; any other item goes to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bRes;
        if (item.getItemId() == android.R.id.home) {
            finish();
            bRes = true;
        } else {
            bRes = super.onOptionsItemSelected(item);
        }
        return bRes;
    }
}
