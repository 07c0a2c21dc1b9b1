/*
 * Shows one content column under a title bar and fills its frame with one of two list fragments
 * chosen by the column type. onCreate reads the parent title, the ad list and the column info from
 * the intent and begins a fragment transaction. If no fragment is in the frame yet,
 * checkToShowFragment commits it once. finish can also open the splash screen when the intent asks
 * to go back home.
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
import com.eltato.video.response.model._ColumnInfo;
import com.eltato.video.system.Enums;
import com.eltato.video.view.ResDefaultView;
import com.eltato.video.view.ResNewsView;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;

public class ResListActivity extends FragmentActivity
{
	/**
	 * Alias for this, used inside listeners and as the context for intents.
	 */
	private Activity activity;

	private String parentCName;

	/**
	 * Ads from the intent, passed unchanged to whichever fragment is shown.
	 */
	private ArrayList<_AD> adList;

	/**
	 * Required: onCreate and checkToShowFragment read its name, type and id without a null check.
	 */
	private _ColumnInfo columnInfo;

	/**
	 * Begun in onCreate and committed by at most one of News or Normal.
	 */
	private FragmentTransaction fragmentTransaction;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.column_activity);

		activity = this;

		setBackBtn();
		//读取标题栏名	
		if(getIntent()!=null)
		{
			parentCName = getIntent().getStringExtra("Parent_CName");
			Serializable adlistSerializable = getIntent().getSerializableExtra("Switch_AD_List");
			if(adlistSerializable!=null)
				adList = (ArrayList<_AD>)adlistSerializable;	
			Serializable columnInfoSerializable = getIntent().getSerializableExtra("Column_Info");
			if(columnInfoSerializable!=null)
				columnInfo = (_ColumnInfo)columnInfoSerializable;
		}
		// The title bar shows the parent column name only when one was given.
		if(parentCName!=null && parentCName.length()>0)
		{
			TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
			tvTitle.setText(parentCName);
		}
		TextView textV = (TextView) findViewById(R.id.ColumnNameView);
		textV.setText(columnInfo.Cname); 
		findViewById(R.id.ColumnNameLayout).setVisibility(View.VISIBLE); 
		FragmentManager fragmentManager = getSupportFragmentManager();  
		fragmentTransaction = fragmentManager.beginTransaction(); 
		// A recreated screen gets its fragment back from the saved state.
		if (fragmentManager.findFragmentById(R.id.FrameLayout) == null)
			this.checkToShowFragment(); 
	} 

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void finish() 
	{
		if(getIntent()!=null)
		{
			// invoke never sets this extra, so screens it starts finish normally; a caller that
			// sets it gets the splash screen started first.
			boolean backToHome = getIntent().getBooleanExtra("Back_To_HomePage", false);   
			if(backToHome)
			{
				Intent intent = new Intent(activity, SplashActivity.class);  
				activity.startActivity(intent);
			}
		}
		super.finish();
	}

	private void checkToShowFragment()
	{ 
		// Only the news column type gets the news fragment; every other type gets the default
		// list.
		if(columnInfo.Tp.equals(Enums.ColumnType_News))
		{
			this.News();
		}
		else
		{
			this.Normal(); 
		}
	} 

	/**
	 * Passes the column id, name, ads and the column-top position type to the fragment as
	 * arguments.
	 */
	private void Normal()
	{ 
		ResDefaultView resView = new ResDefaultView();
		Bundle bundle = new Bundle();
		bundle.putString("column_id", columnInfo.Cid); 
		bundle.putString("cName", columnInfo.Cname);
		bundle.putSerializable("Switch_AD_List", adList); 
		bundle.putString("Position_Types", Enums.PositionTypes_ColumnTopByCid); 
		resView.setArguments(bundle);
		fragmentTransaction.add(R.id.FrameLayout, resView);
		fragmentTransaction.commit();
	}

	/**
	 * Same arguments as Normal; only the fragment class differs.
	 */
	private void News()
	{ 
		ResNewsView resView = new ResNewsView();
		Bundle bundle = new Bundle();
		bundle.putString("column_id", columnInfo.Cid); 
		bundle.putString("cName", columnInfo.Cname);
		bundle.putSerializable("Switch_AD_List", adList); 
		bundle.putString("Position_Types", Enums.PositionTypes_ColumnTopByCid); 
		resView.setArguments(bundle);
		fragmentTransaction.add(R.id.FrameLayout, resView);
		fragmentTransaction.commit();
	}

	private void setBackBtn()
	{
		ImageView backBtn = (ImageView)activity.findViewById(R.id.ivLeftImage);
		backBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				ResListActivity.this.finish();
			}

		});
	}
	 

	/**
	 * Packs the column info and ad list as serializable extras under the keys onCreate reads; the
	 * back-to-home flag is left unset.
	 */
	public static void invoke(Activity activity,ArrayList<_AD> swtichPicList, _ColumnInfo columnInfo,String ParentCName) 
	{
		Intent intent = new Intent(activity, ResListActivity.class);
		intent.putExtra("Parent_CName", ParentCName);	 
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("Column_Info", columnInfo ); 
		mBundle.putSerializable("Switch_AD_List", swtichPicList); 
		intent.putExtras(mBundle); 
		activity.startActivity(intent);
	} 
}
