/*
 * Shows a dialog that offers to restore connectivity, and provides helpers that check for a mobile
 * connection and switch Wi-Fi or mobile data. setNetConnection stores the connectivity service,
 * filter and receiver in fields, then wires four dialog buttons. The Wi-Fi and mobile buttons add
 * an action to the shared filter, register the receiver with the activity and start the switch.
 * Settings opens system settings, and cancel finishes the activity. toggle3G reads the
 * connectivity service stored by setNetConnection, so called earlier its reflection fails and is
 * only logged.
 */
package com.eltato.video.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.eltato.video.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class NetworkHelper {
	/**
	 * Null until setNetConnection runs; toggle3G reflects on this field rather than on its local
	 * manager.
	 */
	private ConnectivityManager mConnectivityManager;
	private BroadcastReceiver networkChangedBroadcast;
	private IntentFilter mIntentFilter;
	public void setNetConnection(final Activity activity,
			IntentFilter intentFilter,
			final BroadcastReceiver broadcast) {
		mConnectivityManager = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		mIntentFilter = intentFilter;
		this.networkChangedBroadcast = broadcast;
		LayoutInflater inflater = LayoutInflater.from(activity);
		// Inflated without a parent so it can be handed to the dialog builder; the buttons below
		// are looked up in this view, not in the activity layout.
		View v = inflater.inflate(R.layout.network_dialog, null);
		final AlertDialog ad = new AlertDialog.Builder(activity)
				.setTitle("提示")
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage("您的网络连接不可用，是否马上设置?").setView(v).show();
		// A touch outside the dialog no longer dismisses it; the buttons are the intended exits.
		ad.setCanceledOnTouchOutside(false);
		ImageView btnWifi = (ImageView) v.findViewById(R.id.btn_newtwork_wifi);
		ImageView btnCell = (ImageView) v.findViewById(R.id.btn_newtwork_cell);
		ImageView btnSetting = (ImageView) v
				.findViewById(R.id.btn_action_setting);
		ImageView btnCancel = (ImageView) v
				.findViewById(R.id.btn_action_cancel);
		btnWifi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The action is added to the IntentFilter object the caller passed in, so the
				// caller's filter changes too; nothing in this class unregisters the receiver.
				mIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
				activity.registerReceiver(networkChangedBroadcast,
						mIntentFilter);
				Toast.makeText(activity, " 正在打开Wifi网络，请稍侯...", Toast.LENGTH_LONG)
						.show();
				toggleWifi(activity, true);
				ad.dismiss();
			}
		});
		btnCell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIntentFilter.addAction("android.intent.action.ANY_DATA_STATE");
				activity.registerReceiver(networkChangedBroadcast,
						mIntentFilter);
				Toast.makeText(activity, " 正在打开3G网络，请稍侯...", Toast.LENGTH_LONG)
						.show();
				toggle3G(activity, true);
				ad.dismiss();
			}
		});
		btnSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// API level 11 and above open the general settings screen; older releases open the
				// wireless settings screen.
				if (Build.VERSION.SDK_INT > 10) {
					activity.startActivity(new Intent(
							Settings.ACTION_SETTINGS));
				} else {
					activity.startActivity(new Intent(
							Settings.ACTION_WIRELESS_SETTINGS));
				}
				ad.dismiss();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ad.dismiss();
				// Declining closes the calling activity as well as the dialog.
				activity.finish();
			}
		});
	}
	/**
	 * True only when an active network exists, is connected and is of mobile type; no active
	 * network gives false.
	 */
	public boolean is3GConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				return true;
			}
		}
		return false;
	}
	/**
	 * 切换Wifi网络
	 */
	public void toggleWifi(Context context, boolean enabled) {
		/** 得到WIFI管理器 */
		WifiManager mWifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		// A request that matches the current state only shows a toast and returns, so
		// setWifiEnabled runs only for a real change.
		if (mWifiManager.isWifiEnabled() && enabled) {
			Toast.makeText(context, "Wifi已经打开!", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!mWifiManager.isWifiEnabled() && !enabled) {
			Toast.makeText(context, "Wifi已经关闭!", Toast.LENGTH_SHORT).show();
			return;
		}
		mWifiManager.setWifiEnabled(enabled);
	}
	/**
	 * 通过反射调用系统隐藏的setMobileDataEnabled打开移动数据
	 */
	public void toggle3G(Context context, boolean enable) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (ConnectivityManager.isNetworkTypeValid(ConnectivityManager.TYPE_MOBILE)) {
			try {
				// Any failure here is caught and only logged. This includes a missing mService
				// field or setMobileDataEnabled method, and a null stored manager.
				final Field iConnectivityManagerField = Class.forName(
						mConnectivityManager.getClass().getName())
						.getDeclaredField("mService");
				iConnectivityManagerField.setAccessible(true);
				final Object iConnectivityManager = iConnectivityManagerField
						.get(mConnectivityManager);
				final Class<?> iConnectivityManagerClass = Class
						.forName(iConnectivityManager.getClass().getName());
				final Method setMobileDataEnabledMethod = iConnectivityManagerClass
						.getDeclaredMethod("setMobileDataEnabled",
								Boolean.TYPE);
				setMobileDataEnabledMethod.setAccessible(true);
				setMobileDataEnabledMethod.invoke(iConnectivityManager, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// When the mobile type is not valid, no reflection is tried and only a toast is shown.
			Toast.makeText(context, "当前3g网络不可用!", Toast.LENGTH_SHORT).show();
		}
	}
}
