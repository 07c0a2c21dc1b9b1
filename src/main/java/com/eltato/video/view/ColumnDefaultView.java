/*
 * Shows one column's child items in a grid. An optional parent-column button and an optional ad
 * carousel can sit above the grid. The fragment arguments may supply the column id, the parent
 * column name, the ad position type, an ad list and the column info. The parent button is added
 * first. A non-empty ad list is shown at once; otherwise GetADListShow fetches one. Only after the
 * ad step ends, on success or on failure, does initListData fill the grid. It uses the argument
 * column info when its Cid is non-empty and otherwise POSTs for it. Each error path shows a
 * network-error toast and leaves the loading layout visible.
 */
package com.eltato.video.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.eltato.video.MainActivity;
import com.eltato.video.R;
import com.eltato.video.adapter.ColumnDefualtAdapter;
import com.eltato.video.common.GetADListShow;
import com.eltato.video.common.ToastUtils;
import com.eltato.video.request.model.Request_GetColumnList;
import com.eltato.video.response.model.Response_ColumnInfo;
import com.eltato.video.response.model._AD;
import com.eltato.video.response.model._ColumnInfo;
import com.eltato.video.view.switchingpic.IndexCommon;
import com.eltato.video.system.SysConstant;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ColumnDefaultView extends Fragment {
	private static final int WHAT_DID_LOAD_DATA = 0;
	/**
	 * Replaced by the "column_id" argument whenever arguments exist, and that value is null if the
	 * key is absent, so initListData checks for both null and empty.
	 */
	private String cid = "";
	private RelativeLayout viewBoxLayout;

	private _ColumnInfo columnInfo; // 存储栏目信息数据。
	private ArrayList<_AD> adList; // 存储轮播广告数据。
	private ColumnDefualtAdapter cAdapter;
	private String positionTypes; // 标识AD的形式。

	private MyGridView gridview;
	/**
	 * Holds the "Parent_CName" argument; when it is non-empty it becomes the label of a button
	 * above the grid.
	 */
	private String parentCName = "";

	private IndexCommon indexCommon;
	private Activity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = getActivity();
		viewBoxLayout = (RelativeLayout) inflater.inflate(
				R.layout.column_grid_activity, container, false);

		indexCommon = new IndexCommon(activity);

		if (getArguments() != null) {
			cid = getArguments().getString("column_id");
			parentCName = getArguments().getString("Parent_CName");
			positionTypes = getArguments().getString("Position_Types");

			Serializable adlistSerializable = getArguments().getSerializable(
					"Switch_AD_List");
			if (adlistSerializable != null) {
				adList = (ArrayList<_AD>) adlistSerializable;
			}
			Serializable columnInfoSerializable = getArguments().getSerializable(
					"Column_Info");
			if (columnInfoSerializable != null) {
				columnInfo = (_ColumnInfo) columnInfoSerializable;
			}
		}

		gridview = (MyGridView) viewBoxLayout.findViewById(R.id.gridview);
		ScrollView scrollView = (ScrollView) viewBoxLayout
				.findViewById(R.id.TotalScrollView);
		gridview.setParentScrollView(scrollView);
		
		// Runs before the carousel is added. Both insert at index 0, so the final order from the
		// top is carousel, parent-name button, then grid.
		addParentCnameView();

		// Ratio passed to showSwitchingPics: 1.78f only when the host's class is exactly
		// MainActivity, because equals compares classes; any other activity, a MainActivity
		// subclass included, keeps 3.74f.
		float bili = 3.74f;

		if (activity.getClass().equals(MainActivity.class)) {
			bili = 1.78f;
		}

		// Final copy so the anonymous success listener can capture the chosen ratio.
		final float finalBiLi = bili;

		if (adList != null && adList.size() > 0) {
			FrameLayout adListLayout = indexCommon.showSwitchingPics(activity,
					adList, bili);
			LinearLayout childView = (LinearLayout) viewBoxLayout
					.findViewById(R.id.ScrollViewChildLayout);
			childView.addView(adListLayout, 0);
			// The grid is filled only after the carousel step, so the header views are in place
			// first.
			initListData();
		} else {
			GetADListShow getADListShow = new GetADListShow(activity, cid,
					positionTypes, new GetADListShow.SetOnSuccessListener() {

						@Override
						public void onSuccess(ArrayList<_AD> adList) {
							FrameLayout adListLayout = indexCommon
									.showSwitchingPics(activity, adList,
											finalBiLi);

							LinearLayout childView = (LinearLayout) viewBoxLayout
									.findViewById(R.id.ScrollViewChildLayout);
							childView.addView(adListLayout, 0);

							initListData();
						}
					}, new GetADListShow.SetOnFailureListener() {

						@Override
						public void onFailure() {
							// A failed ad fetch still fills the grid, just without a carousel.
							initListData();
						}

					});
			getADListShow.show();
		}

		return viewBoxLayout;

	}

	/**
	 * 初始化列表数据
	 */
	private void initListData() {
		// Without a column id no request is made; the toast is shown and the loading layout stays
		// visible.
		if (cid == null || cid.length() == 0) {
			new ToastUtils(activity).show(getString(R.string.net_error), Toast.LENGTH_LONG);

		} else {
			// Argument column info is trusted only when its Cid is non-empty; otherwise the column
			// is fetched by cid.
			if (columnInfo == null || columnInfo.Cid == null
					|| columnInfo.Cid.length() == 0) {
				loadData(WHAT_DID_LOAD_DATA);
			} else {
				for (int i = 0; i < columnInfo.CList.size(); i++) {
					// Copies the column's name into each child's PCname before the list goes to
					// the adapter.
					columnInfo.CList.get(i).PCname = columnInfo.Cname;
				}

				cAdapter = new ColumnDefualtAdapter(activity, columnInfo.CList);
				gridview.setAdapter(cAdapter);
				gridview.setVisibility(View.VISIBLE);
				// 加载动画隐藏
				viewBoxLayout.findViewById(R.id.loadingLayout).setVisibility(
						View.GONE);
			}
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with onPageStart under the same simple class name, so page time is measured from
		// resume to pause.
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}
	
	/**
	 * 添加父级栏目依赖控件
	 */
	private void addParentCnameView() {
		// A missing or empty argument adds nothing, so the grid stays directly under the carousel.
		if (parentCName == null || parentCName.length() == 0) {
			return;
		} else {
			LayoutInflater inflater = (LayoutInflater) activity
					.getApplicationContext().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent and then attached by hand at index 0 of the scroll
			// content.
			View parentCnameLayout = inflater.inflate(R.layout.parent_cname_view, null);
			Button cname = (Button) parentCnameLayout.findViewById(R.id.ParentCnameView);
			cname.setText(parentCName);
			LinearLayout childView = (LinearLayout) viewBoxLayout
					.findViewById(R.id.ScrollViewChildLayout);
			childView.addView(parentCnameLayout, 0);
		}

	}

	/**
	 * 获取列表的数据
	 */
	private void loadData(int actionType) {
		// The request model is built with cid, serialized to JSON and sent as the single "req"
		// form field.
		Request_GetColumnList requestModel = new Request_GetColumnList(activity);
		requestModel.Cid = cid;
		Gson gson = new Gson();
		String requestStr = gson.toJson(requestModel);

		AjaxParams params = new AjaxParams();
		params.put("req", requestStr);

		FinalHttp fh = new FinalHttp();
		fh.post(SysConstant.Url_Column,
				params, new AjaxCallBack<String>() {
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						new ToastUtils(activity).show(activity.getString(R.string.net_error), Toast.LENGTH_LONG);
					}

					@Override
					public void onSuccess(String t) {
						Gson gson = new Gson();
						// The response replaces any column info from the arguments, then goes
						// through the same Cid check as initListData. An empty body parses to null.
						Response_ColumnInfo response = gson.fromJson(t,
								Response_ColumnInfo.class);
						columnInfo = response == null ? null : response.CInfo;

						// Unlike initListData, this check also treats a null CList as a failure,
						// so the copy loop below never sees null.
						if ( columnInfo == null || columnInfo.Cid == null
								|| columnInfo.Cid.length() == 0 || columnInfo.CList == null) {
							new ToastUtils(activity).show(activity.getString(R.string.net_error), Toast.LENGTH_LONG);

						} else {
							for (int i = 0; i < columnInfo.CList.size(); i++) {
								columnInfo.CList.get(i).PCname = columnInfo.Cname;
							}
							
							cAdapter = new ColumnDefualtAdapter(activity,
									columnInfo.CList);
							gridview.setAdapter(cAdapter);
							gridview.setVisibility(View.VISIBLE);
							// 加载动画隐藏
							viewBoxLayout.findViewById(R.id.loadingLayout)
									.setVisibility(View.GONE);
						}

					}

				});

	}

}
