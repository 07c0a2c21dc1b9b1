/*
 * Stand-in for the app-side share helper's ShareView (ShareSDK one-key-share panel). Plain stand-in:
 * nothing is shared. show(...) opens a plain list dialog of the share platforms the app knows
 * (com.eltato.video.system.Enums.ShareTp_*); picking one reports success to the callback's onComplete
 * with a Platform of that name, cancelling calls onCancel.
 */
package com.sharesdk.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;

public class ShareView {

	private static final int ACTION_SHARE = 9;
	private static final String[] NAMES = { "SinaWeibo", "TencentWeibo", "QZone", "ShortMessage", "Wechat",
			"WechatMoments", "QQ", "Yixin", "YixinMoments" };
	private static final String[] LABELS = { "新浪微博", "腾讯微博", "QQ空间", "短信", "微信好友", "微信朋友圈", "QQ",
			"易信", "易信朋友圈" };

	private Context context;

	public ShareView(Context context) {
		this.context = context;
	}

	public void show(String notificationTitle, String text, String imageUrl, String url,
			final OneKeyShareCallback callback, String site, String siteUrl) {
		new AlertDialog.Builder(context).setTitle("分享")
				.setItems(LABELS, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						final String name = NAMES[which];
						Platform plat = new Platform() {
							public String getName() {
								return name;
							}
						};
						callback.onComplete(plat, ACTION_SHARE, new HashMap<String, Object>());
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						callback.onCancel(null, ACTION_SHARE);
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						callback.onCancel(null, ACTION_SHARE);
					}
				}).show();
	}
}
