/*
 * Fetches advertisement entries for a column id and position types from a remote endpoint and
 * reports them through two caller-supplied listeners. The constructor stores the inputs. show()
 * serializes a request model to JSON, posts it as the single form field req, and parses the reply
 * into a list for the success listener.
 */
package com.eltato.video.common;

import android.app.Activity;

import com.eltato.video.request.model.Request_GetADList;
import com.eltato.video.response.model.Response_ADList;
import com.eltato.video.response.model._AD;
import com.eltato.video.system.SysConstant;
import com.google.gson.Gson;

import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 装载广告图表
 */
public class GetADListShow {
	private Activity activity;
	private String cid; // 播放的栏目id 没有可为空
	private String positionTypes; // 播放的广告位置类型
	/**
	 * Written on the HTTP callback with the list given to the success listener; show() itself
	 * returns nothing.
	 */
	private ArrayList<_AD> adList;
	private SetOnSuccessListener onSuccessListener;
	private SetOnFailureListener onFailureListener;

	public GetADListShow(Activity activity, String cid, String positionTypes,
			SetOnSuccessListener onSuccessListener,
			SetOnFailureListener onFailureListener) {
		this.activity = activity;
		this.cid = cid;
		this.positionTypes = positionTypes;
		this.onSuccessListener = onSuccessListener;
		this.onFailureListener = onFailureListener;
	}

	public void show() {
		Request_GetADList requestModel = new Request_GetADList(activity);
		requestModel.Cid = cid;
		requestModel.Tp = positionTypes;
		Gson gson = new Gson();
		String requestStr = gson.toJson(requestModel);

		AjaxParams params = new AjaxParams();
		params.put("req", requestStr);
		FinalHttp fh = new FinalHttp();
		fh.post(SysConstant.Url_GetADList,
				params, new AjaxCallBack<String>() {

					@Override
					public void onLoading(long count, long current) {
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						if (onFailureListener != null) {
							onFailureListener.onFailure();
						}
					}

					@Override
					public void onSuccess(String t) {
						Gson gson = new Gson();
						Response_ADList response = null;
						// A malformed body is logged and leaves response null, which then falls to
						// the decision below instead of throwing.
						try {
							response = gson.fromJson(t, Response_ADList.class);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// A non-empty list goes to the success listener. With no failure listener,
						// every reply goes to the success listener, so it may receive null or an
						// empty list. Otherwise an empty or unparsable reply calls onFailure.
						if ((response != null
								&& response.ADList != null && response.ADList
								.size() != 0) || onFailureListener == null) {
							adList = response == null ? null : response.ADList;
							if (onSuccessListener != null) {
								onSuccessListener.onSuccess(adList);
							}
						} else {
							onFailureListener.onFailure();
						}
					}
				});
	}

	public interface SetOnSuccessListener {
		void onSuccess(ArrayList<_AD> aDList);
	}

	public interface SetOnFailureListener {
		void onFailure();
	}
}
