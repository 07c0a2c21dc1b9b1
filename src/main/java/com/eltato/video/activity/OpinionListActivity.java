/*
 * Hosts the ResOpinionView fragment for a fixed column in R.id.FrameLayout, under a title bar
 * whose column-name row is hidden. onCreate reads an optional ad list from the launching intent,
 * wires the back button and adds the fragment only when the container is empty. Finishing can
 * relaunch the splash screen when the intent sets Back_To_HomePage.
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
import android.widget.TextView;

import com.eltato.video.R;
import com.eltato.video.SplashActivity;
import com.eltato.video.response.model._AD;
import com.eltato.video.view.ResOpinionView;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;

public class OpinionListActivity extends FragmentActivity {
	private FragmentTransaction fragmentTransaction;
	private Activity activity;
	private ArrayList<_AD> adList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.column_activity);
		activity = this;
		
		setBackBtn();
		if(getIntent()!=null){
			Serializable adlistSerializable = getIntent().getSerializableExtra("Switch_AD_List");
			// The ad list extra is optional; without it, adList stays null.
			if(adlistSerializable != null){
				adList = (ArrayList<_AD>)adlistSerializable;
			}
		}

		((TextView) this.findViewById(R.id.tvTitle)).setText("我的舆情");
		((TextView) this.findViewById(R.id.ColumnNameView)).setText("");
		this.findViewById(R.id.ColumnNameLayout).setVisibility(View.GONE);

		final FragmentManager fragmentManager = getSupportFragmentManager();
		// The transaction is begun on every creation but committed only when checkToShowFragment
		// runs.
		fragmentTransaction = fragmentManager.beginTransaction();
		// A recreated screen gets its fragment back from the saved state.
		if (fragmentManager.findFragmentById(R.id.FrameLayout) == null)
			checkToShowFragment();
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
		// With Back_To_HomePage=true in the intent, the splash screen starts before this screen
		// closes; invoke never sets that extra.
		if (getIntent() != null && getIntent().getBooleanExtra("Back_To_HomePage", false)) {
			Intent intent = new Intent(activity, SplashActivity.class);
			activity.startActivity(intent);
		}
		super.finish();
	}
	
	private void checkToShowFragment() {
		ResOpinionView resView = new ResOpinionView();
		Bundle bundle = new Bundle();
		// The column id and the display name go to the fragment as fixed bundle arguments.
		bundle.putString("column_id", "1080");
		bundle.putString("cName", "我的舆情");
		resView.setArguments(bundle);
		// add is used rather than replace because onCreate calls this only when the container
		// holds no fragment.
		fragmentTransaction.add(R.id.FrameLayout, resView);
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
	
	public static void invoke(Activity activity, ArrayList<_AD> swtichPicList) {
		Intent intent = new Intent(activity, OpinionListActivity.class);
		Bundle mBundle = new Bundle();
		// The list travels as a Serializable extra under the key onCreate reads. A null list
		// arrives as a missing extra, which leaves adList null.
		mBundle.putSerializable("Switch_AD_List", swtichPicList);
		intent.putExtras(mBundle);
		activity.startActivity(intent);
	}

}
