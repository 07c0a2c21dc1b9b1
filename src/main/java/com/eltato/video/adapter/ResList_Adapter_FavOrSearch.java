/*
 * Renders a list of _Res items for favourites and search results, using the same two row layouts
 * as the default list. getView chooses the three-thumbnail layout for image-list items and the
 * single-thumbnail layout for everything else. A recycled row is reused only when its layout
 * matches the one needed. Unlike the default list, a tapped image-text item takes its channel name
 * and id from the item itself, since the results can come from any channel. Images load through a
 * FinalBitmap with a private disk cache, which the constructor sets up.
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
 * 收藏与搜索专用适配器
 */
public class ResList_Adapter_FavOrSearch extends ArrayAdapter<_Res> {
	public static final String LOG_TAG = ResList_Adapter_FavOrSearch.class.getSimpleName();

	private Activity activity;
	
	FinalBitmap finalBitmap;//自带缓存

	/**
	 * The placeholder image drawn while a thumbnail downloads; it is left null if resolving the
	 * cache path throws, because it is assigned after that call.
	 */
	private Bitmap loadingBitmap;

	public ResList_Adapter_FavOrSearch(Activity activity,ArrayList<_Res> objects) {
		super(activity, R.layout.res_default_view, objects);
		this.activity = activity;
		
		// Prepares a Looper only on a thread that lacks one before FinalBitmap is created; on the
		// main thread this step is skipped.
		if (Looper.myLooper() == null) {  
			Looper.prepare();  
		}
		finalBitmap = FinalBitmap.create(activity);	
		try {
			// Images are cached under the app's own files directory; the trailing "/" makes the
			// path a directory.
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
		// Tp is compared with equals, so every item passed in must have a non-null Tp.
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
		holder = (ResListViewHolder) zlView.getTag(); //这里能够识别不同item
		
		holder.ivImg.setTag(this);  
		finalBitmap.display(holder.ivImg, resInfo.Thumb, loadingBitmap);//显示图片，自动缓存
		finalBitmap.display(holder.ivImg_1, resInfo.Thumb1, loadingBitmap);//显示图片，自动缓存
		finalBitmap.display(holder.ivImg_2, resInfo.Thumb2, loadingBitmap);//显示图片，自动缓存
				 		
		// Set again on every bind so the click uses this position's resInfo even when the row view
		// is recycled.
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
		// A null ReplyTimes leaves the agree text as it was, which on a recycled row is the
		// previous item's count.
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
		
		// Without a thumbnail the image and time bar are hidden, but the time bar's visibility is
		// overwritten by the type check further down.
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
					// The channel name and id come from the item's own Cname and Cid rather than
					// from adapter fields.
					JumpToWapActivity.invoke(activity,resInfo.M3U8,resInfo.Cname,resInfo,resInfo.Cid);
				}
				else if(resInfo.Tp.equals(Enums.ResType_Video)) {					           
					PlayerPortraitActivity.invoke(activity,resInfo);
				}
			}
		});
		holder.tvPtime.setText(resInfo.PlayTime);
		
		holder.tvTitle.setText( resInfo.Title);
		if(resInfo.Tp.equals(Enums.ResType_ImageText)){
			zlView.findViewById(R.id.TimeLayout).setVisibility(View.GONE);
		}
		else{
			// Shows an empty string when Duration is null; otherwise the seconds are formatted by
			// CommonUtils.SecondConvertToHMS.
			holder.tvDuration.setText((resInfo.Duration==null) ? "" : CommonUtils.SecondConvertToHMS(resInfo.Duration));
			zlView.findViewById(R.id.TimeLayout).setVisibility(View.VISIBLE);
		}		
		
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
