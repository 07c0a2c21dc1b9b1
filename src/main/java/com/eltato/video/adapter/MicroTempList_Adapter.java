/*
 * Feeds a list of saved _Micro drafts into a list view, one row per item, built from
 * R.layout.micro_templist_view. The constructor sets up a FinalBitmap loader with a disk cache
 * under the app's files directory and a placeholder bitmap. getView reuses or inflates a row,
 * keeps its child views in a ResListViewHolder tag, and fills the row from the item. Each row's
 * delete button removes the record from the database and from the adapter, and tapping the row
 * opens MicroEditActivity for that item.
 */
package com.eltato.video.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltato.video.R;
import com.eltato.video.activity.MicroEditActivity;
import com.eltato.video.common.CommonUtils;
import com.eltato.video.dbHelper.DBAdapter;
import com.eltato.video.response.model._Micro;
import com.eltato.video.system.Enums;

import java.io.IOException;
import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class MicroTempList_Adapter extends ArrayAdapter<_Micro> {
	
	FinalBitmap finalBitmap;
	private Bitmap loadingBitmap;
	
	private FragmentActivity activity;
	public static final String LOG_TAG = MicroTempList_Adapter.class.getSimpleName();
	private ArrayList<_Micro> tempMicList;
	public MicroTempList_Adapter(FragmentActivity activity,
			ArrayList<_Micro> resp) {
		super(activity, R.layout.micro_templist_view, resp);
        this.activity = activity;
        tempMicList = resp;

		// FinalBitmap is created on whichever thread builds the adapter, so a Looper is prepared
		// first if that thread has none.
		if (Looper.myLooper() == null)
			Looper.prepare();
		finalBitmap = FinalBitmap.create(activity);
		try {
			// The disk cache lives in the app's private files directory; if resolving its
			// canonical path throws, the exception is only printed and loadingBitmap is left null.
			finalBitmap.configDiskCachePath(activity.getFilesDir()
					.getCanonicalPath() + "/");
			finalBitmap.configRecycleImmediately(false);
			loadingBitmap = ((BitmapDrawable) activity.getResources()
					.getDrawable(R.drawable.img_default)).getBitmap();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final _Micro resInfo = getItem(position);
		ResListViewHolder holder = null;
		RelativeLayout zlView = (RelativeLayout) convertView;
		// A recycled row that holds a ResThumbView_1 view belongs to another layout, so it is not
		// reused; only rows without that view keep their holder tag.
		boolean otherLayout = zlView != null ? (zlView.findViewById(R.id.ResThumbView_1) != null) : false;
				
		if (zlView == null || otherLayout)
		{
			zlView = new RelativeLayout(activity);
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			zlView = (RelativeLayout) vi.inflate(R.layout.micro_templist_view, parent, false);
			
			holder = new ResListViewHolder();
			zlView.setTag(holder);
			holder.ivImg = (ImageView) zlView.findViewById(R.id.ResThumbView);
			holder.tvTitle = (TextView) zlView.findViewById(R.id.TitleView);
			holder.timeLayout = (RelativeLayout) zlView.findViewById(R.id.TimeLayout);
			holder.tvPtime = (TextView) zlView.findViewById(R.id.PlayTimeView);
			holder.tvDuration = (TextView) zlView.findViewById(R.id.DurationView);
			holder.button = (Button) zlView.findViewById(R.id.DeleteBtn);
		
		}else{
			holder = (ResListViewHolder) zlView.getTag();
		}
		
		holder.ivImg.setTag(this);
		// With no thumbnail, both the image and the duration strip are hidden; otherwise the strip
		// is shown only for video items.
		if (resInfo.Thumb == null
						|| resInfo.Thumb.length() == 0) {
					holder.ivImg.setVisibility(View.GONE);
					holder.timeLayout.setVisibility(View.GONE);
				} else {
					holder.ivImg.setVisibility(View.VISIBLE);
					
					if (resInfo.Tp.equals(Enums.ResType_Video)) {
						
						holder.timeLayout.setVisibility(View.VISIBLE);
						// Duration is converted by CommonUtils.SecondConvertToHMS, or left blank
						// when it is null.
						holder.tvDuration.setText(resInfo
								.Duration == null ? "" : CommonUtils.SecondConvertToHMS(resInfo.Duration));
						
						zlView.findViewById(R.id.TimeLayout).setVisibility(View.VISIBLE);
					} else {
						holder.timeLayout.setVisibility(View.GONE);
					}
				}
				
				finalBitmap.display(holder.ivImg, resInfo.Thumb, loadingBitmap);
				
				// Both listeners are set again on every bind, so a recycled row always acts on the
				// item it currently shows.
				holder.button.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {

						// Deletes the stored draft by MicroID, then removes the same object from
						// the adapter; ArrayAdapter keeps the list handed to the constructor, so
						// tempMicList shrinks as well.
						DBAdapter db = DBAdapter.getInstance(activity);
						db.deleteMicroTemp(resInfo.MicroID);
						db.close();
						
						MicroTempList_Adapter.this.remove(resInfo);
						MicroTempList_Adapter.this.notifyDataSetChanged();
					}
					
				});

				zlView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						MicroEditActivity.invoke_EditMicro(activity, resInfo);
					}

				});

				holder.tvTitle.setText(resInfo.Title);
				holder.tvPtime.setText(resInfo.AddTime);
		
		return zlView;
	}
	
	/**
	 * Caches a row's child views in its tag so recycled rows skip repeated findViewById lookups.
	 */
	public class ResListViewHolder {
		public ImageView ivImg;
		public TextView tvTitle;
		public TextView tvPtime;
		public TextView tvDuration;
		public RelativeLayout timeLayout;
		public Button button;
}
}
