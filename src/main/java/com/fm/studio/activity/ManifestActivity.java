/*
 * Shows the page named by the "manifest_uri" intent extra in a WebView laid out as a fixed 600 by
 * 300 dp panel, with a loading indicator until the page finishes. onCreate finishes at once if the
 * extra is missing or empty. Otherwise it builds the view, wires the toolbar and progress
 * listener, and only then starts the load, so the listener is in place for every progress report.
 */
package com.fm.studio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.fm.studio.R;
import com.wang.avi.AVLoadingIndicatorView;

public class ManifestActivity extends BaseActivity {
    
    private WebView webView;
    private String manifestUri;
    
    /**
     * The WebView stays hidden while loading; onProgressChanged shows it again at 100.
     */
    private void loadManifest() {
        showLoading();
        webView.setVisibility(View.GONE);
        webView.loadUrl(manifestUri);
    }
    
    @Override
    protected void setupContent() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        loadingView = (AVLoadingIndicatorView) findViewById(R.id.loading_view);
        webView = (WebView) findViewById(R.id.webview);
    }
    
    @Override
    protected void setupToolbar() {
        super.setupToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        exitAllowed = true;
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only full progress counts; intermediate values leave the indicator showing.
                if (100 == newProgress){
                    hideLoading();
                    webView.setVisibility(View.VISIBLE);
                }
            }
        });
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null){
            finish();
            return;
        }
        manifestUri = intent.getStringExtra("manifest_uri");
        if (TextUtils.isEmpty(manifestUri)){
            finish();
            return;
        }
        
        View view = getLayoutInflater().inflate(R.layout.activity_manifest, null);
        // Converts dp to pixels for this display; for example, at density 2.0 the panel is 1200 by
        // 600 px.
        int dialogWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 600f, getResources().getDisplayMetrics());
        int dialogHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300f, getResources().getDisplayMetrics());
        // addContentView adds the panel at these fixed sizes on top of the window content, rather
        // than replacing it.
        addContentView(view, new ViewGroup.LayoutParams(dialogWidth, dialogHeight));
        setupContent();
        setupToolbar();
        loadManifest();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bRes;
        // The up arrow closes the screen; other items go to the base class.
        if (item.getItemId() == android.R.id.home) {
            finish();
            bRes = true;
        }
        else {
            bRes = super.onOptionsItemSelected(item);
        }
        return bRes;
    }
    
}
