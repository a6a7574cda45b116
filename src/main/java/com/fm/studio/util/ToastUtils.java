/*
 * Shows a long-duration toast built from the toast_layout view, anchored at the bottom of the
 * screen, with its text view spanning the full display width at a height of 40dp and the text
 * centered. The resource-id overload resolves the text through App.instance and then calls the
 * string overload.
 */
package com.fm.studio.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fm.studio.App;
import com.fm.studio.R;

public class ToastUtils {

	/**
	 * Toast提示
	 * @param stringId Toast内容资源ID
	 */
	public static void showToast(Context context, int stringId) {
		showToast(context, App.instance.getString(stringId));
	}
	
	/**
	 * Toast提示
	 * @param text Toast文字内容
	 */
	public static void showToast(Context context, String text) {
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mInflater.inflate(R.layout.toast_layout, null);
        TextView toastContent = (TextView) view.findViewById(R.id.toast_content);
        toastContent.setText(text);
        
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		// The height converts 40dp to pixels using the app's display density, so a density of 2.0
		// gives 80 px. The width is the default display's full pixel width.
		LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
				metrics.widthPixels, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, App.instance.getApplicationContext().getResources().getDisplayMetrics()));
		contentParams.setMargins(0, 0, 0, 0);
		toastContent.setLayoutParams(contentParams);
		toastContent.setText(text);
		toastContent.setGravity(Gravity.CENTER);
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.BOTTOM, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(view);
		toast.show(); 
	}
}
