/*
 * Stand-in for the SlidingMenu library's SlidingFragmentActivity (jfeinstein10): a support-v4
 * FragmentActivity whose window holds a SlidingMenu. setContentView puts the activity's layout into
 * the menu's content and setBehindContentView the left menu, so that findViewById on the activity
 * (and so FragmentManager containers such as content_frame / menu_frame_two) reaches the content
 * and both menus.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu mSlidingMenu;
	private boolean mAttached = false;

	public SlidingMenu getSlidingMenu() {
		if (mSlidingMenu == null)
			mSlidingMenu = new SlidingMenu(this);
		return mSlidingMenu;
	}

	/** Installs the SlidingMenu as the window content once, at the first content or behind view. */
	private void attachSlidingMenu() {
		if (mAttached)
			return;
		mAttached = true;
		super.setContentView(getSlidingMenu(), new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(int layoutResID) {
		getSlidingMenu().setContent(layoutResID);
		attachSlidingMenu();
	}

	public void setBehindContentView(int layoutResID) {
		getSlidingMenu().setMenu(getLayoutInflater().inflate(layoutResID, null));
		attachSlidingMenu();
	}
}
