/*
 * Shows a swipeable full-screen gallery of images described by a JSON list passed in the launch
 * extras, with a "current / total" counter and a caption that follow the selected page. The pager
 * adapter gets the image list, the host prefix and the pager itself. When resource info is
 * supplied, a favourite button talks to the server with action codes for check, add and delete,
 * and a reply button opens the reply list. The download button copies the locally cached copy of
 * the current image to external storage. Callers launch it through the two static invoke methods,
 * which fill the extras that onCreate reads.
 */
package com.eltato.video.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.eltato.video.R;
import com.eltato.video.adapter.DragImageViewPagerAdapter;
import com.eltato.video.common.CommonUtils;
import com.eltato.video.common.MD5Utils;
import com.eltato.video.common.ToastUtils;
import com.eltato.video.request.model.Request_FavRes;
import com.eltato.video.response.model.DragImgList;
import com.eltato.video.response.model.Response_FavRes;
import com.eltato.video.response.model._DragImgInfo;
import com.eltato.video.response.model._Res;
import com.eltato.video.system.ProductConfiguration;
import com.eltato.video.system.SysConstant;
import com.google.gson.Gson;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * Holds the gallery's state. It is filled once in onCreate and read later by click handlers, the
 * page listener and the network callbacks.
 */
public class DragImageActivity extends FragmentActivity {
	private Activity activity;

	private String dragImgListJson;	
	private DragImgList dragImgList;
	private _Res resInfo;//记录当前跟帖的资源信息
	private String selectedImgUrl;
	private boolean showReplyView;
	private ViewPager viewPager;
	private String imgHostUrl;
	private ImageView FavBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before setContentView, so it runs first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.drag_img_activity);
		activity = this;

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		resInfo = (_Res) bundle.getSerializable("Res_Info");
		((TextView)findViewById(R.id.NewsTitleView)).setText(bundle.getString("Page_Title"));
		dragImgListJson = bundle.getString("DragImgListJson");
		selectedImgUrl = bundle.getString("ImgUrl");
		showReplyView = bundle.getBoolean("ShowReplyArea", false);
		imgHostUrl = bundle.getString("ImgHostUrl");

		// Without the list JSON or the host prefix, image URLs cannot be built, so the screen
		// closes before any views are wired.
		if(dragImgListJson == null || dragImgListJson.length() == 0||imgHostUrl == null||imgHostUrl.length() == 0)
		{
			finish();
		}		
		else{
			setBackBtn();
			initViewPager();
			
			// Playback progress is reported only for a resource with a non-empty Guid.
			if(resInfo != null && resInfo.Guid != null && resInfo.Guid.length() > 0)
			{
				CommonUtils.sendPlaybackProgress(this, resInfo, null, null);
			}
		}		
	}

	private void setBackBtn()
	{
		ImageView backBtn = (ImageView) activity.findViewById(R.id.ivLeftImage);
		backBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();					
			}
		});
	}
	
	//判断当前收藏状态的字符常量
		private final String FavAction_Check = "0";
		private final String favAction_Add = "1";
		private final String FavAction_Delete = "2";
		/**
		 * True when the current resource is a favourite. It is set by the click handler at once
		 * and then set again by each server reply.
		 */
		private boolean curFavState;
		
	/**
	 * Wires the top bar, then parses the list and builds the pager. The favourite check is
	 * asynchronous, so its reply may arrive after the pager is shown.
	 */
	private void initViewPager()
	{
		FavBtn = (ImageView) findViewById(R.id.FavBtn);
		if(showReplyView) { 
			activity.findViewById(R.id.ReplyNumView).setVisibility(View.VISIBLE);
			//将收藏按钮的摆放位置 调整至 跟帖按钮的左边
			LayoutParams lp = (LayoutParams) FavBtn.getLayoutParams();
			// Passing 0 clears the right-alignment rule, so LEFT_OF can place the favourite button
			// beside the reply button.
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			lp.addRule(RelativeLayout.LEFT_OF,R.id.ReplyNumView);
			FavBtn.setLayoutParams(lp);
			
			replyNumAndClickAction();
		}
		FavRequestAction(FavAction_Check);//检测当前收藏状态
		setFavBtn();//处理收藏按钮的事件
		setDownloadImgBtn();

		// A null parse result, for example from an empty JSON body, closes the screen in the else
		// branch.
		dragImgList =  new Gson().fromJson(dragImgListJson, DragImgList.class);
		if(dragImgList != null)
		{
			viewPager = (ViewPager) activity.findViewById(R.id.DragImgViewPager);	        
			DragImageViewPagerAdapter adapter = new DragImageViewPagerAdapter(activity, getSupportFragmentManager(), dragImgList.ImgInfoList,imgHostUrl,viewPager);
			viewPager.setAdapter(adapter);    
			viewPager.setOnPageChangeListener(onPageChangeListener);

			boolean hasSelectedItem = false;
		    // The loop does not break, so if several entries match, the last matching index ends
		    // up selected. A match means the selected URL contains the entry's relative ImgUrl, so
		    // a full URL ending in that relative path counts as a match.
		    for(int i=0;i<dragImgList.ImgInfoList.size();i++)
		    {
		    	if(selectedImgUrl.contains(dragImgList.ImgInfoList.get(i).ImgUrl))
		    	{
		    		viewPager.setCurrentItem(i);
		    		hasSelectedItem = true;
		    		updateImgDescriptionByScroll(i);		    	
		    	}
		    }
		    // invoke_Reply passes an empty selected URL, which contains no non-empty ImgUrl, so
		    // that path normally lands here and opens on the first image.
		    if(!hasSelectedItem)
		    {
		    	viewPager.setCurrentItem(0);
		    	updateImgDescriptionByScroll(0);
		    }	
		}
		else{
			finish();
		}
	}

	private void replyNumAndClickAction()
	{
		if(resInfo != null)
		{
			Button replyBtn = (Button) activity.findViewById(R.id.ReplyNumView);            
			replyBtn.setText(resInfo.ReplyTimes + "跟帖");
			replyBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ReplyListActivity.invoke(activity, resInfo,resInfo.ReplyTimes);                	
				}
			});         
		}        
	}
	
	/**
	 * With no resource info there is no Guid to send, so the favourite button is hidden and the
	 * download button moves to the right edge. The click listener is still attached, but
	 * FavRequestAction ignores it.
	 */
	private void setFavBtn()
	{		
		//无法跟新增收藏事件 没有跟帖信息 就无法知道资源ID  所以需要 隐藏 收藏按钮
		if(resInfo == null)
		{
			FavBtn.setVisibility(View.GONE);
			View downloadBtn = activity.findViewById(R.id.DownLoadBtn);
      		LayoutParams lp = (LayoutParams) downloadBtn.getLayoutParams();
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			downloadBtn.setLayoutParams(lp);
		}
		
		//加入 | 取消 收藏 事件
		FavBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// The icon and the flag flip at once, before the request completes. The server's
				// IsFav reply then sets them to the confirmed state.
				if(curFavState)//调用取消接口
				{
					FavRequestAction(FavAction_Delete);
					FavBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.jiaruxuze_off));
					curFavState = false;
				}
				else{//调用新增接口
					FavRequestAction(favAction_Add);
					FavBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.jiaruxuze));
					curFavState = true;
				}
			}
		});
	}
	
	/**
	 * Posts the resource's Guid and Cid with the action code as JSON in the "req" form field.
	 * IsFav "1" turns the button on, and any other non-empty value turns it off. A null or empty
	 * IsFav shows the network-error toast. It does nothing when resInfo is null.
	 */
	private void FavRequestAction(String actionType){
				
		if(resInfo != null)
		{
			Request_FavRes requestModel = new Request_FavRes(activity);
			requestModel.Guid = resInfo.Guid;
			requestModel.Cid = resInfo.Cid;
			requestModel.Tp = actionType;

			Gson gson = new Gson();
			String requestStr = gson.toJson(requestModel);
			AjaxParams params = new AjaxParams();
			params.put("req", requestStr);

			FinalHttp fh = new FinalHttp();			
			fh.post(SysConstant.Url_FavRes, params, new AjaxCallBack<String>(){		            
				@Override
				public void onSuccess(String t) {
					Gson gson = new Gson();
					Response_FavRes responseInfo = gson.fromJson(t, Response_FavRes.class);
					if(responseInfo != null && responseInfo.IsFav != null && responseInfo.IsFav.length() != 0){
						if(responseInfo.IsFav.equals("1")){
							FavBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.jiaruxuze));
							curFavState = true;
						}					
						else{
							FavBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.jiaruxuze_off));
							curFavState = false;
						}
					}
				    else{
						new ToastUtils(activity).show(getString(R.string.net_error), Toast.LENGTH_LONG);
					}
				}            	
			});
		}
		
	}
	
	private void setDownloadImgBtn()
	{
		ImageView downloadBtn = (ImageView) activity.findViewById(R.id.DownLoadBtn);
		downloadBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				try{						
					// The full URL is the host prefix plus the current page's relative ImgUrl. Its
					// MD5 is the file name of the cached copy.
					String selectedImgUrl = imgHostUrl + dragImgList.ImgInfoList.get(viewPager.getCurrentItem()).ImgUrl;
					
					String savePath = ProductConfiguration.getBigImgPath();
					String urlMD5 = MD5Utils.getMD5(selectedImgUrl);

					File imgFile = new File(savePath + urlMD5);
					// Nothing is shown when the image is not cached yet. An existing target file
					// is not overwritten, but the completion dialog still appears.
					if(imgFile.exists())
					{
						File targetFile = new File(Environment.getExternalStorageDirectory()+ "/"+urlMD5+".png");
						if(!targetFile.exists()){
							CommonUtils.copyFile(imgFile, targetFile);	
						}
						AlertDialog.Builder alert = new AlertDialog.Builder(activity);
						alert.setMessage("下载完成，图片已保存在SD卡根级目录");
						alert.setPositiveButton("确定", null);
						alert.show();
					}
				}
				catch(Exception e)
				{
					// Any failure, such as an I/O error while copying, is only printed, and the
					// user gets no dialog.
					e.printStackTrace();
				}
			}
		});
	}

	OnPageChangeListener onPageChangeListener = new OnPageChangeListener()
	{
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}
		@Override
		public void onPageScrollStateChanged(int arg0) {}
		@Override
		public void onPageSelected(int position) {
			updateImgDescriptionByScroll(position);  
		}
	};

	/**
	 * Sets the counter and caption for the given page. The addition runs before the string
	 * concatenation, so page index 0 of 5 images shows "1/5".
	 */
	private void updateImgDescriptionByScroll(int postion)
	{
		_DragImgInfo dragImgInfo = dragImgList.ImgInfoList.get(postion);
		TextView imgIndexView = (TextView) activity.findViewById(R.id.TotalImgsNumView);
		imgIndexView.setText(postion+1 + "/" + dragImgList.ImgInfoList.size());
		TextView imgDescriptionView = (TextView) activity.findViewById(R.id.ImgDescription);
		imgDescriptionView.setText(dragImgInfo.Description);   
	}

	/**
	 * Opens the gallery without reply features. All values go in as Serializable and are read back
	 * with getString and getBoolean, which works because String and Boolean are serializable.
	 */
	public static void invoke_NoReply(final Activity activity,final String title,final String dragImgListJson,final String imgUrl,final String imgHostUrl){
		Intent intent = new Intent (activity,DragImageActivity.class);		    
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("Page_Title", title);
		mBundle.putSerializable("DragImgListJson", dragImgListJson);
		mBundle.putSerializable("ImgUrl", imgUrl);
		mBundle.putSerializable("ImgHostUrl", imgHostUrl);
		mBundle.putSerializable("ShowReplyArea", false);
		intent.putExtras(mBundle);
		activity.startActivity(intent);	
	}
	
	/**
	 * Downloads the page at resInfo.M3U8 and pulls the image list out of the script text between
	 * the markers before launching the gallery. It uses an empty selected URL and turns the reply
	 * area on.
	 */
	public static void invoke_Reply(final Activity activity,final String title,final _Res resInfo,final String imgHostUrl)
	{
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.get(resInfo.M3U8, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				try{
					// 19 is the length of the opening marker up to and including its quote, so
					// extraction starts at the first character of the JSON.
					int tagStartIndex  = t.indexOf("var imgListJson = \"")+19;
					int tagEndIndex  = t.indexOf("\";//imgListJson");
					// The JSON sits inside a quoted script string, so escaped quotes are turned
					// back into plain quotes before parsing.
					String json =  t.substring(tagStartIndex, tagEndIndex).replace("\\\"","\"");

					Intent intent = new Intent (activity,DragImageActivity.class);		    
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("Res_Info", resInfo);
					mBundle.putSerializable("Page_Title", title);
					mBundle.putSerializable("DragImgListJson", json);
					mBundle.putSerializable("ImgUrl", "");
					mBundle.putSerializable("ShowReplyArea", true);
					mBundle.putSerializable("ImgHostUrl", imgHostUrl);

					intent.putExtras(mBundle);
					activity.startActivity(intent);	
				}
				catch(Exception e)
				{
					// Any exception from extraction, for example from substring when a marker is
					// absent, becomes a short network-error toast, and no screen opens.
					new ToastUtils(activity).show(activity.getResources().getString(R.string.net_error), Toast.LENGTH_SHORT);
					Log.w("DragImageActivity_invoke_Reply", "json截取出现错误");
				}
			}
		});
	}
	

}
