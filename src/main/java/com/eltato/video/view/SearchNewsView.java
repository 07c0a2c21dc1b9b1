/*
 * Lists a column's items for the day given in the Search_Day argument, in a pull-to-refresh,
 * load-more list inside a calendar dialog view. onCreateView reads the arguments, wires refresh
 * and load-more, and starts the first load. loadData posts a paged, dated request, and its
 * callback appends to the shared resList before messaging mUIHandler. The first message with items
 * builds the adapter and the calendar, whose day choice opens SearchNewsActivity for the picked
 * day. An empty first reply shows the no-result message instead.
 */
package com.eltato.video.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.eltato.video.R;
import com.eltato.video.activity.SearchNewsActivity;
import com.eltato.video.adapter.ResList_Adapter_News;
import com.eltato.video.common.CommonUtils;
import com.eltato.video.common.ToastUtils;
import com.eltato.video.request.model.Request_GetResListByDay;
import com.eltato.video.response.model.Response_ResList;
import com.eltato.video.response.model._Res;
import com.eltato.video.view.calendar.CalendarDialogView;
import com.eltato.video.view.listview.PullAndLoadListView;
import com.eltato.video.system.SysConstant;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class SearchNewsView extends CalendarDialogView {

	private RelativeLayout viewBoxLayout;
	private PullAndLoadListView mListView;
	private ResList_Adapter_News mAdapter;
	private Activity activity;
	/**
	 * Shared with the adapter: the callback changes it and the handler only notifies, so the
	 * instance must not be replaced.
	 */
	private ArrayList<_Res> resList;

	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	private int pageIndex;
	/**
	 * Pages of 5 items; pageIndex starts at 0 and advances only on a full page.
	 */
	private int pageSize = 5;

	private boolean tryedMoreThanOnce = false;// 初次无数据重新加载
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		activity = getActivity();
		viewBoxLayout = (RelativeLayout) inflater.inflate(
				R.layout.refresh_loadmore_listview, container, false);


		// Without arguments, cid, cName and searchDay keep their empty defaults.
		if (getArguments() != null) {
			cid = getArguments().getString("column_id");
			cName = getArguments().getString("cName");
			searchDay = getArguments().getString("Search_Day");
		}

		mListView = (PullAndLoadListView) viewBoxLayout
				.findViewById(R.id.ResListView);
		//去掉分割线
		mListView.setDividerHeight(0);

		// 刷新
		mListView
				.setOnRefreshListener(new PullAndLoadListView.OnRefreshListener() {
					// Refresh asks for page 0 again; the old items stay until a usable reply
					// clears them.
					public void onRefresh(PullAndLoadListView listView) {
						pageIndex = 0;
						tryedMoreThanOnce = false;
						loadData(WHAT_DID_REFRESH);

						// Restores the load-more listener, since a short last page with Result "1"
						// swaps in a no-op.
						mListView
								.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
									public void onLoadMore() {
										tryedMoreThanOnce = false;
										loadData(WHAT_DID_MORE);
									}
								});
					}
				});

		mListView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
			public void onLoadMore() {
				tryedMoreThanOnce = false;
				loadData(WHAT_DID_MORE);
			}
		});

		// Created before the first request because the callback reads and fills it.
		resList = new ArrayList<_Res>();
		loadData(WHAT_DID_LOAD_DATA);

		return viewBoxLayout;
	}



	private Handler mUIHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_DID_LOAD_DATA:
				// The calendar and day listener are set up only here, so they exist only after a
				// first reply with items.
				initCalendarView(activity);
				selectedDayListener = new SelectedDayListener(){

					@Override
					public void selected(String year_month_day) {
						hideDialog();
						// Opens a search page for the chosen day; finishing the current page when
						// it is also a SearchNewsActivity lets the new one replace it rather than
						// stack on it.
						SearchNewsActivity.invoke(activity,cid,cName,year_month_day);
						//当前已是SearchNewsActivity时关闭当前页
						if(activity instanceof SearchNewsActivity){
							activity.finish();
						}
					}
					
				};
				// The adapter's search button opens the calendar dialog.
				mAdapter = new ResList_Adapter_News(activity,
						new ResList_Adapter_News.SearchButtonClick() {

							@Override
							public void click() {
								showDialog();
							}
						}, resList, cName,cid);

				if (mAdapter != null && mAdapter.getCount() > 0) {
					mListView.setVisibility(View.VISIBLE);
					viewBoxLayout.findViewById(R.id.loadingLayout).setVisibility(
							View.GONE);
				}

				mListView.setAdapter(mAdapter);
				// Also stops the load-more footer spinner for the initial load.
				mListView.onLoadMoreComplete();
				break;

			case WHAT_DID_REFRESH:
				mAdapter.notifyDataSetChanged();
				mListView.completeRefreshing();
				break;

			case WHAT_DID_MORE:
				mAdapter.notifyDataSetChanged();
				mListView.onLoadMoreComplete();
				break;
			}
		}
	};
	private String cid = "";
	private String cName = "";
	/**
	 * Passed as QueryDate to pick the day the reply covers.
	 */
	private String searchDay = "";

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
	}
	
	/**
	 * HasChild "1" includes sub-columns, and the request model goes as JSON in the req form field.
	 */
	private void loadData(final int actionType) {

		Request_GetResListByDay requestModel = new Request_GetResListByDay(activity);
		requestModel.Cid = cid;
		requestModel.HasChild = "1";
		requestModel.PIndex = pageIndex + "";
		requestModel.PSize = pageSize + "";
		requestModel.QueryDate = searchDay;
		Gson gson = new Gson();
		String requestStr = gson.toJson(requestModel);
		AjaxParams params = new AjaxParams();
		params.put("req", requestStr);
		FinalHttp fh = new FinalHttp();
		fh.post(SysConstant.Url_GetResListByDay, params,
				new AjaxCallBack<String>() {
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// A failed initial load sends no message, so the loading layout stays
						// visible, and shows the net error toast.
						if (actionType != WHAT_DID_LOAD_DATA) {
							Message msg = mUIHandler.obtainMessage(actionType);
							msg.sendToTarget();
						} else {
							new ToastUtils(activity).show(activity.getString(R.string.net_error), Toast.LENGTH_SHORT);
						}
					}

					@Override
					public void onSuccess(String t) {
						Response_ResList Response_Info = CommonUtils.fromJsonOrNull(t, Response_ResList.class);

						// Result "0" repeats the request once, because the flag is set before the
						// repeat's reply arrives.
						if (Response_Info != null && Response_Info.Result != null
								&& Response_Info.Result.equals("0")&& !tryedMoreThanOnce) {
							loadData(actionType);
							Log.w(SearchNewsView.class.toString(), "接口数据错误，再试一次");
							tryedMoreThanOnce = true;
						}else if((Response_Info==null || Response_Info.ResList == null || Response_Info.ResList.size()==0)&& (resList==null || resList.size()==0)){
							viewBoxLayout.findViewById(R.id.NoResMsgView).setVisibility(
									View.VISIBLE);
							viewBoxLayout.findViewById(R.id.loadingLayout).setVisibility(
									View.GONE);
						}  else {
							// A response without an item list (or an empty or non-JSON body) keeps the
							// items shown and only stops the spinner, as a failure does.
							if (Response_Info == null || Response_Info.ResList == null) {
								mUIHandler.obtainMessage(actionType).sendToTarget();
								return;
							}
							// Old items are dropped only once the refresh reply is usable.
							if (actionType == WHAT_DID_REFRESH) {
								resList.clear();
							}

							// A reply of 5 items moves pageIndex from 0 to 1. A reply of 3 with
							// Result "1" removes the footer and leaves load-more off until the
							// next refresh.
							if (Response_Info.ResList.size() == pageSize) {
								pageIndex += 1;// 获取数据的页码默认加一
							} else if (Response_Info.Result != null
									&& Response_Info.Result.equals("1")) {
								// 移除并锁死加载按钮
								mListView.removeLoadMoreView();
								mListView
										.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
											public void onLoadMore() {

											}
										});
							}

							// Items are appended with no duplicate check against earlier pages.
							resList.addAll(Response_Info.ResList);
							Message msg = mUIHandler.obtainMessage(actionType);
							msg.obj = Response_Info.ResList;
							msg.sendToTarget();
						}

					}
				});

	}
}
