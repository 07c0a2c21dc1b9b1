/*
 * Lists menu columns as cells with an optional image and a name; tapping a cell opens either the
 * column's sub-column list or its resource list. The constructor sets up a FinalBitmap image
 * loader with an on-disk cache. getView reuses rows through a holder stored in each row's tag.
 */
package com.eltato.video.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltato.video.R;
import com.eltato.video.activity.ColumnListActivity;
import com.eltato.video.activity.ResListActivity;
import com.eltato.video.response.model._ColumnInfo;

import java.io.IOException;
import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class LeftMenu_ColumnAdapter extends ArrayAdapter<_ColumnInfo> {
	private Activity activity;
	private FinalBitmap finalBitmap;

	public class ColumnListViewHolder {
		public ImageView columnImg;
		public TextView columnName;
	}

	public LeftMenu_ColumnAdapter(Activity context,ArrayList<_ColumnInfo> list) {
		super(context, R.layout.leftmenulist_gridview_item,list);
		this.activity = context;
		
		// Prepares a Looper on the calling thread if it has none, before the loader is created.
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}
		finalBitmap = FinalBitmap.create(context);
		// Caches images under the app's private files directory; an IOException while resolving
		// the path is only logged.
		try {
			finalBitmap.configDiskCachePath(context.getFilesDir()
					.getCanonicalPath() + "/");
			finalBitmap.configRecycleImmediately(false);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final _ColumnInfo columnInfo = getItem(position);
		
		// Any convert view is taken to be a row built below, a RelativeLayout tagged with a
		// ColumnListViewHolder.
		RelativeLayout zlView = (RelativeLayout) convertView;
		ColumnListViewHolder holder = null;

		if (zlView == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			zlView = (RelativeLayout) vi.inflate(
					R.layout.leftmenulist_gridview_item, parent, false);

			holder = new ColumnListViewHolder();
			zlView.setTag(holder);

			holder.columnImg = (ImageView) zlView
					.findViewById(R.id.ColumnImgView);

			holder.columnName = (TextView) zlView
					.findViewById(R.id.ColumnNameView);
		} else {
			holder = (ColumnListViewHolder) zlView.getTag();
		}

		holder.columnImg.setTag(this);
		// Cells without an image URL hide the image view; visibility is set in both branches
		// because a recycled row may carry the previous cell's state.
		if (columnInfo.SPicUrl == null || columnInfo.SPicUrl.length() == 0) {
			holder.columnImg.setVisibility(View.GONE);
		}else{
			holder.columnImg.setVisibility(View.VISIBLE);
		}
		
		// The loader is still called when the URL is null or empty; the image view stays hidden in
		// that case.
		finalBitmap.display(holder.columnImg, columnInfo.SPicUrl);
		
		holder.columnName.setText(columnInfo.Cname);
		
		zlView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Columns with children open the column list, leaf columns open the resource list
				if(columnInfo.ChildCount == null || columnInfo.ChildCount.equals("0")){
					ResListActivity.invoke(activity
							, null , columnInfo,
							columnInfo.PCname);
				}else{
					ColumnListActivity.invoke(activity, null, columnInfo, columnInfo.PCname);
				}
			}
		});

		return zlView;
	}

}
