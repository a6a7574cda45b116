/*
 * Shows a centred 300dp dialog from the scan layout and keeps its analyze_mirror view for callers
 * through getAnalyzeMirror, which returns null before show. The mini_sacn button closes the dialog
 * and logs an app event. isShowing and dismiss can both be called before show.
 */
package com.fm.studio.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.appevents.AppEventsLogger;
import com.fm.studio.App;
import com.fm.studio.R;

public class ScanDialog {

	private Dialog	dialog;
	private View	analyzeMirror;

	public void show(Context context) {
		View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.scan_dialog_layout, null);
		analyzeMirror = view.findViewById(R.id.analyze_mirror);
		view.findViewById(R.id.mini_sacn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				AppEventsLogger.newLogger(App.instance).logEvent("clean_analyze_setup_background");
			}
		});
		dialog = new Dialog(context, R.style.alert_dialog_style);
		dialog.setCancelable(true);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, context.getApplicationContext().getResources().getDisplayMetrics());
		window.setAttributes(lp);
		// This later call overrides the true set above, so a back press does not close the dialog.
		// Only the button or dismiss does.
		dialog.setCancelable(false);
		dialog.show();
	}

	public boolean isShowing() {
		return dialog == null ? false : dialog.isShowing();
	}

	public View getAnalyzeMirror() {
		return analyzeMirror;
	}

	public void dismiss() {
		if (dialog != null) {
			try {
				// Any exception from dismissing, such as when the window behind the dialog is
				// already gone, is ignored.
				dialog.dismiss();
			}
			catch (Exception e) {
			}
		}
	}

}
