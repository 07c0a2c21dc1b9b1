/*
 * Renders news list rows, each with a main item and its nested child items, using a single layout.
 * Any non-null convertView is reused as is, and its ResListViewHolder comes from the tag. Each
 * bind sets the main thumbnail, a date button taken from PlayTime, the title, the time and the
 * duration, and hides the reply count. The child container is then cleared and rebuilt from
 * ResList, with a section header before the first child and a divider before each later one. Taps
 * on rows or children open a web page or the video player, and taps on the date button go to the
 * SearchButtonClick callback.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltato.liveplayer.PlayerPortraitActivity;
import com.eltato.video.R;
import com.eltato.video.activity.JumpToWapActivity;
import com.eltato.video.common.CommonUtils;
import com.eltato.video.response.model._Res;
import com.eltato.video.system.Enums;

import java.io.IOException;
import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

/**
 * 新闻（资讯）专用适配器(加载本地缓存)
 */
public class ResList_Adapter_News extends ArrayAdapter<_Res> {
	public static final String LOG_TAG = ResList_Adapter_News.class.getSimpleName();

	private Activity activity;
	private String PCname;
	private String cid;
	/**
	 * This may be null; the date button's click checks for null before calling it.
	 */
	private SearchButtonClick searchButtonClick;
	private Bitmap loadingBitmap;
	private FinalBitmap finalBitmap;//自带缓存
	public ResList_Adapter_News(Activity activity,SearchButtonClick searchButtonClick,ArrayList<_Res> objects,String PCname,String cid) {

		super(activity, R.layout.res_news_view, objects);
		this.activity = activity;
		this.PCname=PCname;
		this.cid=cid;
		this.searchButtonClick=searchButtonClick;
		// Assigned before the try block, so the placeholder is set even if resolving the cache
		// path fails.
		loadingBitmap = ((BitmapDrawable) activity.getResources().getDrawable(R.drawable.img_default)).getBitmap();
		
		// Looper.prepare runs only when the current thread has no Looper; on the UI thread it is
		// skipped.
		if (Looper.myLooper() == null) {  
			Looper.prepare();  
		}
		finalBitmap = FinalBitmap.create(activity);	
		try {
			finalBitmap.configDiskCachePath(activity.getFilesDir().getCanonicalPath()+"/");//设置缓存目录到私有空间
			finalBitmap.configRecycleImmediately(false);//不要自动回收
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public interface SearchButtonClick {
		public void click();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// 获取该资源信息对象
		final _Res resInfo = getItem(position);
		
		RelativeLayout zlView=(RelativeLayout) convertView;
		ResListViewHolder holder=null;
		
		// 避免ListView每次滚动时都要重新加载布局，以提高性能
		if (zlView == null) {
	
			String inflaterService = Context.LAYOUT_INFLATER_SERVICE;
			final LayoutInflater vi;
			vi = (LayoutInflater) getContext().getSystemService(inflaterService);
			zlView = (RelativeLayout) vi.inflate(R.layout.res_news_view, parent, false);
			
			//绑定视图控件
			holder = new ResListViewHolder();
			zlView.setTag(holder);
			holder.parentResDateBtn=(Button)zlView.findViewById(R.id.ParentResDate);//主日期
			holder.ivImg=(ImageView)zlView.findViewById(R.id.ResThumbView);//主图
			holder.tvTitle=(TextView) zlView.findViewById(R.id.TitleView);//主标题
			holder.tvPtime=(TextView) zlView.findViewById(R.id.PlayTimeView);//发布时段
			holder.tvDuration=(TextView) zlView.findViewById(R.id.DurationView);//主时长
			holder.childsLayout=(LinearLayout) zlView.findViewById(R.id.ChildResListLayout);//子title布局
			holder.agreeView=((TextView) zlView.findViewById(R.id.AgreeTimesView));
		}
		holder = (ResListViewHolder) zlView.getTag(); //这里能够识别不同item
		
		holder.ivImg.setTag(this);
		holder.ivImg.setVisibility(View.VISIBLE);
		finalBitmap.display(holder.ivImg, resInfo.Thumb, loadingBitmap);//显示图片，自动缓存
		// PlayTime must be non-null. Example: "YYYY-0M-0D hh:mm" is cut to its first 10
		// characters, and replacing "-0" gives "YYYY-M-D"; a string of exactly 10 characters or
		// fewer shows empty.
		if(resInfo.PlayTime.length()>10)
			holder.parentResDateBtn.setText(resInfo.PlayTime.substring(0,10).replaceAll("-0", "-"));//主日期
		else
			holder.parentResDateBtn.setText("");//主日期
		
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
		holder.tvPtime.setText(resInfo.PlayTime);	
		holder.tvDuration.setText(resInfo.Duration==null? "" : CommonUtils.SecondConvertToHMS(resInfo.Duration));
		if(resInfo.ReplyTimes!=null) {
			holder.agreeView.setText(resInfo.ReplyTimes +"跟帖");
		}
		
		//不显示跟帖数
		holder.agreeView.setVisibility(View.GONE);
		//子标题都删除重新插入
		holder.childsLayout.removeAllViews();
		
		//插入子Title
		if(resInfo.ResList!=null&&resInfo.ResList.size()>0){
			holder.childsLayout.setVisibility(View.VISIBLE);
			//这个序列号很重要
			int itemIndex=0;
			for(_Res item:resInfo.ResList){ 
				insertChildRes(holder.childsLayout,item,itemIndex);
				itemIndex++;
			}
		}
		else{
			holder.childsLayout.setVisibility(View.GONE);
		}

		// This only forwards to the callback; the button does not use the row's item.
		holder.parentResDateBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				if(searchButtonClick!=null)
					searchButtonClick.click();
			}	
		});
		return zlView;
	}
	
	/**
	 * 插入子标题
	 */
	//因为只有第一条插入有信息，所以只传itemIndex判断就好
	private void insertChildRes(LinearLayout parentView,final _Res item,int itemIndex){
		ImageView divideView=new ImageView(activity);  
		divideView.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.fengjiexian)); 
		LayoutInflater inflater=(LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null parent, so the view is attached only by the addView call at the
		// end.
		View childView=inflater.inflate(R.layout.res_news_child_view, null);
		TextView titleView=(TextView) childView.findViewById(R.id.TitleView);
		titleView.setText(item.Title);
		   		
		// Children without a thumbnail keep the layout's own image; no stale image can remain,
		// since each child is freshly inflated.
		if(item.Thumb!=null&&item.Thumb.length()>0){
			ImageView thumbView=(ImageView)childView.findViewById(R.id.ResThumbView);
			finalBitmap.display(thumbView, item.Thumb, loadingBitmap);//显示图片，自动缓存
		}
		childView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				//如果是偏网页则跳转到到WAP中展示
				if(item.Tp.equals(Enums.ResType_ImageText)) { 
					// The child's own Title is passed as the name, together with the adapter's
					// cid.
					JumpToWapActivity.invoke(activity,item.M3U8,item.Title,item,cid);
				}
				else if(item.Tp.equals(Enums.ResType_Video)) {					           
				    PlayerPortraitActivity.invoke(activity,item);
				}
			}	
		});
		TextView durationView=(TextView) childView.findViewById(R.id.DurationView);
		durationView.setText(item.Duration==null? "" : CommonUtils.SecondConvertToHMS(item.Duration));

		//第一条记录前插入一个标题栏，其余记录前插入分隔线
		if(itemIndex!=0){
			parentView.addView(divideView);
		}
		else{	
			View infoView=inflater.inflate(R.layout.news_section_info_view, null);
			parentView.addView(infoView);
		}
		parentView.addView(childView);		
	}
	
	/**
	 * 用于优化ListView的ViewHolder
	 */
	public class ResListViewHolder {
		//资讯大标题（日期）
		public Button parentResDateBtn;
		// 资源（节目单）缩略图
		public ImageView ivImg;
		// 资源(节目单) 回放时段
		public TextView  tvPtime;
		// 资源(节目单) 标题
		public TextView  tvTitle;
		// 跟帖数
		public TextView  agreeView;
		// 时长
		public TextView  tvDuration;
		//子记录布局
		public LinearLayout childsLayout;

	}
}
