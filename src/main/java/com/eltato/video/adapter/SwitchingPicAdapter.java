/*
 * Backs an image carousel that appears endless: the count is reported as Integer.MAX_VALUE and
 * each position is wrapped onto the ad list by modulo. Each item is a button that IndexCommon
 * fills with the ad's picture. A tap is passed back to IndexCommon, which handles the ad by its
 * switching type. The constructor needs an Activity as its context, because IndexCommon is built
 * from a cast of it.
 */
package com.eltato.video.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.eltato.video.R;
import com.eltato.video.response.model._AD;
import com.eltato.video.view.switchingpic.IndexCommon;

import java.util.ArrayList;

public class SwitchingPicAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<_AD> modelList;
	private DisplayMetrics curMetrics;
	private IndexCommon indexCommon;
	private String[] userInfoArray;

	public SwitchingPicAdapter(Context context, ArrayList<_AD> ModelInfoList, DisplayMetrics metrics, String[] userInfoStrArray) {
		mContext = context;
		modelList = ModelInfoList;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		curMetrics = metrics;
		userInfoArray = userInfoStrArray;
		// The cast throws ClassCastException if the context is not an Activity.
		indexCommon = new IndexCommon((Activity) context);
	}

	@Override
	public int getCount() {
		// The huge count lets the user scroll in either direction for as long as they like;
		// getView folds any position back into the real list.
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// Returns the raw position, not the ad, so callers must resolve the ad themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.index_switchingpic_item, null);
		}
		// With no ads the inflated item is returned blank, with no image and no click handler.
		if (modelList == null || modelList.size() == 0) {
			return convertView;
		}else {
			// Wraps the position onto the list: with 3 ads, position 7 gives 7 % 3 = 1, the second
			// ad.
			final _AD model = modelList.get(position%modelList.size());

			Button curBtn = (Button) convertView.findViewById(R.id.imgView);
			indexCommon.CreatZhuanTiImgBtn(model, curBtn, "zhuanti");
			// The ad is also stored as the button's tag so other code holding only the view can
			// reach it.
			curBtn.setTag(model);

			convertView.findViewById(R.id.imgView).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					indexCommon.SwitchingTypeClick(model);
				}
			});
		}
		return convertView;
	}
}
