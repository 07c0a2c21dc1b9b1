/*
 * Shows one column's content by placing a fragment in the frame, chosen by the column's type,
 * together with that column's top banner ad list. onCreate reads the title, the ad list and the
 * column info from the intent. If no ad list came with it, getSwitchPicList posts a request and
 * checkToShowFragment runs in the success callback; otherwise it runs at once. The
 * fragmentTransaction field is begun in onCreate and committed by whichever builder method
 * checkToShowFragment picks. finish can also reopen SplashActivity when the intent asks for it.
 */
package com.eltato.video.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltato.video.R;
import com.eltato.video.SplashActivity;
import com.eltato.video.common.CommonUtils;
import com.eltato.video.common.ToastUtils;
import com.eltato.video.request.model.Request_GetADList;
import com.eltato.video.response.model.Response_ADList;
import com.eltato.video.response.model._AD;
import com.eltato.video.response.model._ColumnInfo;
import com.eltato.video.system.Enums;
import com.eltato.video.view.ColumnBaiJiaView;
import com.eltato.video.view.ColumnDefaultView;
import com.eltato.video.view.ColumnEduView;
import com.eltato.video.view.ColumnTopicView;
import com.eltato.video.system.SysConstant;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ColumnListActivity extends FragmentActivity {

	private _ColumnInfo columnInfo; // ColumnInfo

	private ArrayList<_AD> adList; // ad集合

	private String parentCName;

	private Activity activity;

	/**
	 * This is begun in onCreate, possibly long before the ad list arrives, and later committed by
	 * one of the builder methods.
	 */
	private FragmentTransaction fragmentTransaction;

	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.column_activity);
		activity = this;
		setBackBtn();

		// Extras that are absent leave their fields null, and the checks below handle that.
		if (getIntent() != null) {
			parentCName = getIntent().getStringExtra("Parent_CName");
			Serializable adlistSerializable = getIntent().getSerializableExtra("Switch_AD_List");
			if (adlistSerializable != null) {
				// The cast is unchecked; invoke stores an ArrayList<_AD> under this key.
				adList = (ArrayList<_AD>) adlistSerializable;
			}
			Serializable columnInfoSerializable = getIntent().getSerializableExtra("Column_Info");
			if (columnInfoSerializable != null) {
				columnInfo = (_ColumnInfo) columnInfoSerializable;
			}
		}

		// The title text is replaced only for a non-empty name; otherwise the layout's own title
		// remains.
		if (parentCName != null && parentCName.length() > 0) {
			TextView titleView = (TextView) this.findViewById(R.id.tvTitle);
			titleView.setText(parentCName);
		}

		// 在二级栏目的时候进行页面的位置调整
		FrameLayout frameLayout = (FrameLayout) this.findViewById(R.id.FrameLayout);
		// The cast assumes the frame's parent in column_activity is a RelativeLayout, so the BELOW
		// rule places the frame under the TopLayout bar.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) frameLayout.getLayoutParams();
		lp.addRule(RelativeLayout.BELOW, R.id.TopLayout);
		frameLayout.setLayoutParams(lp);

		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();

		// A recreated screen gets its fragment back from the saved state.
		if (fragmentManager.findFragmentById(R.id.FrameLayout) != null)
			return;
		// Without a passed-in ad list the fragment is shown only after the banner request
		// succeeds, so the frame is empty while it loads.
		if (adList == null) {
			getSwitchPicList();
		} else {
			checkToShowFragment();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void finish() {
		// The flag defaults to false, so a plain back press just closes this screen; with it set,
		// SplashActivity is started before the finish.
		if (getIntent() != null && getIntent().getBooleanExtra("Back_To_HomePage", false)) {
			Intent intent = new Intent(activity, SplashActivity.class);
			activity.startActivity(intent);
		}
		super.finish();
	}

	// 根据不同的栏目Type进行显示不同的布局
	private void checkToShowFragment() {
		// Tp is matched with equals against the Enums constants, so a null Tp throws here. The
		// Opinion type reuses the News layout. A type that matches none adds no fragment and
		// leaves the transaction uncommitted.
		if (columnInfo.Tp.equals(Enums.ColumnType_Normal)) {
			Normal();
		} else if (columnInfo.Tp.equals(Enums.ColumnType_News)) {
			News();
		} else if (columnInfo.Tp.equals(Enums.ColumnType_Topic)) {
			Topic();
		} else if (columnInfo.Tp.equals(Enums.ColumnType_BaiJia)) {
			BaiJia();
		} else if (columnInfo.Tp.equals(Enums.ColumnType_Edu)) {
			Edu();
		} else if (columnInfo.Tp.equals(Enums.ColumnType_Opinion)) {
			News();
		}
	}

	/**
	 * This differs from News only by also passing the column's own Cname as Parent_CName to the
	 * fragment.
	 */
	private void Normal() {
		Fragment mFragment = new ColumnDefaultView();
		Bundle bundle = new Bundle();
		bundle.putString("column_id", columnInfo.Cid);
		bundle.putString("Parent_CName", columnInfo.Cname);
		bundle.putSerializable("Switch_AD_List", adList);
		mFragment.setArguments(bundle);
		fragmentTransaction.add(R.id.FrameLayout, mFragment);
		// commitAllowingStateLoss lets the commit happen from the network callback even after the
		// activity's state was saved, where a plain commit would throw IllegalStateException.
		fragmentTransaction.commitAllowingStateLoss();
	}

	private void News() {
		Fragment mFragment = new ColumnDefaultView();
		Bundle bundle = new Bundle();
		bundle.putString("column_id", columnInfo.Cid);
		bundle.putSerializable("Switch_AD_List", adList);
		mFragment.setArguments(bundle);
		fragmentTransaction.add(R.id.FrameLayout, mFragment);
		fragmentTransaction.commitAllowingStateLoss();
	}

	private void Topic() {
		Fragment mFragment = new ColumnTopicView();
		Bundle bundle = new Bundle();
		bundle.putString("column_id", columnInfo.Cid);
		bundle.putSerializable("Switch_AD_List", adList);
		mFragment.setArguments(bundle);
		fragmentTransaction.add(R.id.FrameLayout, mFragment);
		fragmentTransaction.commitAllowingStateLoss();
	}

	private void BaiJia() {
		Fragment mFragment = new ColumnBaiJiaView();
		Bundle bundle = new Bundle();
		bundle.putString("column_id", columnInfo.Cid);
		bundle.putSerializable("Switch_AD_List", adList);
		mFragment.setArguments(bundle);
		fragmentTransaction.add(R.id.FrameLayout, mFragment);
		fragmentTransaction.commitAllowingStateLoss();
	}

	private void Edu() {
		Fragment mFragment = new ColumnEduView();
		Bundle bundle = new Bundle();
		bundle.putString("column_id", columnInfo.Cid);
		bundle.putSerializable("Switch_AD_List", adList);
		mFragment.setArguments(bundle);
		fragmentTransaction.add(R.id.FrameLayout, mFragment);
		fragmentTransaction.commitAllowingStateLoss();
	}

	private void setBackBtn() {
		ImageView backBtn = (ImageView) activity.findViewById(R.id.ivLeftImage);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ColumnListActivity.this.finish();
			}
		});
	}

	/**
	 * 获取顶部banner信息
	 */
	private void getSwitchPicList() {
		Request_GetADList requestModel = new Request_GetADList(activity);
		// The request asks for ads at the column-top position of this column id, so columnInfo
		// must be set before this runs.
		requestModel.Cid = columnInfo.Cid;
		requestModel.Tp = Enums.PositionTypes_ColumnTopByCid;
		Gson gson = new Gson();
		String requestStr = gson.toJson(requestModel);

		AjaxParams params = new AjaxParams();
		params.put("req", requestStr);
		final FinalHttp fh = new FinalHttp();
		fh.post(SysConstant.Url_GetADList, params,
				new AjaxCallBack<String>() {

					@Override
					public void onLoading(long count, long current) {
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						// A failed request only shows a toast; no fragment is added, so the frame
						// stays empty.
						new ToastUtils(activity).show(getString(R.string.net_error), Toast.LENGTH_LONG);
					}

					@Override
					public void onSuccess(String t) {
						Response_ADList responseInfo = CommonUtils.fromJsonOrNull(t, Response_ADList.class);
						if (responseInfo == null) {
							new ToastUtils(activity).show(getString(R.string.net_error), Toast.LENGTH_LONG);
						} else {
							// ADList is passed on as received, even when null, and the chosen
							// fragment gets it through its arguments.
							adList = responseInfo.ADList;
							checkToShowFragment();
						}
					}
				});

	}

	/**
	 * The title goes in as a plain extra and the column info and ad list go in through a bundle,
	 * under the same keys onCreate reads; a null ad list makes the new screen fetch it itself.
	 */
	public static void invoke(Activity activity, ArrayList<_AD> swtichPicList, _ColumnInfo columnInfo,
			String ParentCName) {
		Intent intent = new Intent(activity, ColumnListActivity.class);
		intent.putExtra("Parent_CName", ParentCName);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("Column_Info", columnInfo);
		mBundle.putSerializable("Switch_AD_List", swtichPicList);
		intent.putExtras(mBundle);
		activity.startActivity(intent);
	}
}
