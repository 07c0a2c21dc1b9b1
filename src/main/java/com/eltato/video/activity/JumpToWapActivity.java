/*
 * Shows a web page in a WebView, with favourite, share, reply and like controls for the resource
 * passed in the starting intent. invoke packs the URL, title, column id and resource into extras,
 * and onCreate reads them before it builds the page and the buttons. Load progress goes from the
 * chrome client through a Handler to the progress bar, and each finished page sets the URL that
 * the share button uses. The favourite response is shared state: it sets the star, the reply count
 * and the like count, and later reply and like actions read its counts. JavaScript on pages from
 * the start URL's site can call back through the javaclass bridge to share or to open an image
 * viewer.
 */
package com.eltato.video.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.eltato.video.BaseActionActivity;
import com.eltato.video.R;
import com.eltato.video.SplashActivity;
import com.eltato.video.common.CommonUtils;
import com.eltato.video.common.ToastUtils;
import com.eltato.video.request.model.Request_FavRes;
import com.eltato.video.response.model.Response_FavRes;
import com.eltato.video.response.model._Res;
import com.eltato.video.system.LocalConfigFile;
import com.eltato.video.view.InputReplyView;
import com.eltato.video.wxapi.OneKeyShareCallbackListener;
import com.eltato.video.system.SysConstant;
import com.google.gson.Gson;
import com.sharesdk.lib.ShareView;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class JumpToWapActivity extends BaseActionActivity {

	/**
	 * jumpWapUrl is the start page and decides which site the bridge accepts. shareTitle starts as
	 * the resource title and is replaced by each non-empty page title. shareUrl is the URL of the
	 * last finished page.
	 */
	private String jumpWapUrl, title, shareTitle, shareUrl;
	// The page now shown; the javaclass bridge answers only pages of jumpWapUrl's site.
	private volatile String pageUrl;
	private Handler handler;
	private Activity activity;
	private WebView JumpWebView;
	private ProgressBar progressBar;

	/**
	 * Holds the last favourite response. It stays null until the first request succeeds, so code
	 * that reads its counts must handle null.
	 */
	private Response_FavRes responseInfo;
	private _Res resInfo;
	/**
	 * These are the Tp codes sent to the favourite service: check the state, add, or delete.
	 */
	private final String FavAction_Check = "0", favAction_Add = "1", FavAction_Delete = "2";
	private InputReplyView inputReplyView;
	private ImageView shareBtn, FavBtn;
	/**
	 * Whether the star shows as favourited. A click sets it at once, and the server's IsFav answer
	 * then overwrites it.
	 */
	private boolean curFavState;

	/**
	 * Column id sent with favourite requests; it comes from the intent, not from resInfo.Cid.
	 */
	private String cid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is set, so this call comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jump_to_wap_activity);
		activity = this;
		ShareSDK.initSDK(this);
		// Message 200 carries the load percentage. From 80 on, the loading overlay is hidden early
		// instead of waiting for the page to finish.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 200:
					int progress = (Integer) msg.obj;
					progressBar.setProgress(progress);
					if (progress >= 80)
						activity.findViewById(R.id.loadingLayout).setVisibility(
								View.GONE);
					break;
				}
			}
		};
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		jumpWapUrl = bundle.getString("Jump_Wap_Url");
		cid = bundle.getString("column_id");
		Serializable resSerializable = getIntent().getSerializableExtra(
				"Res_Info");
		if (resSerializable != null)
			resInfo = (_Res) resSerializable;
		title = bundle.getString("Page_Title");
		TextView titleTextView = (TextView) findViewById(R.id.tvTitle);
		titleTextView.setText(title);

		progressBar = (ProgressBar) findViewById(R.id.DownloadProgress);

		ShowWapContent();
		setBackBtn();
		shareBtn = (ImageView) findViewById(R.id.ShareBtn);
		FavBtn = (ImageView) findViewById(R.id.FavBtn);
		// Without a resource GUID there is nothing to favourite, so the star is hidden and no
		// check request is sent. The click listener is still attached below.
		if (resInfo == null || resInfo.Guid == null
				|| resInfo.Guid.length() == 0) {
			FavBtn.setVisibility(View.GONE);
		} else {
			// 收藏初始化状态
			FavRequestAction(FavAction_Check);
			CommonUtils.sendPlaybackProgress(this, resInfo, null, null);
			shareTitle = resInfo.Title;
		}
		setFavBtn();
		setShareBtn();

		setBottomActionBar();

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Umeng page timing ends here and starts again in onResume, so each visible period is
		// measured as a pair.
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(this);// 统计时长
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	public void finish() {
		// If the caller asked to return home, the splash screen starts before this activity
		// closes. Both back paths end here.
		if (getIntent() != null
				&& getIntent().getBooleanExtra("Back_To_HomePage", false)) {
			Intent intent = new Intent(activity, SplashActivity.class);
			activity.startActivity(intent);
		}
		super.finish();
	}

	private void setBackBtn() {
		ImageView backBtn = (ImageView) activity.findViewById(R.id.ivLeftImage);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back walks the WebView history first and closes the screen only when there is no
				// earlier page.
				if (JumpWebView.canGoBack()) {
					JumpWebView.goBack();
				} else
					finish();
			}
		});
	}

	private void setBottomActionBar() {

		RelativeLayout layout = (RelativeLayout) activity
				.findViewById(R.id.BottomActionBarLayout);
		// The bar is hidden when the GUID or column id is missing, but its listeners below are
		// still wired.
		if (resInfo == null || resInfo.Guid == null
				|| resInfo.Guid.length() == 0 || resInfo.Cid == null
				|| resInfo.Cid.length() == 0) {
			layout.setVisibility(View.GONE);
		}

		RelativeLayout InputLayout = (RelativeLayout) activity.findViewById(R.id.InputLayout);
		InputLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				RelativeLayout relativeLayout01 = (RelativeLayout) activity
						.findViewById(R.id.RelativeLayout01);
				inputReplyView = new InputReplyView(activity);
				inputReplyView.show(relativeLayout01, resInfo.Guid,
						resInfo.Title, "");
				inputReplyView.setOnSendSucessedListener(new InputReplyView.SendSucessedListener() {

					@Override
					public void onSucess() {
						try {
							// Counts are stored as strings, so a successful reply parses the
							// count, adds one and writes it back; "4" becomes "5" on screen. A
							// null response or a non-numeric count goes to the catch, and the
							// label stays as it was.
							int replyNum = Integer.parseInt(responseInfo.ReplyTimes);
							responseInfo.ReplyTimes = (replyNum + 1) + "";
							Button replyNumView = (Button) activity
									.findViewById(R.id.ReplyNumView);
							replyNumView.setText(responseInfo.ReplyTimes + "跟帖");
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
					
				});
				
			}
		});

		Button replyNumView = (Button) activity
				.findViewById(R.id.ReplyNumView);
		replyNumView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// If the favourite check has not returned yet, there is no count, so the reply
				// list opens with "0".
				String replyNumStr = "0";
				if(responseInfo != null)
					replyNumStr = responseInfo.ReplyTimes;
				ReplyListActivity.invoke(activity, resInfo, replyNumStr);
			}
		});
		final Button upButton = (Button) activity.findViewById(R.id.UpBtn);
		// Only the first touch counts. It floats a "+1" label from the touch point, sends the
		// like, and then installs a listener that returns false, so later touches are not
		// consumed.
		upButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent motionEvent) {
				final TextView textView = new TextView(activity);
				textView.setText("+1");
				textView.setTextColor(activity.getResources().getColor(R.color.red));
				RelativeLayout relativeLayout01 = (RelativeLayout) activity.findViewById(R.id.RelativeLayout01);
				relativeLayout01.addView(textView);
				textView.startAnimation(CommonUtils.ActionBarAnimationSet(textView, motionEvent.getRawX(),
						motionEvent.getRawY()));
				CommonUtils.AddReply(activity, "1", resInfo.Guid, "",
						resInfo.Title);
				upButton.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return false;
					}
				});
				upButton.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.icon_ding_2));
                try {
    				// The shown like count is the server count plus one; the new value is not
    				// written back into responseInfo.
    				int upNum = Integer.parseInt(responseInfo.AgreeTimes) + 1;
    				upButton.setText(upNum + "赞");
                } catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		});

	}
	
	private void setFavBtn() {

		FavBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The star flips before the server answers. The response then resets it from
				// IsFav; a failed request only shows a toast, so the flipped state remains.
				if (curFavState == true) {
					FavRequestAction(FavAction_Delete);
					FavBtn.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.jiaruxuze));
					curFavState = false;
				} else {
					FavRequestAction(favAction_Add);
					FavBtn.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.huangsexingxing));
					curFavState = true;
				}
			}
		});
	}

	private void setShareBtn() {
		ImageView shareBtn = (ImageView) activity.findViewById(R.id.ShareBtn);
		// Sharing needs both a column id and a GUID. Without them the share icon is hidden and the
		// star is aligned to the parent's right edge.
		if (resInfo == null || resInfo.Cid == null
				|| resInfo.Cid.length() == 0 || resInfo.Guid == null
				|| resInfo.Guid.length() == 0) {
			shareBtn.setVisibility(View.GONE);
			if (FavBtn != null) {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) FavBtn
						.getLayoutParams();
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				FavBtn.setLayoutParams(lp);
			}
			return;
		}
		shareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click does nothing until both a title and a finished page URL are known.
				if (shareTitle == null || shareTitle.length() <= 0
						|| shareUrl == null || shareUrl.length() <= 0)
					return;

				// The GUID comes from the shown page's URL when it has one of two known shapes.
				// One is a page path whose name ends before ".htm". The other is a share URL whose
				// guid value ends at the next "&", so "guid=abc&x=1" gives "abc". Any other page
				// uses the resource GUID.
				String shareGuid;
				if(shareUrl.startsWith("http://htms.mobiletv.example/")) {
					shareGuid = shareUrl.replace("http://htms.mobiletv.example/", "");
					shareGuid = shareGuid.substring(0, shareGuid.indexOf(".htm"));
				}
				else if(shareUrl.startsWith("http://s.mobiletv.example/ShareHtml.aspx")) {
					shareGuid = shareUrl.substring(shareUrl.indexOf("guid=") + 5);
					if (shareGuid.indexOf("&") != -1) 
						shareGuid = shareGuid.substring(0, shareGuid.indexOf("&"));
				}
				else {
					shareGuid = resInfo.Guid;
				}
				
				OneKeyShareCallbackListener shareListener = new OneKeyShareCallbackListener(
						activity, resInfo.Cid, shareGuid, "");

				ShareView mShareView = new ShareView(activity);
				LocalConfigFile conf = new LocalConfigFile(activity);
				mShareView.show("手机台", shareTitle,
						conf.config.appLogoUrlString,
						"http://s.mobiletv.example/ShareHtml.aspx?guid=" + shareGuid,
						shareListener, "示例视频台", "gsssjt");
			}
		});
	}

	private void ShowWapContent() {
		// The IMSI and client flag are added to the first URL only; links followed later load
		// without them.
		String imsi = CommonUtils.getPhoneIMSI(activity);

		JumpWebView = (WebView) activity.findViewById(R.id.JumpWebView);
		JumpWebView.getSettings().setJavaScriptEnabled(true);
		JumpWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// The separator depends on whether the URL already has a query. For "a?x=1", "?" is at
		// index 1, so "&IMSI=..." is appended; with no "?", the query starts with "?".
		int i = jumpWapUrl.indexOf("?");
		String firstChar = "?";
		if (i > 0)
			firstChar = "&";
		JumpWebView.loadUrl(jumpWapUrl + firstChar + "IMSI="
				+ imsi + "&ClientFlag=" + SysConstant.CLIENT_FLAG);
		JumpWebView.setWebViewClient(new reWebViewClient());
		JumpWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				Message msg = new Message();
				msg.what = 200;
				msg.obj = newProgress;
				handler.sendMessage(msg);
			}

			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				if (title != null && title.length() > 0)
					shareTitle = title;
			}
		});
		JumpWebView.addJavascriptInterface(new javascriptRunJavaClass(),
				"javaclass");
	}

	// 所有链接都在本WebView内打开
	private class reWebViewClient extends WebViewClient {
		/**
		 * Loading the URL here and returning true keeps every link inside this WebView instead of
		 * handing it to another app.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Set at the start of each load, so the bridge checks the page now loading rather than
			// the previous one.
			pageUrl = url;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressBar.setVisibility(View.GONE);
			View loadingView = activity
					.findViewById(R.id.loadingLayout);
			loadingView.setVisibility(View.GONE);

			// Stores the WebView's current URL, which the share button parses for a GUID.
			shareUrl = view.getUrl();
		}
	}

	/**
	 * Page JavaScript reaches this object as javaclass, and its methods run on a thread other than
	 * the UI thread. Each method returns without effect unless the page now shown is on the start
	 * URL's site.
	 */
	private final class javascriptRunJavaClass {
		/**
		 * Called from the page's JavaScript.
		 */
		@JavascriptInterface
		public void share(String url, String title) {
			if (!isOwnPage(pageUrl, jumpWapUrl))
				return;
			// Shares whatever URL and title the page passes in, using fixed ids instead of the
			// resource's column and GUID.
			LocalConfigFile conf = new LocalConfigFile(activity);
			OneKeyShareCallbackListener shareListener = new OneKeyShareCallbackListener(
					activity, "-1", "0", "com.eltato.video");

			ShareView mShareView = new ShareView(activity);
			mShareView.show("手机台", title, conf.config.appLogoUrlString, url,
					shareListener, "示例视频台", "gsssjt");
		}

		@JavascriptInterface
		public void showBigImgView(String imgListJson, String clickImgPath) {
			if (!isOwnPage(pageUrl, jumpWapUrl))
				return;
			String hostUrl = "";
			if(resInfo != null && resInfo.Thumb != null && resInfo.Thumb.length() > 0)
				hostUrl = resInfo.Thumb;
			else
				hostUrl = jumpWapUrl;
			int index = hostUrl.indexOf("/", hostUrl.indexOf("//") + 2);
			hostUrl = index < 0 ? hostUrl + "/" : hostUrl.substring(0, index + 1);

			// title here is the activity's title field, not a value from the page.
			DragImageActivity.invoke_NoReply(activity, title, imgListJson,
					clickImgPath, hostUrl);
		}
	}

	/** Whether the page shown (pageUrl) comes from the site (scheme, host and port) of ownUrl. */
	static boolean isOwnPage(String pageUrl, String ownUrl) {
		// String.valueOf turns a null pageUrl into "null", which parses with no authority, so the
		// test is false before any page has started. The authority comparison also covers the port
		// and any user info.
		Uri page = Uri.parse(String.valueOf(pageUrl)), own = Uri.parse(ownUrl);
		return own.getAuthority() != null && own.getAuthority().equalsIgnoreCase(page.getAuthority())
				&& own.getScheme().equalsIgnoreCase(page.getScheme());
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// dispatchKeyEvent sees Back before onKeyDown, so an open reply box closes first and the
		// WebView history is left alone.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (inputReplyView != null && inputReplyView.viewIsShowing()) {
				inputReplyView.removeInputLayout();
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here. Any other key returns false without calling the superclass
		// onKeyDown.
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handled = true;
			if (JumpWebView.canGoBack()) {
				JumpWebView.goBack();
			}else {
				finish();
			}
		}
		return handled;
	}

	private void FavRequestAction(String actionType) {

		// resInfo must be non-null here. Callers run only when a GUID exists or the star is
		// visible, and the Tp code selects check, add or delete.
		Request_FavRes requestModel;
		requestModel = new Request_FavRes(activity);
		requestModel.Guid = resInfo.Guid;
		requestModel.Cid = cid;
		requestModel.Tp = actionType;

		Gson gson = new Gson();
		String requestStr = gson.toJson(requestModel);

		AjaxParams params = new AjaxParams();
		// The whole request model is sent as one JSON string in the req form field.
		params.put("req", requestStr);

		FinalHttp fh = new FinalHttp();
		fh.post(SysConstant.Url_FavRes, params,
				new AjaxCallBack<String>() {
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						new ToastUtils(activity).show(getString(R.string.net_error), Toast.LENGTH_LONG);
					}

					@Override
					public void onSuccess(String content) {
						// A body that is not valid JSON gives null and is handled like a missing
						// IsFav: an error toast, and no change to the star or the counts.
						responseInfo = CommonUtils.fromJsonOrNull(content, Response_FavRes.class);
						if (responseInfo == null || responseInfo.IsFav == null
								|| responseInfo.IsFav.length() == 0) {
							new ToastUtils(activity).show(
									getString(R.string.net_error),
									Toast.LENGTH_LONG);
							return;
						}
						// Any IsFav value other than "1" shows the star as not favourited.
						if (responseInfo.IsFav.equals("1")) {
							FavBtn.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.huangsexingxing));
							curFavState = true;
						} else {
							FavBtn.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.jiaruxuze));
							curFavState = false;
						}
						Button replyNumView = (Button) activity
								.findViewById(R.id.ReplyNumView);
						replyNumView.setText(responseInfo.ReplyTimes + "跟帖");
						Button upBtn = (Button) activity
								.findViewById(R.id.UpBtn);
						// A non-numeric AgreeTimes leaves the like label unchanged.
						try {
							int upNum = Integer.parseInt(responseInfo.AgreeTimes);
							upBtn.setText(upNum + "赞");
						} catch (Exception e) {
						}

					}
				});

	}

	/**
	 * resInfo may be null. onCreate then hides the star, the share icon and the bottom bar.
	 */
	public static void invoke(Activity activity, String wapUrl,
			String title, _Res resInfo, String cid) {
		Intent intent = new Intent(activity, JumpToWapActivity.class);
		intent.putExtra("Jump_Wap_Url", wapUrl);
		intent.putExtra("Page_Title", title);
		intent.putExtra("column_id", cid);

		// 传递信息
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("Res_Info", resInfo);
		intent.putExtras(mBundle);

		activity.startActivity(intent);
	}

}
