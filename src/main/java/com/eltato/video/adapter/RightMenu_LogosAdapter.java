/*
 * Fills a grid of FunctionInfo entries, each with an icon, a name and a "new" marker, and turns a
 * tap on an entry into the action for its Tp, usually starting an activity. The constructor loads
 * LocalConfigFile and sets up a FinalBitmap whose disk cache is in the app's files directory;
 * getView reuses rows through a holder kept in the row's tag. The marker shows while an entry's
 * HasEnteredCurFunction is false. The favourites and hot-reply entries set that field to true when
 * tapped and then redraw, and the hot-reply entry also saves a flag to the config that getView
 * reads on every bind. A Tp that matches no branch makes the tap do nothing.
 */
package com.eltato.video.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltato.video.R;
import com.eltato.video.activity.AppShareActivity;
import com.eltato.video.activity.FavResListActivity;
import com.eltato.video.activity.HotReplyActivity;
import com.eltato.video.activity.MicroMainActivity;
import com.eltato.video.activity.MicroObservationActivity;
import com.eltato.video.activity.OpinionListActivity;
import com.eltato.video.activity.ReplyCheckActivity;
import com.eltato.video.activity.SearchActivity;
import com.eltato.video.activity.UserAdvice;
import com.eltato.video.activity.WapAppActivity;
import com.eltato.video.activity.WeiboActivity;
import com.eltato.video.common.ToastUtils;
import com.eltato.video.response.model.FunctionInfo;
import com.eltato.video.system.Enums;
import com.eltato.video.system.LocalConfigFile;
import com.eltato.video.system.SysConstant;
import com.eltato.video.wxapi.OneKeyShareCallbackListener;
import com.sharesdk.lib.ShareView;

import java.io.IOException;
import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalBitmap.onCompleteDeleteCacheListener;

public class RightMenu_LogosAdapter extends ArrayAdapter<FunctionInfo> {
	private Activity activity;
	private FinalBitmap finalBitmap;
	private LocalConfigFile configFile;

	public RightMenu_LogosAdapter(Activity context,
			ArrayList<FunctionInfo> resList) {
		super(context, R.layout.rightmenulist_gridview_item, resList);

		this.activity = context;
		configFile = new LocalConfigFile(activity);
		// A Looper is prepared on the calling thread only when it has none, before FinalBitmap is
		// created.
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}

		finalBitmap = FinalBitmap.create(this.activity);
		try {
			// An IOException from getCanonicalPath skips configRecycleImmediately; unlike the list
			// adapters, no placeholder bitmap is set up here.
			finalBitmap.configDiskCachePath(this.activity.getFilesDir()
					.getCanonicalPath() + "/");
			finalBitmap.configRecycleImmediately(false);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final FunctionInfo functionInfo = getItem(position);
		RelativeLayout zlView = (RelativeLayout) view;

		// A row is inflated and given a holder only when there is no recycled view to reuse.
		if (zlView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			zlView = (RelativeLayout) inflater.inflate(
					R.layout.rightmenulist_gridview_item, parent, false);

			ColumnListViewHolder viewHolder = new ColumnListViewHolder();
			zlView.setTag(viewHolder);

			viewHolder.columnImg = (ImageView) zlView
					.findViewById(R.id.ColumnImgView);
			viewHolder.columnName = (TextView) zlView
					.findViewById(R.id.ColumnNameView);
			viewHolder.newFunctionLogo = (ImageView) zlView
					.findViewById(R.id.NewFunctionView);
		}

		ColumnListViewHolder viewHolder = (ColumnListViewHolder) zlView
				.getTag();

		viewHolder.columnImg.setTag(this);

		if (functionInfo.Thumb == null || functionInfo.Thumb.length() == 0) {
			viewHolder.columnImg.setVisibility(View.GONE);
		} else {
			viewHolder.columnImg.setVisibility(View.VISIBLE);
		}

		finalBitmap.display(viewHolder.columnImg, functionInfo.Thumb);
		// Until the saved config records that the hot reply screen has been entered, this entry is
		// forced back to not entered on every bind, so its marker shows whatever the FunctionInfo
		// carried. Only Enter_HotReplyActivity sets that config flag.
		if(functionInfo.Tp.equals(Enums.FunctionType_HotReplyList)&&configFile.config.HasComeIn_HotReplyListActivity==false)
		{
			functionInfo.HasEnteredCurFunction = false;
		}
		// Both branches set the visibility, so a recycled row never keeps the marker state of its
		// previous entry.
		if (functionInfo.HasEnteredCurFunction == false) {
			viewHolder.newFunctionLogo.setVisibility(View.VISIBLE);
		} else {
			viewHolder.newFunctionLogo.setVisibility(View.GONE);
		}
		viewHolder.columnName.setText(functionInfo.Name);

		zlView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Tp is dereferenced in every comparison, so each entry must carry a non-null Tp.
				if (functionInfo.Tp.equals(Enums.FunctionType_Clear)) {
					Enter_ClearCache(functionInfo);
				} else if (functionInfo.Tp.equals(Enums.FunctionType_Fav)) {
					// The favourites entry is marked as entered and redrawn before leaving, so its
					// marker is gone on return; this change lives only in this FunctionInfo and is
					// not saved to the config.
					functionInfo.HasEnteredCurFunction = true;
					RightMenu_LogosAdapter.this.notifyDataSetChanged();
					FavResListActivity.invoke(activity);
				} else if (functionInfo.Tp.equals(Enums.FunctionType_HotReplyList)) {
					Enter_HotReplyActivity(functionInfo);
				} else if (functionInfo.Tp.equals(Enums.FunctionType_JianYi)) {
					Enter_UserAdvice(functionInfo);
				} else if (functionInfo.Tp.equals(Enums.FunctionType_ReplyCheck)) {
					ReplyCheckActivity.invoke(activity);
				} else if (functionInfo.Tp.equals(Enums.FunctionType_Search)) {
					SearchActivity.invoke(activity);
				} else if (functionInfo.Tp.equals(Enums.FunctionType_Share)) {
					Enter_Share(functionInfo);
				}
				else if (functionInfo.Tp.equals(Enums.FunctionType_JingPingAPP)) {
					AppShareActivity.invoke(activity);
				} else if (functionInfo.Tp.equals(Enums.FunctionType_WeiBo)) {
					Enter_WeiboActivity(functionInfo);
				} else if (functionInfo.Tp.equals(Enums.FunctionType_YuQing)) {
					Enter_YuQing(functionInfo);
				} else if (functionInfo.Tp
						.equals(Enums.FunctionType_MicroObseration)) {
					MicroObservationActivity.invoke(activity);
				} else if(functionInfo.Tp.equals(Enums.FunctionType_WapApp))
				{
					// WapAppActivity receives the entry's own Name and Url, so web entries are
					// defined by the data.
					WapAppActivity.invoke(activity, functionInfo.Name, functionInfo.Url);
				}else if(functionInfo.Tp.equals(Enums.FunctionType_BaoLiao))
				{
					Intent intent = new Intent();
					intent.setClass(activity, MicroMainActivity.class);
					activity.startActivity(intent);
				}
			}
		});
		return zlView;

	}

	/**
	 * Clears FinalBitmap's disk cache and registers a listener that shows a short fixed toast when
	 * FinalBitmap reports that the delete has finished.
	 */
	private void Enter_ClearCache(FunctionInfo functionInfo) {
		finalBitmap.clearDiskCache();
		finalBitmap
				.setOnCompleteDeleteCacheListener(new onCompleteDeleteCacheListener() {
					@Override
					public void onCompleteListener() {
						new ToastUtils(activity).show("清理缓存完成", Toast.LENGTH_SHORT);
					}
				});
	}

	/**
	 * Starts the hot reply screen, clears the marker in memory and saves
	 * HasComeIn_HotReplyListActivity as true, so later binds stop forcing the marker on.
	 */
	private void Enter_HotReplyActivity(FunctionInfo functionInfo) {
		HotReplyActivity.invoke(activity);
		functionInfo.HasEnteredCurFunction = true;
		RightMenu_LogosAdapter.this.notifyDataSetChanged();
		configFile.config.HasComeIn_HotReplyListActivity = true;
		configFile.save();
	}

	private void Enter_UserAdvice(FunctionInfo functionInfo) {
		Intent intent = new Intent();
		intent.setClass(activity, UserAdvice.class);
		activity.startActivity(intent);
	}

	/**
	 * Opens a ShareView with the share text and logo URL from the config, fixed title, link and
	 * site values, and an OneKeyShareCallbackListener built with this app's package name.
	 */
	private void Enter_Share(FunctionInfo functionInfo) {
		OneKeyShareCallbackListener callbackListener = new OneKeyShareCallbackListener(
				activity, "-1", "0", SysConstant.Package_Name);
		ShareView shareView = new ShareView(activity);

		shareView.show("手机台", configFile.config.shareWords,
				configFile.config.appLogoUrlString,
				"http://download.example/", callbackListener, "示例频道",
				"examplesite");
	}
	/**
	 * Does nothing when microblogUrl is null or empty; otherwise WeiboActivity receives the URL as
	 * the "Jump_Wap_Url" extra.
	 */
	private void Enter_WeiboActivity(FunctionInfo functionInfo) {
		if (configFile.config.microblogUrl != null
				&& configFile.config.microblogUrl.length() > 0) {
			Intent intent = new Intent();
			intent.setClass(activity, WeiboActivity.class);
			intent.putExtra("Jump_Wap_Url",
					configFile.config.microblogUrl);
			
			activity.startActivity(intent);
		}
	}

	private void Enter_YuQing(FunctionInfo functionInfo) {
		
		OpinionListActivity.invoke(activity,null);
	}

	/**
	 * Holds the child views looked up once per inflated row and kept in the row's tag for reuse.
	 */
	public class ColumnListViewHolder {
		public ImageView columnImg;
		public TextView columnName;
		public ImageView newFunctionLogo;
	}
}
