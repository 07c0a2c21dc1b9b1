/*
 * Shows a list of apps fetched from a server, with a back button that closes the screen. onCreate
 * sets up the view and starts one POST request. Its callback always hides the loading layout. On a
 * usable reply it builds the adapter that fills the list. Because the adapter exists only after
 * that reply, finish checks for it before telling it to stop its download handlers.
 */
package com.eltato.video.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.eltato.video.R;
import com.eltato.video.adapter.AppList_Adapter;
import com.eltato.video.common.CommonUtils;
import com.eltato.video.common.ToastUtils;
import com.eltato.video.request.model.Request_GetApps;
import com.eltato.video.response.model.Response_GetApp;
import com.eltato.video.response.model._GetApps;
import com.eltato.video.system.SysConstant;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class AppShareActivity extends Activity {

	private ListView listView;

	private AppList_Adapter adapter;

	private ArrayList<_GetApps> appsList;

	private Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before setContentView adds content, or Android
		// throws an AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appshare);
		activity = this;
		listView = (ListView) findViewById(R.id.appsharelistview);
		setBackBtn();
		getAppList();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// This pairs with onPageStart in onResume under the same page name, the simple class name
		// "AppShareActivity".
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	public void finish() {
		// The adapter stays null until a successful reply, so leaving during loading or after a
		// failure skips the stop call.
		if (adapter != null) {
			adapter.stopAllDownloadHandler();
		}
		super.finish();
	}

	private void setBackBtn() {
		ImageView backBtn = (ImageView) activity.findViewById(R.id.ivLeftImage);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppShareActivity.this.finish();
			}
		});
	}

	private void getAppList() {
		Request_GetApps requestModel = new Request_GetApps(activity);
		Gson gson = new Gson();
		// The whole request model goes as one JSON string under the "req" form field.
		String requestStr = gson.toJson(requestModel);

		AjaxParams params = new AjaxParams();
		params.put("req", requestStr);
		final FinalHttp fh = new FinalHttp();
		fh.post(SysConstant.Url_GetApps, params, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				new ToastUtils(activity).show(getString(R.string.net_error), Toast.LENGTH_LONG);
				// The loading layout is hidden on every outcome, so the spinner never stays up
				// after an error.
				activity.findViewById(R.id.loadingLayout).setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(String t) {
				Response_GetApp Response_Info = CommonUtils.fromJsonOrNull(t, Response_GetApp.class);
				// A reply that yields no object, or one without AppList, gets the same
				// network-error toast as a failed request, and the list stays empty.
				if (Response_Info == null || Response_Info.AppList == null) {
					new ToastUtils(activity).show(getString(R.string.net_error), Toast.LENGTH_LONG);
					activity.findViewById(R.id.loadingLayout).setVisibility(View.GONE);
				} else {
					appsList = Response_Info.AppList;
					activity.findViewById(R.id.loadingLayout).setVisibility(View.GONE);
					adapter = new AppList_Adapter(activity, appsList);
					listView.setAdapter(adapter);
				}
			}
		});
	}

	/**
	 * Starts this screen from the given activity with no extras.
	 */
	public static void invoke(Activity activity) {
		Intent intent = new Intent(activity, AppShareActivity.class);
		activity.startActivity(intent);
	}

}
