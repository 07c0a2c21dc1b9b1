/*
 * Builds the auto-rotating ad banner for the index page and opens the matching screen when an ad
 * is tapped, choosing it by the ad's Tp type. The constructor sets up one FinalBitmap image
 * loader, with a disk cache under the app's files directory. Both the banner sizing and the
 * topic-page buttons use that loader. showSwitchingPics sizes a FrameLayout from screen width and
 * ad aspect ratio, then wires a ViewFlow with an adapter and a circle indicator and starts its
 * timer. SwitchingTypeClick dispatches by type. Column types first fetch column info over HTTP and
 * only open a screen in the async callback.
 */
package com.eltato.video.view.switchingpic;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.eltato.liveplayer.LivePlayActivity;
import com.eltato.liveplayer.PlayerPortraitActivity;
import com.eltato.video.R;
import com.eltato.video.activity.ColumnListActivity;
import com.eltato.video.activity.HotReplyActivity;
import com.eltato.video.activity.JumpToWapActivity;
import com.eltato.video.activity.LiuLiangOrderActivity;
import com.eltato.video.activity.MicroObseractionWapActivity;
import com.eltato.video.activity.MicroObservationActivity;
import com.eltato.video.activity.OpinionWapActivity;
import com.eltato.video.activity.ResListActivity;
import com.eltato.video.adapter.SwitchingPicAdapter;
import com.eltato.video.common.CommonUtils;
import com.eltato.video.common.ToastUtils;
import com.eltato.video.dbHelper.DBAdapter;
import com.eltato.video.request.model.Request_GetColumnList;
import com.eltato.video.response.model.Response_ColumnInfo;
import com.eltato.video.response.model._AD;
import com.eltato.video.response.model._ColumnInfo;
import com.eltato.video.response.model._MicroObservationRes;
import com.eltato.video.response.model._Res;
import com.eltato.video.system.Enums;
import com.eltato.video.system.SysConstant;
import com.google.gson.Gson;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class IndexCommon {
	/**
	 * One loader serves every image this object displays, so any size cap set on it in
	 * showSwitchingPics also applies to later loads.
	 */
	private FinalBitmap finalBitmap;
	private DisplayMetrics metrics = new DisplayMetrics();
	private Activity activity;
	public IndexCommon(Activity activity) {
		this.activity = activity;
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		finalBitmap = FinalBitmap.create(activity);
		// If resolving the canonical path throws IOException, the trace is printed and both cache
		// settings below are skipped, so the loader keeps its defaults.
		try {
			finalBitmap
					.configDiskCachePath(activity.getFilesDir().getCanonicalPath() + "/");
			finalBitmap.configRecycleImmediately(false);
		}catch (IOException e) {
			e.printStackTrace();
		}
	}

	// index页的自动轮播
	public FrameLayout showSwitchingPics(Activity activity,
			 ArrayList<_AD> adList,float biliFloat) {
		// Stays null when adList is null or empty, so callers get no banner in that case.
		FrameLayout framelayout = null;
		// 首页图片轮播
		if (adList != null && adList.size() > 0) {
			LayoutInflater inflater = (LayoutInflater) activity
					.getApplicationContext().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
			framelayout = (FrameLayout) inflater.inflate(
					R.layout.index_switchingpic, null).findViewById(
					R.id.framelayout);

			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

			// 调整图片比例
			double pingmu = metrics.widthPixels;
			double bili = biliFloat;
			// Banner height is screen width divided by the ratio; for example, 1080 px wide with
			// ratio 2.0 gives 540 px.
			double tupianHeight = pingmu / bili;

			// Only screens strictly between 400 and 500 px wide cap decoded bitmaps. The cap is
			// 400 px wide by 400/ratio tall, so 480 px with ratio 2.0 caps at 400x200.
			if (pingmu > 400 && pingmu < 500) {
				int bitmapWith = 400;
				int bitmapHeight = (int) (400 / bili);
				finalBitmap.configBitmapMaxHeight(bitmapHeight);
				finalBitmap.configBitmapMaxWidth(bitmapWith);
			}
			// AbsListView layout params let the frame sit as a child of a list view: full width,
			// with the computed height truncated to int.
			framelayout.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.FILL_PARENT, (int) tupianHeight));
			framelayout.setVisibility(View.VISIBLE);

			ViewFlow viewFlow = (ViewFlow) framelayout
					.findViewById(R.id.viewflow);
			SwitchingPicAdapter adapter = new SwitchingPicAdapter(activity,
					adList, metrics, null);
			adapter.notifyDataSetChanged();
			// The activity is handed over through ViewFlow's public field before the adapter is
			// attached.
			viewFlow.activity = activity;
			viewFlow.setAdapter(adapter);
			// The side buffer equals the number of ads, so it grows with the list.
			viewFlow.setmSideBuffer(adList.size());// 设置缓存数据大小
			CircleFlowIndicator indic = (CircleFlowIndicator) framelayout
					.findViewById(R.id.viewflowindic);
			viewFlow.setFlowIndicator(indic);
			viewFlow.setTimeSpan(4000);// 设置切换时间4秒
			// The start position is a multiple of the ad count, so it is 0 modulo the count and
			// far from position 0. For example, 5 ads start at 5000.
			viewFlow.setSelection(adList.size() * 1000);// 设置默认页面
			viewFlow.startAutoFlowTimer();// 启动自动播放
		}
		return framelayout;
	}

	// 按类型打开对应页面
	public void SwitchingTypeClick(_AD modelInfo) {
		// Tp is compared with equals on itself, so a null Tp throws NullPointerException. A type
		// matching no branch does nothing.
		String modelType = modelInfo.Tp;
		if (modelType.equals(Enums.ModelType_ColumnBaiJia)
				|| modelType.equals(Enums.ModelType_ColumnEdu)
				|| modelType.equals(Enums.ModelType_ColumnNews)
				|| modelType.equals(Enums.ModelType_ColumnNormal)
				|| modelType.equals(Enums.ModelType_ColumnTopic)) {
			// Returns at once; the column or resource screen opens only after the HTTP reply
			// arrives.
			getColumnInfoThenOpen(modelInfo);
		} else if (modelType.equals(Enums.ModelType_Video)) {
			// Ad fields are copied into a _Res for the player: PCname becomes Cname and Url
			// becomes M3U8.
			_Res resInfo = new _Res();
			resInfo.Guid = modelInfo.Guid;
			resInfo.Cid = modelInfo.Cid;
			resInfo.Cname = modelInfo.PCname;
			resInfo.M3U8 = modelInfo.Url;
			resInfo.Title = modelInfo.Title;
			PlayerPortraitActivity.invoke(activity, resInfo);
		} else if (modelType.equals(Enums.ModelType_ImageText)) {
			// Cname is not set here; PCname is passed separately as the page title.
			_Res res = new _Res();
			res.Cid = modelInfo.Cid;
			res.Guid = modelInfo.Guid;
			res.Title = modelInfo.Title;
			res.M3U8 = modelInfo.Url;
			JumpToWapActivity.invoke(activity, modelInfo.Url, modelInfo.PCname,res,modelInfo.Cid);
			// 直播
		} else if (modelType.equals(Enums.ModelType_OnLive)
				|| modelType.equals(Enums.ModelType_LuKuang)) {
			try {
				// Both times must match yyyy-MM-dd HH:mm:ss. The stream opens only when now is
				// strictly between start and end; any other time shows the start-time notice
				// instead.
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date startTime = df.parse(modelInfo.StartTime);
				Date endTime = df.parse(modelInfo.EndTime);
				Date curDate = new Date(System.currentTimeMillis());
				if (curDate.after(startTime) && curDate.before(endTime)) {
					LivePlayActivity.invoke(activity, modelInfo.Url, "", "",
							modelInfo.Title, false, "");
				} else {
					new com.eltato.video.common.ToastUtils(activity).show(
							modelInfo.Title + "将于" + modelInfo.StartTime
									+ "开始直播，敬请关注！", Toast.LENGTH_LONG);
				}
			} catch (Exception e) {
				new com.eltato.video.common.ToastUtils(activity).show(activity.getResources().getString(R.string.net_error), Toast.LENGTH_LONG);
				e.printStackTrace();
			}
		} else if (modelType.equals(Enums.ModelType_OpenWebView)) {
			DBAdapter adapter = DBAdapter.getInstance(activity);
			// Phone number from the local database and IMSI from the device are appended as query
			// parameters.
			String tel = adapter.getUserTel();
			String imsi = CommonUtils.getPhoneIMSI(activity);
			String app = "Gsssjt";
			String os = "Android";
			
			String url = modelInfo.Url;
			// When the URL has no "?", "?1=1" is added so every later parameter can start with
			// "&". For example, "page" becomes "page?1=1&tel=...".
			if(modelInfo.Url.indexOf("?") == -1){
				url = modelInfo.Url + "?1=1";
			}
			String openUrl =  url + "&tel="
					+ tel + "&imsi=" + imsi + "&app=" + app + "&os=" + os;
			JumpToWapActivity.invoke(activity, openUrl, modelInfo.Title,null,modelInfo.Cid);
		}else if(modelType.equals(Enums.ModelType_FlowOrder)){
			LiuLiangOrderActivity.invoke(activity);
		}else if(modelType.equals(Enums.ModelType_HotReplyList)){
			HotReplyActivity.invoke(activity);
		}else if(modelType.equals(Enums.ModelType_OpinionImageText)){
			_Res resInfo = new _Res();
			resInfo.Guid = modelInfo.Guid;
			resInfo.Cid = modelInfo.Cid;
			resInfo.Cname = modelInfo.PCname;
			resInfo.M3U8 = modelInfo.Url;
			resInfo.Title = modelInfo.Title;
			OpinionWapActivity.invoke(activity, modelInfo.Url, modelInfo.Title,resInfo,modelInfo.Cid);
		}else if(modelType.equals(Enums.ModelType_MicroObserationHome)){
			MicroObservationActivity.invoke(activity);
		}else if(modelType.equals(Enums.ModelType_MicroObserationWap)){
			_MicroObservationRes res = new _MicroObservationRes();
			res.Title = modelInfo.Title;
			res.Url = modelInfo.Url;
			// The screen title prefers a non-empty PCname and otherwise falls back to the ad
			// title.
			String activityTitle = "";
			if( modelInfo.PCname != null && modelInfo.PCname.length() > 0 ){
				activityTitle = modelInfo.PCname;
			}else{
				activityTitle = modelInfo.Title;
			}
			MicroObseractionWapActivity.invoke(activity, activityTitle, res);
		}
	}

	// 获取栏目信息：有子栏目跳到栏目页，否则跳转到资源列表页
	private void getColumnInfoThenOpen(final _AD modelInfo) {
		// The request object is serialized to JSON and posted as the single form field "req" to
		// the column endpoint.
		Request_GetColumnList requestModel = new Request_GetColumnList(activity);
		requestModel.Cid = modelInfo.Cid;
		Gson gson = new Gson();
		String requestStr = gson.toJson(requestModel);

		AjaxParams params = new AjaxParams();
		params.put("req", requestStr);
		FinalHttp fh = new FinalHttp();
		fh.post(SysConstant.Url_Column, params,
				new AjaxCallBack<String>() {
					// If Gson fails to parse the reply, the trace is printed and info stays null,
					// which the check below treats as an error.
					public void onSuccess(String t) {
						Gson gson = new Gson();
						Response_ColumnInfo info = null;
						try {
							info = gson.fromJson(t,
									Response_ColumnInfo.class);
						} catch (Exception e) {
							e.printStackTrace();
						}
						_ColumnInfo columnInfo = info == null ? null : info.CInfo;
						// A missing column or an empty Cid shows the network-error toast and opens
						// nothing.
						if (columnInfo == null || columnInfo.Cid == null
								|| columnInfo.Cid.length() == 0) {
							new ToastUtils(activity).show(
									activity.getString(R.string.net_error), Toast.LENGTH_LONG);
							return;
						}
						// ChildCount is a string. Any value other than "0" opens the column list,
						// while null or "0" opens the resource list; for example, "3" opens the
						// column list.
						if (columnInfo != null && columnInfo.ChildCount != null
								&& !columnInfo.ChildCount.equals("0")) {
							ColumnListActivity.invoke(activity, null,
									columnInfo, modelInfo.PCname);
						} else {
							ResListActivity.invoke(activity, null, columnInfo,
									modelInfo.PCname);
						}
					}
				});
	}

	// 专题页上的按钮
	public void CreatZhuanTiImgBtn(_AD adInfo, Button radio, String btnTag) {
		// The button's image comes from PicUrl through the shared loader, and its text is cleared
		// so only the image shows. The tag lets click handlers tell buttons apart.
		finalBitmap.display(radio,adInfo.PicUrl);
		radio.setTag(btnTag);
		radio.setText(null);
	}
}
