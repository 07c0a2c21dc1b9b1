/*
 * Stand-in for the ViewPagerExtensions library's ScrollingTabsView (astuetz): a HorizontalScrollView
 * with one tab per page of the bound ViewPager, each built by TabsAdapter.getView(position) into an
 * inner horizontal LinearLayout. Tapping a tab moves the pager to that page; the selected tab is
 * marked with setSelected(true) and scrolled into view.
 */
package com.astuetz.viewpager.extensions;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class ScrollingTabsView extends HorizontalScrollView {

	private LinearLayout mContainer;
	private TabsAdapter mAdapter;
	private ViewPager mPager;

	public ScrollingTabsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mContainer = new LinearLayout(context);
		mContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(mContainer, new HorizontalScrollView.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** The app calls setAdapter, then setViewPager, which builds the tabs. */
	public void setAdapter(TabsAdapter adapter) {
		mAdapter = adapter;
	}

	/**
	 * Binds the pager (whose adapter is already set) and builds the tabs. Page changes are not
	 * followed here: the app sets its own OnPageChangeListener on the pager afterwards (ViewPager
	 * keeps a single one) and that listener calls selectTab.
	 */
	public void setViewPager(ViewPager pager) {
		mPager = pager;
		initTabs();
	}

	/** One tab per pager page (the adapters give a default tab past the end of their lists). */
	private void initTabs() {
		mContainer.removeAllViews();
		int count = mPager.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			final int position = i;
			View tab = mAdapter.getView(i);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(position);
					selectTab(position);
				}
			});
			mContainer.addView(tab, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		selectTab(mPager.getCurrentItem());
	}

	public void selectTab(int position) {
		for (int i = 0; i < mContainer.getChildCount(); i++) {
			mContainer.getChildAt(i).setSelected(i == position);
		}
		View tab = mContainer.getChildAt(position);
		if (tab != null) {
			// Centre the selected tab in the strip as far as the scroll range allows.
			smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
		}
	}
}
