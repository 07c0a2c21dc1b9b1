/*
 * Renders a list of _Micro entries. Each row shows a thumbnail, title, added time and a
 * review-state label, plus a duration when the entry is a video. Rows are recycled through a
 * ResListViewHolder tag. Thumbnails load through a FinalBitmap cache in the app's files directory,
 * with img_default as the loading image. Tapping a row opens MicroInfoActivity for that entry.
 */
package com.eltato.video.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltato.video.R;
import com.eltato.video.activity.MicroInfoActivity;
import com.eltato.video.common.CommonUtils;
import com.eltato.video.response.model._Micro;
import com.eltato.video.system.Enums;

import java.io.IOException;
import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class MicroList_Adapter extends ArrayAdapter<_Micro>{

	private Activity activity;
	public static final String LOG_TAG = MicroList_Adapter.class
			.getSimpleName();
	FinalBitmap finalBitmap;
	private Bitmap loadingBitmap;
	
	public MicroList_Adapter(Activity activity, ArrayList<_Micro> objects) {
		super(activity, R.layout.micro_list_view, objects);
		this.activity = activity;
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}
		finalBitmap = FinalBitmap.create(activity);
		try {
			finalBitmap.configDiskCachePath(activity.getFilesDir()
					.getCanonicalPath() + "/");
			finalBitmap.configRecycleImmediately(false);
			// If getCanonicalPath throws first, this is skipped and loadingBitmap stays null.
			loadingBitmap=((BitmapDrawable) activity.getResources().getDrawable(R.drawable.img_default)).getBitmap();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		final _Micro resInfo= getItem(position);
		RelativeLayout zlView =(RelativeLayout) convertView;
		ResListViewHolder holder;
		// A recycled row that contains ResThumbView_1 is not reused, and a fresh micro_list_view
		// row is inflated. Any other recycled row's tag is cast to ResListViewHolder.
		if (zlView == null || zlView.findViewById(R.id.ResThumbView_1) != null) {
			zlView = new RelativeLayout(activity);
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			zlView = (RelativeLayout) vi.inflate(R.layout.micro_list_view, parent, false);

			holder = new ResListViewHolder();
			zlView.setTag(holder);
			holder.ivImg=(ImageView) zlView.findViewById(R.id.ResThumbView);
			holder.tvTitle=(TextView) zlView.findViewById(R.id.TitleView);
			holder.timeLayout=(RelativeLayout) zlView.findViewById(R.id.TimeLayout);
			holder.tvPtime=(TextView) zlView.findViewById(R.id.PlayTimeView);
			holder.tvDuration=(TextView) zlView.findViewById(R.id.DurationView);		
			holder.stateView=((TextView) zlView.findViewById(R.id.StateView));
		} else {
			holder = (ResListViewHolder) zlView.getTag();
		}
		holder.ivImg.setTag(this);
		// No thumbnail hides both the image and the time overlay, even for a video.
		if (resInfo.Thumb == null || resInfo.Thumb.length() == 0) {
			holder.ivImg.setVisibility(View.GONE);

			holder.timeLayout.setVisibility(View.GONE);
		} else {
			holder.ivImg.setVisibility(View.VISIBLE);
			// equals is called on Tp, so Tp must not be null. Only video entries show a duration,
			// converted by CommonUtils.SecondConvertToHMS, and a null Duration shows an empty
			// string.
			if(resInfo.Tp.equals(Enums.ResType_Video)){
				holder.timeLayout.setVisibility(View.VISIBLE);
				holder.tvDuration.setText(resInfo.Duration==null?"":CommonUtils.SecondConvertToHMS(resInfo.Duration));
				zlView.findViewById(R.id.TimeLayout).setVisibility(View.VISIBLE);
			}else{
				holder.timeLayout.setVisibility(View.GONE);
			}
		}
		finalBitmap.display(holder.ivImg, resInfo.Thumb,loadingBitmap);
		
		// The listener is rebuilt on each bind, so a recycled row opens the entry now at its
		// position.
		zlView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					MicroInfoActivity.invoke_ViewMicro(activity, resInfo);
			}
		});
		
		holder.tvTitle.setText(resInfo.Title);
		holder.tvPtime.setText(resInfo.AddTime);
		// State must not be null, since getStateStr calls equals on it.
		holder.stateView.setText(getStateStr(resInfo.State));
		return zlView;
	}

	/**
	 * Compares the code against the Enums constants in turn and returns the label for pending
	 * review, reviewed, not adopted, adopted or deleted. Any other code gives an empty string.
	 */
	private String getStateStr(String enumStr) {
		return enumStr.equals(Enums.Micro_DaiShenHe)?"待审核":
			(enumStr.equals(Enums.Micro_YiShenHe)?"已审核":
				(enumStr.equals(Enums.Micro_WeiCaiYong)?"未采用":
					(enumStr.equals(Enums.Micro_YiCaiYong)?"已采用":
						(enumStr.equals(Enums.Micro_YiShanChu)?"已删除":""
				))));
	}
	
	public class ResListViewHolder {
		public TextView tvTitle;
		public ImageView ivImg;
		public TextView tvPtime;
		public TextView tvDuration;
		public TextView stateView;
		public RelativeLayout timeLayout;
	}
	
}
