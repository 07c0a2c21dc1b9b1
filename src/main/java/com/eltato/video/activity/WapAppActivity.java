/*
 * Shows a titled web page in a WebView, taking the title and URL from the intent extras that
 * invoke sets. The URL is loaded with IMSI and ClientFlag query parameters appended, and all
 * in-page navigation stays in the same WebView. Load progress travels from the WebChromeClient
 * through a Handler message to the progress bar. A JavaScript bridge named javaclass lets the page
 * open a share panel or an image viewer, but each call returns early unless
 * JumpToWapActivity.isOwnPage accepts pageUrl, recorded by onPageStarted, for showUrl. The back
 * key steps back through WebView history before closing the screen.
 */
package com.eltato.video.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eltato.video.BaseActionActivity;
import com.eltato.video.R;
import com.eltato.video.common.CommonUtils;
import com.eltato.video.system.LocalConfigFile;
import com.eltato.video.system.SysConstant;
import com.eltato.video.wxapi.OneKeyShareCallbackListener;
import com.sharesdk.lib.ShareView;
import com.umeng.analytics.MobclickAgent;

public class WapAppActivity extends BaseActionActivity {

	private String title;
	private String showUrl;
	// The page now shown; the javaclass bridge answers only pages of showUrl's site.
	private volatile String pageUrl;

	private Activity activity;
	private WebView JumpWebView;

	private ProgressBar progressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newweibo);

		activity = this;

		// 获取传递过来的参数
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// These keys match the ones invoke puts; showUrl must be non-null because ShowWapContent
		// calls indexOf on it.
		showUrl = bundle.getString("Jump_Wap_Url");
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		title = bundle.getString("Page_Title");
		tvTitle.setText(title);

		progressBar = (ProgressBar) findViewById(R.id.DownloadProgress);

		// 显示包含有图文信息的wap网页
		ShowWapContent();

		setBackBtn();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName()); // 统计页面
		MobclickAgent.onResume(this);
	}

	private void setBackBtn() {
		ImageView backBtn = (ImageView) activity.findViewById(R.id.ivLeftImage);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void ShowWapContent() {
		JumpWebView = (WebView) activity.findViewById(R.id.newsWebView);

		JumpWebView.getSettings().setJavaScriptEnabled(true);
		JumpWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		// indexOf greater than 0 picks an ampersand when a query already exists: a.jsp?id=3
		// becomes a.jsp?id=3&IMSI=..., while a.jsp becomes a.jsp?IMSI=...
		String separator = (showUrl.indexOf("?") > 0) ? "&" : "?";
		JumpWebView.loadUrl(showUrl + separator + "IMSI="
				+ CommonUtils.getPhoneIMSI(activity) + "&ClientFlag="
				+ SysConstant.CLIENT_FLAG);
		JumpWebView.setWebViewClient(new reWebViewClient());
		JumpWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				Message msg = new Message();
				// 200 is the only what value that handleMessage acts on; obj carries the 0 to 100
				// percentage boxed as an Integer.
				msg.what = 200;
				msg.obj = newProgress;
				handler.sendMessage(msg);
			}
		});

		JumpWebView.addJavascriptInterface(new javascriptRunJavaClass(),
				"javaclass");
	}

	/**
	 * Created while the activity is being constructed on its main thread, so progress updates are
	 * applied to progressBar on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				int progress = (Integer) msg.obj;
				progressBar.setProgress(progress);
				break;
			default:
				break;
			}

		}

	};

	/** Javascript与Java之间交互的解决方案类 */
	private final class javascriptRunJavaClass {
		@JavascriptInterface
		public void share(String url, String shareText) {
			// Bridge methods run on a WebView JavaScript thread rather than the main thread, so
			// they read pageUrl through its volatile field.
			if (!JumpToWapActivity.isOwnPage(pageUrl, showUrl))
				return;
			LocalConfigFile configFile = new LocalConfigFile(activity);
			OneKeyShareCallbackListener callbackListener = new OneKeyShareCallbackListener(
					activity, "-1", "0", "com.eltato.video");
			ShareView shareView = new ShareView(activity);
			// The share uses the page-supplied url and text together with the logo URL from
			// LocalConfigFile; callbackListener receives fixed arguments.
			shareView.show("手机台", shareText, configFile.config.appLogoUrlString, url,
					callbackListener, "甘肃手机台", "gsssjt");
		}

		@JavascriptInterface
		public void showBigImgView(String imgListJson, String clickedImgUrl) {
			if (!JumpToWapActivity.isOwnPage(pageUrl, showUrl))
				return;
			int threedSlashIndex = showUrl.indexOf("/", showUrl.indexOf("//") + 2);
			String hostUrl = threedSlashIndex < 0 ? showUrl + "/" : showUrl.substring(0, threedSlashIndex + 1);

			DragImageActivity.invoke_NoReply(activity, title, imgListJson,
					clickedImgUrl, hostUrl);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rst = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			rst = true;

			// The back key is always consumed; every other key returns false as unhandled.
			if (JumpWebView.canGoBack()) {
				JumpWebView.goBack();
			} else
				finish();
		}

		return rst;
	}

	private class reWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link loads in this WebView rather than being handed to another app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Updated at each page start so the bridge checks compare the page currently loading
			// with showUrl.
			pageUrl = url;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// Hidden on the first finished page; nothing shows the progress bar or loading layout
			// again for later navigations.
			progressBar.setVisibility(View.GONE);

			View loadingView = activity.findViewById(R.id.loadingLayout);
			loadingView.setVisibility(View.GONE);
		}

	}

	/**
	 * Puts the two extras under the keys that onCreate reads.
	 */
	public static void invoke(Activity activity, String title, String jumpUrl) {
		Intent intent = new Intent(activity, WapAppActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("Page_Title", title);
		mBundle.putSerializable("Jump_Wap_Url", jumpUrl);
		intent.putExtras(mBundle);
		activity.startActivity(intent);
	}

}
