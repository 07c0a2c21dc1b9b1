/*
 * Shows a web page in a WebView, adding the phone's IMSI and the client flag to the query string,
 * under a title passed in by the caller. The invoke helper packs the URL, title, column id and an
 * optional resource into the intent, and onCreate reads them back before loading. Page progress
 * goes from the WebChromeClient through a Handler message to the progress bar, and the loading
 * overlay is hidden once progress reaches 80 or the page finishes. The back button and the back
 * key both step back through the WebView history before finishing. A resource with a non-empty
 * Guid triggers a playback-progress report.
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
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.eltato.video.BaseActionActivity;
import com.eltato.video.R;
import com.eltato.video.SplashActivity;
import com.eltato.video.common.CommonUtils;
import com.eltato.video.response.model._Res;
import com.eltato.video.system.SysConstant;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;

public class OpinionWapActivity extends BaseActionActivity {
    private String cid;    // 栏目ID
    private String jumpWapUrl;
    private WebView JumpWebView;
    private ProgressBar progressBar;
    private Activity activity;
    /**
     * Stays null when the intent has no "Res_Info" extra, which also skips the playback report
     * below.
     */
    private _Res resInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView adds content, or the window rejects the feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jump_to_wap_activity);
        activity = this;
        ShareSDK.initSDK(this);

        Intent intent = getIntent();
        // Expects the intent to carry extras, as invoke provides; the URL read here is used
        // unchecked by ShowWapContent.
        Bundle bundle = intent.getExtras();
        jumpWapUrl = bundle.getString("Jump_Wap_Url");
        cid = bundle.getString("column_id");
        
        Serializable resSerializable = getIntent().getSerializableExtra("Res_Info");
        if (resSerializable != null){
            resInfo = (_Res) resSerializable;
        }
        
        ((TextView) findViewById(R.id.tvTitle)).setText(bundle.getString("Page_Title"));
        progressBar = (ProgressBar) findViewById(R.id.DownloadProgress);
        ShowWapContent();
        setBackBtn();
        
        // Sends the report only for a resource whose Guid is non-null and non-empty, passing null
        // for both trailing arguments.
        if (resInfo != null && resInfo.Guid != null && resInfo.Guid.length() != 0){
            CommonUtils.sendPlaybackProgress(OpinionWapActivity.this,resInfo,null,null);
        }
        
        // The shared layout has a bottom action bar and share and favourite buttons, and this page
        // hides all three.
        findViewById(R.id.BottomActionBarLayout).setVisibility(View.GONE);
        findViewById(R.id.ShareBtn).setVisibility(View.GONE);
        findViewById(R.id.FavBtn).setVisibility(View.GONE);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }
    
    /**
     * Every exit path calls this, both the back button and the back key; only a true
     * "Back_To_HomePage" extra reopens SplashActivity first, and invoke never sets that extra, so
     * it defaults to false.
     */
    @Override
    public void finish() {
        if (getIntent() != null) {
            if (getIntent().getBooleanExtra("Back_To_HomePage", false)) {
                Intent intent = new Intent(activity, SplashActivity.class);
                activity.startActivity(intent);
            }
        }
        super.finish();
    }

    private void setBackBtn() {
        ImageView backBtn = (ImageView) activity.findViewById(R.id.ivLeftImage);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back through the pages visited inside the WebView, and leaves the screen
                // only when there is no history.
                if (JumpWebView.canGoBack()) {
                    JumpWebView.goBack();
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * Must run before any back press, because the back button and onKeyDown both use the
     * JumpWebView field assigned here.
     */
    private void ShowWapContent() {
        String imsi = CommonUtils.getPhoneIMSI(activity);
        JumpWebView = (WebView) activity.findViewById(R.id.JumpWebView);
        JumpWebView.getSettings().setJavaScriptEnabled(true);
        JumpWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        
        String separator = "?";
        if (jumpWapUrl.indexOf("?") > 0)
            separator = "&";
        
        JumpWebView.loadUrl(jumpWapUrl + separator + "IMSI=" + imsi + "&ClientFlag=" + SysConstant.CLIENT_FLAG);
        JumpWebView.setWebViewClient(new reWebViewClient());
        JumpWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Wraps the progress value (0 to 100) as an Integer with code 200, which the
                // handler unboxes.
                Message msg = new Message();
                msg.what = 200;
                msg.obj = newProgress;
                handler.sendMessage(msg);
            }
        });
    }
    
    //监控返回键，如果可以返回则返回到上一浏览页面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed; any other key returns false without reaching the base
        // class handler.
        boolean isConsumedEvent = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //如果可以返回上一页
            if (JumpWebView.canGoBack()) {
                JumpWebView.goBack();
            } else {
                finish();
            }
        } else {
            isConsumedEvent = false;
        }
        return isConsumedEvent;
    }
    
    public static void invoke(Activity activity, String wapUrl, String title, _Res resInfo,String cid) {
        Intent intent = new Intent(activity, OpinionWapActivity.class);
        intent.putExtra("Jump_Wap_Url", wapUrl);
        intent.putExtra("Page_Title", title);//头部标题
        intent.putExtra("column_id", cid);
        Bundle mBundle = new Bundle(); 
        mBundle.putSerializable("Res_Info", resInfo);  // 传递视频信息
        intent.putExtras(mBundle);
        activity.startActivity(intent);
    }
    
    /**
     * Keeps link clicks inside this WebView and hides the loading UI when a page finishes.
     */
    private class reWebViewClient extends WebViewClient {
        @Override
        // 点击网页里面的链接还是在当前的webView里跳转
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps navigation in this WebView and adds to
            // its history, which the back handling relies on.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides the progress bar only here, so it stays visible after the overlay is hidden at
            // 80 percent.
            progressBar.setVisibility(View.GONE);
            View loadingView = activity.findViewById(R.id.loadingLayout);
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Handles only code 200 and ignores every other code.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 200:
                int progress = (Integer)msg.obj;
                progressBar.setProgress(progress);
                // Progress 85 sets the bar to 85 and hides the overlay early, while progress 60
                // only moves the bar.
                if(progress >= 80){
                    View loadingView = activity.findViewById(R.id.loadingLayout);
                    loadingView.setVisibility(View.GONE);
                }
                break;
            default:
                break;
            }
        }
    };
}
