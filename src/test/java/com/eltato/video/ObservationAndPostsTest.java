/*
 * Drives the micro-observation, post, draft and share screens through Robolectric against a stub
 * server, checking both what the screens show and what the server recorded. Each test takes a
 * device string from useDevice, which then keys the server's per-device keyword lists, posts and
 * share records. It seeds those tables or one-shot canned replies in server.once, starts an
 * activity, and polls with until. until moves the scheduler clock in 25 ms steps until the
 * expected rows, toasts or server records appear. List helpers read rows through the adapter
 * wrapped inside HeaderViewListAdapter, so header views such as the ad carousel are never counted
 * as data rows.
 */
package com.eltato.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.eltato.video.activity.MicroCreateActivity;
import com.eltato.video.activity.MicroEditActivity;
import com.eltato.video.activity.MicroInfoActivity;
import com.eltato.video.activity.MicroMainActivity;
import com.eltato.video.activity.MicroObseractionWapActivity;
import com.eltato.video.activity.MicroObserationListActivity;
import com.eltato.video.activity.MicroObservationActivity;
import com.eltato.video.activity.MicroTempListActivity;
import com.eltato.video.dbHelper.DBAdapter;
import com.eltato.video.response.model._Micro;
import com.eltato.video.system.ProductConfiguration;
import com.eltato.video.upload.HttpPostUploader;
import com.eltato.video.view.listview.PullAndLoadListView;
import com.eltato.video.wxapi.OneKeyShareCallbackListener;
import com.google.gson.JsonObject;
import com.sharesdk.lib.ShareView;

import stubs.server.StubServer;

/** Micro-observation (J48-J50), posts and drafts (J51-J54) and the share callback (J55). */
public class ObservationAndPostsTest extends AppTestBase {

	// ---------- J48 follow keywords ----------

	@Test
	public void followKeywordsFromPickerBuildsTabs() {
		// Each test uses its own device number, so keyword lists and posts the stub keeps for
		// other tests do not show up here.
		String dev = useDevice("860000000480001");
		MicroObservationActivity act = start(MicroObservationActivity.class, new Intent(app(), MicroObservationActivity.class));
		// no keyword yet: the picker opens at once
		until(() -> hotItem(act, "旅游") != null);
		hotItem(act, "兰州").performClick();
		hotItem(act, "旅游").performClick();
		// 兰州 was picked before 旅游, yet 旅游 is listed first: each newly picked keyword is expected
		// at the top of the followed list.
		assertEquals(Arrays.asList("旅游", "兰州"), names(act, R.id.UserKeyListLayout));
		act.findViewById(R.id.CloseCurFragmentBtn).performClick();
		// Closing the picker is what sends the list; the comparison also checks that the server
		// receives it in the shown order.
		until(() -> Arrays.asList("旅游", "兰州").equals(server.observeKeys.get(dev)));
		// tabs rebuilt, first tab's results shown
		until(() -> texts(act.findViewById(R.id.scrolling_tabs)).contains("旅游|兰州|"));
		// firstTab is null until the fragment has a view; rows(null) is "" because dataCount
		// treats a null list as 0 rows, so polling from the start does not throw.
		until(() -> rows(firstTab(act)).contains("敦煌旅游攻略"));
		assertFalse(act.isFinishing());
	}

	@Test
	public void keywordLimitAndRemovingAllClosesScreen() {
		String dev = useDevice("860000000480002");
		// Seeding a followed keyword makes the screen build tabs instead of opening the picker at
		// once.
		server.observeKeys.put(dev, new ArrayList<String>(Arrays.asList("兰州")));
		MicroObservationActivity act = start(MicroObservationActivity.class, new Intent(app(), MicroObservationActivity.class));
		// vp is tested first so the button is only looked at once the pager exists; && stops
		// before findViewById otherwise.
		until(() -> act.vp != null && act.findViewById(R.id.StartOrderKeyBtn).isShown());
		act.findViewById(R.id.StartOrderKeyBtn).performClick();
		until(() -> hotItem(act, "房价") != null);
		// With 兰州 already followed, these four bring the count to 5, so the next pick, 房价, must be
		// refused.
		for (String k : new String[] { "旅游", "雾霾", "教育", "交通" })
			hotItem(act, k).performClick();
		hotItem(act, "房价").performClick();
		assertEquals("您最多可以设置5个关键字，请删除不需要的关键字后再订阅", ShadowToast.getTextOfLatestToast());
		// The refused pick adds nothing: still 5, and 房价 stays in the hot list.
		assertEquals(5, names(act, R.id.UserKeyListLayout).size());
		assertTrue(hotItem(act, "房价") != null);
		// delete every keyword, then close: the empty list is saved and the screen closes
		ViewGroup mine = (ViewGroup) act.findViewById(R.id.UserKeyListLayout);
		// Always deleting child 0 works because each delete removes that row; stepping an index
		// upward would skip every other row.
		while (mine.getChildCount() > 0)
			mine.getChildAt(0).findViewById(R.id.DeleteBtn).performClick();
		assertTrue(act.findViewById(R.id.TellUserToOrderKeyWord).isShown());
		// The back key, not the close button, is what saves here.
		act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The check assumes the stub keeps an empty list for this device, not a missing entry,
		// which would throw here.
		until(() -> server.observeKeys.get(dev).isEmpty());
		assertTrue(act.isFinishing());
	}

	// J48: the server leaves out the keyword list (nothing followed yet), then the hot list
	@Test
	public void pickerWorksWithoutKeywordOrHotList() {
		String dev = useDevice("860000000480003");
		// The reply has a hot list but no KeyList, and MaxNum comes as a string.
		server.once.put("GetObserveKeyList.ashx", "{\"HotKeyList\":[{\"KeyName\":\"兰州\"}],\"MaxNum\":\"5\"}");
		MicroObservationActivity act = start(MicroObservationActivity.class, new Intent(app(), MicroObservationActivity.class));
		until(() -> hotItem(act, "兰州") != null);
		hotItem(act, "兰州").performClick();
		assertEquals(Arrays.asList("兰州"), names(act, R.id.UserKeyListLayout));
		act.findViewById(R.id.CloseCurFragmentBtn).performClick();
		until(() -> Arrays.asList("兰州").equals(server.observeKeys.get(dev)));
		// The opposite case: a KeyList and no hot list.
		server.once.put("GetObserveKeyList.ashx", "{\"KeyList\":[{\"KeyName\":\"兰州\"}],\"MaxNum\":\"5\"}");
		MicroObservationActivity two = start(MicroObservationActivity.class, new Intent(app(), MicroObservationActivity.class));
		until(() -> two.vp != null);
		two.findViewById(R.id.StartOrderKeyBtn).performClick();
		until(() -> names(two, R.id.UserKeyListLayout).contains("兰州"));
		((ViewGroup) two.findViewById(R.id.UserKeyListLayout)).getChildAt(0).findViewById(R.id.DeleteBtn).performClick();
		// After deleting the followed 兰州, it is expected among the hot items again, even though
		// this reply had no hot list.
		assertTrue(hotItem(two, "兰州") != null);
	}

	// ---------- J49 results filtered by source type, J50 open a result ----------

	@Test
	public void resultsFilteredBySourceTypeAndOpened() {
		String dev = useDevice("860000000490001");
		server.observeKeys.put(dev, new ArrayList<String>(Arrays.asList("兰州")));
		MicroObservationActivity act = start(MicroObservationActivity.class, new Intent(app(), MicroObservationActivity.class));
		until(() -> act.vp != null && rows(firstTab(act)).contains("兰州新区建设提速"));
		ListView lv = firstTab(act);
		// The header is counted by getHeaderViewsCount but not by dataCount, which unwraps the
		// header adapter.
		assertTrue(lv.getHeaderViewsCount() > 0); // carousel of Tp 8 ads
		// First page: 10 data rows.
		assertEquals(10, dataCount(lv));
		// scrolled to the end: the next page follows
		((PullAndLoadListView) lv).onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		((PullAndLoadListView) lv).onScroll(lv, lv.getCount() - 1, 1, lv.getCount());
		// 10 first-page rows plus 3 from the next page gives 13.
		until(() -> dataCount(lv) == 13);
		// type menu: 微博 (Tp 4) reloads the tab
		act.findViewById(R.id.ivRightImage).performClick();
		// The type menu is found as the first ListView inside SelectedTypeListLayout.
		clickRow(findList((ViewGroup) act.findViewById(R.id.SelectedTypeListLayout)), "微博");
		assertEquals("微博", ((TextView) act.findViewById(R.id.ivRightImage)).getText().toString());
		until(() -> rows(lv).contains("网友热议兰州马拉松"));
		// Only one result has this type, so the filter replaces the tab's rows rather than adding
		// to them.
		assertEquals(1, dataCount(lv));

		// J50: tap the result -> page with the keyword as title, client flags in the URL
		clickRow(lv, "网友热议兰州马拉松");
		// startNext builds the activity from the intent the last click started.
		MicroObseractionWapActivity wap = startNext(MicroObseractionWapActivity.class);
		assertEquals("兰州", ((TextView) wap.findViewById(R.id.tvTitle)).getText().toString());
		WebView web = (WebView) wap.findViewById(R.id.JumpWebView);
		String url = shadowOf(web).getLastLoadedUrl();
		// The page URL is the server base plus a fixed path, with the device query first and
		// ClientFlag=10 last.
		assertTrue(url, url.startsWith(server.url() + "f/obs_s2.html?IMSI="));
		assertTrue(url, url.endsWith("&ClientFlag=10"));
		// the page's own redirect while it loads stays inside
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/m/s2"));
		// Once the page has finished, later links are handed to other apps.
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		// a link inside goes to the system browser
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://example.org/a");
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://example.org/a", view.getDataString());
		// a link no installed app opens is ignored
		shadowOf(app()).checkActivities(true);
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://dl/chat"));
	}

	// J49: a type picked while keywords failed; a failed first load, load-more without a list, an empty reply,
	// a pull-to-refresh without rows
	@Test
	public void resultsSurviveFailedAndEmptyReplies() {
		String dev = useDevice("860000000490003");
		// An empty keyword-list reply is expected to end in the net_error toast.
		server.once.put("GetObserveKeyList.ashx", "");
		MicroObservationActivity none = start(MicroObservationActivity.class, new Intent(app(), MicroObservationActivity.class));
		until(() -> app().getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));
		// The type menu still works when no tabs were built.
		pickType(none, "微博");
		assertEquals("微博", ((TextView) none.findViewById(R.id.ivRightImage)).getText().toString());

		String obs = "GetMicroObservationList.ashx";
		server.observeKeys.put(dev, new ArrayList<String>(Arrays.asList("兰州")));
		// A null canned reply for the results endpoint; the wait below relies on the key
		// disappearing once the stub has used it.
		server.once.put(obs, null);
		MicroObservationActivity act = start(MicroObservationActivity.class, new Intent(app(), MicroObservationActivity.class));
		until(() -> act.vp != null && firstTab(act) != null && !server.once.containsKey(obs));
		PullAndLoadListView lv = (PullAndLoadListView) firstTab(act);
		View noRes = ((View) lv.getParent()).findViewById(R.id.NoResMsgView);
		// Re-picking a type reloads the tab after the failed first load.
		pickType(act, "全部");
		until(() -> rows(lv).contains("兰州新区建设提速"));
		// "{}" carries no result list. The first scroll gets it and adds nothing, so the loop
		// scrolls again until a normal page brings 10 to 13.
		server.once.put(obs, "{}");
		until(() -> {
			lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
			lv.onScroll(lv, lv.getCount() - 1, 1, lv.getCount());
			return dataCount(lv) == 13;
		});
		// An empty reply to the type switch leaves the tab with the no-results message.
		server.once.put(obs, "");
		pickType(act, "微博");
		until(() -> noRes.isShown() && !server.once.containsKey(obs));
		server.once.put(obs, "{\"ResList\":[],\"Result\":\"1\"}");
		// A pull: down at y 0, then move and up at y 600, a 600 px drag, with the reply queued to
		// be an empty list with Result "1".
		for (int a : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
			lv.onTouchEvent(MotionEvent.obtain(0, 0, a, 10, a == MotionEvent.ACTION_DOWN ? 0 : 600, 0));
		// While the refresh runs the message is hidden; it comes back once the empty reply
		// arrives, and the refreshing flag must be cleared.
		assertFalse(noRes.isShown());
		until(() -> noRes.isShown());
		assertFalse(lv.mIsRefreshing);
	}

	@Test
	public void singleKeywordListFromPickerHasItsOwnFilter() {
		String dev = useDevice("860000000490002");
		server.observeKeys.put(dev, new ArrayList<String>(Arrays.asList("兰州")));
		MicroObservationActivity act = start(MicroObservationActivity.class, new Intent(app(), MicroObservationActivity.class));
		until(() -> act.vp != null);
		act.findViewById(R.id.StartOrderKeyBtn).performClick();
		until(() -> names(act, R.id.UserKeyListLayout).contains("兰州"));
		((ViewGroup) act.findViewById(R.id.UserKeyListLayout)).getChildAt(0).findViewById(R.id.ColumnNameView).performClick();
		MicroObserationListActivity one = startNext(MicroObserationListActivity.class);
		assertEquals("兰州", ((TextView) one.findViewById(R.id.ColumnNameView)).getText().toString());
		// The list has no id to look up, so the first ListView under the frame is taken.
		ListView lv = findList((ViewGroup) one.findViewById(R.id.FrameLayout));
		until(() -> rows(lv).contains("兰州新区建设提速"));
		one.findViewById(R.id.ivRightImage).performClick();
		// This screen has its own type menu; 论坛 leaves one row.
		clickRow(findList((ViewGroup) one.findViewById(R.id.SelectedTypeListLayout)), "论坛");
		until(() -> rows(lv).contains("兰州美食地图"));
		assertEquals(1, dataCount(lv));
	}

	// ---------- J51 my posts and their state ----------

	@Test
	public void myPostsShowStateAndFilterAccepted() {
		String dev = useDevice("860000000510001");
		MicroMainActivity main = start(MicroMainActivity.class, new Intent(app(), MicroMainActivity.class));
		// A fresh device has no posts, so the empty message shows first.
		until(() -> main.findViewById(R.id.NoResMsgView).isShown());
		// State "1" is expected to show as 待审核 and "4" as 已采用.
		addMicro(dev, "t5-a", "路灯坏了", "1", "");
		addMicro(dev, "t5-b", "河道清理", "4", "甘肃省兰州市");
		// Switching to tab 1 and back reloads the list from the server, picking up the two posts
		// just added.
		tab(main, 1);
		tab(main, 0);
		ListView lv = (ListView) main.findViewById(R.id.ResListView);
		until(() -> rows(lv).contains("河道清理") && rows(lv).contains("路灯坏了"));
		assertFalse(main.findViewById(R.id.NoResMsgView).isShown());
		assertTrue(rows(lv).contains("待审核"));
		assertTrue(rows(lv).contains("已采用"));
		// filter 已采用 (State "4")
		main.findViewById(R.id.StateDropDown).performClick();
		// The state dropdown is the first ListView under ParentLayout other than ResListView,
		// which is the post list itself.
		clickRow(findList((ViewGroup) main.findViewById(R.id.ParentLayout), R.id.ResListView), "已采用");
		until(() -> !rows(lv).contains("路灯坏了"));
		assertEquals(1, dataCount(lv));
		assertEquals("已采用", ((TextView) main.findViewById(R.id.StateDropDown)).getText().toString());
		clickRow(lv, "河道清理");
		MicroInfoActivity info = startNext(MicroInfoActivity.class);
		String shown = texts(info.getWindow().getDecorView());
		// The detail screen must show title, state and location; '|' ends each text, so these are
		// whole texts.
		assertTrue(shown, shown.contains("河道清理|") && shown.contains("已采用|") && shown.contains("甘肃省兰州市|"));
	}

	// J51: the state list is 120 dp wide at any screen density
	@Test
	@Config(qualifiers = "hdpi")
	public void stateListWidthFollowsTheScreenDensity() {
		useDevice("860000000510002");
		MicroMainActivity main = start(MicroMainActivity.class, new Intent(app(), MicroMainActivity.class));
		main.findViewById(R.id.StateDropDown).performClick();
		// hdpi is 1.5 pixels per dp, so 120 dp is 180 px.
		assertEquals(180, findList((ViewGroup) main.findViewById(R.id.ParentLayout), R.id.ResListView).getLayoutParams().width);
	}

	// J51: a first load with an empty reply, then refreshes answered with no list or an empty reply
	@Test
	public void myPostsSurviveEmptyAndErrorReplies() {
		String dev = useDevice("860000000510002");
		// An empty first reply gives the net_error toast.
		server.once.put("MyMicroList.ashx", "");
		MicroMainActivity main = start(MicroMainActivity.class, new Intent(app(), MicroMainActivity.class));
		until(() -> app().getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));
		addMicro(dev, "t5-c", "井盖丢失", "1", "");
		PullAndLoadListView lv = (PullAndLoadListView) main.findViewById(R.id.ResListView);
		// null queues nothing, so the stub answers normally; "{}" has no list and "" is empty. The
		// post must stay listed after each refresh.
		for (String reply : new String[] { null, "{}", "", null }) {
			if (reply != null)
				server.once.put("MyMicroList.ashx", reply);
			tab(main, 1);
			tab(main, 0);
			// Each round waits until the canned reply is used and the refresh has ended before
			// checking rows.
			until(() -> !server.once.containsKey("MyMicroList.ashx") && !lv.mIsRefreshing);
			assertTrue(rows(lv).contains("井盖丢失"));
			assertFalse(main.findViewById(R.id.loadingLayout).isShown());
		}
	}

	// ---------- J52 create and publish a post ----------

	@Test
	public void publishPostWithPhotosAndLocation() throws Exception {
		String dev = useDevice("860000000520001");
		// The expected location text on the form is these two values joined; both are cleared in
		// finally so they do not leak into later tests.
		System.setProperty("location.province", "甘肃省");
		System.setProperty("location.city", "兰州市");
		try {
			ActivityController<MicroMainActivity> c = micro();
			MicroMainActivity main = c.get();
			// Timer threads alive before publishing; assertTimersStopped only checks threads
			// started after this.
			Set<Thread> timers = timers();
			// nothing posted yet: tab 1 is empty, also after coming back to it
			PullAndLoadListView lv = (PullAndLoadListView) main.findViewById(R.id.ResListView);
			until(() -> main.findViewById(R.id.NoResMsgView).isShown());
			tab(main, 1);
			tab(main, 0);
			until(() -> !lv.mIsRefreshing);
			View form = tab(main, 1);
			until(() -> text(form, R.id.DingWeiInfo).equals("甘肃省兰州市"));
			// refused without title, content or photo
			form.findViewById(R.id.SubmitBtn).performClick();
			assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
			((EditText) form.findViewById(R.id.TitleEditView)).setText("桥面破损");
			form.findViewById(R.id.SubmitBtn).performClick();
			assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
			((EditText) form.findViewById(R.id.ContentTextView)).setText("东岗立交桥面有坑");
			form.findViewById(R.id.SubmitBtn).performClick();
			assertEquals("您还没有选择图片", ShadowToast.getTextOfLatestToast());
			pickFromGallery(main, form);
			pickFromGallery(main, form);
			// Two photos plus the add tile give 3 children.
			assertEquals(3, ((ViewGroup) form.findViewById(R.id.MicroImgLayout)).getChildCount());
			form.findViewById(R.id.SubmitBtn).performClick();
			until(() -> "发布成功！".equals(ShadowToast.getTextOfLatestToast()));
			StubServer.Micro m = micro(dev, "桥面破损");
			assertEquals("东岗立交桥面有坑", m.Content);
			// The client sends type "3" for a post.
			assertEquals("3", m.Tp);
			assertEquals("甘肃省兰州市", m.Location);
			assertEquals(2, m.Images.size());
			// form reset
			assertEquals("", text(form, R.id.TitleEditView));
			// After a publish only the add tile remains.
			assertEquals(1, ((ViewGroup) form.findViewById(R.id.MicroImgLayout)).getChildCount());
			// with the location switched off no address is sent
			form.findViewById(R.id.BottomAreaLayout).performClick();
			((EditText) form.findViewById(R.id.TitleEditView)).setText("无位置爆料");
			((EditText) form.findViewById(R.id.ContentTextView)).setText("内容");
			pickFromGallery(main, form);
			form.findViewById(R.id.SubmitBtn).performClick();
			// micro polls until the stub has stored the post, so no wait is needed before this.
			assertEquals("", micro(dev, "无位置爆料").Location);
			until(() -> "".equals(text(form, R.id.TitleEditView)));

			// back on tab 1 the new post is listed, awaiting review
			tab(main, 0);
			until(() -> rows(lv).contains("桥面破损"));
			assertTrue(rows(lv).contains("待审核"));
			// both publishes' progress timers have stopped
			assertTimersStopped(timers);
		} finally {
			System.clearProperty("location.province");
			System.clearProperty("location.city");
		}
	}

	@Test
	public void publishRefusedWhenServerAnswersMicroIdZero() throws Exception {
		useDevice("");
		MicroMainActivity main = micro().get();
		View form = tab(main, 1);
		((EditText) form.findViewById(R.id.TitleEditView)).setText("无设备爆料");
		((EditText) form.findViewById(R.id.ContentTextView)).setText("内容");
		pickFromGallery(main, form);
		form.findViewById(R.id.SubmitBtn).performClick();
		// A refused publish shows net_error rather than the success toast.
		until(() -> app().getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));
		// The stub's lists are read under the server's lock, as every access in this file does.
		synchronized (server) {
			for (StubServer.Micro m : server.micros)
				assertFalse("无设备爆料".equals(m.Title));
		}
		// The form keeps what was typed after a refusal.
		assertEquals("无设备爆料", text(form, R.id.TitleEditView));
		// the form is usable again: the refused post is kept as a draft
		assertRefusedFormUsable(form);
		form.findViewById(R.id.SaveTempBtn).performClick();
		// The first draft row read back is expected to be this one.
		_Micro d = DBAdapter.getInstance(app()).getMicroTempList().get(0);
		assertEquals("无设备爆料", d.Title);
		// the same in the editor that the form's view and edit entries open; saving again updates
		// the draft's own row
		MicroCreateActivity.invoke_ViewMicro(main, d);
		// The view entry opens the editor read-only: the title field is disabled.
		assertFalse(startNext(MicroEditActivity.class).findViewById(R.id.TitleEditView).isEnabled());
		MicroCreateActivity.invoke_EditMicro(main, d);
		MicroEditActivity ed = startNext(MicroEditActivity.class);
		ed.findViewById(R.id.SubmitBtn).performClick();
		until(() -> app().getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));
		assertRefusedFormUsable(ed.getWindow().getDecorView());
		((EditText) ed.findViewById(R.id.TitleEditView)).setText("无设备爆料改");
		ed.findViewById(R.id.SaveTempBtn).performClick();
		List<_Micro> all = DBAdapter.getInstance(app()).getMicroTempList();
		// Still one row: saving an opened draft updates its row instead of adding one.
		assertEquals(1, all.size());
		assertEquals("无设备爆料改", all.get(0).Title);
	}

	/**
	 * After a refused publish the loading overlay must be hidden and both buttons clickable again.
	 */
	private static void assertRefusedFormUsable(View form) {
		assertFalse(form.findViewById(R.id.loadingLayout).isShown());
		assertTrue(form.findViewById(R.id.SubmitBtn).isClickable());
		assertTrue(form.findViewById(R.id.SaveTempBtn).isClickable());
	}

	@Test
	public void uploadKeepsNonAsciiRequestText() throws Exception { // J52
		// The post's id is non-ASCII; the upload below names it in its JSON, and only the title
		// differs.
		addMicro("860000000520002", "爆料7", "中文编号", "1", "");
		File f = new File(app().getCacheDir(), "upload.png");
		writePng(f);
		// An array so the listener lambda can set it; a plain local would have to be effectively
		// final.
		boolean[] done = new boolean[1];
		HttpPostUploader up = new HttpPostUploader(app(), server.url() + "MyMicroAddRes.ashx", "{\"MicroID\":\"爆料7\"}", f.getPath());
		up.setFinishedListener(r -> done[0] = true);
		up.execute();
		until(() -> done[0]);
		// The image counts only if the stub read the non-ASCII id intact and matched the post.
		assertEquals(1, micro("860000000520002", "中文编号").Images.size());
	}

	// ---------- J53 save a draft, J54 manage drafts ----------

	@Test
	public void draftSavedListedEditedPublishedAndDeleted() throws Exception {
		String dev = useDevice("860000000530001");
		ActivityController<MicroMainActivity> c = micro();
		MicroMainActivity main = c.get();
		// Tab 2 holds the drafts list, empty for a new install.
		View drafts = tab(main, 2);
		assertTrue(drafts.findViewById(R.id.NoResMsgView).isShown());
		View form = tab(main, 1);
		// No location properties are set here, so locating fails and drafts carry no address.
		until(() -> text(form, R.id.DingWeiInfo).equals("定位失败"));
		for (String title : new String[] { "草稿一", "草稿二" }) {
			((EditText) form.findViewById(R.id.TitleEditView)).setText(title);
			((EditText) form.findViewById(R.id.ContentTextView)).setText(title + "内容");
			pickFromGallery(main, form);
			form.findViewById(R.id.SaveTempBtn).performClick();
			assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
			// Saving a draft clears the form.
			assertEquals("", text(form, R.id.TitleEditView));
		}
		// tab 3 lists them, newest first
		tab(main, 2);
		ListView lv = (ListView) drafts.findViewById(R.id.ResListView);
		until(() -> rows(lv).contains("草稿二"));
		assertFalse(drafts.findViewById(R.id.NoResMsgView).isShown());
		// Newest first: the later draft has the lower index.
		assertTrue(rows(lv).indexOf("草稿二") < rows(lv).indexOf("草稿一"));

		// edit 草稿一: saved again under the same row
		clickRow(lv, "草稿一");
		Intent edit = nextStarted();
		// The defaults are the opposite of the expected values, so a missing extra fails the
		// check.
		assertTrue(edit.getBooleanExtra("CanEdit", false));
		assertFalse(edit.getBooleanExtra("IsNew", true));
		MicroEditActivity ed = start(MicroEditActivity.class, edit);
		assertEquals("草稿一", text(ed.getWindow().getDecorView(), R.id.TitleEditView));
		((EditText) ed.findViewById(R.id.TitleEditView)).setText("草稿一改");
		ed.findViewById(R.id.SaveTempBtn).performClick();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertTrue(ed.isFinishing());
		// Pausing and resuming makes the list reload from the database.
		c.pause().resume();
		until(() -> rows(lv).contains("草稿一改"));
		assertEquals(2, dataCount(lv));
		// "草稿一|" matches only the old title as a whole text, not "草稿一改".
		assertFalse(rows(lv).contains("草稿一|"));

		// publish 草稿一改 from the editor
		clickRow(lv, "草稿一改");
		MicroEditActivity pub = startNext(MicroEditActivity.class);
		Set<Thread> timers = timers();
		pub.findViewById(R.id.SubmitBtn).performClick();
		until(() -> "发布成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertTimersStopped(timers);
		StubServer.Micro m = micro(dev, "草稿一改");
		assertEquals(1, m.Images.size());
		// The draft was saved while locating failed, so it is published with no address.
		assertEquals("", m.Location);

		// delete 草稿二
		rowView(lv, "草稿二").findViewById(R.id.DeleteBtn).performClick();
		// The row goes from the adapter at once; the reload after resume checks the database
		// agrees.
		assertFalse(rows(lv).contains("草稿二"));
		c.pause().resume();
		until(() -> !rows(lv).contains("草稿二"));
		assertEquals(1, DBAdapter.getInstance(app()).getMicroTempList().size());
		// the drafts list's own entry opens the screen that hosts it
		MicroTempListActivity.invoke(main);
		MicroMainActivity again = startNext(MicroMainActivity.class);
		until(() -> rows((ListView) tab(again, 2).findViewById(R.id.ResListView)).contains("草稿一改"));
	}

	// ---------- J55 record a completed share ----------

	@Test
	public void completedShareRecordedOnlyWithCidAndGuid() {
		String dev = useDevice("860000000550001");
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		// Only the third listener has both a Cid and a Guid; item 4 of the share list is clicked
		// each time.
		share(act, new OneKeyShareCallbackListener(act, "", "g1", "http://s.example/1"), 4);
		share(act, new OneKeyShareCallbackListener(act, "101", "", "http://s.example/2"), 4);
		share(act, new OneKeyShareCallbackListener(act, "101", "g3", "http://s.example/3"), 4);
		until(() -> shares(dev).toString().contains("g3"));
		// Exactly one record, so the first two shares sent nothing.
		assertEquals(1, shares(dev).size());
		JsonObject r = shares(dev).get(0);
		assertEquals("101", r.get("Cid").getAsString());
		assertEquals("g3", r.get("Guid").getAsString());
		assertEquals("http://s.example/3", r.get("ShortUrl").getAsString());
		assertTrue(r.has("Tp"));
	}

	// ---------- helpers ----------

	@After
	public void dropCannedAnswers() {
		server.once.clear(); // a failed test leaves none for the next
	}

	/** Idles and moves the clock on until cond holds (server answers, animations). */
	private static void until(BooleanSupplier cond) {
		idleUntil(() -> {
			advance(25);
			return cond.getAsBoolean();
		});
	}

	/** Live java.util.Timer threads (the upload progress timers). */
	private static Set<Thread> timers() {
		// java.util.Timer threads are named "Timer-" with a number unless given a name.
		Set<Thread> s = new HashSet<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().startsWith("Timer-") && t.isAlive())
				s.add(t);
		return s;
	}

	/** Every timer started since before has been cancelled: its thread ends. */
	private static void assertTimersStopped(Set<Thread> before) throws InterruptedException {
		for (Thread t : timers())
			if (!before.contains(t)) {
				// Waits up to 2 s for the thread to end before asserting it has.
				t.join(2000);
				assertFalse(t.getName(), t.isAlive());
			}
	}

	private static ActivityController<MicroMainActivity> micro() {
		ProductConfiguration.setStorageMedia(true); // /sdcard is the test's external storage
		ActivityController<MicroMainActivity> c = Robolectric.buildActivity(MicroMainActivity.class,
				new Intent(app(), MicroMainActivity.class)).setup();
		// One idle pass so work posted during setup runs before the test uses the activity.
		idleUntil(() -> true);
		return c;
	}

	/** Clicks tab i of tabs_rg and answers the fragment's view. */
	private static View tab(MicroMainActivity main, int i) {
		RadioGroup rg = (RadioGroup) main.findViewById(R.id.tabs_rg);
		rg.getChildAt(i).performClick();
		// fragmentList is indexed in the same order as the radio buttons.
		Fragment f = main.fragmentList.get(i);
		until(() -> f.getView() != null);
		return f.getView();
	}

	private static void pickFromGallery(Activity main, View form) throws Exception {
		openAddImage(form);
		// The negative button of the image source dialog is expected to open the gallery, checked
		// as ACTION_PICK below.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Intent pick = forResult(main);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// nanoTime gives each pick its own file, so two picks in one test do not share a file.
		File f = new File(app().getCacheDir(), "pick" + System.nanoTime() + ".png");
		writePng(f);
		// Delivers the result as if the gallery returned this file's URI.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		idleUntil(() -> true);
	}

	private static Intent forResult(Activity main) {
		final Intent[] found = new Intent[1];
		idleUntil(() -> {
			org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(main).getNextStartedActivityForResult();
			// The assignment inside the test keeps the intent found in the last poll.
			return (found[0] = r == null ? null : r.intent) != null;
		});
		return found[0];
	}

	/** Taps the "新建" tile (the last one). */
	private static void openAddImage(View form) {
		ViewGroup imgs = (ViewGroup) form.findViewById(R.id.MicroImgLayout);
		// The last tile is the add tile; photos are inserted before it.
		imgs.getChildAt(imgs.getChildCount() - 1).findViewById(R.id.MicroImgView).performClick();
	}

	private static void writePng(File f) throws Exception {
		// Any small bitmap will do; PNG is lossless, so the quality of 100 is ignored.
		Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	private static void addMicro(String dev, String id, String title, String state, String location) {
		StubServer.Micro m = new StubServer.Micro();
		m.MicroID = id;
		m.Device = dev;
		m.Title = title;
		m.Content = title + "的详情";
		m.Tp = "3";
		m.Location = location;
		m.AddTime = "2014-03-07 10:00:00";
		m.State = state;
		synchronized (server) {
			server.micros.add(m);
		}
	}

	private static StubServer.Micro micro(String dev, String title) {
		final StubServer.Micro[] found = new StubServer.Micro[1];
		// Polls because a publish reaches the stub asynchronously; the last matching post wins.
		until(() -> {
			synchronized (server) {
				for (StubServer.Micro m : server.micros)
					if (dev.equals(m.Device) && title.equals(m.Title))
						found[0] = m;
			}
			return found[0] != null;
		});
		return found[0];
	}

	private static List<JsonObject> shares(String dev) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		synchronized (server) {
			for (JsonObject o : server.shares)
				if (o.has("IMEI") && dev.equals(o.get("IMEI").getAsString()))
					l.add(o);
		}
		return l;
	}

	private static void share(Activity act, OneKeyShareCallbackListener l, int platform) {
		new ShareView(act).show("手机台", "分享", "", "http://s.example/", l, "示例频道", "examplesite");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		ListView items = d.getListView();
		// Clicks row platform of the share dialog's list, using a row view built by its adapter.
		items.performItemClick(items.getAdapter().getView(platform, null, items), platform, platform);
		idleUntil(() -> true);
	}

	private static void pickType(Activity act, String type) {
		act.findViewById(R.id.ivRightImage).performClick();
		clickRow(findList((ViewGroup) act.findViewById(R.id.SelectedTypeListLayout)), type);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Keyword names shown in a picker list. */
	private static List<String> names(Activity act, int layoutId) {
		List<String> l = new ArrayList<String>();
		ViewGroup g = (ViewGroup) act.findViewById(layoutId);
		// A layout not on screen gives an empty list instead of throwing.
		for (int i = 0; g != null && i < g.getChildCount(); i++)
			l.add(text(g.getChildAt(i), R.id.ColumnNameView));
		return l;
	}

	private static View hotItem(Activity act, String name) {
		ViewGroup g = (ViewGroup) act.findViewById(R.id.HotKeyListGridView);
		for (int i = 0; g != null && i < g.getChildCount(); i++)
			if (text(g.getChildAt(i), R.id.ColumnNameView).equals(name))
				return g.getChildAt(i);
		return null;
	}

	private static ListView firstTab(MicroObservationActivity act) {
		return list(((FragmentPagerAdapter) act.vp.getAdapter()).getItem(0));
	}

	private static ListView list(Fragment f) {
		// Null until the fragment has created its view.
		return f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.ResListView);
	}

	/** The first ListView under root (other than the one with id skip). */
	private static ListView findList(ViewGroup root, int... skip) {
		for (int i = 0; i < root.getChildCount(); i++) {
			View v = root.getChildAt(i);
			// A ListView is returned or skipped but never searched inside.
			if (v instanceof ListView && (skip.length == 0 || v.getId() != skip[0]))
				return (ListView) v;
			if (v instanceof ViewGroup && !(v instanceof ListView)) {
				ListView l = findList((ViewGroup) v, skip);
				if (l != null)
					return l;
			}
		}
		return null;
	}

	private static Adapter data(ListView lv) {
		Adapter a = lv == null ? null : lv.getAdapter();
		// Unwraps headers and footers so counts and rows cover data only.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static int dataCount(ListView lv) {
		return data(lv) == null ? 0 : data(lv).getCount();
	}

	/** The texts of a list's data rows as the adapter draws them. */
	private static String rows(ListView lv) {
		StringBuilder sb = new StringBuilder();
		// Each row is built fresh with no convertView, so rows not on screen are included too.
		for (int i = 0; i < dataCount(lv); i++)
			sb.append(texts(data(lv).getView(i, null, lv)));
		return sb.toString();
	}

	private static View rowView(ListView lv, String text) {
		for (int i = 0; i < dataCount(lv); i++) {
			View v = data(lv).getView(i, null, lv);
			if (texts(v).contains(text + "|"))
				return v;
		}
		// The failure message lists all rows so a mismatch shows what was there.
		throw new AssertionError("no row " + text + " in " + rows(lv));
	}

	private static void clickRow(ListView lv, String text) {
		rowView(lv, text).performClick();
		// One idle pass so the click's effects, such as a started activity, are in place.
		idleUntil(() -> true);
	}
}
