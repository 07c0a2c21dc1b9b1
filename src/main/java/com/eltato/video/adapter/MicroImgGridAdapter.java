/*
 * Lays out image items directly in a LinearLayout rather than through an AdapterView. show
 * inflates one view per _ImgInfo, adds it to the parent and keeps it in listviewItemList.
 * notifyDataSetChanged swaps in the new list, clears the parent and calls show again, so every
 * refresh rebuilds all views. An item whose Url is the add marker shows an add button, and other
 * items load their image through FinalBitmap. Taps go to addNewImageDialog or showBigImageView on
 * the hosting fragment or activity, chosen by its exact class.
 */
package com.eltato.video.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.eltato.video.R;
import com.eltato.video.activity.MicroCreateActivity;
import com.eltato.video.activity.MicroEditActivity;
import com.eltato.video.activity.MicroInfoActivity;
import com.eltato.video.response.model._ImgInfo;
import com.eltato.video.view.circleProgress.RoundProgressBar;

import java.io.IOException;
import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class MicroImgGridAdapter {

	private Activity activity;
	private ArrayList<_ImgInfo> imgList;

	/**
	 * Holds the views built by the last show call, in list order. It stays null until show runs
	 * with a non-null list.
	 */
	private ArrayList<View> listviewItemList;

	private LinearLayout parentLayout;
	private FinalBitmap finalBitmap;
	/**
	 * Loading placeholder decoded only by the first constructor. With the second constructor, or
	 * after an IOException, it stays null.
	 */
	private Bitmap loadingBitmap;
	private Fragment fragment;

	public MicroImgGridAdapter(Activity activity,ArrayList<_ImgInfo> imgList,LinearLayout parentLayout) {
		this.activity=activity;
		this.parentLayout=parentLayout;
		this.imgList=imgList;
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}
		finalBitmap = FinalBitmap.create(activity);
		try {
			finalBitmap.configDiskCachePath(activity.getFilesDir()
					.getCanonicalPath() + "/");
			finalBitmap.configRecycleImmediately(false);
			loadingBitmap=BitmapFactory.decodeResource(activity.getResources(), R.drawable.loading_bg);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Also keeps the fragment so clicks can be routed to it.
	 */
	public MicroImgGridAdapter(Activity activity,Fragment fragment,ArrayList<_ImgInfo> imgList,LinearLayout parentLayout) {
		this.activity=activity;
		this.fragment=fragment;
		this.parentLayout=parentLayout;
		this.imgList=imgList;
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}
		finalBitmap = FinalBitmap.create(activity);
		try {
			finalBitmap.configDiskCachePath(activity.getFilesDir()
					.getCanonicalPath() + "/");
			finalBitmap.configRecycleImmediately(false);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends to parentLayout without clearing it, so a second call without removeAllViews
	 * duplicates every item. A null imgList leaves listviewItemList as it was.
	 */
	public void show(){
		if(imgList!=null){
			listviewItemList=new ArrayList<View>();
			for(int i=0;i<imgList.size();i++){
				View itemView=getView(i);
				listviewItemList.add(itemView);
				parentLayout.addView(itemView);
			}
		}
	}

	/**
	 * Removes every child of parentLayout, including views this adapter did not add. Failures are
	 * only logged.
	 */
	public void removeAllViews(){
		try{
			parentLayout.removeAllViews();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void notifyDataSetChanged(ArrayList<_ImgInfo> imgList){
		this.imgList=imgList;
		removeAllViews();
		show();
	}

	/**
	 * Each call inflates a new view with no parent and no reuse, and position must lie within
	 * imgList.
	 */
	public View getView(int position) {
		final _ImgInfo info= imgList.get(position);
		RelativeLayout zlView =(RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.micro_img_grid_item, null);

		MicroItemViewHolder holder = new MicroItemViewHolder();
		zlView.setTag(holder);
		holder.photoView=(ImageButton) zlView.findViewById(R.id.MicroImgView);

		holder.progressBar=(RoundProgressBar) zlView.findViewById(R.id.uploadProgressBar);
		holder.uploadFinishedView=((ImageView) zlView.findViewById(R.id.UploadFinishedView));
		// An empty or null Url hides the button, attaches no click listener and leaves the
		// progress and finished views as the layout defines them.
		if(info.Url==null || info.Url.length()==0){
			holder.photoView.setVisibility(View.GONE);
		}else{
			holder.photoView.setVisibility(View.VISIBLE);

			// "新建" marks the placeholder item for adding a new image
			if(info.Url.equals("新建")){
				holder.photoView.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.micro_add_img_btn));
			}else{
				finalBitmap.display(holder.photoView, info.Url,this.loadingBitmap);
			}

			holder.photoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (info.Url.equals("新建")) {
						// The checks use getClass().equals, so subclasses of the target classes do
						// not match and the tap does nothing.
						if(fragment!=null&&fragment.getClass().equals(MicroCreateActivity.class)){
							((MicroCreateActivity)fragment).addNewImageDialog();
						}else{
							if(activity.getClass().equals(MicroEditActivity.class)){
								((MicroEditActivity)activity).addNewImageDialog();
							}
						}
					} else
						if(fragment!=null&&fragment.getClass().equals(MicroCreateActivity.class)){
							((MicroCreateActivity)fragment).showBigImageView(info.Url);
						}else{
							if(activity.getClass().equals(MicroInfoActivity.class)){
								((MicroInfoActivity)activity).showBigImageView(info.Url);
							}else if(activity.getClass().equals(MicroEditActivity.class)){
								((MicroEditActivity)activity).showBigImageView(info.Url);
							}
						}
				}

			});
			// The upload progress and finished overlays are hidden for every item that has a Url.
			holder.progressBar.setVisibility(View.GONE);
			holder.uploadFinishedView.setVisibility(View.GONE);

		}
		return zlView;
	}

	public ArrayList<View> getAllItem(){
		return listviewItemList;
	}

	/**
	 * Stored as the view's tag, but getView never reads it back because views are not reused.
	 */
	public class MicroItemViewHolder {
		public ImageButton photoView;
		public RoundProgressBar progressBar;
		public ImageView uploadFinishedView;
	}
}
