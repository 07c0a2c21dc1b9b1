/*
 * Shows one column's opinion items in a pull-to-refresh, load-more list fragment, sometimes under
 * a switching ad header. onCreateView reads the column id, name, ad list and any preloaded items
 * from the arguments, builds or fetches the ad header, then calls initListData. initListData
 * either posts the preloaded items to mUIHandler or starts loadData. loadData posts a paged
 * request, and its callback changes the shared resList, pageIndex and lastTenResList before
 * messaging mUIHandler, whose code (initial load, refresh or load more) decides how the list view
 * is updated. A refresh resets paging and duplicate tracking and sets up load-more again.
 */
package com.eltato.video.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.eltato.video.MainActivity;
import com.eltato.video.R;
import com.eltato.video.adapter.ResList_Adapter_Opinion;
import com.eltato.video.common.GetADListShow;
import com.eltato.video.common.CommonUtils;
import com.eltato.video.common.ToastUtils;
import com.eltato.video.request.model.Request_GetResList;
import com.eltato.video.response.model.Response_ResList;
import com.eltato.video.response.model._AD;
import com.eltato.video.response.model._Res;
import com.eltato.video.view.listview.PullAndLoadListView;
import com.eltato.video.view.switchingpic.IndexCommon;
import com.eltato.video.system.SysConstant;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ResOpinionView extends Fragment {

	private RelativeLayout viewBoxLayout;
	private PullAndLoadListView mListView;
	private ResList_Adapter_Opinion mAdapter;

	private Activity activity;
	private IndexCommon indexCommon;

	/**
	 * Backing list shared with the adapter: the loadData callback adds to it or clears it, and the
	 * handler only notifies the adapter, so this must stay the same instance once the adapter is
	 * built.
	 */
	private ArrayList<_Res> resList;

	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	private ArrayList<_AD> adList;
	private String positionTypes;
	/**
	 * Zero-based page to request next; it advances only when a full page of pageSize items comes
	 * back.
	 */
	private int pageIndex;
	private int pageSize = 10;
	/**
	 * Guids of the items from the latest response, or of all preloaded items, used to drop repeats
	 * from the next page.
	 */
	private ArrayList<String> lastTenResList;

	/**
	 * Allows one repeat of a request whose Result is "0"; each refresh or load-more clears it
	 * again.
	 */
	private boolean tryedMoreThanOnce = false;// 初次无数据重新加载
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		activity = getActivity();
		pageIndex = 0;
		viewBoxLayout = (RelativeLayout) inflater.inflate(
				R.layout.refresh_loadmore_listview, container, false);
		indexCommon = new IndexCommon(activity);

		resList = new ArrayList<_Res>();
		lastTenResList = new ArrayList<String>();
		// Arguments are optional; without them cid and cName keep their empty defaults and no ads
		// or items are preloaded.
		if (getArguments() != null) {
			cid = getArguments().getString("column_id");
			cName = getArguments().getString("cName");
			positionTypes = getArguments().getString("Position_Types");

			Serializable adlistSerializable = getArguments().getSerializable(
					"Switch_AD_List");
			if (adlistSerializable != null) {
				adList = (ArrayList<_AD>) adlistSerializable;
			}

			Serializable reslistSerializable = getArguments().getSerializable("Res_List");
			if (reslistSerializable != null) {
				// Preloaded items count as page 0, so the next load-more asks for page 1 and skips
				// any of their Guids that come back.
				resList.addAll((ArrayList<_Res>) reslistSerializable);
				pageIndex = 1;// 设置下拉条第二次取1页数据
				lastTenResList = new ArrayList<String>();
				for (int i = 0; i < resList.size(); i++) {
					lastTenResList.add(resList.get(i).Guid);
				}
			}
		}

		mListView = (PullAndLoadListView) viewBoxLayout
				.findViewById(R.id.ResListView);

		// 刷新
		mListView
				.setOnRefreshListener(new PullAndLoadListView.OnRefreshListener() {
					// Refresh starts again from page 0 with no duplicate tracking; resList is
					// cleared only when the new page arrives, so the old items stay visible in the
					// meantime.
					public void onRefresh(PullAndLoadListView listView) {
						pageIndex = 0;
						tryedMoreThanOnce = false;
						lastTenResList = new ArrayList<String>();
						loadData(WHAT_DID_REFRESH);

						// Installs the real load-more listener again, because a short last page
						// with Result "1" replaces it with a no-op.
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

		float bili = 3.74f;
		if (activity.getClass().equals(MainActivity.class)) {
			bili = 1.78f;
		}
		// Copied to a final local so the anonymous success listener below can pass it to
		// showSwitchingPics.
		final float finalBiLi = bili;
		// A supplied ad list is shown at once; otherwise the ads are fetched, and the list is
		// filled only after that fetch succeeds or fails, so the header is added before the
		// handler calls setAdapter.
		if (adList != null && adList.size() > 0) {
			FrameLayout adListLayout = indexCommon.showSwitchingPics(activity,
					adList, finalBiLi);
			mListView.addHeaderView(adListLayout);
			initListData();
		} else {
			GetADListShow getADListShow = new GetADListShow(activity, cid,
					positionTypes, new GetADListShow.SetOnSuccessListener() {

						@Override
						public void onSuccess(ArrayList<_AD> adList) {
							FrameLayout adListLayout = indexCommon
									.showSwitchingPics(activity, adList,
											finalBiLi);
							mListView.addHeaderView(adListLayout);
							initListData();
						}
					}, new GetADListShow.SetOnFailureListener() {

						@Override
						public void onFailure() {
							initListData();
						}
					});
			getADListShow.show();
		}

		return viewBoxLayout;
	}

	/**
	 * Preloaded items skip the network and go straight to the initial-load message; an empty list
	 * triggers a request for the current pageIndex.
	 */
	private void initListData() {
		if (resList != null && resList.size() > 0) {
			Message msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
			msg.obj = resList;
			msg.sendToTarget();
		} else {
			loadData(WHAT_DID_LOAD_DATA);
		}
	}

	/**
	 * The adapter is created only for the initial-load code; refresh and load-more only notify it
	 * and stop their own spinner.
	 */
	private Handler mUIHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_DID_LOAD_DATA:
				mAdapter = new ResList_Adapter_Opinion(activity, resList, cName,cid);
				// The loading layout is hidden only when there is at least one item; the adapter
				// is set either way.
				if (mAdapter != null && mAdapter.getCount() > 0) {
					mListView.setVisibility(View.VISIBLE);
					viewBoxLayout.findViewById(R.id.loadingLayout).setVisibility(View.GONE);
				}
				mListView.setAdapter(mAdapter);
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
	/**
	 * Declared after the handler but filled in onCreateView from the arguments, where getString
	 * can return null.
	 */
	private String cid = "";
	private String cName = "";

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
	 * Sends the request model as JSON in the req form field; HasChild "0" keeps sub-columns out,
	 * and PIndex and PSize come from the current paging state.
	 */
	private void loadData(final int actionType) {

		Request_GetResList requestModel = new Request_GetResList(activity);
		requestModel.Cid = cid;
		requestModel.HasChild = "0";// 子栏目不聚合
		requestModel.PIndex = pageIndex + "";
		requestModel.PSize = pageSize + "";
		Gson gson = new Gson();
		String requestStr = gson.toJson(requestModel);
		AjaxParams params = new AjaxParams();
		params.put("req", requestStr);
		FinalHttp fh = new FinalHttp();
		fh.post(SysConstant.Url_GetOpinionResList, params,
				new AjaxCallBack<String>() {
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// Refresh and load-more still get a message so their spinners stop. A
						// failed initial load sends none and leaves the loading layout up, with
						// the net error toast.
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

						// A Result of "0" repeats the same request once; the flag is set right
						// after the call and before its reply arrives, so the repeat does not
						// retry again.
						if (Response_Info != null && Response_Info.Result != null
								&& Response_Info.Result.equals("0")&& !tryedMoreThanOnce) {
							loadData(actionType);
							Log.w(ResNewsView.class.toString(), "接口数据错误，再试一次");
							tryedMoreThanOnce = true;
						} else if((Response_Info==null || Response_Info.ResList == null || Response_Info.ResList.size()==0)&& (resList==null || resList.size()==0)){
							//无数据时不处理
						} else{
							// A response without an item list (or an empty or non-JSON body) keeps the
							// items shown and only stops the spinner, as a failure does.
							if (Response_Info == null || Response_Info.ResList == null) {
								mUIHandler.obtainMessage(actionType).sendToTarget();
								return;
							}
							// Clearing only here, once a usable reply has arrived, swaps the old
							// items for page 0.
							if (actionType == WHAT_DID_REFRESH) {
								resList.clear();
							}

							// With pageSize 10, a reply of 10 items moves pageIndex from 1 to 2. A
							// reply of 7 keeps it, and if its Result is "1" load-more stays off
							// until the next refresh.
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
	
							//跳过guid与上一次请求重复的数据
							if(lastTenResList!=null && lastTenResList.size()>0){
								for (int k=0;k<Response_Info.ResList.size();k++) {
									if(lastTenResList.contains(Response_Info.ResList.get(k).Guid)){
										Log.w("数据重复", ""+k);
									}else{
										resList.add(Response_Info.ResList.get(k));
									}
								}
							}else{
								resList.addAll(Response_Info.ResList);
							}
							//重置最新10条guid
							lastTenResList = new ArrayList<String>();
							for (int i = 0; i < Response_Info.ResList.size(); i++) {
								lastTenResList.add(Response_Info.ResList.get(i).Guid);
							}

							
							// The message code is the caller's, so the handler stops the right
							// spinner, or builds the adapter for the initial load.
							Message msg = mUIHandler.obtainMessage(actionType);
							msg.obj = Response_Info.ResList;
							msg.sendToTarget();
						}

					}
				});

	}
}
