/*
 * Shows _MicroObservationRes entries as text rows with title, play time, source and summary. Rows
 * are reused through a ResListViewHolder stored in each row's tag. The keyword passed to the
 * constructor is kept as the title of the next page. Tapping a row opens
 * MicroObseractionWapActivity with that title and the tapped entry.
 */
package com.eltato.video.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltato.video.R;
import com.eltato.video.activity.MicroObseractionWapActivity;
import com.eltato.video.response.model._MicroObservationRes;

import java.util.ArrayList;

public class MicroObserationListAdapter extends
		ArrayAdapter<_MicroObservationRes> {

	private Activity activity;
	public static final String LOG_TAG = MicroObserationListAdapter.class
			.getSimpleName();
	/**
	 * The same title is passed on for every row, taken from the constructor's keyWord.
	 */
	private String nextWapPageTitle;

	public MicroObserationListAdapter(Activity activity,
			ArrayList<_MicroObservationRes> objects, String keyWord) {
		super(activity, R.layout.micro_obseration_listitem, objects);
		this.activity = activity;
		this.nextWapPageTitle = keyWord;
		// Looper.prepare throws on a thread that already has a looper, so it runs only when none
		// exists.
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		final _MicroObservationRes resInfo = getItem(position);
		RelativeLayout zlView = (RelativeLayout) convertView;
		ResListViewHolder holder;
		// With no row to recycle, a new row is inflated and its four text views are cached in the
		// holder tag. A recycled row's tag is cast back to ResListViewHolder.
		if (zlView == null)
		{
			zlView = new RelativeLayout(activity);
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			zlView = (RelativeLayout) vi.inflate(
					R.layout.micro_obseration_listitem, parent, false);

			holder = new ResListViewHolder();
			zlView.setTag(holder);
			holder.resTitle = (TextView) zlView.findViewById(R.id.ResTitleView);
			holder.resTime = (TextView) zlView.findViewById(R.id.ResTimeView);
			holder.resSource = (TextView) zlView
					.findViewById(R.id.ResSourceView);
			holder.resSummary = (TextView) zlView
					.findViewById(R.id.ResSummaryView);
		} else {
			holder = (ResListViewHolder) zlView.getTag();
		}
		// Replaced on each bind so a recycled row opens the entry now at its position.
		zlView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MicroObseractionWapActivity.invoke(activity,
						nextWapPageTitle, resInfo);
			}
		});

		// All four fields are set on every bind, overwriting text left from the previous item.
		holder.resTitle.setText(resInfo.Title);
		holder.resTime.setText(resInfo.PlayTime);
		holder.resSource.setText(resInfo.Source);
		holder.resSummary.setText(resInfo.Summary);
		return zlView;
	}

	public class ResListViewHolder {
		public TextView resTitle;
		public TextView resTime;
		public TextView resSource;
		public TextView resSummary;
	}

}
