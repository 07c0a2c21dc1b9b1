/*
 * Plays one resource in a portrait layout with an embedded player fragment, and switches to a
 * full-screen layout whenever the device is in landscape. Below the player it shows favorite,
 * share, like and reply controls. onCreate reads the serialized _Res from the intent and finishes
 * if it is absent; otherwise it adds VideoPlayerFragment, wires the buttons and loads up to five
 * replies. The favorite check response is stored in responseInfo and curFavState, and later click
 * handlers read and update those fields. finish reports playback progress to the server before
 * leaving.
 */
package com.eltato.liveplayer;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.eltato.video.BaseActionFragmentActivity;
import com.eltato.video.R;
import com.eltato.video.SplashActivity;
import com.eltato.video.activity.ReplyListActivity;
import com.eltato.video.adapter.ReplyListAdapter;
import com.eltato.video.adapter.ReplyListAdapter.CallRefreshListListener;
import com.eltato.video.common.CommonUtils;
import com.eltato.video.common.ToastUtils;
import com.eltato.video.request.model.Request_FavRes;
import com.eltato.video.request.model.Request_GetReplyRecord;
import com.eltato.video.response.model.Response_FavRes;
import com.eltato.video.response.model.Response_GetReplyRecord;
import com.eltato.video.response.model._Res;
import com.eltato.video.system.LocalConfigFile;
import com.eltato.video.view.InputReplyView;
import com.eltato.video.view.InputReplyView.SendSucessedListener;
import com.eltato.video.view.VideoPlayerFragment;
import com.eltato.video.view.listview.ReplyLoadMoreListView;
import com.eltato.video.view.listview.ReplyLoadMoreListView.OnLoadMoreListener;
import com.eltato.video.wxapi.OneKeyShareCallbackListener;
import com.eltato.video.system.SysConstant;
import com.google.gson.Gson;
import com.sharesdk.lib.ShareView;
import com.umeng.analytics.MobclickAgent;

import io.vov.vitamio.widget.VideoView;

import java.io.Serializable;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * Hosts the player fragment in R.id.FrameLayout and keeps the per-screen state: the _Res being
 * shown, its Cid, the favorite state and the last favorite response.
 */
public class PlayerPortraitActivity extends BaseActionFragmentActivity {
	
	//播放器的fragment
	private VideoPlayerFragment videoPlayerFragment;
	
	//竖屏播放时播放器的高度
	private int videoDefaultHeight;
	
	//主容器
	private FrameLayout frameLayout;
	
	/**
	 * Same object as this; it is set in onCreate so anonymous listeners can use it as a Context.
	 */
	private Activity activity;
	/**
	 * Resource received as the Res_Info extra; every request, share and reply call reads its Guid,
	 * Cid or Title.
	 */
	private _Res resInfo; //参数
	
	
	private String cid;	//专辑id

	@Override
    public void onCreate(Bundle savedInstanceState) {
		// Must run before any content is set, because a window feature cannot be requested once
		// content exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player_portrait_activity);
        
        activity = PlayerPortraitActivity.this;
        
        //获取传递过来的参数
        Serializable resInfoSerializable = this.getIntent().getSerializableExtra("Res_Info");
        // A missing extra ends the activity at once in the else branch, since every later step
        // dereferences resInfo.
        if(resInfoSerializable!=null){
        	resInfo = (_Res)resInfoSerializable;
        	cid = resInfo.Cid;
        	
        	//初始化界面
        	TextView tvTitleView = (TextView) findViewById(R.id.tvTitle);
        	tvTitleView.setText(resInfo.Cname);
        	
        	//视频名称
        	TextView VideoNameView = (TextView) findViewById(R.id.VideoNameView);
        	VideoNameView.setText(resInfo.Title);
        	
        	frameLayout = (FrameLayout)findViewById(R.id.FrameLayout);
        	
    		// Screen size is read only to decide whether to start full screen; for example, width
    		// 1920 and height 1080 makes fullScreenVideo(true) run after the fragment is added.
    		DisplayMetrics dm = new DisplayMetrics();
    		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
    		//播放器位于标题栏下方
    		RelativeLayout.LayoutParams params=(LayoutParams) frameLayout.getLayoutParams();
    		// Anchors the player container below the title bar for portrait; fullScreenVideo(true)
    		// later replaces these params with ones that lack this rule.
    		params.addRule(RelativeLayout.BELOW,R.id.TopLayout);
    		frameLayout.setLayoutParams(params);
        	
        	FragmentManager fragmentManager = getSupportFragmentManager();
    		FragmentTransaction fragmentTransaction = fragmentManager
    				.beginTransaction();
    		videoPlayerFragment = new VideoPlayerFragment();
    		Bundle bundle = new Bundle();
    		bundle.putSerializable("Res_Info", resInfo);
    		// The stream address comes from resInfo.M3U8 and is passed under LiveURL, together
    		// with the whole resource and the title.
    		bundle.putString("LiveURL", resInfo.M3U8);
    		bundle.putString("VideoTitle", resInfo.Title);
    		bundle.putBoolean("ShowSeekBar", true);
    		videoPlayerFragment.setArguments(bundle);
    		fragmentTransaction.add(R.id.FrameLayout,videoPlayerFragment);
    		fragmentTransaction.commit();
    		
    		if(dm.widthPixels>dm.heightPixels){
        		//如果屏幕为横屏，则全屏播放
    			fullScreenVideo(true);
        	}
    		
    		// favBtn must be assigned here, before setShareBtn and setFavBtn run, because both use
    		// it.
    		favBtn = (ImageView)findViewById(R.id.FavBtn);
    		// With no Guid there is nothing to favorite, so the button is hidden. Otherwise the
    		// check request ("0") fetches the current favorite state plus the reply and like
    		// counts shown in the bottom bar.
    		if(resInfo==null || resInfo.Guid==null || resInfo.Guid.length()==0 ){
    			//隐藏收藏按钮
    			favBtn.setVisibility(View.GONE);
    		}else{
    			//显示收藏按钮
    			//知道guid 的时候去取取他是否是已经收藏的;0 check
    			FavRequestAction(FavAction_Check);
    		}
    		
        	
        	// Bottom bar listeners are set before loadData, so the list and buttons are ready when
        	// the reply response arrives.
        	setBottomActionBar();
        	
        	//设置返回按钮
    		setBackBtn();
    		
    		//设置分享按钮
    		setShareBtn();
    		
    		//设置收藏按钮
    		setFavBtn();
    		
    		//加载数据
    		loadData();
    		
        }else{
        	finish();
        }
        
    }
	
	@Override
	protected void onPause() {
		super.onPause();
		// Analytics page tracking; onPageEnd and onPause pair with onPageStart and onResume below,
		// keyed by the simple class name.
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);

	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The portrait player height is captured only once, on the first configuration change, and
		// kept after that.
		if(videoDefaultHeight == 0){
			videoDefaultHeight = videoPlayerFragment.getView().getHeight();
		}
		
		RelativeLayout VideoBlackBg_ScreenChange = (RelativeLayout) activity.findViewById(R.id.VideoBlackBg_ScreenChange);
		// The black full-screen background consumes every touch, so taps in landscape do not reach
		// the views under it.
		VideoBlackBg_ScreenChange.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//横屏状态下，拦截事件
				return true;
			}
		});
		
		try {
			// The current resource configuration picks the layout: landscape hides all chrome and
			// portrait restores it. Any other orientation leaves the layout as it is.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				//全屏
				fullScreenVideo(true);
			} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				//取消全屏
				fullScreenVideo(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		super.onConfigurationChanged(newConfig);
    }
	
	@Override
	public void finish() {
		// 告诉服务器播放进度
		if (videoPlayerFragment != null && videoPlayerFragment.mVideoView != null) {
			VideoView mVideoView = videoPlayerFragment.mVideoView;
			//停计数器
			mVideoView.stopRecordPlayedDuration();
			Log.w(LivePlayActivity.class.toString(), "DurationTime = " + mVideoView.DurationTime_seconds 
					+ "    Progress = "+ (int) (mVideoView.getCurrentPosition() / 1000));
			
			//向服务器发送播放的进度
			CommonUtils.sendPlaybackProgress(activity, resInfo,
					String.valueOf(mVideoView.DurationTime_seconds)
					, String.valueOf((int) (mVideoView.getCurrentPosition() / 1000)));
		}
		
		//直接返回到主界面 标示
		if(getIntent()!=null && getIntent().getBooleanExtra("Back_To_HomePage", false)){
			try {
				// When launched with Back_To_HomePage set to true, the splash screen is started
				// before this activity finishes, instead of just returning to the previous screen.
				Intent intent = new Intent(activity,SplashActivity.class);
				activity.startActivity(intent);
			} catch (Exception e) {}
		}
		
		super.finish();
	}
	
	/**
	 * Toggles between the two layouts. It shows or hides the title bar, the area below the player,
	 * the top shadow and the bottom bar, swaps the container's layout params, and then asks the
	 * fragment to resize its player to match.
	 */
	private void fullScreenVideo(boolean isFullScreen){
		//显示
		if (isFullScreen) {
			//隐藏标题栏
			findViewById(R.id.TopLayout).setVisibility(View.GONE);
			
			findViewById(R.id.BlowFrameLayout).setVisibility(View.GONE);
			findViewById(R.id.TopShadow).setVisibility(View.GONE);
			
			//隐藏底部操作栏
			findViewById(R.id.BottomActionBarLayout).setVisibility(View.GONE);
			
			//全屏背景
			findViewById(R.id.VideoBlackBg_ScreenChange).setVisibility(View.VISIBLE);
			
			//布局重绘
			RelativeLayout.LayoutParams MediaPlayerLayoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			// New params without the BELOW rule let the container start at the top of the parent.
			frameLayout.setLayoutParams(MediaPlayerLayoutParams);
			videoPlayerFragment.resizeFullScreenLayout();
			
		} else {
			
			//显示标题栏
			findViewById(R.id.TopLayout).setVisibility(View.VISIBLE);
			
			findViewById(R.id.BlowFrameLayout).setVisibility(View.VISIBLE);
			findViewById(R.id.TopShadow).setVisibility(View.VISIBLE);
			
			//显示底部操作栏
			findViewById(R.id.BottomActionBarLayout).setVisibility(View.VISIBLE);
			
			//全屏背景
			findViewById(R.id.VideoBlackBg_ScreenChange).setVisibility(View.GONE);
			
			//布局重绘
			RelativeLayout.LayoutParams MediaPlayerLayoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			// Restores the BELOW rule that the full-screen branch dropped.
			MediaPlayerLayoutParams.addRule(RelativeLayout.BELOW, R.id.TopLayout);
			frameLayout.setLayoutParams(MediaPlayerLayoutParams);
			videoPlayerFragment.resizeProtraitScreenLayout();
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The back key that removes the input box is consumed, so it does not reach onKeyDown,
		// which stops playback and finishes the activity.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// inputReplyView stays null until the reply box is first opened from InputLayout.
			if (inputReplyView!=null && inputReplyView.viewIsShowing()) {
				//隐藏输入框
				inputReplyView.removeInputLayout();
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back pauses and stops the player, then finish reports progress. False is returned for
		// every key, so no key is marked as handled here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			videoPlayerFragment.pause();
			videoPlayerFragment.stop();
			finish();
		}
		return false;
	}
	
	private void setBackBtn(){
		//返回按钮
		ImageView backBtn = (ImageView)activity.findViewById(R.id.ivLeftImage);
		backBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The title-bar back button only pauses the player, unlike the hardware back key,
				// which also stops it.
				videoPlayerFragment.pause();
				finish();
			}
		});
	}
	
	/**
	 * Sharing needs both Cid and Guid. Without either, the share button is hidden and favBtn moves
	 * to the right edge to take its place.
	 */
	private void setShareBtn(){
		ImageView shareBtn = (ImageView)activity.findViewById(R.id.ShareBtn);
		
		//此条件分享不可用
		if(resInfo==null
				|| resInfo.Cid==null
				|| resInfo.Cid.length()==0
				|| resInfo.Guid==null
				|| resInfo.Guid.length()==0){
			//不显示分享按钮
			shareBtn.setVisibility(View.GONE);
			
			//收藏按钮靠右
			if(favBtn!=null){
				RelativeLayout.LayoutParams params=(LayoutParams) favBtn.getLayoutParams();
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				favBtn.setLayoutParams(params);
			}
		}else{
			//分享按钮
			shareBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//分享视频
					OneKeyShareCallbackListener callbackListener = new OneKeyShareCallbackListener(activity,resInfo.Cid,resInfo.Guid,"");
					ShareView shareView = new ShareView(activity);
					LocalConfigFile localConfigFile = new LocalConfigFile(activity);
					shareView.show("手机台", resInfo.Title,localConfigFile.config.appLogoUrlString, "http://share.example/ShareVideo.aspx?guid="+resInfo.Guid,callbackListener,"示例视频台","samplevideo");
				}
			});
		}
	}
	
	/**
	 * Starts false. The check response sets it, and each favorite click flips it.
	 */
	private boolean curFavState; //当前的收藏状态
	private ImageView favBtn;	//收藏按钮
	/**
	 * Tp values sent to the favorite endpoint: check, add and delete.
	 */
	private final String FavAction_Check= "0";
	private final String favAction_Add = "1";
	private final String FavAction_Delete = "2";
	/**
	 * Last favorite response, and the source of the ReplyTimes and AgreeTimes that the reply and
	 * like handlers increment. It is null until a response arrives.
	 */
	private Response_FavRes responseInfo;
	
	private void setFavBtn(){
		favBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//请求收藏接口
				//如果当前未收藏,点击添加
				if(curFavState==true){
					//删除收藏
					FavRequestAction(FavAction_Delete);
					
					//颜色变空
					favBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.jiaruxuze));
					curFavState = false;
					
				}else{
					//添加收藏
					FavRequestAction(favAction_Add);
					
					//颜色变亮
					favBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.huangsexingxing));
					curFavState = true;
				}
			}
		});
	}
	
	//收藏请求
	private void FavRequestAction(String actionType){
		// The request model is sent as JSON in a single req form field, and the reply is handled
		// in onSuccess.
		Request_FavRes requestModel = new Request_FavRes(activity);
		requestModel.Guid = resInfo.Guid;
		requestModel.Cid = cid;
		requestModel.Tp = actionType;
		Gson gson = new Gson();
		String requestStr = gson.toJson(requestModel);
		AjaxParams params = new AjaxParams();
		params.put("req", requestStr);
		FinalHttp fh = new FinalHttp();
		fh.post(SysConstant.Url_FavRes, params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				Gson gson = new Gson();
				try {
					// A body that fails to parse is treated like an empty one, so the network
					// error toast is shown.
					responseInfo = gson.fromJson(t,Response_FavRes.class);
				} catch (Exception e) {
					e.printStackTrace();
					responseInfo = null;
				}
				if(responseInfo==null || responseInfo.IsFav==null || responseInfo.IsFav.length()==0 ){
					//显示误差信息
					new ToastUtils(activity).show(getString(R.string.net_error), Toast.LENGTH_LONG);
				}else{
					// Only the exact string 1 counts as favorited; any other non-empty value shows
					// the empty star.
					if(responseInfo.IsFav.equals("1")){
						//收藏图标变亮色
						favBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.huangsexingxing));
						curFavState = true;
					}else{
						//收藏图标变暗
						favBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.jiaruxuze));
						curFavState = false;
					}
					
					//设置回复数量
					Button ReplyNumView = (Button)activity.findViewById(R.id.ReplyNumView);
					ReplyNumView.setText(responseInfo.ReplyTimes+"跟帖");
					
					//设置赞的数量
					Button UpBtn = (Button)activity.findViewById(R.id.UpBtn);
					int upNum;
					try {
						// A non-numeric AgreeTimes leaves the like button text unchanged.
						upNum = Integer.parseInt(responseInfo.AgreeTimes);
						UpBtn.setText(upNum+"赞");
					} catch (Exception e) {}
				}
			}
		});
	}
	
	private InputReplyView inputReplyView;
	
	//底部操作栏设置
	private void setBottomActionBar(){
		// Without Guid or Cid the bar is hidden, but its listeners are still set below.
		RelativeLayout BottomActionBarLayout = (RelativeLayout)activity.findViewById(R.id.BottomActionBarLayout);
		
		//缺少guid或cid时隐藏底部操作栏
		if(resInfo==null
				|| resInfo.Guid==null
				|| resInfo.Guid.length()==0
				|| resInfo.Cid==null
				|| resInfo.Cid.length()==0){
			BottomActionBarLayout.setVisibility(View.GONE);
		}
		
		//输入框
		RelativeLayout InputLayout = (RelativeLayout)activity.findViewById(R.id.InputLayout);
		InputLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Playback pauses while the reply box is open. The box is added to
				// RelativeLayout01 and targets resInfo.Guid.
				videoPlayerFragment.pause();
				
				//显示发送框
				RelativeLayout RootView = (RelativeLayout) activity.findViewById(R.id.RelativeLayout01);
				inputReplyView = new InputReplyView(activity);
				inputReplyView.show(RootView,resInfo.Guid,resInfo.Title,"");
				inputReplyView.setOnSendSucessedListener(new SendSucessedListener() {
					
					@Override
					public void onSucess() {
						//刷新列表
						loadData();
						int replyNum;
						try {
							// After a sent reply the count is incremented locally instead of
							// re-fetched, so ReplyTimes 12 becomes 13. If responseInfo is null or
							// not numeric, the exception is caught and the label keeps its old
							// text.
							replyNum = Integer.parseInt(responseInfo.ReplyTimes);
							responseInfo.ReplyTimes = String.valueOf((replyNum+1));
							//设置回复数量
							Button ReplyNumView = (Button)activity.findViewById(R.id.ReplyNumView);
							ReplyNumView.setText(responseInfo.ReplyTimes+"跟帖");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				
			}
		});
		
		//跟帖数量按钮
		Button ReplyNumView = (Button)activity.findViewById(R.id.ReplyNumView);
		ReplyNumView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//打开跟帖列表
				String replyNum = "0";
				// Before the favorite response arrives, the list opens with a count of 0.
				if (responseInfo!=null) {
					replyNum = responseInfo.ReplyTimes;
				}
				ReplyListActivity.invoke(activity, resInfo, replyNum);
			}
		});
		
		final Button upButton = (Button)activity.findViewById(R.id.UpBtn);
		// A touch listener is used instead of a click listener, so the first touch event (the
		// down) already triggers the like.
		upButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				//出现+1文字
				TextView ActionTextView = new TextView(activity);
				ActionTextView.setText("+1");
				ActionTextView.setTextColor(activity.getResources().getColor(R.color.red));
				RelativeLayout RootView = (RelativeLayout) activity.findViewById(R.id.RelativeLayout01);
				// A floating +1 label is added to the root and animated from the raw touch
				// position.
				RootView.addView(ActionTextView);
				ActionTextView.startAnimation(CommonUtils.ActionBarAnimationSet(ActionTextView, event.getRawX(), event.getRawY()));
				//发送赞的请求
				CommonUtils.AddReply(activity,"1",resInfo.Guid,"",resInfo.Title);
				
				//只允许赞一次
				upButton.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return false;
					}
				});
				
				//设置为已经赞过的样式
				upButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_ding_2));
				
				//赞的数量加一
				int upNum;
				try {
					// Adds one to the server count for display only; responseInfo.AgreeTimes
					// itself is not updated.
					upNum = Integer.parseInt(responseInfo.AgreeTimes);
					upNum = upNum+1;
					upButton.setText(upNum+"赞"); 
				} catch (Exception e) {e.printStackTrace();}
				
				return true;
			}
		});
	}
	
	private ReplyLoadMoreListView mListView;
	
	//加载数据
	private void loadData(){
		
		// Always requests the first page (PIndex 0) with PSize 5. The empty load-more listener and
		// removed load-more view keep the list to this one page.
		Request_GetReplyRecord requestModel = new Request_GetReplyRecord(activity);
		requestModel.Guid = resInfo.Guid;
		requestModel.PIndex = "0";
		requestModel.PSize = "5";
		
		// The empty message is hidden up front and shown again only when the response has no
		// replies of either kind.
		activity.findViewById(R.id.NoReplyMsgView).setVisibility(View.GONE);
		
		Gson gson = new Gson();
		String requestStr = gson.toJson(requestModel);
		AjaxParams params = new AjaxParams();
		params.put("req", requestStr);
		FinalHttp fh = new FinalHttp();
		fh.post(SysConstant.Url_GetReplyRecord, params, new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				//显示误差信息
				new ToastUtils(activity).show(getString(R.string.net_error), Toast.LENGTH_LONG);
			}

			@Override
			public void onSuccess(String t) {
				//获取数据，设置适配器
				Gson gson = new Gson();
				Response_GetReplyRecord Response_Info = null;
				try {
					Response_Info = gson.fromJson(t,Response_GetReplyRecord.class);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The message appears if parsing failed, or if both ReplyList and HotReplyList are
				// null or empty. If only HotReplyList has items, the adapter still receives
				// ReplyList.
				if(Response_Info == null || (Response_Info.ReplyList==null || Response_Info.ReplyList.size()==0) 
						&& (Response_Info.HotReplyList == null || Response_Info.HotReplyList.size()==0)){
					//提示无数据
					activity.findViewById(R.id.NoReplyMsgView).setVisibility(View.VISIBLE);
				}else{
					
					mListView = (ReplyLoadMoreListView)activity.findViewById(R.id.ResListView);
					
					mListView.setDividerHeight(0);
					mListView.removeLoadMoreView();
					mListView.setOnLoadMoreListener(new OnLoadMoreListener() {
						@Override
						public void onLoadMore() {
							//不加载更多，只显示五条
						}
					});
					
					mListView.setVisibility(View.VISIBLE);
					RelativeLayout RootView = (RelativeLayout) activity.findViewById(R.id.RelativeLayout01);
					//设置适配器
					ReplyListAdapter mAdapter = new ReplyListAdapter(activity,Response_Info.ReplyList,RootView,resInfo);
					mAdapter.setCallRefreshListListener(new CallRefreshListListener() {

						@Override
						public void refreshList() {
							//刷新列表
							loadData();
							try {
								int replyNum = Integer.parseInt(responseInfo.ReplyTimes);
								responseInfo.ReplyTimes = String.valueOf((replyNum+1));
								//设置回复数量
								Button ReplyNumView = (Button)activity.findViewById(R.id.ReplyNumView);
								ReplyNumView.setText(responseInfo.ReplyTimes+"跟帖");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					mListView.setAdapter(mAdapter);
					mListView.onLoadMoreComplete();
					// Runs after setAdapter so the height is computed from the new rows.
					CommonUtils.setListViewHeightThenReturn(mListView);
				}
			}
		});
	}
	
	/**
	 * Entry point for other screens; it stores resInfo under Res_Info, the key onCreate reads
	 * back.
	 */
	public static void invoke(Activity activity,_Res resInfo) {
		Intent intent = new Intent(activity,PlayerPortraitActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("Res_Info", resInfo);
		intent.putExtras(mBundle);
		activity.startActivity(intent);
    }
	
}
