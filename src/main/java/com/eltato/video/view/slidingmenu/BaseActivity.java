/*
 * Sets up a two-sided sliding menu, with a LeftMenuView behind the content on the left and a
 * RightMenuView as the secondary menu on the right. onCreate copies the "Login_Info" extra from
 * the launching intent into one Bundle that both fragments share as arguments. It then commits
 * each fragment into its frame and styles the menu.
 */
package com.eltato.video.view.slidingmenu;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.eltato.video.R;
import com.eltato.video.response.model.Response_Login;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

public class BaseActivity extends SlidingFragmentActivity {

	protected Fragment leftFrag;
	protected Fragment rightFrag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBehindContentView(R.layout.content_frame);

		leftFrag = new LeftMenuView();
		rightFrag = new RightMenuView();
		// If reading or casting the extra fails, the trace is printed and both fragments are left
		// without arguments.
		try {
			Response_Login loginInfo = (Response_Login) this.getIntent().getSerializableExtra("Login_Info");
			Bundle bundle = new Bundle();
			bundle.putSerializable("Login_Info", loginInfo);
			
			// Arguments must be set before the fragments are committed below.
			leftFrag.setArguments(bundle);
			rightFrag.setArguments(bundle);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// customize the SlidingMenu
		this.getSlidingMenu().setMode(SlidingMenu.LEFT_RIGHT);
		initLeftMenu();
		initRightMenu();
		
		SlidingMenu sm = this.getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		// A scroll scale of 0 keeps the menu still while the content slides, and the full-screen
		// touch mode lets a swipe anywhere on the content open a menu.
		sm.setBehindScrollScale(0f);
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

	}

	private void initLeftMenu() {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, leftFrag).commit();
	}

	private void initRightMenu() {
		// The secondary menu supplies the menu_frame_two container that the right fragment
		// replaces.
		getSlidingMenu().setSecondaryMenu(R.layout.menu_frame_two);
		this.getSlidingMenu().setSecondaryShadowDrawable(R.drawable.shadowright);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame_two, rightFrag).commit();
	}
}
