/*
 * Backs a ViewPager with one MicroObserationListView fragment per key. Each fragment gets the key
 * word and the current search type in its arguments bundle. The constructor builds the fragment
 * list, and setFragments rebuilds it after removing the old fragments from the FragmentManager.
 * setSearchType passes a new type to the existing fragments instead of recreating them.
 * getItemPosition returns POSITION_NONE so the pager rebuilds every page after
 * notifyDataSetChanged.
 */
package com.eltato.video.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;

import com.eltato.video.response.model._KeyName;
import com.eltato.video.view.MicroObserationListView;

import java.util.ArrayList;

public class MicObserationVPListAdapter extends FragmentPagerAdapter {
	private Activity activity;
	private ArrayList<Fragment> mFragments;
	private FragmentManager fm;
	/**
	 * This type is copied into each new fragment's arguments, so fragments built later by
	 * setFragments pick up whatever setSearchType last stored.
	 */
	private String micObserationTp;


	public MicObserationVPListAdapter(Activity activity, FragmentManager fm,
			ArrayList<_KeyName> keyList, String micObserationTp) {
		super(fm);
		this.activity = activity;
		this.fm = fm;
		this.micObserationTp = micObserationTp;
		mFragments = new ArrayList<Fragment>();
		// A null or empty keyList leaves the pager with zero pages.
		if (keyList == null || keyList.size() == 0)
			return;
		for (int i = 0; i < keyList.size(); i++) {
			_KeyName key = keyList.get(i);
			Fragment fragment = addFragmentByType(key.KeyName, i);
			if (fragment != null) {
				this.mFragments.add(fragment);
			}
		}
	}

	public void setSearchType(String type) {
		micObserationTp = type;
		if (mFragments == null || mFragments.size() == 0)
			return;
		for (int i = 0; i < mFragments.size(); i++) {
			Fragment tempFragment = mFragments.get(i);
			if (tempFragment instanceof MicroObserationListView) {
				((MicroObserationListView) tempFragment)
						.changeSearchType(type);
			}
		}
	}

	/**
	 * Builds a new list fragment with the key under MicroObservation_KeyWord and the current type
	 * under MicroObservation_Tp. The index argument does not change the result.
	 */
	private Fragment addFragmentByType(String key, int clistIndex) {
		MicroObserationListView listView = new MicroObserationListView();
		Bundle bundle = new Bundle();
		bundle.putString("MicroObservation_KeyWord", key);
		bundle.putString("MicroObservation_Tp", micObserationTp);
		listView.setArguments(bundle);
		return listView;
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);

	}

	/**
	 * POSITION_NONE marks every current page as gone, so after setFragments the pager asks getItem
	 * again instead of keeping the old fragments.
	 */
	@Override
	public int getItemPosition(Object object) {
		return FragmentPagerAdapter.POSITION_NONE;
	}

	public void setFragments(ArrayList<_KeyName> cList) {
		if (mFragments != null) {
			// The old fragments are removed and the transaction is executed at once. Otherwise
			// FragmentPagerAdapter, which finds fragments by a position-based tag, would reattach
			// the stale ones. commitAllowingStateLoss lets this run even after the activity state
			// is saved.
			FragmentTransaction remove_ft = fm.beginTransaction();
			for (Fragment f : mFragments) {
				remove_ft.remove(f);
			}
			remove_ft.commitAllowingStateLoss();
			fm.executePendingTransactions();
		}
		mFragments = new ArrayList<Fragment>();
		// Unlike keyList in the constructor, cList must not be null here.
		for (int i = 0; i < cList.size(); i++) {
			final _KeyName keys = cList.get(i);
			Fragment fragment = addFragmentByType(keys.KeyName, i);
			if (fragment != null) {
				mFragments.add(fragment);
			}
		}
		notifyDataSetChanged();
	}
}
