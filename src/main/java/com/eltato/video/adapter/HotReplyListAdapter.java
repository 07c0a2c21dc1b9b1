/*
 * Binds hot-reply items into list rows showing the replier's avatar, IP, upvote count, reply text
 * and the quoted resource, and turns a tap on a row into a floating action bar for upvote, reply,
 * share and copy. getView builds or reuses a row, fills it from the item and attaches a fresh
 * ReplyTouchListener bound to that item. The listener inflates the bar into the parent layout
 * given to the constructor and later removes it. The bar view, touch coordinates and set of
 * upvoted message IDs are adapter fields, so every row's listener shares them and only one bar is
 * tracked at a time. Count changes are written back into the item and shown by calling
 * notifyDataSetChanged.
 */
package com.eltato.video.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltato.liveplayer.PlayerPortraitActivity;
import com.eltato.video.R;
import com.eltato.video.activity.HotReplyActivity;
import com.eltato.video.activity.JumpToWapActivity;
import com.eltato.video.common.CommonUtils;
import com.eltato.video.common.ToastUtils;
import com.eltato.video.response.model._HotReplyInfo;
import com.eltato.video.system.Enums;
import com.eltato.video.system.LocalConfigFile;
import com.eltato.video.view.InputReplyView;
import com.eltato.video.view.InputReplyView.SendSucessedListener;
import com.eltato.video.wxapi.OneKeyShareCallbackListener;
import com.sharesdk.lib.ShareView;

import java.io.IOException;
import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class HotReplyListAdapter extends ArrayAdapter<_HotReplyInfo> {
	private Activity activity;
	private FinalBitmap finalBitmap;

	/**
	 * Message IDs upvoted through this adapter; created by the first ReplyTouchListener
	 * constructor and checked before each upvote, so a reply is upvoted at most once per adapter
	 * instance.
	 */
	private ArrayList<String> hasClickedUpReplyList;

	/**
	 * Caches a row's child views in the row's tag so that a recycled row skips the findViewById
	 * lookups.
	 */
	public class ReplyListViewHolder {
		public TextView ipView;
		public TextView upTimeView;
		public TextView contentView;
		public RelativeLayout replyQuoteLayout;
		public TextView resTitleView;
		public RelativeLayout resLayout;
		public TextView resReplyNumView;
		public TextView resCNameView;

		public ImageView iconImg;
	}

	/**
	 * Handles touches on one row: a short tap opens the action bar for the bound item, and any
	 * release while a bar is open closes it instead.
	 */
	private class ReplyTouchListener implements OnTouchListener {
		private _HotReplyInfo hotReplyInfo;

		public ReplyTouchListener(_HotReplyInfo hotReplyInfo) {
			this.hotReplyInfo = hotReplyInfo;

			if (hasClickedUpReplyList == null) {
				hasClickedUpReplyList = new ArrayList<String>();
			}
		}

		/**
		 * Builds a 150 ms fade, from alpha 0 to 1 when type is true and from 1 to 0 when false,
		 * wrapped in a set.
		 */
		private Animation ActionBarAnimationSet(boolean type) {
			AnimationSet set = new AnimationSet(false);

			Animation animation = null;
			if (type) {
				animation = new AlphaAnimation(0, 1);
			} else {
				animation = new AlphaAnimation(1, 0);
			}
			animation.setDuration(150);
			set.addAnimation(animation);

			return set;
		}

		/**
		 * Inflates the bar, shows the item's upvote count and wires its four buttons; onTouch then
		 * measures the bar and adds it to ParentLayout.
		 */
		private void initQuickActionBar() {
			LayoutInflater inflater = LayoutInflater.from(activity);
			quickActionBarView = inflater.inflate(
					R.layout.reply_list_action_bar, null);

			quickActionBarView.setAnimation(ActionBarAnimationSet(true));

			TextView textView = (TextView) quickActionBarView
					.findViewById(R.id.UpTextView);
			textView.setText(hotReplyInfo.ReplyInfo.AgreeTimes + "赞");

			RelativeLayout upLayout = (RelativeLayout) quickActionBarView
					.findViewById(R.id.UpLayout);
			// This listener runs on every touch event, not only on a click, so the membership
			// check is what stops a press, its moves and its release from counting more than once.
			upLayout.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Each reply can be upvoted only once
					if (!hasClickedUpReplyList
							.contains(hotReplyInfo.ReplyInfo.MsgID)) {
						// The ID is recorded before the count is parsed, so even a failed parse
						// still blocks a second upvote.
						hasClickedUpReplyList.add(hotReplyInfo.ReplyInfo.MsgID);
						TextView textView = new TextView(activity);
						textView.setText("+1");
						textView.setTextColor(activity.getResources().getColor(
								R.color.red));
						// Adds a red "+1" label to the parent layout and animates it from the raw
						// screen point of the touch.
						ParentLayout.addView(textView);
						
						textView.startAnimation(CommonUtils.ActionBarAnimationSet(textView, event.getRawX(), event.getRawY()));
						try {
							// A count of "12" becomes "13"; if AgreeTimes is not a decimal integer
							// the exception is caught and the count stays unchanged, but the bar
							// label and the server call below still run.
							int upTimes = Integer.parseInt(hotReplyInfo.ReplyInfo.AgreeTimes);
							upTimes++;

							hotReplyInfo.ReplyInfo.AgreeTimes = "" + upTimes;

							// Rebinding the rows refreshes the row's upvote text from the updated
							// item.
							notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}

						// notifyDataSetChanged does not touch the bar, so its label is updated
						// here separately.
						TextView upTextView = (TextView) quickActionBarView.findViewById(R.id.UpTextView);
						upTextView.setText(hotReplyInfo.ReplyInfo.AgreeTimes + "赞");

						// Reports the upvote with the resource GUID, the reply's message ID and
						// the resource title.
						CommonUtils.AddReply(activity, "2",
								hotReplyInfo.ResInfo.Guid,
								hotReplyInfo.ReplyInfo.MsgID,
								hotReplyInfo.ResInfo.Title);
					}

					return true;
				}
			});

			RelativeLayout replyLayout = (RelativeLayout) quickActionBarView
					.findViewById(R.id.ReplyLayout);
			replyLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// The reply input opens inside the activity's RelativeLayout01 view, not in
					// ParentLayout, and is given the resource and the quoted message ID.
					RelativeLayout layout = (RelativeLayout) activity
							.findViewById(R.id.RelativeLayout01);

					InputReplyView inputView = new InputReplyView(activity);
					inputView.show(layout, hotReplyInfo.ResInfo.Guid,
							hotReplyInfo.ResInfo.Title,
							hotReplyInfo.ReplyInfo.MsgID);

					SendSucessedListener listener = new SendSucessedListener() {
						@Override
						public void onSucess() {
							try {
								int replyTimes = Integer
										.parseInt(hotReplyInfo.ResInfo.ReplyTimes);
								replyTimes++;

								hotReplyInfo.ResInfo.ReplyTimes = "" + replyTimes;

								notifyDataSetChanged();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					};
					inputView.setOnSendSucessedListener(listener);

					// The class must match exactly, so a subclass of HotReplyActivity does not get
					// the input view stored.
					if (activity.getClass().equals(HotReplyActivity.class)) {
						((HotReplyActivity) activity).inputReplyView = inputView;
					}

					removeQuickActionBar();
				}
			});

			RelativeLayout shareLayout = (RelativeLayout) quickActionBarView
					.findViewById(R.id.ShareLayout);
			shareLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					OneKeyShareCallbackListener listener = new OneKeyShareCallbackListener(activity, hotReplyInfo.ResInfo.Cid, hotReplyInfo.ResInfo.Guid, "");

					ShareView shareView = new ShareView(activity);
					LocalConfigFile config = new LocalConfigFile(
							activity);
					// Image-text resources share the image-text page and every other type shares
					// the video page; both pass the app logo from the local config and the
					// resource GUID.
					if(hotReplyInfo.ResInfo.Tp.equals(Enums.ResType_ImageText)){
						shareView.show("手机台", hotReplyInfo.ResInfo.Title,config.config.appLogoUrlString, "http://share.example/ShareHtml.aspx?guid=" + hotReplyInfo.ResInfo.Guid, listener, "示例视频", "examplevideo");
					}
					else{
						shareView.show("手机台", hotReplyInfo.ResInfo.Title,config.config.appLogoUrlString, "http://share.example/ShareVideo.aspx?guid=" + hotReplyInfo.ResInfo.Guid, listener, "示例视频", "examplevideo");
					}
					

					removeQuickActionBar();
				}
			});

			RelativeLayout copyLayout = (RelativeLayout) quickActionBarView
					.findViewById(R.id.CopyLayout);
			copyLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Uses android.text.ClipboardManager; any failure is only logged, and the
						// bar is still closed and the toast still shown.
						ClipboardManager cm = (ClipboardManager) activity
								.getSystemService(Context.CLIPBOARD_SERVICE);
						cm.setText(hotReplyInfo.ReplyInfo.Content);
					} catch (Exception e) {
						e.printStackTrace();
					}

					removeQuickActionBar();

					new ToastUtils(activity).show("已复制到剪贴板",
							Toast.LENGTH_SHORT);
				}
			});

			// Tapping the parent outside the rows closes the bar; this listener is set again for
			// every bar opened and stays on the parent after the bar is removed.
			ParentLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					removeQuickActionBar();
				}
			});
		}

		/**
		 * Does nothing when no bar is open, so the several close paths can call it freely; nulling
		 * the field is how onTouch knows the next tap should open a bar.
		 */
		private void removeQuickActionBar() {
			if (quickActionBarView != null) {
				quickActionBarView.setAnimation(ActionBarAnimationSet(false));

				quickActionBarView.setVisibility(View.GONE);

				try {
					ParentLayout.removeView(quickActionBarView);
					quickActionBarView = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				x = event.getX();
				y = event.getY();
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				ux = event.getX();
				uy = event.getY();

				// While a bar is open, any release on a row only closes it, so opening a bar on
				// another row takes a second tap.
				if (quickActionBarView != null) {
					removeQuickActionBar();
				} else {
					// A tap (little movement) shows the action bar above the touch point
					if (Math.abs(x - ux) < 10 && Math.abs(y - uy) < 10) {
						initQuickActionBar();

						// measure(0, 0) measures with unspecified size so that the bar's height is
						// known before it has been laid out.
						quickActionBarView.measure(0, 0);
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);

						// Places the bar 50 px above the touch: a rawY of 600 and a measured
						// height of 80 give a top margin of 470.
						params.topMargin = (int) (event.getRawY()
								- quickActionBarView.getMeasuredHeight() - 50);
						params.addRule(RelativeLayout.CENTER_HORIZONTAL,
								ParentLayout.getId());

						ParentLayout.addView(quickActionBarView, params);
					}
				}
				
			}

			// Returning true consumes every event of the gesture for the row.
			return true;
		}
	}

	public HotReplyListAdapter(Activity activity, ArrayList<_HotReplyInfo> list,RelativeLayout parentLayout) {
		super(activity, R.layout.hot_reply_item, list);

		this.activity = activity;
		ParentLayout =  parentLayout;	
		
		// Prepares a Looper on the calling thread if it has none, before the FinalBitmap loader is
		// created.
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}
		finalBitmap = FinalBitmap.create(activity);
		try {
			// Caches images under the app's private files directory; if resolving that path
			// throws, the IOException is only logged and no cache path is configured.
			finalBitmap.configDiskCachePath(activity.getFilesDir()
					.getCanonicalPath() + "/");
			finalBitmap.configRecycleImmediately(false);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Start (x, y) and end (ux, uy) points of the latest row touch in view coordinates, shared by
	 * every row listener.
	 */
	private float x;
	private float y;
	private float ux;
	private float uy;
	/**
	 * Layout that the action bar and the "+1" labels are added to, supplied by the constructor.
	 */
	private RelativeLayout ParentLayout;
	/**
	 * The open action bar, or null when none is shown.
	 */
	private View quickActionBarView;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final _HotReplyInfo replyInfo = getItem(position);
		
		RelativeLayout zlView = null;
		ReplyListViewHolder holder = null;

		// A LinearLayout convert view is not reused; a fresh row is inflated instead, since rows
		// here are RelativeLayouts carrying a ReplyListViewHolder tag.
		if (convertView == null
				|| convertView.getClass().equals(LinearLayout.class)) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			zlView = (RelativeLayout) vi.inflate(R.layout.hot_reply_item,
					parent, false);

			holder = new ReplyListViewHolder();
			zlView.setTag(holder);

			holder.iconImg = (ImageView) zlView
					.findViewById(R.id.IconView);

			holder.ipView = (TextView) zlView
					.findViewById(R.id.IpTextView);

			holder.upTimeView = (TextView) zlView
					.findViewById(R.id.UpTimesView);

			holder.replyQuoteLayout = (RelativeLayout) zlView
					.findViewById(R.id.ReplyQuoteLayout);

			holder.contentView = (TextView) zlView
					.findViewById(R.id.ReplyContentView);

			holder.resTitleView = (TextView) zlView
					.findViewById(R.id.ResTitleView);

			holder.resCNameView = (TextView) zlView
					.findViewById(R.id.ReplyCNameView);

			holder.resReplyNumView = (TextView) zlView
					.findViewById(R.id.ReplyNumView);

			holder.resLayout = (RelativeLayout) zlView
					.findViewById(R.id.ResLayout);
		} else {
			zlView = (RelativeLayout) convertView;
			holder = (ReplyListViewHolder) zlView.getTag();
		}

		// Tags the avatar view with this adapter.
		holder.iconImg.setTag(this);
		// Items with no avatar URL get the default drawable as the view's background instead of a
		// loaded image.
		if (replyInfo.ReplyInfo.HeadPortrait != null
				&& replyInfo.ReplyInfo.HeadPortrait.length() != 0) {
			finalBitmap.display(holder.iconImg, replyInfo.ReplyInfo.HeadPortrait);
		} else {
			holder.iconImg.setBackgroundDrawable(activity.getResources()
					.getDrawable(R.drawable.hot_reply_item_tops));
		}

		holder.ipView.setText(replyInfo.ReplyInfo.IP);

		holder.upTimeView.setText(replyInfo.ReplyInfo.AgreeTimes);

		holder.contentView.setText(replyInfo.ReplyInfo.Content);

		holder.resTitleView.setText(replyInfo.ResInfo.Title);

		holder.resReplyNumView.setText(replyInfo.ResInfo.ReplyTimes + "跟帖");

		holder.resCNameView.setText(replyInfo.ResInfo.Cname);
		
		// Tapping the quoted resource opens an image-text resource as a web page, with the M3U8
		// field as its address, and a video resource in the portrait player; other types do
		// nothing.
		holder.resLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (replyInfo.ResInfo.Tp
						.equals(Enums.ResType_ImageText)) {
					Log.w("HotReplyListAdapter",replyInfo.ResInfo.M3U8);
					JumpToWapActivity.invoke(activity,
							replyInfo.ResInfo.M3U8,
							replyInfo.ResInfo.Cname,
							replyInfo.ResInfo,
							replyInfo.ResInfo.Cid);
				} else if (replyInfo.ResInfo.Tp
						.equals(Enums.ResType_Video)) {
					PlayerPortraitActivity.invoke(activity,replyInfo.ResInfo);
				}
			}
		});
		

		// A new listener on each bind ties the touch handling to the item now shown, even in a
		// recycled row.
		zlView.setOnTouchListener(new ReplyTouchListener(replyInfo));

		return zlView;
	}

}
