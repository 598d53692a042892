/*
 * Shows toasts built from the application context, so no activity is needed. Each toast uses a
 * custom view: a vertical layout with a success or failure icon above white, centred message text,
 * sized from dimension resources. The int overload resolves a string resource, and both overloads
 * go through showToastBlack.
 */
package com.bralalin.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bralalin.desafinado.MyApplication;
import com.bralalin.desafinado.R;

public class CustomToast {
	public static void showToast(String msg, boolean success, boolean longTime) {
		showToastBlack(msg,success,longTime);
	}

	public static void showToast(int msg, boolean success, boolean longTime) {
		showToast(MyApplication.instance.getResources().getString(msg), success, longTime);
	}

	public static void showToastBlack(String msg, boolean success, boolean longTime) {
		Context context = MyApplication.instance;
		ImageView image = new ImageView(context);
		TextView text = new TextView(context);
		LinearLayout lay = new LinearLayout(context);
		lay.setOrientation(LinearLayout.VERTICAL);
		lay.setBackgroundResource(R.drawable.loading_dialog_bg);
		// Minimum height and width come from dimension resources, so short messages still get a
		// box of at least that size.
		lay.setMinimumHeight(MyApplication.instance.getResources().getDimensionPixelSize(R.dimen.toast_min_height));
		lay.setMinimumWidth(MyApplication.instance.getResources().getDimensionPixelSize(R.dimen.toast_min_width));
		text.setPadding(MyApplication.instance.getResources().getDimensionPixelSize(R.dimen.toast_text_padding), 0, MyApplication.instance.getResources()
				.getDimensionPixelSize(R.dimen.toast_text_padding), 0);
		text.setText(msg);
		text.setMaxWidth(MyApplication.instance.getResources().getDimensionPixelSize(R.dimen.toast_text_width));
		text.setTextColor(Color.WHITE);
		text.setGravity(Gravity.CENTER_HORIZONTAL);

		Toast toast;
		// makeText only sets the duration here, because setView later replaces its default view
		// with the custom layout.
		if (longTime) {
			toast = Toast.makeText(context, text.getText(), Toast.LENGTH_LONG);
		} else {
			toast = Toast.makeText(context, text.getText(), Toast.LENGTH_SHORT);
		}
		// success only chooses the icon.
		if (success) {
			image.setImageResource(R.drawable.toast_succeed);
		} else {
			image.setImageResource(R.drawable.toast_fail);
		}

		lay.addView(image);
		lay.addView(text);
		toast.setView(lay);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.show();
	}
}
