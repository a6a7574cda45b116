/*
 * Base for the app's activities. Subclasses implement setupContent and assign toolbar, intent and
 * loadingView; setupToolbar then picks a title by the concrete activity type, and showLoading and
 * hideLoading drive the indicator. Back presses pass straight through when exitAllowed is set;
 * otherwise they need a second press before the one shared handler clears backPressedOnce.
 * onResume reports activation to Facebook app events, and sendFeedback opens an email chooser
 * filled in with device details and the app version.
 */
package com.fm.studio.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.facebook.appevents.AppEventsLogger;
import com.fm.studio.R;
import com.fm.studio.util.ToastUtils;
import com.wang.avi.AVLoadingIndicatorView;

public abstract class BaseActivity extends AppCompatActivity {
	protected Toolbar toolbar;
	protected Intent intent;
	private boolean backPressedOnce;
	/**
	 * When true, back leaves at once with no confirmation prompt.
	 */
	protected boolean exitAllowed;
	protected AVLoadingIndicatorView loadingView;
	/**
	 * Static, so every instance posts its flag reset to this one handler.
	 */
	private static Handler handler = new Handler();

	protected abstract void setupContent();

	/**
	 * Requires toolbar to be assigned first. AnalysisFileListActivity also needs intent, because
	 * its title comes from an extra and is left unchanged when that extra is missing or empty.
	 */
	protected void setupToolbar() {
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowHomeEnabled(false);

		if (this instanceof MainActivity) {
			toolbar.setTitle(R.string.app_name);
		} else if (this instanceof AnalysisFileListActivity) {
			String title = intent
					.getStringExtra(AnalysisFileListActivity.pageTitleKey);
			if (!TextUtils.isEmpty(title)) {
				toolbar.setTitle(title);
			}
		} else if (this instanceof SendActivity) {
			toolbar.setTitle(R.string.storage_send_page_title);
		} else if (this instanceof PolicyActivity) {
			toolbar.setTitle(R.string.policy_title);
		} else if (this instanceof ManifestActivity) {
			toolbar.setTitle("AndroidManifest.xml");
		}
	}

	protected void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
		loadingView.show();
	}

	protected void hideLoading() {
		loadingView.hide();
	}

	/**
	 * On back pressed.
	 */
	@Override
	public void onBackPressed() {
		if (exitAllowed) {
			super.onBackPressed();
		} else {
			confirmExit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(this.getApplication());
	}
	
	// A second back press within two seconds exits.
	private void confirmExit() {
		if (backPressedOnce) {
			super.onBackPressed();
		} else {
			backPressedOnce = true;
			ToastUtils.showToast(this, R.string.double_back_exit);
			// Clears the flag after 2000 ms, so a later press shows the toast again.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					backPressedOnce = false;
				}
			}, 2000);
		}
	}

	protected void sendFeedback() {
		Intent i = new Intent(Intent.ACTION_SEND);
		// This MIME type limits the chooser to apps that handle email.
		i.setType("message/rfc822");
		i.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@mail.example" });

        StringBuilder sb = new StringBuilder("\n\n\n--------")
                .append("\nTo help us diagnose your issue, the following information will be sent to us:\n\n\n");
        sb.append("Phone Manufacturer:").append(Build.BRAND)
          .append("\n");
        sb.append("Phone Model:").append(Build.MODEL).append("\n");
        sb.append("OS Version:").append(Build.VERSION.RELEASE)
                .append("\n\n\n");
        i.putExtra(Intent.EXTRA_TEXT, sb.toString());

        String subject;
		try {
			// The subject carries versionName when the package lookup succeeds, and just the app
			// name otherwise.
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			subject = getString(R.string.app_name) + "_" + info.versionName + "_Feedback";
		} catch (PackageManager.NameNotFoundException e1) {
			subject = getString(R.string.app_name) + "_Feedback";
		}

		i.putExtra(Intent.EXTRA_SUBJECT, subject);

		// Any exception from starting the chooser shows a toast instead.
		try {
			startActivity(Intent.createChooser(i, "Choose Email Client"));
		} catch (Exception ex) {
			ToastUtils.showToast(this, R.string.feedback_no_email);
		}
	}
}
