/*
 * Holds a title, message, two button labels and a tag set through setters, then builds a centred
 * dialog from them in show. Taps on either button go to the listener together with the dialog and
 * the tag. The setters must be called before show, which reads the fields only once. Nothing here
 * dismisses the dialog, so the listener has to.
 */
package com.fm.studio.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fm.studio.R;

public class ButtonDialog implements View.OnClickListener {

	private int				titleRes, messageRes;
	private String			title, message;
	private Object			tag;
	private String			positiveText, negativeText;
	private int				positiveRes, negativeRes;
	private int				messageTextSize;
	private boolean			cancelable;
	private Dialog			dialog;
	private OnButtonClickListener	listener;

	public void setTitleRes(int titleRes) {
		this.titleRes = titleRes;
	}

	@SuppressWarnings("deprecation")
	public void show(Context context) {
		View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.alert_dialog_layout, null);
		TextView tv_title = (TextView) view.findViewById(R.id.title);
		TextView tv_message = (TextView) view.findViewById(R.id.message);
		TextView tv_positive = (TextView) view.findViewById(R.id.positive);
		TextView tv_negative = (TextView) view.findViewById(R.id.negative);
		tv_positive.setOnClickListener(this);
		tv_negative.setOnClickListener(this);
		// A non-empty string wins over its resource id. The same rule holds for the message and
		// for both buttons.
		if (TextUtils.isEmpty(title)) {
			tv_title.setText(titleRes);
		}
		else {
			tv_title.setText(title);
		}
		if (TextUtils.isEmpty(message)) {
			tv_message.setText(messageRes);
		}
		else {
			tv_message.setText(message);
		}
		// Zero keeps the layout's size. Any other value goes through setTextSize, which reads it
		// as sp.
		if (messageTextSize != 0) {
			tv_message.setTextSize(messageTextSize);
		}
		// A button is hidden only when it has neither a resource id nor text.
		if (positiveRes == 0 && TextUtils.isEmpty(positiveText)) {
			tv_positive.setVisibility(View.GONE);
		}
		else {
			if (TextUtils.isEmpty(positiveText)) {
				tv_positive.setText(positiveRes);
			}
			else {
				tv_positive.setText(positiveText);
			}
		}
		if (negativeRes == 0 && TextUtils.isEmpty(negativeText)) {
			tv_negative.setVisibility(View.GONE);
		}
		else {
			if (TextUtils.isEmpty(negativeText)) {
				tv_negative.setText(negativeRes);
			}
			else {
				tv_negative.setText(negativeText);
			}
		}
		dialog = new Dialog(context, R.style.alert_dialog_style);
		// cancelable defaults to false. Unless setCancelable(true) was called, neither back nor a
		// tap outside closes the dialog.
		dialog.setCancelable(cancelable);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = window.getAttributes();
		// 300dp is converted to pixels for this screen, e.g. 600 px at density 2.0.
		lp.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, context.getApplicationContext().getResources().getDisplayMetrics());
		window.setAttributes(lp);
		dialog.show();
	}

	public void setListener(OnButtonClickListener listener) {
		this.listener = listener;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}

	public void setMessageRes(int messageRes) {
		this.messageRes = messageRes;
	}

	public void setPositiveRes(int positiveRes) {
		this.positiveRes = positiveRes;
	}

	public void setNegativeRes(int negativeRes) {
		this.negativeRes = negativeRes;
	}

	public static interface OnButtonClickListener {

		public void onButtonClick(Dialog dialog, int which, Object tag);
	}

	@Override
	public void onClick(View v) {
		// which is 1 for positive, -1 for negative, and stays 0 for any other view id.
		int which = 0;
		int id = v.getId();
		switch (id) {
		case R.id.negative:
			which = -1;
			break;
		case R.id.positive:
			which = 1;
			break;
		}
		if (listener != null) {
			listener.onButtonClick(dialog, which, tag);
		}
	}
}
