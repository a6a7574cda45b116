/*
 * Shows the app's about screen. onCreate inflates the layout, then setupContent finds the toolbar
 * and three text views, and only then does setupToolbar fill and wire them, so that order must
 * hold. The version text comes from the package manager. Taps on the contact view call
 * sendFeedback, and taps on the policy view open PolicyActivity.
 */
package com.fm.studio.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.fm.studio.R;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
    private TextView versionView;
    private TextView contactView;
    private TextView policyView;

    @Override
    protected void setupContent() {
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        versionView = (TextView)findViewById(R.id.version);
        contactView = (TextView)findViewById(R.id.contact);
        policyView = (TextView)findViewById(R.id.policy);
    }

    @Override
    protected void setupToolbar() {
        super.setupToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        exitAllowed = true;

        try {
            // Looks up this app's own package with no flags. If the lookup throws
            // NameNotFoundException, the version row is hidden rather than left blank.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            versionView.setText(version);
        } catch (PackageManager.NameNotFoundException e) {
            versionView.setVisibility(View.GONE);
        }

        // Both views share this activity as listener, and onClick tells them apart by view id.
        contactView.setOnClickListener(this);
        policyView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.contact:
                sendFeedback();
                break;

            case R.id.policy:
                startActivity(new Intent(AboutActivity.this, PolicyActivity.class));
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // setupContent must run first, because setupToolbar reads versionView, contactView and
        // policyView, which are null until setupContent finds them.
        setupContent();
        setupToolbar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // The Up arrow enabled in setupToolbar just closes this screen; every other item is
            // handed to BaseActivity.
            case android.R.id.home:
                finish();
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}
