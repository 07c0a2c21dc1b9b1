/*
 * Lets the user browse micro-observation results with one pager page per subscribed keyword,
 * scrolling tabs kept in step, a type filter and an editor for the subscribed keywords. onCreate
 * posts a request for the keyword list. An empty list in the reply opens the keyword editor
 * fragment; otherwise the pager and tabs are built. Closing the editor with back writes the edited
 * list into observeKeyList and sets userSubscribeColumnChanged, which onResume later consumes.
 * hasInitAllView records that the pager exists, so later changes go through reBlindData or the
 * adapter instead of a second build.
 */
package com.eltato.video.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.astuetz.viewpager.extensions.ScrollingTabsView;
import com.eltato.video.R;
import com.eltato.video.SplashActivity;
import com.eltato.video.adapter.MicObserationVPListAdapter;
import com.eltato.video.adapter.ObserationKeyTabsAdapter;
import com.eltato.video.common.ToastUtils;
import com.eltato.video.request.model.Request_GetObserveKeyList;
import com.eltato.video.response.model.Response_GetObserveKeyList;
import com.eltato.video.response.model._MicObserationTypeInfo;
import com.eltato.video.system.Enums;
import com.eltato.video.view.MicObserationTypeListView;
import com.eltato.video.view.ObservationKeyListView;
import com.eltato.video.system.SysConstant;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class MicroObservationActivity extends FragmentActivity {
	private MicObserationVPListAdapter viewpagerAdapter;
	private Response_GetObserveKeyList observeKeyList;
	private ScrollingTabsView mScrollingTabs;
	private ObserationKeyTabsAdapter mScrollingTabsAdapter;
	public ViewPager vp;
	private ObservationKeyListView orderObservationKeyListView;
	/**
	 * Set from the keyword editor when back closes it; onResume reads it and then clears it.
	 */
	private boolean userSubscribeColumnChanged;
	/**
	 * Set true at the end of initViewpagerAndTopTabs and never reset, so that build runs at most
	 * once.
	 */
	private boolean hasInitAllView;
	/**
	 * The search type handed to the pager adapter. It starts as the all-types value and changes
	 * with each dropdown pick.
	 */
	private String MicObserationType = Enums.MicroObservationSearchType_All;
	private Activity activity;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.micro_observation_activity);
		activity = this;

		setBackBtn();
		getObservationKeyList();
		setSelectTypeBtnClick();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		
		if (userSubscribeColumnChanged) {// when user closed the keyword list,
											// rebind if the subscribed keywords
											// changed
			if (hasInitAllView) {
				// When pages already exist, the edited list goes into the existing adapter;
				// otherwise the first build happens here.
				reBlindData();
			} else {
				initViewpagerAndTopTabs();
			}
			userSubscribeColumnChanged = false;
		}
	}
	
	@Override
	public void finish() {
		if (getIntent() != null && getIntent().getBooleanExtra("Back_To_HomePage", false)) {
			Intent intent = new Intent(activity, SplashActivity.class);
			activity.startActivity(intent);
		}
		super.finish();
	}
	
	private void getObservationKeyList(){
		Request_GetObserveKeyList requestModel = new Request_GetObserveKeyList(activity);
		Gson gson=new Gson();
		// The request model is sent as a JSON string in the single req form field.
		String requestStr = gson.toJson(requestModel);
		
		AjaxParams params = new AjaxParams();
		params.put("req", requestStr);
		FinalHttp fh = new FinalHttp();
		fh.post(SysConstant.Url_GetObserveKeyList, params,
				new AjaxCallBack<String>(){
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				new ToastUtils(activity).show(getString(R.string.net_error),
						Toast.LENGTH_LONG);
			}
			
			@Override
			public void onSuccess(String result) {
				Gson gson = new Gson(); 
				observeKeyList = gson.fromJson(result, Response_GetObserveKeyList.class);
				// A reply that Gson parses to null is treated like a network failure, and no pages
				// are built.
				if(observeKeyList == null){
					new ToastUtils(activity).show(getString(R.string.net_error),
							Toast.LENGTH_LONG);
				}else{
					// With no subscribed keywords, the editor opens so the user can pick some,
					// instead of an empty pager being shown.
					if(observeKeyList.KeyList == null || observeKeyList.KeyList.size() == 0){
						showObservationKeyListFragment();
					}else{
						initViewpagerAndTopTabs();
					}
				}
			}
		});
	}
	
	private void initViewpagerAndTopTabs(){
		this.findViewById(R.id.KeyListTabsLayout).setVisibility(View.VISIBLE);
		this.findViewById(R.id.ScrollViewPager).setVisibility(View.VISIBLE);
		vp = (ViewPager)findViewById(R.id.ScrollViewPager);
		// After this line the pager can no longer be found by R.id.ScrollViewPager, so reBlindData
		// works through the vp field instead.
		vp.setId("VP".hashCode());
		
		viewpagerAdapter = new MicObserationVPListAdapter(activity, getSupportFragmentManager(),
				observeKeyList.KeyList, MicObserationType);
		vp.setAdapter(viewpagerAdapter);
		// Keeps at most three pages alive on each side of the current one: 5 keywords give a limit
		// of 3, and 2 keywords give 2.
		vp.setOffscreenPageLimit(viewpagerAdapter.getCount() > 3 ? 3 : viewpagerAdapter.getCount());
		
		mScrollingTabs = (ScrollingTabsView) findViewById(R.id.scrolling_tabs);
		mScrollingTabsAdapter = new ObserationKeyTabsAdapter(activity, observeKeyList.KeyList);
		mScrollingTabs.setAdapter(mScrollingTabsAdapter);
		mScrollingTabs.setViewPager(vp);
		// The tabs scroll with the pager, and this listener moves the highlighted tab on each page
		// change.
		vp.setOnPageChangeListener(onPageChangeListener);
		vp.setCurrentItem(0);
		
		this.findViewById(R.id.StartOrderKeyBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showObservationKeyListFragment();
			}
		});
		
		hasInitAllView = true;
	}
	
	/**
	 * Refreshes the existing pager in place. The adapter gets the current type and the edited
	 * keyword list, then new tabs built from the same list are bound again, and the pager returns
	 * to the first page.
	 */
	private void reBlindData(){
		mScrollingTabs = (ScrollingTabsView) findViewById(R.id.scrolling_tabs);
		mScrollingTabsAdapter = new ObserationKeyTabsAdapter(activity, observeKeyList.KeyList);
		
		viewpagerAdapter.setSearchType(MicObserationType);
		viewpagerAdapter.setFragments(observeKeyList.KeyList);
		mScrollingTabs.setAdapter(mScrollingTabsAdapter);
		mScrollingTabs.setViewPager(vp);
		vp.setOnPageChangeListener(onPageChangeListener);
		vp.setCurrentItem(0);
	}
	
	ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			mScrollingTabs.selectTab(position);
		}
	
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}
	
		@Override
		public void onPageScrollStateChanged(int arg0) {}
	};
	
	/**
	 * Opens the keyword editor over the results, handing it the whole response. The type button is
	 * hidden while the editor is open, and onKeyDown sets the button's visibility again when back
	 * closes the editor.
	 */
	private void showObservationKeyListFragment(){
		FrameLayout frameLayout = (FrameLayout)this.findViewById(R.id.KeyResultsFrameLayout);
		final FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		orderObservationKeyListView = new ObservationKeyListView();
		if(observeKeyList != null){
			Bundle bundle = new Bundle();
			bundle.putSerializable("MicroObservation_KeyList", observeKeyList);
			orderObservationKeyListView.setArguments(bundle);
			fragmentTransaction.replace(R.id.KeyResultsFrameLayout, orderObservationKeyListView);
			fragmentTransaction.commit();
			frameLayout.setVisibility(View.VISIBLE);
		}
		
		activity.findViewById(R.id.ivRightImage).setVisibility(View.INVISIBLE);
	}
	
	private void setBackBtn() {
		ImageView backBtn = (ImageView) activity.findViewById(R.id.ivLeftImage);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the title-bar back through onKeyDown with a null event; onKeyDown reads
				// only the key code.
				onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
		});
	}
	
	private void setSelectTypeBtnClick() {
		final TextView selectTypeView = (TextView) activity.findViewById(R.id.ivRightImage);
		selectTypeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RelativeLayout parentLayout = (RelativeLayout) activity.findViewById(R.id.SelectedTypeListLayout);
				if(isShowingTypeList){
					parentLayout.setVisibility(View.GONE);
					try {
						parentLayout.removeAllViews();
					} catch (Exception e) {}
					isShowingTypeList = false;
					onClickActivityCloseTypeList(false);
				}else{
					final MicObserationTypeListView view = new MicObserationTypeListView(activity);
					view.show(parentLayout, v);
					view.setSelectMicObserationTypeListener(new MicObserationTypeListView.SelectMicObserationType(){
						public void selected(_MicObserationTypeInfo type) {
							selectTypeView.setText(type.type);
							MicObserationType = type.enumsNum;
							
							// Picking a type before any pages exist builds them once the keyword
							// list has loaded; otherwise the pages built later use the type.
							if(hasInitAllView){
								viewpagerAdapter.setSearchType(MicObserationType);
							}else if(observeKeyList != null){
								initViewpagerAndTopTabs();
							}
							
							hideDropDownList();
						}});
					isShowingTypeList = true;
					onClickActivityCloseTypeList(true);
				}
			}
		});
	}
	
	/**
	 * True while the type dropdown is open. The button handler, onKeyDown and hideDropDownList all
	 * share it.
	 */
	private boolean isShowingTypeList = false;
	private void onClickActivityCloseTypeList(boolean clickAble) {
		// SelectedTypesGround is a backdrop. While the dropdown is open it is visible and closes
		// the list on tap; it is hidden when the button closes the list.
		RelativeLayout layout = (RelativeLayout) activity.findViewById(R.id.SelectedTypesGround);
		if(clickAble){
			layout.setVisibility(View.VISIBLE);
			layout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					hideDropDownList();
				}
			});
		}else{
			layout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Closes the dropdown and its backdrop. Exceptions from removing the list views are ignored,
	 * so the flag is still reset.
	 */
	private void hideDropDownList(){
		RelativeLayout parentLayout = (RelativeLayout) activity.findViewById(R.id.SelectedTypeListLayout);
		parentLayout.setVisibility(View.GONE);
		try {
			parentLayout.removeAllViews();
		} catch (Exception e) {}
		isShowingTypeList = false;
		activity.findViewById(R.id.SelectedTypesGround).setVisibility(View.GONE);
	}
	
	/**
	 * 点击系统返回键，关闭当前界面或回到上一界面（和标题栏后退按钮功能相同）
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent key) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes the innermost layer first: an open dropdown, then a visible keyword
			// editor, and only after those the screen.
			if(isShowingTypeList){
				hideDropDownList();
				handled = true;
			}else if(orderObservationKeyListView != null && orderObservationKeyListView.getView().getVisibility() == View.VISIBLE){
				// The edited keyword list replaces the response's list before the editor is hidden
				// and dropped, so the next rebuild uses it.
				userSubscribeColumnChanged = orderObservationKeyListView.userSubscribeColumnChanged();
				observeKeyList.KeyList = orderObservationKeyListView.getUserOrderedKeywordList();
				orderObservationKeyListView.hideCurFragmentView((MicroObservationActivity)activity);
				orderObservationKeyListView = null;
				// An empty subscription list ends the screen. Execution continues after finish(),
				// so the button visibility below is still set.
				if(observeKeyList.KeyList == null|| observeKeyList.KeyList.size() == 0){
					finish();
				}
				if(observeKeyList == null || observeKeyList.KeyList == null || observeKeyList.KeyList.size() == 0){
					activity.findViewById(R.id.ivRightImage).setVisibility(View.INVISIBLE);
				}else{
					activity.findViewById(R.id.ivRightImage).setVisibility(View.VISIBLE);
				}
				
				handled = true;
			}else {
				finish();
				handled = true;
			}
		}
		// Only the back key is handled here; any other key code returns false without calling the
		// superclass.
		return handled;
	}
	
	public static void invoke(Activity activity) {
		Intent intent = new Intent(activity, MicroObservationActivity.class);
		activity.startActivity(intent);
	}

}
