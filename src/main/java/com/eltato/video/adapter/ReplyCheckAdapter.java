/*
 * Shows a list of reply entries, each pairing a reply with the resource it belongs to, as rows
 * inflated from reply_check_item, and gives every row its own touch listener. A tap on a row,
 * meaning pointer down and up within 10 px on both axes, inflates a quick action bar into the
 * parent layout just above the touch point. The next pointer-up on any row, or a click on the
 * parent layout, removes the bar again. The bar offers upvote, reply, share, copy and delete.
 * Upvote and reply raise counters held in the list entries and then refresh the list, while delete
 * posts a request and, on success, collapses the row and drops its entry. The bar view, the touch
 * coordinates and the list of upvoted IDs are adapter fields that every row listener shares, so
 * the touch path shows at most one bar at a time.
 */
package com.eltato.video.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltato.liveplayer.PlayerPortraitActivity;
import com.eltato.video.R;
import com.eltato.video.activity.ReplyCheckActivity;
import com.eltato.video.activity.JumpToWapActivity;
import com.eltato.video.common.CommonUtils;
import com.eltato.video.common.ToastUtils;
import com.eltato.video.request.model.Request_UpdateReplyState;
import com.eltato.video.response.model.Response_UpdateReplyState;
import com.eltato.video.response.model._HotReplyInfo;
import com.eltato.video.system.Enums;
import com.eltato.video.system.LocalConfigFile;
import com.eltato.video.view.InputReplyView;
import com.eltato.video.wxapi.OneKeyShareCallbackListener;
import com.eltato.video.system.SysConstant;
import com.google.gson.Gson;
import com.sharesdk.lib.ShareView;

import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ReplyCheckAdapter extends ArrayAdapter<_HotReplyInfo>{
	
	/**
	 * Caches a row's child views in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	public class ReplyListViewHolder
	{
		public ImageView iconImg;  // 图标
		public TextView ipView;    // ip
		public TextView upTimeView; // 支持的次数
		public RelativeLayout replyQuoteLayout; // 引用资源的视图
		public TextView contentView; // 评论内容
		public TextView resTitleView; // 资源标题
		public TextView resCNameView; // 资源栏目名称
		public TextView resReplyNumView; // 资源回帖数量
		public RelativeLayout resLayout;
		
	}
	
	/**
	 * Container that receives the quick action bar and the floating "+1" labels; its click
	 * listener is replaced each time a bar is built.
	 */
	private RelativeLayout ParentLayout;
	private Activity activity;
	private ArrayList<_HotReplyInfo> hotReplyList;
	
	/**
	 * The bar currently shown, or null when there is none; because every row listener reads it, a
	 * tap on any row first closes a bar opened from another row.
	 */
	private View quickActionBarView;
	/**
	 * ux/uy hold the pointer-up position and x/y the pointer-down position, both relative to the
	 * touched row.
	 */
	private float ux;
	private float x;
	private float uy;
	private float y;
	
	// 获取当前页面 成功点赞的评论ID列表
	private ArrayList<String> hasClickedUpReplyList;
	
	/**
	 * One instance per bound row; it keeps that row's entry and view so bar actions and deletes
	 * apply to the right row.
	 */
	private class ReplyTouchListener implements View.OnTouchListener
	{
		private _HotReplyInfo hotReplyInfo;
		private int curHotReplyIndex = -1;
		private View clickedView ;
		
		public ReplyTouchListener(_HotReplyInfo _hotReplyInfo,int _curHotReplyIndex,View _clickedView)
		{
			hotReplyInfo = _hotReplyInfo;
			curHotReplyIndex = _curHotReplyIndex;
			clickedView = _clickedView;
			
			// Created on first use and kept for the adapter's lifetime, so each reply can be
			// upvoted only once while the adapter lives, whichever row listener handles the tap.
			if (hasClickedUpReplyList == null)
			{
				hasClickedUpReplyList = new ArrayList<String>(); 
			}
			
		}
		
		/**
		 * Builds a 150 ms fade, alpha 0 to 1 when isShow is true and 1 to 0 otherwise, wrapped in
		 * a set that does not share its interpolator.
		 */
		private Animation ActionBarAnimationSet(boolean isShow)
		{
			AnimationSet animSet = new AnimationSet(false);
		
			Animation alphaAnim = null;
			if (isShow == true)
			{
				alphaAnim = new AlphaAnimation(0f,1f);
			}
			else
			{
				alphaAnim = new AlphaAnimation(1f,0f);
			}
			
			alphaAnim.setDuration(150);
			animSet.addAnimation(alphaAnim);
			
			return animSet;
		}
		
		/**
		 * The list item is removed only after the collapse animation ends. The item itself is
		 * removed, as earlier deletes shift the index bound when this row's listener was created.
		 */
		private void deleteCell(View v){//点动画，关动画，item数减一
			// Removing the entry only when the animation ends keeps the row on screen at its
			// shrinking height until the collapse has finished.
			Animation.AnimationListener al = new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation arg0) {
					hotReplyList.remove(hotReplyInfo);
					ReplyCheckAdapter.this.notifyDataSetChanged();
				}

				@Override
				public void onAnimationRepeat(
						Animation animation) {
				}

				@Override
				public void onAnimationStart(
						Animation animation) {
				}
			};
			collapse(v,al);
		}

		// 收起条目高度的动画
		private void collapse(final View v, Animation.AnimationListener al){
			// The height is read once at the start. Each frame sets it to initialHeight minus the
			// truncated fraction, e.g. 200 px at interpolatedTime 0.25 gives 200 - 50 = 150, and
			// at 1.0 it reaches 0.
			final int initialHeight = v.getMeasuredHeight();

			Animation anim = new Animation(){
				@Override
				protected void applyTransformation(float interpolatedTime, Transformation t) {
					v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
					v.requestLayout();
				}
				@Override
				public boolean willChangeBounds() {
					return true;
				}

			};

			if(al!=null){
				anim.setAnimationListener(al);
			}
			anim.setDuration(300);//时间
			v.startAnimation(anim);
		}
		
		private void initQuickActionBar()
		{
			LayoutInflater inflater = LayoutInflater.from(activity);
			// Inflated with no root, so the view has no layout params until onTouch adds it to
			// ParentLayout with its own.
			quickActionBarView = inflater.inflate(R.layout.reply_check_actionbar, null);
			ReplyCheckAdapter.this.quickActionBarView.setAnimation(ActionBarAnimationSet(true));
			
			TextView upTextView = (TextView) quickActionBarView.findViewById(R.id.UpTextView);
			upTextView.setText(hotReplyInfo.ReplyInfo.AgreeTimes + "赞");
			
			RelativeLayout upLayout = (RelativeLayout) quickActionBarView.findViewById(R.id.UpLayout);
			upLayout.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					// 如果点过了，就不再计算
					if (hasClickedUpReplyList.contains(hotReplyInfo.ReplyInfo.MsgID)== false)
					{
						hasClickedUpReplyList.add(hotReplyInfo.ReplyInfo.MsgID);
						
						TextView addNum = new TextView(activity);
						addNum.setText("+1");
						addNum.setTextColor(activity.getResources().getColor(R.color.red));
						// The "+1" label is added to ParentLayout and animated by CommonUtils,
						// starting from the raw screen position of the touch.
						ParentLayout.addView(addNum);
						addNum.startAnimation(CommonUtils.ActionBarAnimationSet(addNum,event.getRawX(),event.getRawY()));
						
						try {
							// AgreeTimes is a string, e.g. "12" becomes "13". If parsing fails,
							// the count stays unchanged, but the ID remains marked and the request
							// below is still sent.
							int tmpUp = Integer.parseInt(hotReplyInfo.ReplyInfo.AgreeTimes); // 赞的次数
							tmpUp++;
							hotReplyInfo.ReplyInfo.AgreeTimes = String.valueOf(tmpUp);
							ReplyCheckAdapter.this.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						// The bar is not part of any list row, so notifyDataSetChanged does not
						// refresh its label; it is set here instead.
						TextView upTextView = (TextView) quickActionBarView.findViewById(R.id.UpTextView);
						upTextView.setText(hotReplyInfo.ReplyInfo.AgreeTimes + "赞");
						
						// Sends type "2" together with the resource GUID, the reply ID and the
						// resource title.
						CommonUtils.AddReply(activity, "2",hotReplyInfo.ResInfo.Guid, hotReplyInfo.ReplyInfo.MsgID, hotReplyInfo.ResInfo.Title);
					}
					// The handler does not check the action, so the first event of a gesture does
					// the work and later events find the ID already recorded.
					return true;
				}
			});
			
			RelativeLayout replyLayout = (RelativeLayout) quickActionBarView.findViewById(R.id.ReplyLayout);
			replyLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The input view is shown inside the activity's RelativeLayout01 rather than
					// ParentLayout.
					RelativeLayout parentLayout = (RelativeLayout) activity.findViewById(R.id.RelativeLayout01);
					InputReplyView inputView = new InputReplyView(activity);
					
					inputView.show(parentLayout,hotReplyInfo.ResInfo.Guid,hotReplyInfo.ResInfo.Title,hotReplyInfo.ReplyInfo.MsgID);
					
					// On a successful send, the resource's ReplyTimes string is increased by one
					// and the rows are rebound; a value that cannot be parsed is left as it is.
					InputReplyView.SendSucessedListener sendSucessedListener = new InputReplyView.SendSucessedListener() {
						
						@Override
						public void onSucess() {
							try {
								int replyNum = Integer.parseInt(hotReplyInfo.ResInfo.ReplyTimes);
								replyNum ++ ;
								hotReplyInfo.ResInfo.ReplyTimes = String.valueOf(replyNum);
								ReplyCheckAdapter.this.notifyDataSetChanged();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					};
					inputView.setOnSendSucessedListener(sendSucessedListener);
					
					// This is an exact class match, so a subclass of ReplyCheckActivity is not given
					// the input view.
					if (activity.getClass().equals(ReplyCheckActivity.class)==true)
					{
						((ReplyCheckActivity) activity).inputReplyView = inputView;
					}
					// The bar closes as soon as the input view opens.
					ReplyTouchListener.this.removeQuickActionBar();
				}
			});
			
			RelativeLayout shareLayout = (RelativeLayout) quickActionBarView.findViewById(R.id.ShareLayout);
			shareLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					OneKeyShareCallbackListener callbackListener = new OneKeyShareCallbackListener(activity, hotReplyInfo.ResInfo.Cid,hotReplyInfo.ResInfo.Guid, "");
					
					ShareView shareView = new ShareView(activity);
					LocalConfigFile localConfig = new LocalConfigFile(activity);
					
					// Image-text resources use one share page and every other type uses the other;
					// both calls pass the same labels and logo.
					if (hotReplyInfo.ResInfo.Tp.equals(Enums.ResType_ImageText) ==true)
					{
						String shareUrl = "http://s.demotv.example/ShareHtml.aspx?guid=" + hotReplyInfo.ResInfo.Guid;
						shareView.show("手机台", hotReplyInfo.ResInfo.Title,localConfig.config.appLogoUrlString, shareUrl,
								callbackListener, "示例电视", "demotv");
					}
					else 
					{
						String shareUrl = "http://s.demotv.example/ShareVideo.aspx?guid=" + hotReplyInfo.ResInfo.Guid;
						shareView.show("手机台", hotReplyInfo.ResInfo.Title, localConfig.config.appLogoUrlString,shareUrl,
								callbackListener, "示例电视", "demotv");
					}
					ReplyTouchListener.this.removeQuickActionBar();
				}
			});
			
			RelativeLayout copyLayout = (RelativeLayout) quickActionBarView.findViewById(R.id.CopyLayout);
			copyLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						// Uses the android.text ClipboardManager. An exception is only printed,
						// and the bar still closes and the toast still shows.
						ClipboardManager clip =(ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
						clip.setText(hotReplyInfo.ReplyInfo.Content);  
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					ReplyTouchListener.this.removeQuickActionBar();
					
					new ToastUtils(activity).show("已复制到剪贴板", Toast.LENGTH_SHORT);
				}
			});
			
			RelativeLayout deleteLayout = (RelativeLayout) quickActionBarView.findViewById(R.id.DeleteLayout);
			deleteLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Only the positive button deletes; the negative button just dismisses the
					// dialog.
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle(null);
					builder.setMessage("确定删除这条评论？");
					
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteReply(hotReplyInfo.ReplyInfo.MsgID);
						}
					});
					
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
					{   
					   public void onClick(DialogInterface dialog, int which)
					   {   
						   dialog.dismiss();   
					   } 
					}); 
					
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
				}
			});
			
			// Replaced every time a bar is built, so a click on an empty area of the parent closes
			// the current bar.
			ParentLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					removeQuickActionBar();
				}
			});
			
		}
		
		/**
		 * Serialises the request with Gson into the "req" parameter and posts it asynchronously
		 * with FinalHttp. A failure shows a toast that includes the library's message.
		 */
		private void deleteReply(String MsgID)
		{
			Request_UpdateReplyState requestModel = new Request_UpdateReplyState(activity);
			requestModel.MsgID = MsgID;
			Gson gson = new Gson();
			String requestStr = gson.toJson(requestModel);
			AjaxParams params = new AjaxParams();
			params.put("req", requestStr);
			FinalHttp fh = new FinalHttp();
			
			fh.post(SysConstant.Url_UpdateReplyState, params, new AjaxCallBack<String>() {

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					new ToastUtils(activity).show("删除失败"+strMsg, Toast.LENGTH_LONG);
				}

				@Override
				public void onSuccess(String t) {
				
					Gson gson = new Gson();
					Response_UpdateReplyState responseInfo = gson.fromJson(t, Response_UpdateReplyState.class);
					
					// Only a Result of "1" counts as success. The bar is removed first, then the
					// row view captured when this listener was created is collapsed.
					if (responseInfo.Result.equals("1") == true)
					{
						ReplyTouchListener.this.removeQuickActionBar();
						ReplyTouchListener.this.deleteCell(clickedView);
						new ToastUtils(activity).show("删除成功", Toast.LENGTH_SHORT);
					}
					else
					{
						new ToastUtils(activity).show("删除失败", Toast.LENGTH_LONG);
					}
				}
			});
			
		}
		
		/**
		 * Does nothing when no bar is shown. After the bar is removed from the parent the field is
		 * cleared, so the next tap builds a fresh bar.
		 */
		private void removeQuickActionBar()
		{
			if (quickActionBarView != null)
			{
				quickActionBarView.setAnimation(ActionBarAnimationSet(false));
				quickActionBarView.setVisibility(View.GONE);
				try
				{
					ParentLayout.removeView(quickActionBarView);
					
					quickActionBarView = null;
					
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		/**
		 * Example: down at (100,40) and up at (106,45) differ by 6 and 5, both under 10, so a bar
		 * opens. An up at (115,40) differs by 15 and opens nothing. While a bar exists, any up
		 * only closes it. Returning true keeps the whole gesture on this row.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				x = event.getX();
				y = event.getY();
			}
			else if (event.getAction() == MotionEvent.ACTION_UP)
			{
				ux = event.getX();
				uy = event.getY();
				
				if (quickActionBarView != null)
				{
					removeQuickActionBar();
				}
				else
				{
					if ((Math.abs(x-ux) < 10.0f) && (Math.abs(y-uy) < 10.0f))
					{
						initQuickActionBar();
						// measure(0,0) measures with unspecified specs on both axes, so the
						// measured height is known before the first layout pass.
						quickActionBarView.measure(0, 0);
						
						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						// Places the bar 50 px above the touch, e.g. rawY 600 with a measured
						// height of 80 gives a top margin of 600 - 80 - 50 = 470.
						layoutParams.topMargin = (int) (event.getRawY() - quickActionBarView.getMeasuredHeight() - 50);
						layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, ParentLayout.getId());
						
						ParentLayout.addView(quickActionBarView, layoutParams);
					}
				}
			}
			
			return true;
		}
		
	}
	
			
	/**
	 * Keeps the activity, the list and the parent layout for the row listeners, and prepares a
	 * Looper on a calling thread that has none.
	 */
	public ReplyCheckAdapter(Activity _activity,ArrayList<_HotReplyInfo> objects,RelativeLayout _ParentLayout)
	{
		super(_activity,R.layout.reply_check_item,objects);
		
		activity = _activity;
		hotReplyList = objects;
		ParentLayout = _ParentLayout;
		if (Looper.myLooper() == null)
		{
			Looper.prepare();
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = null;
		ReplyListViewHolder viewHolder = null;
		final _HotReplyInfo replyInfo = hotReplyList.get(position);
		// A convertView whose class is exactly LinearLayout is not reused; a new row is inflated
		// and given a fresh holder instead.
		if (convertView == null || convertView.getClass().equals(LinearLayout.class))
		{
		
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.reply_check_item, parent,false);
			viewHolder = new ReplyListViewHolder();
			rowView.setTag(viewHolder);
			
			viewHolder.iconImg = (ImageView) rowView.findViewById(R.id.IconView);
			viewHolder.ipView = (TextView) rowView.findViewById(R.id.IpTextView);
			viewHolder.upTimeView = (TextView) rowView.findViewById(R.id.UpTimesView);
			viewHolder.replyQuoteLayout = (RelativeLayout) rowView.findViewById(R.id.ReplyQuoteLayout);
			viewHolder.contentView = (TextView) rowView.findViewById(R.id.ReplyContentView);
			viewHolder.resTitleView = (TextView) rowView.findViewById(R.id.ResTitleView);
			viewHolder.resCNameView = (TextView) rowView.findViewById(R.id.ReplyCNameView);
			viewHolder.resReplyNumView = (TextView) rowView.findViewById(R.id.ReplyNumView);
			viewHolder.resLayout = (RelativeLayout) rowView.findViewById(R.id.ResLayout);
			
		}
		else
		{
			rowView = convertView;			
			viewHolder = (ReplyListViewHolder) rowView.getTag();
		}
		
		viewHolder.iconImg.setTag(this);
		viewHolder.ipView.setText(replyInfo.ReplyInfo.IP);
		viewHolder.upTimeView.setText(replyInfo.ReplyInfo.AgreeTimes);
		viewHolder.contentView.setText(replyInfo.ReplyInfo.Content);
		
		viewHolder.resTitleView.setText(replyInfo.ResInfo.Title);
		// The resource's reply count is shown with the "跟帖" suffix; AgreeTimes above is shown
		// without any suffix.
		viewHolder.resReplyNumView.setText(replyInfo.ResInfo.ReplyTimes + "跟帖");
		viewHolder.resCNameView.setText(replyInfo.ResInfo.Cname);
		
		// Opens the resource by type: image-text opens a web page at its M3U8 field, video opens
		// the portrait player, and any other type does nothing.
		viewHolder.resLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (replyInfo.ResInfo.Tp.equals(Enums.ResType_ImageText)==true)
				{
					Log.w("ReplyCheckAdapter", replyInfo.ResInfo.M3U8);
					JumpToWapActivity.invoke(activity, replyInfo.ResInfo.M3U8, 
							replyInfo.ResInfo.Cname,
							replyInfo.ResInfo,
							replyInfo.ResInfo.Cid);
				}
				else if (replyInfo.ResInfo.Tp.equals(Enums.ResType_Video)==true)
				{
					PlayerPortraitActivity.invoke(activity, replyInfo.ResInfo);
				}
					
			}
		}); 
		
		// A new listener is attached on every bind, replacing the one on a recycled row, so a
		// delete always collapses the row view that currently shows this entry.
		rowView.setOnTouchListener(new ReplyTouchListener(replyInfo, position,rowView));
		
		return rowView;
	}

}
