/*
 * Runs a keyword search and shows the results page by page in a LoadMoreListView. Each request
 * posts the keyword with pageIndex and pageSize. A successful reply appends to resList, then a
 * Handler message either builds the adapter (first load) or refreshes it (load more). A full page
 * advances pageIndex. A short page whose Result is "1" removes the load-more footer. A failure, or
 * a Result of "0", is retried once. A second failure closes the screen. Each accepted reply with a
 * list also posts the keyword as a search record.
 */
package com.eltato.video.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltato.video.R;
import com.eltato.video.adapter.ResList_Adapter_FavOrSearch;
import com.eltato.video.common.ToastUtils;
import com.eltato.video.request.model.Request_GetResList;
import com.eltato.video.request.model.Request_SearchWord;
import com.eltato.video.response.model.Response_ResList;
import com.eltato.video.response.model._Res;
import com.eltato.video.view.ResNewsView;
import com.eltato.video.view.listview.LoadMoreListView;
import com.eltato.video.system.SysConstant;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class SearchResult extends Activity {
    /**
     * Message codes, also used as the actionType passed through loadData, so the reply callback
     * can tell the Handler which update to make.
     */
    private static final int WHAT_DID_LOAD_DATA = 0;
    private static final int WHAT_DID_MORE = 2;
    private Activity activity;
    private LoadMoreListView mListView;
    private ProgressDialog dialog;
    /**
     * Starts at 0 and grows only when a reply fills a whole page, so a short reply leaves it
     * unchanged.
     */
    private int pageIndex;
    private int pageSize = SysConstant.PAGE_SIZE;
    private ArrayList<_Res> resList;
    /**
     * A single retry allowance for the whole screen, not per page. After one retry anywhere, the
     * next failure of any request closes the screen.
     */
    private boolean tryedMoreThanOnce = false;
    private ResList_Adapter_FavOrSearch mAdapter;
    private String keyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        this.activity = this;
        setContentView(R.layout.searchresult);
        this.resList = new ArrayList<_Res>();
        // getExtras() is non-null only when the screen is started through invoke, which always
        // sets "keyword".
        this.keyword = this.getIntent().getExtras().getString("keyword");
        this.setBackBtn();
        this.dialog = new ProgressDialog(this.activity);
        this.dialog.setMessage("正在搜索，请稍候...");
        this.dialog.setCanceledOnTouchOutside(false);
        // The dialog cannot be dismissed by tapping outside it. It is closed by the first reply
        // that is not retried, or before finishing after a second failure.
        this.dialog.show();
        mListView = (LoadMoreListView) findViewById(R.id.ResListView);
        mListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // Each load-more requests the current pageIndex, which the previous full reply has
                // already advanced.
                loadData(WHAT_DID_MORE, SearchResult.this.keyword);
            }
        });
        this.loadData(WHAT_DID_LOAD_DATA, this.keyword);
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
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    private void setBackBtn() {
        ImageView backBtn = (ImageView) this.activity.findViewById(R.id.ivLeftImage);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SearchResult.this.finish();
            }
        });
    }

    private void loadData(final int actionType, final String keyWord) {
        Request_GetResList requestModel = new Request_GetResList(this.activity);
        // If PAGE_SIZE were 10, the first request sends PIndex "0" and PSize "10". A 10-item reply
        // makes the next request send PIndex "1".
        requestModel.PIndex = String.valueOf(this.pageIndex);
        requestModel.PSize = String.valueOf(this.pageSize);
        requestModel.KeyWord = keyWord;
        requestModel.MaxDate = "";
        requestModel.HasChild = "0"; // 是否递归包含子栏目的所有内容 1：递归 0：否

        Log.w("搜索关键字", keyWord);
        Gson gson = new Gson();
        String requestStr = gson.toJson(requestModel);
        AjaxParams params = new AjaxParams();
        params.put("req", requestStr);
        FinalHttp fh = new FinalHttp();
        fh.post(SysConstant.Url_GetResList, params, new AjaxCallBack<String>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // The first failure repeats the same request with the same actionType. The second
                // shows a toast, closes the dialog and finishes the screen.
                if (SearchResult.this.tryedMoreThanOnce) {
                    new ToastUtils(SearchResult.this.activity).show("没有找到相关内容，请稍后再试", Toast.LENGTH_LONG);
                    SearchResult.this.dialog.dismiss();
                    SearchResult.this.finish();
                } else {
                    loadData(actionType, SearchResult.this.keyword);
                    Log.w(ResNewsView.class.toString(), "接口数据错误，再试一次");
                    SearchResult.this.tryedMoreThanOnce = true;
                }
            }

            @Override
            public void onSuccess(String t) {
                Gson gson = new Gson();
                Response_ResList Response_Info = null;
                // Unparseable replies are swallowed, leaving Response_Info null, which the
                // branches below treat like an empty reply.
                try {
                    Response_Info = gson.fromJson(t, Response_ResList.class);
                } catch (Exception e) {
                }

                // A parsed Result of "0" counts as a server error and is retried once. After that,
                // a "0" reply falls through and is handled like any other reply.
                if (Response_Info != null && Response_Info.Result != null && Response_Info.Result.equals("0") && !SearchResult.this.tryedMoreThanOnce) {
                    loadData(actionType, SearchResult.this.keyword);
                    Log.w(ResNewsView.class.toString(), "接口数据错误，再试一次");
                    SearchResult.this.tryedMoreThanOnce = true;
                } else {
                    SearchResult.this.dialog.dismiss();
                    // The "no content" text replaces the list only when this reply brought nothing
                    // and no earlier page did either.
                    if ((Response_Info == null || Response_Info.ResList == null || Response_Info.ResList.size() == 0) && (SearchResult.this.resList == null || SearchResult.this.resList.size() == 0)) {
                        SearchResult.this.mListView.setVisibility(View.GONE);
                        TextView curLiuLiangInfo = (TextView) SearchResult.this.activity.findViewById(R.id.CurLiuLiangInfo);
                        curLiuLiangInfo.setVisibility(View.VISIBLE);
                    } else if (Response_Info == null || Response_Info.ResList == null) {
                        SearchResult.this.mListView.onLoadMoreComplete();
                    } else {
                        if (Response_Info.ResList.size() == SearchResult.this.pageSize) {
                            SearchResult.this.pageIndex = SearchResult.this.pageIndex + 1;
                        } else if (Response_Info.Result != null && Response_Info.Result.equals("1")) {
                            // With a short page and Result "1", the footer is removed and the
                            // listener is replaced by one that does nothing, so further scrolling
                            // sends no requests.
                            SearchResult.this.mListView.removeLoadMoreView();
                            // 没有更多数据，不再加载
                            SearchResult.this.mListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

                                @Override
                                public void onLoadMore() {
                                }
                            });
                        }
                        // Items are appended to the shared list before the message is queued. The
                        // adapter reads resList directly, so it sees the new rows when the Handler
                        // runs.
                        SearchResult.this.resList.addAll(Response_Info.ResList);
                        Message msg = SearchResult.this.mUIHandler.obtainMessage(actionType);
                        msg.obj = Response_Info.ResList;
                        msg.sendToTarget();
                        // Runs after every accepted reply with a list, including load-more pages,
                        // so one search can post the keyword several times.
                        SearchResult.this.addSearchRecord();
                    }
                }
            }

        });

    }

    private void addSearchRecord() {
        Request_SearchWord requestModel = new Request_SearchWord(this.activity);
        requestModel.KeyWord = this.keyword;
        // Tp "1" records the keyword as a performed search. The empty callback means the outcome
        // is not checked.
        requestModel.Tp = "1";// 1是点击搜索
        Gson gson = new Gson();
        String requestStr = gson.toJson(requestModel);
        AjaxParams params = new AjaxParams();
        params.put("req", requestStr);
        FinalHttp fh = new FinalHttp();
        fh.post(SysConstant.Url_SearchWord, params, new AjaxCallBack<String>() {});
    }

    /**
     * 调用此方法输入所要跳转的Activity实例
     * @param activity 当前活动的activity
     */
    public static void invoke(Activity activity, String title) {
        Intent intent = new Intent(activity, SearchResult.class);
        intent.putExtra("keyword", title);
        activity.startActivity(intent);
    }

    /**
     * This is created as a field while the Activity is being built on the main thread, so messages
     * are handled there. msg.what is the actionType. WHAT_DID_MORE assumes the adapter was created
     * by an earlier WHAT_DID_LOAD_DATA.
     */
    private Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_DID_LOAD_DATA:
                    SearchResult.this.mAdapter = new ResList_Adapter_FavOrSearch(SearchResult.this.activity, SearchResult.this.resList);
                    SearchResult.this.mListView.setAdapter(SearchResult.this.mAdapter);
                    SearchResult.this.mListView.onLoadMoreComplete();
                    break;
                case WHAT_DID_MORE:
                    SearchResult.this.mAdapter.notifyDataSetChanged();
                    SearchResult.this.mListView.onLoadMoreComplete();
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back key press finishes the screen directly and consumes the event. Repeated
        // key events fall through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            this.activity.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
