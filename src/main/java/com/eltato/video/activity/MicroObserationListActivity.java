/*
 * Shows the micro-observation results for one keyword by placing a MicroObserationListView
 * fragment in R.id.FrameLayout. A title-bar button opens a dropdown of types to narrow the
 * results. The keyword comes from the launching intent and reaches the fragment as an argument. A
 * picked type is stored in obserationTp and pushed into the live fragment through
 * changeSearchType. isShowingTypeList, the dropdown container and the backdrop layout track the
 * open dropdown together, and each path that closes it resets all three.
 */
package com.eltato.video.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltato.video.R;
import com.eltato.video.SplashActivity;
import com.eltato.video.response.model._MicObserationTypeInfo;
import com.eltato.video.view.MicObserationTypeListView;
import com.eltato.video.view.MicroObserationListView;
import com.umeng.analytics.MobclickAgent;

public class MicroObserationListActivity extends FragmentActivity {
	private MicroObserationListView microObserationListView;
	private FragmentTransaction fragmentTransaction;
	private String keyword;
	private String obserationTp;
	private Activity activity;
	private boolean isShowingTypeList = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mic_obseration_list_activity);
		activity = this;

		setBackBtn();
		((TextView) this.findViewById(R.id.tvTitle)).setText("微观察");
		
		keyword = this.getIntent().getStringExtra("MicroObservation_KeyWord");
		((TextView) this.findViewById(R.id.ColumnNameView)).setText(keyword);
		// A null or empty keyword leaves the column-name bar as the layout declares it; only a
		// non-empty keyword makes it visible.
		if(keyword != null && keyword.length() > 0){
			this.findViewById(R.id.ColumnNameLayout).setVisibility(View.VISIBLE);
		}

		final FragmentManager fragmentManager = getSupportFragmentManager();
		// The transaction is kept in a field for checkToShowFragment to commit, and a transaction
		// can be committed only once, so the fragment is placed once per onCreate.
		fragmentTransaction = fragmentManager.beginTransaction();
		checkToShowFragment();
		
		setSelectTypeBtnClick();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void finish() {
		// When the launching intent carries Back_To_HomePage=true, the splash screen starts before
		// this one closes. invoke sets no such extra, so a screen opened through it just closes.
		if (getIntent() != null && getIntent().getBooleanExtra("Back_To_HomePage", false)) {
			Intent intent = new Intent(activity, SplashActivity.class);
			activity.startActivity(intent);
		}
		super.finish();
	}
	
	private void checkToShowFragment() {
		microObserationListView = new MicroObserationListView();
		Bundle bundle = new Bundle();
		bundle.putString("MicroObservation_KeyWord", keyword);
		// obserationTp is still null here because only a dropdown pick sets it. Later type changes
		// reach the fragment through changeSearchType rather than through new arguments.
		bundle.putString("MicroObservation_Tp", obserationTp);
		microObserationListView.setArguments(bundle);
		fragmentTransaction.replace(R.id.FrameLayout,
				microObserationListView);
		fragmentTransaction.commit();
	}
	
	private void setBackBtn() {
		ImageView backBtn = (ImageView) activity.findViewById(R.id.ivLeftImage);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void setSelectTypeBtnClick() {
		final TextView selectTypeView = (TextView) activity.findViewById(R.id.ivRightImage);
		selectTypeView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RelativeLayout parentLayout = (RelativeLayout) activity.findViewById(R.id.SelectedTypeListLayout);
				// The same button both opens and closes the dropdown; this branch clears the
				// container and hides the backdrop.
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
							// The button shows the picked type's name, and its enumsNum is
							// remembered and sent to the list fragment built in onCreate.
							selectTypeView.setText(type.type);
							obserationTp = type.enumsNum;
							microObserationListView.changeSearchType(type.enumsNum);
							hideDropDownList();
						}});
					isShowingTypeList = true;
					onClickActivityCloseTypeList(true);
				}
			}
		});
	}
	
	/**
	 * SelectedTypesGround is a backdrop behind the open dropdown. It becomes visible with a
	 * listener that closes the list on tap, and it is hidden when the button closes the list.
	 */
	private void onClickActivityCloseTypeList(boolean clickAble) {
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
	 * Closes the dropdown after a pick or a backdrop tap. Exceptions from removing the list views
	 * are ignored, so the flag and the backdrop are still reset.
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
	
	public static void invoke(Activity activity, String keyName) {
		Intent intent = new Intent(activity, MicroObserationListActivity.class);
		intent.putExtra("MicroObservation_KeyWord", keyName);
		activity.startActivity(intent);
	}

}
