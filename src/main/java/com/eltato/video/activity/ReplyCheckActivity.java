/*
 * Lists reply records awaiting audit, fetched one page at a time by posting a JSON request to the
 * audit URL. loadData builds the request from pageIndex and pageSize and appends each non-empty
 * reply to hotReplyList. It then passes the page to the UI handler under the caller's action code.
 * The first load creates the adapter over that shared list, and later load-more calls only notify
 * it. A short page or an empty reply removes the load-more footer. The back key closes the reply
 * input view while it is showing.
 */
package com.eltato.video.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltato.video.R;
import com.eltato.video.adapter.ReplyCheckAdapter;
import com.eltato.video.common.ToastUtils;
import com.eltato.video.request.model.Request_GetHotReplyRecord;
import com.eltato.video.response.model.Response_GetHotReplyRecord;
import com.eltato.video.response.model._HotReplyInfo;
import com.eltato.video.view.InputReplyView;
import com.eltato.video.view.listview.ReplyLoadMoreListView;
import com.eltato.video.system.SysConstant;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * @Description 跟帖审核页面 
 */
public class ReplyCheckActivity extends Activity {

    /**
     * These values are also used as Message.what: a first load builds the adapter, and a more-load
     * refreshes it.
     */
    private static final int WHAT_DID_LOAD_DATA = 0;//加载数据
    private static final int WHAT_DID_MORE = 2;
    private Activity activity;
    private ReplyLoadMoreListView mListView;
    /**
     * Starts at 0 and advances only after a full page arrives, so a failed or short request never
     * skips a page.
     */
    private int pageIndex;
    private int pageSize = SysConstant.PAGE_SIZE;
    private ReplyCheckAdapter mAdapter;
    /**
     * Accumulates every page received; the adapter is built over this same list, so appending here
     * is what adds rows.
     */
    private ArrayList<_HotReplyInfo> hotReplyList;
    /**
     * Back-key handling below works only while this is non-null.
     */
    public InputReplyView inputReplyView;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hot_reply_activity);
        activity = this;
        
        hotReplyList = new ArrayList<_HotReplyInfo>();
        
        ((TextView) findViewById(R.id.tvTitle)).setText("跟帖审核");
        setBackBtn();
        
        mListView = (ReplyLoadMoreListView) findViewById(R.id.ResListView);
        mListView.setDividerHeight(0);
        // Each scroll to the end requests the next page using the current pageIndex.
        mListView.setOnLoadMoreListener(new ReplyLoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData(WHAT_DID_MORE);
            }
        });
         
        // 获取数据
        loadData(WHAT_DID_LOAD_DATA);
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
    
    private void setBackBtn() {
        ImageView backBtn = (ImageView) activity.findViewById(R.id.ivLeftImage);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    
    /**
     * Posts one page request; actionType picks how the UI handler shows the result.
     */
    private void loadData(final int actionType) {
        Request_GetHotReplyRecord requestModel = new Request_GetHotReplyRecord(activity);
        requestModel.PIndex = pageIndex + "";
        requestModel.PSize = pageSize + "";
        
        Gson gson = new Gson();
        String requestStr = gson.toJson(requestModel);
        
        AjaxParams params = new AjaxParams();
        // The whole request model goes as a single JSON string under the "req" form parameter.
        params.put("req", requestStr);
        
        FinalHttp fh = new FinalHttp();
        fh.post(SysConstant.Url_GetAuditReplyRecord, params, new AjaxCallBack<String>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                new ToastUtils(activity).show(getString(R.string.net_error), Toast.LENGTH_LONG);
                activity.findViewById(R.id.loadingLayout).setVisibility(View.GONE);
                mListView.onLoadMoreComplete();
            }

            @Override
            public void onSuccess(String t) {
                Gson gson = new Gson();
                Response_GetHotReplyRecord Response_Info = null;
                // Parse errors are swallowed, so malformed JSON leaves Response_Info null and
                // takes the same path as an empty reply.
                try {
                    Response_Info = gson.fromJson(t, Response_GetHotReplyRecord.class);
                } catch (Exception e) {
                }
                activity.findViewById(R.id.loadingLayout).setVisibility(View.GONE);
                
                if (Response_Info != null && Response_Info.HotReplyList != null
                        && Response_Info.HotReplyList.size() != 0) {
                    hotReplyList.addAll(Response_Info.HotReplyList);
                    // With a page size of 10, a reply of 10 records moves pageIndex from 0 to 1,
                    // while 7 records mark the last page.
                    if (Response_Info.HotReplyList.size() == pageSize) {
                        pageIndex++;
                    } else {
                        mListView.removeLoadMoreView();
                        // The no-op listener stops further scrolls from sending requests once the
                        // last page has arrived.
                        mListView.setOnLoadMoreListener(new ReplyLoadMoreListView.OnLoadMoreListener() {
                            @Override
                            public void onLoadMore() {
                            }
                        });
                    }
                    mListView.setVisibility(View.VISIBLE);
                    // actionType becomes what, so the handler chooses between creating the adapter
                    // and notifying it.
                    Message msg = mUIHandler.obtainMessage(actionType);
                    msg.obj = Response_Info.HotReplyList;
                    msg.sendToTarget();
                } else {
                    // An empty, null or unparsable reply ends paging by removing the footer, but
                    // the listener stays in place.
                    mListView.removeLoadMoreView();
                    mListView.onLoadMoreComplete();
                }
            }
        });
    }
    
    private Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case WHAT_DID_LOAD_DATA:
                RelativeLayout parentLayout = (RelativeLayout)activity.findViewById(R.id.RelativeLayout01);
                // Built over the whole accumulated list rather than the message's page, with the
                // root layout passed to the adapter.
                mAdapter = new ReplyCheckAdapter(activity,hotReplyList,parentLayout);
                mListView.setAdapter(mAdapter);
                activity.findViewById(R.id.loadingLayout).setVisibility(View.GONE);
                mListView.onLoadMoreComplete();
                break;

            case WHAT_DID_MORE:
                // The rows were already appended in onSuccess, so notifying the adapter is enough
                // to show them.
                mAdapter.notifyDataSetChanged();
                mListView.onLoadMoreComplete();
                break;
            }
        }
    };
    
    //按返回键时，如果回复输入框正在显示则将其关闭
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The key action is not checked, so any back key event closes a showing input view and is
        // consumed instead of leaving the screen.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && inputReplyView != null) {
            if (inputReplyView.viewIsShowing()){
                inputReplyView.removeInputLayout();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
    
    /**
     * Sends no extras; the page always starts from page index 0.
     */
    public static void invoke(Activity activity) {
        Intent intent = new Intent(activity, ReplyCheckActivity.class);
        activity.startActivity(intent);
    }
}
