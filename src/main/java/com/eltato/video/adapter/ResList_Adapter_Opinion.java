/*
 * Binds each _Res item to a newly inflated row that shows a thumbnail, title, play time, duration
 * and reply count, and opens a detail screen when the row is tapped. The constructor sets up one
 * FinalBitmap per adapter, with its disk cache in the app's files directory and a default bitmap
 * shown while thumbnails load, and getView uses it for every row. The tap handler picks the screen
 * from the item's Tp: image-text opinions go to OpinionWapActivity with the PCname and cid given
 * to the constructor, video opinions go to PlayerPortraitActivity, and other types do nothing.
 */
package com.eltato.video.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltato.liveplayer.PlayerPortraitActivity;
import com.eltato.video.R;
import com.eltato.video.activity.OpinionWapActivity;
import com.eltato.video.common.CommonUtils;
import com.eltato.video.response.model._Res;
import com.eltato.video.system.Enums;

import java.io.IOException;
import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class ResList_Adapter_Opinion extends ArrayAdapter<_Res>{
	public static final String LOG_TAG = ResList_Adapter_Opinion.class.getSimpleName(); 

	private Activity activity;
	FinalBitmap finalBitmap;
	private String PCname;
	private String cid;
	private Bitmap loadingBitmap;
	
	public ResList_Adapter_Opinion(Activity context,ArrayList<_Res> resList,String PCName,String cid)
	{
		super(context, R.layout.res_default_view,resList);
		
		this.activity = context;
		this.PCname = PCName;
		this.cid = cid;
		
		// A Looper is prepared on the calling thread only when it has none, before FinalBitmap is
		// created; the main thread already has one, so this is skipped there.
		if(Looper.myLooper() == null)
		{
			Looper.prepare();
		}
		
		finalBitmap = FinalBitmap.create(this.activity);
		try {
			// getCanonicalPath can throw IOException; if it does, the remaining lines of the try
			// are skipped and loadingBitmap stays null.
			finalBitmap.configDiskCachePath(this.activity.getFilesDir().getCanonicalPath() + "/");
			finalBitmap.configRecycleImmediately(false);
			loadingBitmap = ((BitmapDrawable) activity.getResources().getDrawable(R.drawable.img_default)).getBitmap();
		} catch (IOException e) {
			e.printStackTrace();
		}	

	}
	 
	@SuppressLint("InflateParams")
	@Override
    public View getView(int position, View convertView, ViewGroup parent)
    {   
		final _Res resInfo = getItem(position);
        // Every call inflates a new row and fills a new holder, and convertView is not reused, so
        // a layout change made for one item, such as the alignment rule below, never carries over
        // to another row.
        ResListViewHolder viewHolder = new ResListViewHolder();
        RelativeLayout zlView = new RelativeLayout(activity);
        
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        zlView = (RelativeLayout) inflater.inflate(R.layout.res_default_view, parent,false);
        
        viewHolder.ivImg = (ImageView) zlView.findViewById(R.id.ResThumbView);
        viewHolder.tvTitle = (TextView) zlView.findViewById(R.id.TitleView);
        viewHolder.timeLayout = (RelativeLayout) zlView.findViewById(R.id.TimeLayout);
        viewHolder.tvPtime = (TextView) zlView.findViewById(R.id.PlayTimeView);
        viewHolder.tvDuration = (TextView) zlView.findViewById(R.id.DurationView);
        viewHolder.agreeView = (TextView) zlView.findViewById(R.id.AgreeTimesView);
        
        viewHolder.ivImg.setTag(this);
        
        if(resInfo.Thumb == null||resInfo.Thumb.length() == 0)
        {
         	viewHolder.ivImg.setVisibility(View.GONE);
        	viewHolder.timeLayout.setVisibility(View.GONE);
        	// With the thumbnail gone, the title is aligned to the parent's left edge so it fills
        	// the space the image held.
        	RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)viewHolder.tvTitle.getLayoutParams();
        	layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        	viewHolder.tvTitle.setLayoutParams(layoutParams);
        }
        else
        {
         	viewHolder.ivImg.setVisibility(View.VISIBLE);
        	viewHolder.timeLayout.setVisibility(View.VISIBLE);
        }
        
        finalBitmap.display(viewHolder.ivImg, resInfo.Thumb, loadingBitmap);
        
        zlView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Tp is dereferenced here and again below, so every item must carry a non-null Tp.
				if(resInfo.Tp.equals(Enums.ResType_ImageTextOpinion))
	        	{
					OpinionWapActivity.invoke(activity, resInfo.M3U8, PCname, resInfo,cid);
	        	}
	        	else if(resInfo.Tp.equals(Enums.ResType_VideoOpinion))
	        	{
					PlayerPortraitActivity.invoke(activity, resInfo);
	        	}
			} 
			
		});
        viewHolder.tvTitle.setText(resInfo.Title);
        // This check runs after the thumbnail check and overrides the TimeLayout visibility set
        // there: image-text items hide the time row even when they have a thumbnail, and other
        // types show it even without one. For example, a video opinion with an empty Thumb first
        // has TimeLayout hidden and then shown again here.
        if(resInfo.Tp.equals(Enums.ResType_ImageText) || resInfo.Tp.equals(Enums.ResType_ImageTextOpinion))
        {
	        zlView.findViewById(R.id.TimeLayout).setVisibility(View.GONE);
        }
        else
        {
        	// A null Duration leaves the text empty; otherwise CommonUtils.SecondConvertToHMS
        	// formats the value.
        	viewHolder.tvDuration.setText( resInfo.Duration==null?"":CommonUtils.SecondConvertToHMS(resInfo.Duration));
	        zlView.findViewById(R.id.TimeLayout).setVisibility(View.VISIBLE);
        }
        viewHolder.tvPtime.setText(resInfo.PlayTime);
        // When ReplyTimes is null the text view keeps what the layout gives it; otherwise it shows
        // the count followed by a fixed suffix.
        if(resInfo.ReplyTimes !=null)
        	viewHolder.agreeView.setText(resInfo.ReplyTimes+ "跟帖");
        
        return zlView;
    }

	/**
	 * Holds the child views looked up in getView for the row inflated in that call.
	 */
	public class ResListViewHolder
    {
        public ImageView ivImg;
        public TextView tvTitle;
        public RelativeLayout timeLayout;
        public TextView tvPtime;
        public TextView tvDuration;
        public TextView agreeView;
    }
}
