/*
 * Shows the search screen. Each resume posts a request for hot words and the user's search
 * history. The first hot word goes into the search box hint, the remaining hot words fill one grid
 * and the history fills another. The search button opens SearchResult with the typed text, or with
 * the hint's word when nothing was typed. hotWordList and searchKeyWordList are set only by the
 * request callback, so the grids and the clear-all control stay empty or unwired until a
 * successful reply arrives.
 */
package com.eltato.video.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltato.video.R;
import com.eltato.video.adapter.HotWordGridAdapter;
import com.eltato.video.adapter.SearchKeyWordGridAdapter;
import com.eltato.video.common.ToastUtils;
import com.eltato.video.request.model.Request_HotWord;
import com.eltato.video.request.model.Request_SearchWord;
import com.eltato.video.response.model.Response_HotWord;
import com.eltato.video.response.model._HotWord;
import com.eltato.video.response.model._KeyWord;
import com.eltato.video.system.SysConstant;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class SearchActivity extends Activity {

    private Activity activity;
    /**
     * Holds the reply's hot word list with its first entry already removed, because that entry
     * went into the hint.
     */
    private ArrayList<_HotWord> hotWordList;
    private ArrayList<_KeyWord> searchKeyWordList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView adds content, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_list);
        activity = this;

        // The back button is looked up in the layout, so this must follow setContentView.
        this.setBackBtn();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        // The request and the listeners are redone on every resume, so returning from a result
        // screen reloads the hint and history. Setting a listener again replaces the earlier one
        // rather than adding a second.
        this.getHotWordAndSearchRecord();
        this.searchBtnClicker();
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
        super.onResume();
    }

    private void setBackBtn() {
        ImageView backBtn = (ImageView) this.activity.findViewById(R.id.ivLeftImage);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SearchActivity.this.finish();
            }
        });
    }

    private void searchBtnClicker() {
        // 搜索按钮
        ImageView searchBtn = (ImageView) this.activity.findViewById(R.id.imageSearch);
        searchBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TextView userInputView = (TextView) SearchActivity.this.activity.findViewById(R.id.searchInfo);
                // Every space is removed, inside the text as well as at the ends, so "a b" is
                // searched as "ab" and a box holding only spaces counts as empty.
                String userInputStr = userInputView.getText().toString().replace(" ", "");
                if (userInputStr == null || userInputStr.length() <= 0) {
                    // 未输入时使用Hint中的热词搜索
                    userInputStr = userInputView.getHint().toString().replace("大家正在搜：", "");

                    if (userInputStr == null || userInputStr.length() <= 0) {
                        return;
                    } else {
                        SearchResult.invoke(SearchActivity.this.activity, userInputStr);
                    }
                } else {
                    SearchResult.invoke(SearchActivity.this.activity, userInputStr);
                }
            }
        });

        // 搜索框
        EditText editText = (EditText) this.activity.findViewById(R.id.searchInfo);
        // On focus an empty box gets one space, which hides the hint while typing. On losing focus
        // a box of only spaces is emptied so the hint shows again. Since the search strips spaces,
        // that lone space still falls back to the hint word.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    TextView userInputView = (TextView) SearchActivity.this.activity.findViewById(R.id.searchInfo);
                    String userInputStr = userInputView.getText().toString().replace(" ", "");
                    if (userInputStr == null || userInputStr.length() == 0) {
                        userInputView.setText(" ");
                    }

                } else {
                    TextView userInputView = (TextView) SearchActivity.this.activity.findViewById(R.id.searchInfo);
                    String userInputStr = userInputView.getText().toString().replace(" ", "");
                    if (userInputStr == null || userInputStr.length() == 0) {
                        userInputView.setText("");
                    }
                }
            }
        });

    }

    private void getHotWordAndSearchRecord() {

        // 访问接口获得热词和搜索记录
        Request_HotWord requestModel = new Request_HotWord(this.activity);
        Gson gson = new Gson();
        String requestStr = gson.toJson(requestModel);
        AjaxParams params = new AjaxParams();
        params.put("req", requestStr);
        FinalHttp fh = new FinalHttp();
        // The hot words and history are sent as JSON in the single form field "req"; the same
        // pattern is used for every post in these screens.
        fh.post(SysConstant.Url_HotWorid, params, new AjaxCallBack<String>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                new ToastUtils(SearchActivity.this.activity).show(getString(R.string.net_error), Toast.LENGTH_LONG);
            }

            @Override
            public void onSuccess(String t) {
                Gson gson = new Gson();
                Response_HotWord ResponseInfo = gson.fromJson(t, Response_HotWord.class);
                // An empty hot word list is treated like a network error, so the history grid is
                // not filled either, even if SearchList had entries.
                if (ResponseInfo == null || ResponseInfo.HotWordList == null || ResponseInfo.HotWordList.size() == 0) {
                    new ToastUtils(SearchActivity.this.activity).show(getString(R.string.net_error), Toast.LENGTH_LONG);
                    return;
                } else {
                    SearchActivity.this.hotWordList = ResponseInfo.HotWordList;

                    // 设置最优先的热词为搜索框的Hint值
                    EditText editText = (EditText) SearchActivity.this.activity.findViewById(R.id.searchInfo);
                    // For a reply of [A, B, C], the hint becomes the prefix plus A, then A is
                    // removed so the grid shows only B and C. This removes the entry from the
                    // reply's own list, which the field shares.
                    editText.setHint("大家正在搜：" + SearchActivity.this.hotWordList.get(0).HotWord);
                    SearchActivity.this.hotWordList.remove(0);

                    SearchActivity.this.searchKeyWordList = ResponseInfo.SearchList;

                    HotWordGridAdapter hotwordAdapter = new HotWordGridAdapter(SearchActivity.this.activity, SearchActivity.this.hotWordList);
                    GridView hotWordGridView = (GridView) SearchActivity.this.activity.findViewById(R.id.gridViewObj);
                    hotWordGridView.setAdapter(hotwordAdapter);

                    SearchKeyWordGridAdapter searchKeyAdapter = new SearchKeyWordGridAdapter(SearchActivity.this.activity, SearchActivity.this.searchKeyWordList);
                    GridView searchKeyGridView = (GridView) SearchActivity.this.activity.findViewById(R.id.gridViewown);
                    searchKeyGridView.setAdapter(searchKeyAdapter);

                    View clearAllRecordView = SearchActivity.this.activity.findViewById(R.id.DeleteAllRecordLayout);
                    // The clear-all control gets its listener only after a successful load, so
                    // before that tapping it does nothing.
                    clearAllRecordView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The server request is sent and not awaited. The grid is emptied at
                            // once by a new adapter over an empty list, whatever the server later
                            // answers.
                            deleteSearchRecord();
                            SearchKeyWordGridAdapter searchKeyAdapter = new SearchKeyWordGridAdapter(SearchActivity.this.activity, new ArrayList<_KeyWord>());
                            GridView searchKeyGridView = (GridView) SearchActivity.this.activity.findViewById(R.id.gridViewown);
                            searchKeyGridView.setAdapter(searchKeyAdapter);
                        }
                    });
                }
            }

        });

    }

    private void deleteSearchRecord() {

        // 访问接口清除搜索记录
        Request_SearchWord requestModel = new Request_SearchWord(this.activity);
        // Tp "3" with an empty keyword asks the server to clear the history. The callback
        // overrides nothing, so a failure is not reported.
        requestModel.KeyWord = "";
        requestModel.Tp = "3";// 3是清除搜索记录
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
    public static void invoke(Activity activity) {
        // Starts the screen with no extras; everything it shows comes from the hot word request.
        Intent intent = new Intent(activity, SearchActivity.class);
        activity.startActivity(intent);

    }

}
