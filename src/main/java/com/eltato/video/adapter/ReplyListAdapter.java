/*
 * Builds the rows of a reply list and the pop-up action bar that appears when a reply is tapped.
 * getView sends entries whose MsgID is "-1" or "-2" to header views and all other entries to reply
 * rows, which load avatars through FinalBitmap and draw quoted replies as nested boxes. Every row
 * and quote box gets a ReplyTouchListener, and all of them share one set of press coordinates and
 * one action-bar view held by the adapter, so only one bar is shown at a time. The bar's buttons
 * up-vote, open a reply box, share the resource or copy the text, and each is tied to the resInfo
 * passed in.
 */
package com.eltato.video.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltato.video.R;
import com.eltato.video.activity.ReplyListActivity;
import com.eltato.video.common.CommonUtils;
import com.eltato.video.common.ToastUtils;
import com.eltato.video.response.model._ReplyInfo;
import com.eltato.video.response.model._Res;
import com.eltato.video.system.Enums;
import com.eltato.video.system.LocalConfigFile;
import com.eltato.video.view.InputReplyView;
import com.eltato.video.wxapi.OneKeyShareCallbackListener;
import com.sharesdk.lib.ShareView;

import java.io.IOException;
import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class ReplyListAdapter extends ArrayAdapter<_ReplyInfo> {
	private Activity activity;
	private FinalBitmap finalBitmap;
	/**
	 * Container into which the action bar and the "+1" text are added, and whose clicks close the
	 * bar.
	 */
	private RelativeLayout ParentLayout;
	private View hotReplyTagView;
	private View newestReplyTagView;
	private _Res resInfo;
	/**
	 * MsgIDs already up-voted through this adapter, used to allow one vote per reply; created
	 * lazily by the first ReplyTouchListener.
	 */
	private ArrayList<String> hasClickedUpReplyList;

	public ReplyListAdapter(Activity context, ArrayList<_ReplyInfo> objects,
			RelativeLayout ParentLayout, _Res resInfo) {
		super(context, R.layout.reply_item, objects);
		activity = context;
		this.ParentLayout = ParentLayout;
		this.resInfo = resInfo;

		// Makes sure the calling thread has a Looper before FinalBitmap is created.
		if (Looper.myLooper() == null)
			Looper.prepare();
		finalBitmap = FinalBitmap.create(context);
		try {
			// Avatars are cached under the app's private files directory; if the canonical path
			// can't be resolved, the cache settings are skipped and only the stack trace is
			// printed.
			finalBitmap.configDiskCachePath(context.getFilesDir()
					.getCanonicalPath() + "/");
			finalBitmap.configRecycleImmediately(false);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Press position from ACTION_DOWN and release position from ACTION_UP, shared by every
	 * ReplyTouchListener instance.
	 */
	private float x;
	private float ux;
	private float y;
	private float uy;

	// 快捷操作栏
	private View quickActionBarView;

	/**
	 * Caches the child views of one inflated reply_item so a recycled row skips the findViewById
	 * lookups.
	 */
	public class ReplyListViewHolder {
		public ImageView iconImg;
		public TextView ipView;
		public TextView upTimeView;
		public TextView contentView;
		public RelativeLayout replyQuoteLayout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		_ReplyInfo replyinfo = getItem(position);
		View returnView = null;
		// MsgID "-1" and "-2" mark placeholder entries for the hot and newest section headers
		// rather than real replies.
		if (replyinfo.MsgID.equals("-1")) {
			returnView = insertHotReplyTagView();
		} else if (replyinfo.MsgID.equals("-2")) {
			returnView = insertNewestReplyTagView();
		} else {
			returnView = showReplyView(position, convertView, parent);
		}
		// Called after every row, header rows included.
		if (listener != null)
			listener.onGetView();
		return returnView;
	}

	private OnGetViewLisener listener;

	public static interface OnGetViewLisener {
		void onGetView();
	}

	public void setOnGetViewLisener(OnGetViewLisener listener) {
		this.listener = listener;
	}

	// 处理回复
	private View showReplyView(int position, View convertView, ViewGroup parent) {
		ReplyListViewHolder holder;
		_ReplyInfo replyinfo = getItem(position);
		// Header rows are plain LinearLayouts, so they are never reused as reply rows; only a
		// recycled reply_item RelativeLayout carries a holder tag.
		if (convertView != null && !convertView.getClass().equals(LinearLayout.class)) {
			RelativeLayout rLayout = (RelativeLayout) convertView;
			holder = (ReplyListViewHolder) rLayout.getTag();
		} else {
			RelativeLayout rzlayout = new RelativeLayout(activity);
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			rzlayout = (RelativeLayout) inflater.inflate(
					R.layout.reply_item, parent, false);
			holder = new ReplyListViewHolder();

			rzlayout.setTag(holder);
			holder.iconImg = (ImageView) rzlayout.findViewById(R.id.IconView);
			holder.ipView = (TextView) rzlayout.findViewById(R.id.IpTextView);
			holder.upTimeView = (TextView) rzlayout
					.findViewById(R.id.UpTimesView);
			holder.replyQuoteLayout = (RelativeLayout) rzlayout
					.findViewById(R.id.ReplyQuoteLayout);
			holder.contentView = (TextView) rzlayout
					.findViewById(R.id.ReplyContentView);
			convertView = rzlayout;
		}
		holder.iconImg.setTag(this);
		// A missing or empty avatar URL falls back to the default people icon.
		if (replyinfo.HeadPortrait == null
				|| replyinfo.HeadPortrait.length() == 0) {
			holder.iconImg.setBackgroundDrawable(activity.getResources()
					.getDrawable(R.drawable.icon_people));
		} else {
			finalBitmap.display(holder.iconImg, replyinfo.HeadPortrait);
		}

		holder.ipView.setText(replyinfo.IP);
		holder.upTimeView.setText(replyinfo.AgreeTimes + "赞");
		holder.contentView.setText(replyinfo.Content);
		// Quote boxes from the previous use of a recycled row are always cleared before new ones
		// are added or the container is hidden.
		if (replyinfo.ReplyList == null || replyinfo.ReplyList.size() == 0) {
			holder.replyQuoteLayout.removeAllViews();
			holder.replyQuoteLayout.setVisibility(View.GONE);
		} else {
			holder.replyQuoteLayout.removeAllViews();
			insertChildReplyLayout(replyinfo, holder.replyQuoteLayout);
			holder.replyQuoteLayout.setVisibility(View.VISIBLE);
		}
		// A new listener is attached on each bind so taps act on the reply now shown, not the one
		// the row held before recycling.
		convertView.setOnTouchListener(new ReplyTouchListener(replyinfo));
		return convertView;
	}

	/**
	 * The hot header is an empty 75-pixel-high spacer; the last one built is kept for
	 * getHotTagView.
	 */
	private View insertHotReplyTagView() {
		LinearLayout replyView = new LinearLayout(activity);
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, 75);
		replyView.setLayoutParams(lp);

		hotReplyTagView = replyView;
		return replyView;
	}

	public View getHotTagView() {
		return hotReplyTagView;
	}

	/**
	 * Inflates the newest-replies header with its title set and keeps the last one built for
	 * getNewestTagView.
	 */
	private View insertNewestReplyTagView() {
		LinearLayout replyView = (LinearLayout) LayoutInflater.from(activity)
				.inflate(R.layout.reply_type_tagview, null);
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, 75);
		replyView.setLayoutParams(lp);

		Button title = (Button) replyView.findViewById(R.id.ReplyTypeTitleView);
		title.setText("最新跟帖");

		newestReplyTagView = replyView;
		replyView.setVisibility(View.VISIBLE);
		return replyView;
	}

	public View getNewestTagView() {
		return newestReplyTagView;
	}

	/**
	 * 插入引用对回复
	 * 
	 * @param replyinfo
	 *            回复条目
	 * @param replyContentLayout
	 *            引用回复的容器
	 */
	private void insertChildReplyLayout(_ReplyInfo replyinfo,
			RelativeLayout replyContentLayout) {
		ArrayList<View> replyViewList = new ArrayList<View>();

		// Each quoted reply gets its own inflated box; ids start at 10 so each box in the
		// container has a distinct id.
		for (int i = 0; i < replyinfo.ReplyList.size(); i++) {
			RelativeLayout replyView = (RelativeLayout) LayoutInflater.from(
					activity).inflate(R.layout.reply_quote_view, null);
			replyView.setId(i + 10);
			TextView ipView = (TextView) replyView
					.findViewById(R.id.IpTextView);
			ipView.setText(replyinfo.ReplyList.get(i).IP);
			TextView contentView = (TextView) replyView
					.findViewById(R.id.ReplyContentView);
			contentView.setText(replyinfo.ReplyList.get(i).Content);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// From the second box on, the IpTextView is pushed down by the measured height of the
			// previous box, which is stacked inside it, so its text starts below that box.
			if (replyViewList.size() != 0) {
				View top = replyViewList.get(i - 1);
				if (top != null) {
					top.measure(0, 0);
					View linearView = replyView.findViewById(R.id.IpTextView);
					if (linearView != null) {
						RelativeLayout.LayoutParams linearlp = (RelativeLayout.LayoutParams) linearView
								.getLayoutParams();
						linearlp.topMargin = top.getMeasuredHeight();
						linearView.setLayoutParams(linearlp);
					}

				}
			}
			// The outer margin shrinks with the index: for three quotes, box 0 gets 6 pixels on
			// the left, top and right, box 1 gets 4 and box 2 gets 2.
			int viewMargins = ((replyinfo.ReplyList.size() - i) * 2);
			lp.setMargins(viewMargins, viewMargins, viewMargins, 0);

			replyView.setLayoutParams(lp);

			// Each quote box has its own touch listener, so tapping it opens the action bar for
			// that quoted reply.
			replyView.setOnTouchListener(new ReplyTouchListener(replyinfo.ReplyList.get(i)));
			replyViewList.add(replyView);
		}
		// 插入顺序要反转
		for (int i = replyViewList.size() - 1; i >= 0; i--) {
			replyContentLayout.addView(replyViewList.get(i));
		}
	}

	private class ReplyTouchListener implements View.OnTouchListener {
		private _ReplyInfo replyInfo;

		public ReplyTouchListener(_ReplyInfo replyinfo) {
			this.replyInfo = replyinfo;
			if (hasClickedUpReplyList == null) {
				hasClickedUpReplyList = new ArrayList<String>();
			}
		}

		/**
		 * 浮动菜单动画效果
		 * 
		 * @param flag
		 *            ture:显示动画|false隐藏动画
		 * @return 透明度动画集合
		 */
		private AnimationSet ActionBarAnimationSet(boolean flag) {
			// Builds a 150 ms fade, in when flag is true and out when false.
			AnimationSet animationSet = new AnimationSet(false);
			Animation animation;
			if (flag) {// 淡入
				animation = new AlphaAnimation(0, 1);
			} else {// 淡出
				animation = new AlphaAnimation(1, 0);
			}
			animation.setDuration(150);// 时长
			animationSet.addAnimation(animation);
			return animationSet;
		}

		/**
		 * Inflates a fresh action bar into the shared field and wires its four buttons and the
		 * parent's click-to-close; the caller positions and adds it.
		 */
		private void initQuickActionBar(final _ReplyInfo replyinfo) {
			LayoutInflater inflater = LayoutInflater.from(activity);
			quickActionBarView = inflater.inflate(
					R.layout.reply_list_action_bar, null);
			quickActionBarView.setAnimation(ActionBarAnimationSet(true));
			TextView upContentView = (TextView) quickActionBarView
					.findViewById(R.id.UpTextView);
			upContentView.setText(replyinfo.AgreeTimes + "赞");
			RelativeLayout upLayout = (RelativeLayout) quickActionBarView
					.findViewById(R.id.UpLayout);
			upLayout.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					// Only the first touch per MsgID counts; later touches are consumed but do
					// nothing.
					if (!hasClickedUpReplyList.contains(replyinfo.MsgID)) {
						hasClickedUpReplyList.add(replyinfo.MsgID);
						TextView upContent = new TextView(activity);
						upContent.setText("+1");
						upContent.setTextColor(activity.getResources().getColor(R.color.red));
						// Shows a floating "+1" at the touch's raw screen position.
						ParentLayout.addView(upContent);
						upContent.startAnimation(CommonUtils
								.ActionBarAnimationSet(upContent, event.getRawX(), event.getRawY()));
						// 赞加一
						try {
							// The count is stored as a string; "12" becomes "13" and the list
							// redraws. If it can't be parsed, the count stays the same but the
							// vote is still sent below.
							int upTimes = Integer
									.parseInt(replyinfo.AgreeTimes);
							upTimes++;
							replyinfo.AgreeTimes = upTimes + "";
							notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}

						TextView upContentView = (TextView) quickActionBarView
								.findViewById(R.id.UpTextView);
						upContentView.setText(replyinfo.AgreeTimes + "赞");
						// 提交点赞
						CommonUtils.AddReply(activity, "2", resInfo.Guid, replyinfo.MsgID, resInfo.Title);
					}
					return true;
				}
			});
			RelativeLayout commentLayout = (RelativeLayout) quickActionBarView
					.findViewById(R.id.ReplyLayout);
			commentLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					RelativeLayout parentLayout = (RelativeLayout) activity
							.findViewById(R.id.RelativeLayout01);
					InputReplyView inputReplyView = new InputReplyView(activity);
					// Opens a reply box aimed at this reply; on success the list is refreshed
					// through refreshList, so setCallRefreshListListener must have been called
					// first.
					inputReplyView.show(parentLayout, resInfo.Guid, resInfo.Title, replyinfo.MsgID);
					inputReplyView.setOnSendSucessedListener(new InputReplyView.SendSucessedListener() {
						
						@Override
						public void onSucess() {
							//刷新
							refreshList.refreshList();
							
						}
					});
					// Hands the box to ReplyListActivity only when it is the hosting activity.
					if(activity.getClass().equals(ReplyListActivity.class)){
						((ReplyListActivity)activity).inputReplyView = inputReplyView;
					}
					removeQuickActionBar();
				}
			});
			RelativeLayout shareLayout = (RelativeLayout) quickActionBarView
					.findViewById(R.id.ShareLayout);
			shareLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					OneKeyShareCallbackListener onekeyShare = new OneKeyShareCallbackListener(
							activity, resInfo.Cid, resInfo.Guid, "");
					ShareView shareView = new ShareView(activity);
					LocalConfigFile local = new LocalConfigFile(activity);
					// The share link's page depends on whether the resource type equals
					// Enums.ResType_ImageText.
					if (resInfo.Tp.equals(Enums.ResType_ImageText)) {
						shareView.show("手机台", resInfo.Title,
								local.config.appLogoUrlString,
								"http://s.exampletv.example/ShareHtml.aspx?guid="
										+ resInfo.Guid, onekeyShare, "示例电视",
								"exampletv");
					} else {
						shareView.show("手机台", resInfo.Title,
								local.config.appLogoUrlString,
								"http://s.exampletv.example/ShareVideo.aspx?guid="
										+ resInfo.Guid, onekeyShare, "示例电视",
								"exampletv");
					}
					removeQuickActionBar();
				}
			});
			RelativeLayout copyLayout = (RelativeLayout) quickActionBarView
					.findViewById(R.id.CopyLayout);
			copyLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 复制到剪贴板
					try {
						// Copies the reply text; a failure only prints the stack trace, and the
						// toast is shown anyway.
						ClipboardManager clip = (ClipboardManager) activity
								.getSystemService(Context.CLIPBOARD_SERVICE);
						clip.setText(replyinfo.Content); // 复制
					} catch (Exception e) {
						e.printStackTrace();
					}
					removeQuickActionBar();
					new ToastUtils(activity).show("已复制到剪贴板", Toast.LENGTH_SHORT);
				}
			});

			ParentLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					removeQuickActionBar();
				}
			});
		}

		/**
		 * 移除QuickActionBar
		 */
		private void removeQuickActionBar() {
			// Fades the bar out, hides and detaches it, then clears the shared field so the next
			// tap can open a new bar.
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

			// A tap opens the bar and any tap while a bar is shown closes it; every event is
			// consumed so this listener always receives the ACTION_UP.
			if (event.getAction() == MotionEvent.ACTION_DOWN) { // 记录按下位置
				x = event.getX();
				y = event.getY();
			} else if (event.getAction() == MotionEvent.ACTION_UP) { // 获得抬起位置

				ux = event.getX();
				uy = event.getY();
				if (quickActionBarView != null) {
					removeQuickActionBar();
				} else { // 移动距离小于10时视为点击，显示操作栏
					// Counts as a tap only if both axes moved under 10 pixels: down at (100, 200)
					// and up at (105, 203) opens the bar, while up at (100, 215) does not.
					if (Math.abs(x - ux) < 10 && Math.abs(y - uy) < 10) {
						initQuickActionBar(this.replyInfo);
						quickActionBarView.measure(0, 0);
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						// Places the bar 50 pixels above the finger: with rawY 600 and a measured
						// height of 120, topMargin is 430.
						lp.topMargin = (int) (event.getRawY() - quickActionBarView
								.getMeasuredHeight() - 50);
						lp.addRule(RelativeLayout.CENTER_HORIZONTAL,
								ParentLayout.getId());
						ParentLayout.addView(
								quickActionBarView, lp);
					}
				}
			}
			return true;
		}
	}
	
	/**
	 * Must be set before a reply is sent from the action bar's reply box, since its success
	 * handler calls it.
	 */
	private CallRefreshListListener refreshList;
	public static interface CallRefreshListListener{
		void refreshList();
	}
	
	public void setCallRefreshListListener(CallRefreshListListener refreshListlistener){
		refreshList = refreshListlistener;
	}
}
