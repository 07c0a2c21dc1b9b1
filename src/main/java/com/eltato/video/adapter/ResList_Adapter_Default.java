/*
 * Renders a list of _Res items in one of two row layouts, chosen per item by its Tp field.
 * Image-list items get a three-thumbnail layout, and all other items get a layout with one
 * thumbnail, a title, play time, duration and reply count. Each row builder reuses convertView
 * only when it already has the matching layout, and keeps a ResListViewHolder in the row's tag.
 * Thumbnails load through one FinalBitmap instance that the constructor sets up with a disk cache
 * and a placeholder bitmap. Tapping a row opens the image viewer, a web page or the video player,
 * depending on Tp.
 */
package com.eltato.video.adapter;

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
import com.eltato.video.activity.DragImageActivity;
import com.eltato.video.activity.JumpToWapActivity;
import com.eltato.video.common.CommonUtils;
import com.eltato.video.response.model._Res;
import com.eltato.video.system.Enums;

import java.io.IOException;
import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

/**
 * 默认适配器(加载本地缓存)
 */
public class ResList_Adapter_Default extends ArrayAdapter<_Res> {
	public static final String LOG_TAG = ResList_Adapter_Default.class.getSimpleName();

	private Activity activity;
	/**
	 * PCname and cid are not used for display; they are passed unchanged to JumpToWapActivity when
	 * an image-text row is tapped.
	 */
	private String PCname;
	private String cid;
	FinalBitmap finalBitmap;//自带缓存
	/**
	 * Shown in place of each thumbnail until its image has loaded; it is assigned after
	 * getCanonicalPath in the same try, so it stays null if that call throws.
	 */
	private Bitmap loadingBitmap;

	public ResList_Adapter_Default(Activity activity,ArrayList<_Res> objects,String PCname,String cid) {
		super(activity, R.layout.res_default_view, objects);
		this.activity = activity;
		this.PCname=PCname;
		this.cid=cid;
		
		// Looper.prepare runs only on a thread that has no Looper yet; on the UI thread one
		// already exists, so this does nothing there.
		if (Looper.myLooper() == null) {  
			Looper.prepare();  
		}
		finalBitmap = FinalBitmap.create(activity);	
		try {
			// A "/" is appended so the cache path ends as a directory inside the app's private
			// files folder.
			finalBitmap.configDiskCachePath(activity.getFilesDir().getCanonicalPath()+"/");//设置缓存目录到私有空间
			finalBitmap.configRecycleImmediately(false);//不要自动回收
			loadingBitmap = ((BitmapDrawable) activity.getResources().getDrawable(R.drawable.img_default)).getBitmap();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 该资源信息对象
		final _Res resInfo = getItem(position);
		// Tp must be non-null here because equals is called on it; every type other than
		// image-list goes to the default layout.
		if(resInfo.Tp.equals(Enums.ResType_ImgList))		
			return getView_imgList(position,convertView, parent);
		else
			return getView_Default(position,convertView, parent);		
	}
	
	private View getView_imgList(final int position, View convertView, ViewGroup parent) {		
		
		// 该资源信息对象
		final _Res resInfo = getItem(position);
		
		RelativeLayout zlView=(RelativeLayout) convertView;
		
		ResListViewHolder holder=null;
		// 没有可复用的多图布局时重新加载
		if (zlView == null || zlView.findViewById(R.id.ResThumbView_1)==null) {
			String inflaterService = Context.LAYOUT_INFLATER_SERVICE;
			final LayoutInflater vi;
			vi = (LayoutInflater) getContext().getSystemService(inflaterService);
			zlView = (RelativeLayout) vi.inflate(R.layout.res_imglist_view, parent, false);
			//绑定视图控件
			holder = new ResListViewHolder();
			zlView.setTag(holder);
			holder.ivImg=(ImageView)zlView.findViewById(R.id.ResThumbView);
			holder.ivImg_1=(ImageView)zlView.findViewById(R.id.ResThumbView_1);
			holder.ivImg_2=(ImageView)zlView.findViewById(R.id.ResThumbView_2);
			holder.tvTitle=((TextView) zlView.findViewById(R.id.TitleView));
			holder.agreeView=((TextView) zlView.findViewById(R.id.AgreeTimesView));
		}
		// Read from the tag in both branches, so new and recycled rows are handled the same way
		// from here on.
		holder = (ResListViewHolder) zlView.getTag(); //这里能够识别不同item
		
		holder.ivImg.setTag(this);  
		finalBitmap.display(holder.ivImg, resInfo.Thumb, loadingBitmap);//显示图片，自动缓存
		finalBitmap.display(holder.ivImg_1, resInfo.Thumb1, loadingBitmap);//显示图片，自动缓存
		finalBitmap.display(holder.ivImg_2, resInfo.Thumb2, loadingBitmap);//显示图片，自动缓存
				 		
		// The listener is set again on every bind, so a recycled row captures the current
		// position's item and not the one it showed before.
		zlView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				// 取缩略图地址中协议之后第一个"/"之前的部分作为主机地址
				int index=resInfo.Thumb.indexOf("/", resInfo.Thumb.indexOf("//")+2);
				String hostUrl=index<0?resInfo.Thumb+"/":resInfo.Thumb.substring(0,index+1);				
				DragImageActivity.invoke_Reply(activity,resInfo.Title,resInfo,hostUrl);		
			}
		});
		
		holder.tvTitle.setText( resInfo.Title);	
		// When ReplyTimes is null the text is not set, so a recycled row keeps the count it showed
		// before.
		if(resInfo.ReplyTimes!=null) {
			holder.agreeView.setText(resInfo.ReplyTimes +"跟帖");
		}		
				
		return zlView;
	}
	
	private View getView_Default(final int position, View convertView, ViewGroup parent) {		
		
		// 该资源信息对象
		final _Res resInfo = getItem(position);
		
		RelativeLayout zlView=(RelativeLayout) convertView;
		
		ResListViewHolder holder=null;
		// 没有可复用的默认布局时重新加载
		if (zlView == null || zlView.findViewById(R.id.ResThumbView_1)!=null) {
			String inflaterService = Context.LAYOUT_INFLATER_SERVICE;
			final LayoutInflater vi;
			vi = (LayoutInflater) getContext().getSystemService(inflaterService);
			zlView = (RelativeLayout) vi.inflate(R.layout.res_default_view, parent, false);
			//绑定视图控件
			holder = new ResListViewHolder();
			zlView.setTag(holder);
			holder.ivImg=(ImageView)zlView.findViewById(R.id.ResThumbView);
			holder.tvTitle=((TextView) zlView.findViewById(R.id.TitleView));
			holder.timeLayout=(RelativeLayout) zlView.findViewById(R.id.TimeLayout);
			holder.tvPtime=((TextView) zlView.findViewById(R.id.PlayTimeView));
			holder.tvDuration=((TextView) zlView.findViewById(R.id.DurationView));
			holder.agreeView=((TextView) zlView.findViewById(R.id.AgreeTimesView));
			
		}

		holder = (ResListViewHolder) zlView.getTag(); //这里能够识别不同item
		
		holder.ivImg.setTag(this);  
		
		// This hides the thumbnail and the time bar when there is no image; the TimeLayout
		// visibility is then set again below by type, and that later setting is the one that
		// holds.
		if(resInfo.Thumb == null || resInfo.Thumb.length()==0){
			holder.ivImg.setVisibility(View.GONE);   
			holder.timeLayout.setVisibility(View.GONE);
		}
		else{
			holder.ivImg.setVisibility(View.VISIBLE); 
			holder.timeLayout.setVisibility(View.VISIBLE);
		}
		
		finalBitmap.display(holder.ivImg, resInfo.Thumb, loadingBitmap);//显示图片，自动缓存
				 		
		zlView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				//如果是偏网页则跳转到到WAP中展示
				if(resInfo.Tp.equals(Enums.ResType_ImageText)) { 
					JumpToWapActivity.invoke(activity,resInfo.M3U8,PCname,resInfo,cid);
				}
				else if(resInfo.Tp.equals(Enums.ResType_Video)) {					           
				    PlayerPortraitActivity.invoke(activity,resInfo);
				}
			}
		});
		
		holder.tvTitle.setText( resInfo.Title);
		if(resInfo.Tp.equals(Enums.ResType_ImageText)){
			zlView.findViewById(R.id.TimeLayout).setVisibility(View.GONE);
		}
		else{
			// A null Duration shows an empty string; otherwise the seconds value is formatted by
			// CommonUtils.SecondConvertToHMS.
			holder.tvDuration.setText((resInfo.Duration==null) ? "" : CommonUtils.SecondConvertToHMS(resInfo.Duration));
			zlView.findViewById(R.id.TimeLayout).setVisibility(View.VISIBLE);
		}
		
		holder.tvPtime.setText(resInfo.PlayTime);
		if(resInfo.ReplyTimes!=null) {
			holder.agreeView.setText(resInfo.ReplyTimes +"跟帖");
		}		
				
		return zlView;
	}
	
	/**
	 * 用于优化ListView的ViewHolder
	 */
	public class ResListViewHolder {
		// 资源（节目单）缩略图
		public ImageView ivImg;
		public ImageView ivImg_1;
		public ImageView ivImg_2;
		// 资源(节目单) 回放时段
		public TextView  tvPtime;
		// 资源(节目单) 标题
		public TextView  tvTitle;
		// 跟帖数
		public TextView  agreeView;
		// 时长
		public TextView tvDuration;
		//时长那一栏布局
		public RelativeLayout timeLayout;
		
	}
}
