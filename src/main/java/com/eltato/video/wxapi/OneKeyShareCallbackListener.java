/*
 * Share callback that logs each outcome and, on completion, reports the share to the app's server.
 * onComplete takes the platform name from the Platform and sends it with the stored cid, guid and
 * short URL through CommonUtils.sendShareRecord. Errors and cancels only log and delegate to the
 * parent.
 */
package com.eltato.video.wxapi;

import android.app.Activity;
import android.util.Log;

import cn.sharesdk.framework.Platform;

import com.eltato.video.common.CommonUtils;
import com.sharesdk.lib.OneKeyShareCallback;

import java.util.HashMap;

public class OneKeyShareCallbackListener extends OneKeyShareCallback  {
	private String cid;
	private String guid;
	private String shortUrl;
	private Activity activity;
	private String shareName ;
	public OneKeyShareCallbackListener(Activity activity,String cid,String guid,String shortUrl){
		this.activity = activity ;
		this.cid = cid;
		this.guid = guid;
		this.shortUrl = shortUrl;
	}
	public void onComplete(Platform plat, int action,
			HashMap<String, Object> res) {
		Log.w("OneKeyShareCallbackListener", "onComplete");
		System.out.println(res.toString());
		shareName = plat.getName();
		// The record is sent and the parent's onComplete runs only when both cid and guid are
		// non-empty; otherwise the completion stops here.
		if(cid != null && cid.length() != 0 && guid != null && guid.length() != 0){
			CommonUtils.sendShareRecord(activity,cid, guid,shareName,shortUrl);
			super.onComplete(plat, action, res);
		}
	}
	public void onError(Platform plat, int action, Throwable t) {
		Log.w("OneKeyShareCallbackListener", "onError");
		super.onError(plat, action, t);
	}
	
	public void onCancel(Platform plat, int action) {
		Log.w("OneKeyShareCallbackListener", "onCancel");
		super.onCancel(plat, action);
	}
}
