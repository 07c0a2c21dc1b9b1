/*
 * Shows centered toasts through a stored context, keeping the latest so stop() can cancel it; a
 * null context makes show() do nothing, and stop() before any show() does nothing.
 */
package com.eltato.video.common;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
	private Context context;
	private Toast toast;

	public ToastUtils(Context context) {
		if (context != null) {
			this.context = context;
		}
	}

	public void stop() {
		try {
			toast.cancel();
		} catch (Exception e) {
		}
	}

	public void show(String msg, int duration) {
		if (context != null) {
			toast = Toast.makeText(context, msg, duration);
			toast.setGravity(android.view.Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
}
