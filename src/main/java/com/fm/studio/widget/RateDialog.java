/*
 * Shows a centred, 280dp-wide dialog whose single layout holds two stages, a rating prompt and a
 * feedback form. One click handler serves all four buttons: one swaps the prompt for the form, one
 * opens the app's store page, and the other two close the dialog, the submit button after a
 * thank-you toast. onClick relies on show having set the dialog and both layouts.
 */
package com.fm.studio.widget;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fm.studio.App;
import com.fm.studio.R;
import com.fm.studio.util.ToastUtils;

public class RateDialog implements View.OnClickListener {

	private Dialog	dialog;
	private View	rateLayout;
	private View	feedbackLayout;

	public void show(Context context) {
		View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.rate_dialog_layout, null);
		TextView wishTV = (TextView) view.findViewById(R.id.wish);
		TextView rateTV = (TextView) view.findViewById(R.id.rate);
		TextView cancelTV = (TextView) view.findViewById(R.id.cancel);
		TextView submitTV = (TextView) view.findViewById(R.id.submit);
		feedbackLayout = view.findViewById(R.id.feedback_layout);
		rateLayout = view.findViewById(R.id.rate_layout);
		wishTV.setOnClickListener(this);
		rateTV.setOnClickListener(this);
		cancelTV.setOnClickListener(this);
		submitTV.setOnClickListener(this);
		dialog = new Dialog(context, R.style.alert_dialog_style);
		dialog.setCancelable(true);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 280, context.getApplicationContext().getResources().getDisplayMetrics());
		window.setAttributes(lp);
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both stages live in the inflated view, so this only swaps which one is visible, with no
		// new dialog.
		case R.id.wish:
			rateLayout.setVisibility(View.GONE);
			feedbackLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.rate:
			Uri uri = Uri.parse("market://details?id=" + App.instance.getPackageName());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			// This flag is needed because the activity is started from the application context,
			// which has no task of its own.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Without an app store to open the page the dialog just closes, with no thanks shown.
			try {
				App.instance.startActivity(intent);
				ToastUtils.showToast(App.instance, R.string.rate_rating_toast);
			} catch (ActivityNotFoundException e) {
			}
			dialog.dismiss();
			break;
		case R.id.cancel:
			dialog.dismiss();
			break;
		case R.id.submit:
			ToastUtils.showToast(App.instance, R.string.rate_feedback_submit_toast);
			dialog.dismiss();
			break;
		}
	}

}
