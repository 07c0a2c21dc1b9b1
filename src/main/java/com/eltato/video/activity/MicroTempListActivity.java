/*
 * A fragment that lists saved micro entries from the local database and reloads them each time it
 * resumes. The first resume after its view exists builds the ListView adapter from
 * DBAdapter.getMicroTempList. Later resumes refill the same list, notify the adapter and toggle
 * the empty message.
 */
package com.eltato.video.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.eltato.video.R;
import com.eltato.video.adapter.MicroTempList_Adapter;
import com.eltato.video.dbHelper.DBAdapter;
import com.eltato.video.response.model._Micro;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MicroTempListActivity extends Fragment {
	private FragmentActivity activity;
	private View parentView;
	private ListView mListView;
	private MicroTempList_Adapter mAdapter;
	private ArrayList<_Micro> microList;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parentView = inflater.inflate(R.layout.micro_templist_activity, container, false);
		activity = getActivity();
		
		setBackBtnOnClick();
		return parentView;
	}
	
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	}
	
	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		
		if(parentView != null){
			// If initListView gets null from the database, mAdapter stays null, so each later
			// resume tries the first build again.
			if(mListView == null || mAdapter == null){
				initListView();
			}else{
				updateList();
			}
		}
	}

	public void setBackBtnOnClick(){
		ImageView backBtn = (ImageView)parentView.findViewById(R.id.ivLeftImage);
		backBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// The back button closes the host activity, not only this fragment.
				activity.finish();
			}});
	}

	private void initListView(){
		mListView = (ListView)parentView.findViewById(R.id.ResListView);
		DBAdapter dbAdapter = DBAdapter.getInstance(activity);
    	microList = dbAdapter.getMicroTempList();
    	// Each load gets the shared database adapter and closes it once the list has been read.
    	dbAdapter.close();
    	
		// Only null counts as no data here. An empty list still gets an adapter and hides the
		// message.
		if(microList == null){
			View noneRes = parentView.findViewById(R.id.NoResMsgView);
			noneRes.setVisibility(View.VISIBLE);
		}else{
			mAdapter = new MicroTempList_Adapter(activity, microList);
			mListView.setAdapter(mAdapter);
			mListView.setVisibility(View.VISIBLE);
			parentView.findViewById(R.id.NoResMsgView).setVisibility(View.GONE);
		}
	}
	
	private void updateList(){
		DBAdapter dbAdapter = DBAdapter.getInstance(activity);
		ArrayList<_Micro> newList = dbAdapter.getMicroTempList();
		// The list is refilled in place rather than replaced. It is non-null here because
		// updateList runs only after initListView has built the adapter from it.
		microList.clear();
		if(newList != null && newList.size()>0){
			for(_Micro info : newList){
				microList.add(info);
			}
			parentView.findViewById(R.id.NoResMsgView).setVisibility(View.GONE);
		}else{
			parentView.findViewById(R.id.NoResMsgView).setVisibility(View.VISIBLE);
		}
		dbAdapter.close();
		mAdapter.notifyDataSetChanged();
	}
	
	
	public static void invoke(Activity activity) {
		// The list is a tab of MicroMainActivity, which hosts it.
		Intent intent = new Intent(activity, MicroMainActivity.class);
		activity.startActivity(intent);
	}

}
