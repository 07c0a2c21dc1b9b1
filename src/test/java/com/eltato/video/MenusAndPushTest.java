/*
 * Drives the home screen under Robolectric to check its left and right sliding menus and the
 * update dialog against the shared stub server. Each test first calls home(), which runs the
 * splash screen, optionally binds a phone number beforehand, and keeps the home ActivityController
 * in a field so tests can pause and resume it later. leftMenu and rightMenu open a menu and return
 * its fragment view, and section, cell and tile find views in it by their visible text. toastAfter
 * captures the toast that a tap produces. Tests that override server answers or the offered
 * version put them back in finally blocks so later tests see the seed again.
 */
package com.eltato.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Method;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.eltato.liveplayer.LivePlayActivity;
import com.eltato.video.activity.AppShareActivity;
import com.eltato.video.activity.FavResListActivity;
import com.eltato.video.activity.HotReplyActivity;
import com.eltato.video.activity.MicroMainActivity;
import com.eltato.video.activity.MicroObservationActivity;
import com.eltato.video.activity.OpinionListActivity;
import com.eltato.video.activity.ResListActivity;
import com.eltato.video.activity.SearchActivity;
import com.eltato.video.activity.UserAdvice;
import com.eltato.video.activity.UserLoginActivity;
import com.eltato.video.activity.WapAppActivity;
import com.eltato.video.activity.WeiboActivity;
import com.eltato.video.dbHelper.DBAdapter;
import com.eltato.video.system.LocalConfigFile;
import com.google.gson.JsonObject;

import stubs.server.StubServer;

/** The home screen's left and right sliding menus (JOBS.md §S, §T) and the update dialog (§U). */
public class MenusAndPushTest extends AppTestBase {
	/**
	 * Controller from the latest home() call; the version tests pause and resume it and then wait
	 * for the menu to show the server's newer version.
	 */
	private ActivityController<MainActivity> home;

	/** Splash to home as the app goes; a non-null tel is the user already bound to this phone. */
	private MainActivity home(String imei, String tel) {
		useDevice(imei);
		// The user row is written before the splash starts, so the app already sees a bound phone
		// number when it launches.
		if (tel != null)
			DBAdapter.getInstance(app()).insertUserInfo(tel);
		start(SplashActivity.class, new Intent());
		// The splash must hand off to MainActivity, and its own intent is reused so the home
		// screen gets the same extras the app passed.
		Intent next = nextStarted();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		home = Robolectric.buildActivity(MainActivity.class, next).setup();
		// Clears the pending starts so that later nextStarted() calls only see activities launched
		// by the test's own taps.
		shadowOf(app()).clearNextStartedActivities();
		return home.get();
	}

	private static View leftMenu(MainActivity main) {
		main.findViewById(R.id.ivLeftImage).performClick();
		advance(100);
		// The left menu lives in content_frame and the right one in menu_frame_two; the clock is
		// advanced first so work posted by the click has run.
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
	}

	private static View rightMenu(MainActivity main) {
		main.findViewById(R.id.ivRightImage).performClick();
		advance(100);
		return main.getSupportFragmentManager().findFragmentById(R.id.menu_frame_two).getView();
	}

	/** The grid cell showing name, made by the grid's adapter as the grid makes it. */
	private static View cell(View grid, String name) {
		// Each cell is built by calling getView with no recycled view, so every call inflates a
		// fresh cell, and a click on it only reaches listeners attached to that cell. The match is
		// a contains() on the cell's text, and the first cell that contains name wins.
		Adapter a = ((AdapterView<?>) grid).getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			View v = a.getView(i, null, (ViewGroup) grid);
			if (texts(v).contains(name))
				return v;
		}
		// A missing name fails the test instead of returning null.
		throw new AssertionError(name + " not in grid");
	}

	private static View tile(View rightMenu, String name) {
		return cell(rightMenu.findViewById(R.id.RightMenuGridView), name);
	}

	/** The left-menu section titled title. */
	private static View section(View menu, String title) {
		ViewGroup sections = (ViewGroup) menu.findViewById(R.id.LeftMenuLayout);
		for (int i = 0; i < sections.getChildCount(); i++) {
			View s = sections.getChildAt(i);
			// Matches the title exactly against each direct child's ColumnTitleView; the first
			// matching section is returned.
			if (((TextView) s.findViewById(R.id.ColumnTitleView)).getText().toString().equals(title))
				return s;
		}
		// The failure message lists all of the menu's text to show which titles were there.
		throw new AssertionError(title + " not in " + texts(menu));
	}

	private static String toastAfter(Runnable tap) {
		// Reset first so that a toast left over from an earlier tap cannot end the wait.
		ShadowToast.reset();
		tap.run();
		// Stops as soon as any toast exists, so if one tap shows several toasts, the result is
		// whichever is latest at that moment.
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	// J56
	@Test
	public void leftMenuJumpsToAColumn() {
		View menu = leftMenu(home("865600000000056", null));
		View variety = section(menu, "综艺");
		View grid = variety.findViewById(R.id.LeftMenuGridView);
		assertEquals("娱乐|纪录|", texts(grid));
		// Tapping the title folds the grid away and a second tap brings it back, which leaves the
		// grid visible for the cell click below.
		variety.findViewById(R.id.ColumnTitleView).performClick();
		assertEquals(View.GONE, grid.getVisibility());
		variety.findViewById(R.id.ColumnTitleView).performClick();
		assertEquals(View.VISIBLE, grid.getVisibility());

		cell(grid, "纪录").performClick();
		ResListActivity list = startNext(ResListActivity.class);
		assertEquals("综艺", ((TextView) list.findViewById(R.id.tvTitle)).getText().toString());
		assertEquals("纪录", ((TextView) list.findViewById(R.id.ColumnNameView)).getText().toString());
		// The column's items load asynchronously from the stub server, so the test waits until the
		// expected item appears.
		idleUntil(() -> texts(list.getWindow().getDecorView()).contains("丝路纪行"));
	}

	// J57: the live window is checked against the phone's clock
	@Test
	public void leftMenuLiveOnlyInsideItsTimeWindow() {
		View menu = leftMenu(home("865600000000057", null));
		// the last day of the date range is inside it
		SystemClock.setCurrentTimeMillis(new GregorianCalendar(2000, 0, 2, 12, 0).getTimeInMillis());
		cell(section(menu, "电视直播").findViewById(R.id.LeftMenuGridView), "文化频道").performClick();
		assertEquals(LivePlayActivity.class.getName(), nextStarted().getComponent().getClassName());
		// GregorianCalendar months count from zero, so month 5 is the sixth month; at this time
		// the 文化频道 range has ended and 西关十字 is outside its daily window.
		SystemClock.setCurrentTimeMillis(new GregorianCalendar(2026, 5, 15, 12, 0).getTimeInMillis());
		final View tv = section(menu, "电视直播").findViewById(R.id.LeftMenuGridView);
		final View road = section(menu, "路况直播").findViewById(R.id.LeftMenuGridView);

		assertEquals("文化频道直播已结束", toastAfter(() -> cell(tv, "文化频道").performClick()));
		assertEquals("西关十字每日零点开放", toastAfter(() -> cell(road, "西关十字").performClick()));
		// Neither refused tap may start the player.
		assertNull(shadowOf(app()).getNextStartedActivity());

		cell(tv, "综合频道").performClick();
		Intent live = nextStarted();
		assertEquals(LivePlayActivity.class.getName(), live.getComponent().getClassName());
		// The stream URL is built from the stub server's base URL.
		assertEquals(server.url() + "f/live_1.m3u8", live.getStringExtra("LiveURL"));
		assertEquals("综合频道", live.getStringExtra("VideoTitle"));

		// and so is the first second of the daily window
		SystemClock.setCurrentTimeMillis(new GregorianCalendar(2026, 5, 16, 0, 0, 0).getTimeInMillis());
		cell(road, "西关十字").performClick();
		assertEquals(server.url() + "f/road_2.m3u8", nextStarted().getStringExtra("LiveURL"));
	}

	// J58
	@Test
	public void leftMenuAdvertOpensItsTarget() {
		View menu = leftMenu(home("865600000000058", null));
		// The advert view must already be visible before it is clicked.
		View ad = menu.findViewById(R.id.BottomADView);
		assertEquals(View.VISIBLE, ad.getVisibility());
		ad.performClick();
		startNext(HotReplyActivity.class);
	}

	// J59
	@Test
	public void functionTilesOpenTheirScreens() {
		View menu = rightMenu(home("865600000000059", null));
		String names = texts(menu.findViewById(R.id.RightMenuGridView));
		// The names are the assertion message, so a failure shows the whole grid.
		assertFalse(names, names.contains("评论审核"));
		// NewFunctionView is the tile's badge; it shows on tiles whose screen has not been opened
		// yet.
		assertEquals(View.VISIBLE, tile(menu, "我要爆料").findViewById(R.id.NewFunctionView).getVisibility());
		assertEquals(View.GONE, tile(menu, "我的收藏").findViewById(R.id.NewFunctionView).getVisibility());
		assertEquals(View.VISIBLE, tile(menu, "热门跟帖").findViewById(R.id.NewFunctionView).getVisibility());

		tile(menu, "热门跟帖").performClick();
		assertEquals(HotReplyActivity.class.getName(), nextStarted().getComponent().getClassName());
		// Opening the screen hides the badge, and the flag behind it is stored; a freshly built
		// LocalConfigFile shows that it was saved.
		assertEquals(View.GONE, tile(menu, "热门跟帖").findViewById(R.id.NewFunctionView).getVisibility());
		assertTrue(new LocalConfigFile(app()).config.HasComeIn_HotReplyListActivity);

		// Each row pairs a tile label with the activity its tap must start; the label also serves
		// as the assertion message.
		Object[][] table = { { "我的收藏", FavResListActivity.class }, { "搜索", SearchActivity.class },
				{ "意见反馈", UserAdvice.class }, { "精品应用", AppShareActivity.class },
				{ "微观察", MicroObservationActivity.class }, { "我要爆料", MicroMainActivity.class } };
		for (Object[] row : table) {
			tile(menu, (String) row[0]).performClick();
			assertEquals((String) row[0], ((Class<?>) row[1]).getName(), nextStarted().getComponent().getClassName());
		}
	}

	// J60
	@Test
	public void shareTheApp() {
		String imei = "865600000000060";
		View menu = rightMenu(home(imei, null));
		tile(menu, "分享应用").performClick();
		// Chooses the first entry of the share dialog, which sends the share record to the server
		// in the background.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idleUntil(() -> share(imei) != null);
		JsonObject r = share(imei);
		// The recorded share carries these fixed field values for an app-wide share.
		assertEquals("-1", r.get("Cid").getAsString());
		assertEquals("0", r.get("Guid").getAsString());
		assertEquals("1", r.get("Tp").getAsString());
	}

	private static JsonObject share(String imei) {
		// Iterates under the server's lock, the same object that withServerVersion locks.
		synchronized (server) {
			for (JsonObject r : server.shares)
				if (r.has("IMEI") && imei.equals(r.get("IMEI").getAsString()))
					return r;
		}
		// Returning null keeps the idleUntil poll in shareTheApp waiting.
		return null;
	}

	// J61
	@Test
	public void officialMicroblogOpensItsPage() {
		View menu = rightMenu(home("865600000000061", null));
		tile(menu, "官方微博").performClick();
		WeiboActivity weibo = startNext(WeiboActivity.class);
		// The WebView is the first child of the content frame, not a view with its own id.
		WebView page = (WebView) ((ViewGroup) weibo.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(server.url() + "f/weibo.html", shadowOf(page).getLastLoadedUrl());
	}

	// J62
	@Test
	public void clearThePictureCache() throws Exception {
		View menu = rightMenu(home("865600000000062", null));
		File cached = new File(app().getFilesDir(), "0123456789abcdef0123456789abcdef");
		// createNewFile returns false if the file already exists, so this also proves the file is
		// new.
		assertTrue(cached.createNewFile());
		assertEquals("清理缓存完成", toastAfter(() -> tile(menu, "清除缓存").performClick()));
		assertFalse(cached.exists());
	}

	// J63
	@Test
	public void myOpinionList() {
		View menu = rightMenu(home("865600000000063", null));
		tile(menu, "我的舆情").performClick();
		OpinionListActivity list = ColumnPagesTest.rotated(OpinionListActivity.class);
		assertEquals("我的舆情", ((TextView) list.findViewById(R.id.tvTitle)).getText().toString());
		idleUntil(() -> texts(list.getWindow().getDecorView()).contains("社论：让城市更宜居"));
	}

	// J64
	@Test
	public void partnerWebApp() throws Exception {
		View menu = rightMenu(home("865600000000064", null));
		tile(menu, "便民服务").performClick();
		WapAppActivity wap = startNext(WapAppActivity.class);
		assertEquals("便民服务", ((TextView) wap.findViewById(R.id.tvTitle)).getText().toString());
		String url = shadowOf((WebView) wap.findViewById(R.id.newsWebView)).getLastLoadedUrl();
		// The page URL carries an IMSI query value, whose exact value is not checked, and must end
		// with the client flag.
		assertTrue(url, url.startsWith(server.url() + "f/app.html?IMSI="));
		assertTrue(url, url.endsWith("&ClientFlag=10"));
		// a page of another site, reached by a link, gets no share panel; the app's own page does
		WebView w = (WebView) wap.findViewById(R.id.newsWebView);
		Object js = shadowOf(w).getJavascriptInterface("javaclass");
		// The bridge registered as javaclass is called by reflection; setAccessible lets the call
		// go through even if the bridge class is not public.
		Method share = js.getClass().getMethod("share", String.class, String.class);
		share.setAccessible(true);
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// Reporting a foreign page as started makes the next share call show no dialog, so the
		// latest dialog stays unchanged.
		shadowOf(w).getWebViewClient().onPageStarted(w, "http://other.example/p.html", null);
		share.invoke(js, "http://other.example/p.html", "x");
		assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
		// Back on the app's own page, the same call opens a new dialog.
		shadowOf(w).getWebViewClient().onPageStarted(w, url, null);
		share.invoke(js, url, "x");
		assertNotEquals(before, ShadowAlertDialog.getLatestAlertDialog());
	}

	// J65
	@Test
	public void loggedOutUserIsSentToLogin() {
		View menu = rightMenu(home("865600000000065", null));
		// With no user bound, the nickname editor stays hidden.
		assertEquals(View.GONE, menu.findViewById(R.id.SetNickNameEditView).getVisibility());
		menu.findViewById(R.id.LoginNowView).performClick();
		assertEquals(UserLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		menu.findViewById(R.id.UserLogoImgView).performClick();
		startNext(UserLoginActivity.class);
	}

	// J66
	@Test
	public void changeMyAvatar() {
		String tel = "13906560066";
		MainActivity main = home("865600000000066", tel);
		View menu = rightMenu(main);
		menu.findViewById(R.id.UserLogoImgView).performClick();
		// The negative button of the avatar dialog picks an image from the gallery.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Intent pick = nextStarted();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Answering the pick with a content URI must make the app ask for a crop at 100 pixels
		// wide.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = nextStarted();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(100, crop.getIntExtra("outputX", 0));
		Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		// The upload runs in the background, so the test waits until the server stores a head
		// portrait for this user.
		idleUntil(() -> server.users.get(tel).HeadPortrait.length() > 0);
		String url = server.users.get(tel).HeadPortrait;
		// The stored URL starts with the literal {base}f/up/ prefix; the rest is the key of the
		// uploaded bytes in server.uploads.
		assertTrue(url, url.startsWith("{base}f/up/"));
		assertTrue(server.uploads.get(url.substring("{base}f/up/".length())).length > 0);
	}

	// J67
	@Test
	public void setMyNickname() {
		// A second user already holding 老王067 makes that nickname a duplicate.
		StubServer.User other = new StubServer.User();
		other.Tel = "13906560670";
		other.Nickname = "老王067";
		server.users.put(other.Tel, other);
		String tel = "13906560067";
		View menu = rightMenu(home("865600000000067", tel));
		final EditText nick = (EditText) menu.findViewById(R.id.SetNickNameEditView);
		assertEquals("设置昵称", nick.getText().toString());
		nick.requestFocus();
		// The editor shows the hint text 设置昵称 until it gains focus, and focusing it clears the
		// text.
		assertEquals("", nick.getText().toString());
		final View save = menu.findViewById(R.id.SaveNickNameBtn);
		assertEquals(View.VISIBLE, save.getVisibility());

		nick.setText("老王067");
		assertEquals("昵称重复", toastAfter(() -> save.performClick()));
		nick.setText("小李067");
		assertEquals("设置成功", toastAfter(() -> save.performClick()));
		assertEquals("小李067", server.users.get(tel).Nickname);
		// A successful save updates both the server record and the local config.
		assertEquals("小李067", new LocalConfigFile(app()).config.UserNickname);
		// an error page in answer only says so
		server.answers.put("MembersNickName.ashx", "<html>error</html>");
		try {
			nick.setText("小张067");
			assertEquals("网络连接失败，请稍后再试", toastAfter(() -> save.performClick()));
		} finally {
			// Removed in finally so that later saves and tests get the normal answer.
			server.answers.remove("MembersNickName.ashx");
		}

		nick.requestFocus();
		nick.setText("改了又不要");
		menu.findViewById(R.id.CancleSetNickNameBtn).performClick();
		// Cancel drops the typed text and restores the last saved nickname.
		assertEquals("小李067", nick.getText().toString());
	}

	// J68
	@Test
	public void logOut() {
		MainActivity main = home("865600000000068", "13906560068");
		View menu = rightMenu(main);
		menu.findViewById(R.id.LoginOutTextView).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要注销吗？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// advance(0) runs the tasks posted by the confirm button without moving the clock.
		advance(0);
		assertEquals("", DBAdapter.getInstance(app()).getUserTel());
		// Logging out leaves an empty stored phone number and no nickname.
		assertNull(new LocalConfigFile(app()).config.UserNickname);
		startNext(UserLoginActivity.class);
		assertTrue(main.isFinishing());
	}

	/** Makes the server offer version v, runs body, then puts the seed's version back. */
	private static void withServerVersion(String v, Runnable body) {
		// Edits the seed's Update object in place, so the old version is saved first and restored
		// afterwards.
		JsonObject up = server.seed.getAsJsonObject("Update");
		String old = up.get("SoftVersion").getAsString();
		synchronized (server) {
			up.addProperty("SoftVersion", v);
		}
		try {
			body.run();
		} finally {
			// Restored even if body throws, so later tests are offered the seed version.
			synchronized (server) {
				up.addProperty("SoftVersion", old);
			}
		}
	}

	// J69
	@Test
	public void menuShowsANewerVersion() {
		final View menu = rightMenu(home("865600000000069", null));
		final TextView version = (TextView) menu.findViewById(R.id.CurAppVersionView);
		// The menu starts by showing the installed version.
		assertEquals("1.0", version.getText().toString());
		withServerVersion("1.5", () -> {
			// Pausing and resuming the home screen makes it fetch the version again; the wait ends
			// once the menu shows 1.5.
			home.pause().resume();
			idleUntil(() -> version.getText().toString().equals("1.5"));
		});
		assertEquals(View.VISIBLE, menu.findViewById(R.id.NewVersionLogo).getVisibility());
		// External storage is reported mounted before the tap that opens the update dialog.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		version.performClick();
		Dialog update = ShadowDialog.getLatestDialog();
		assertTrue(update.isShowing());
		assertTrue(texts(update.getWindow().getDecorView()).contains("优化播放体验"));
		View quit = update.findViewById(R.id.QuitBtn);
		// An ordinary update offers a quit button, and tapping it closes the dialog.
		assertEquals(View.VISIBLE, quit.getVisibility());
		quit.performClick();
		assertFalse(update.isShowing());
	}

	// J70
	@Test
	public void aboutAndCustomerService() {
		View menu = rightMenu(home("865600000000070", null));
		menu.findViewById(R.id.AppInfoView).performClick();
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(texts(about.getWindow().getDecorView()).contains("手机台客户端，提供直播、点播和资讯服务。"));
		// The neutral button of the about dialog dials the service number through ACTION_CALL.
		about.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0931-0000000", call.getDataString());
	}

	// J71: a forced update hides "quit", downloads the package and opens the installer
	@Test
	public void forcedUpdateDownloadsAndInstalls() {
		final MainActivity main = home("865600000000071", null);
		final View menu = rightMenu(main);
		final TextView version = (TextView) menu.findViewById(R.id.CurAppVersionView);
		// Offering 2.0 makes the update forced, so the dialog hides its quit button.
		withServerVersion("2.0", () -> {
			home.pause().resume();
			idleUntil(() -> version.getText().toString().equals("2.0"));
		});
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		version.performClick();
		final Dialog update = ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, update.findViewById(R.id.QuitBtn).getVisibility());
		// The package size is read from the server asynchronously and shown as 14B.
		idleUntil(() -> ((TextView) update.findViewById(R.id.FileSizeView)).getText().toString().equals("14B"));
		// a failed download can be tried again
		server.answers.put("f/update.apk", null);
		try {
			assertEquals("网络连接失败，请稍后再试", toastAfter(() -> update.findViewById(R.id.SubmitBtn).performClick()));
		} finally {
			server.answers.remove("f/update.apk");
		}
		// After the failure the button is reset to its first label and is clickable again.
		assertEquals("立即更新", ((TextView) update.findViewById(R.id.SubmitBtn)).getText().toString());
		assertTrue(update.findViewById(R.id.SubmitBtn).isClickable());
		update.findViewById(R.id.SubmitBtn).performClick();
		// A second tap starts the download, and the button label changes while it runs.
		assertEquals("正在下载", ((TextView) update.findViewById(R.id.SubmitBtn)).getText().toString());
		Intent install = nextStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The package is saved as Gsssjt.apk at the root of external storage and handed to the
		// installer.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "Gsssjt.apk"), apk);
		assertTrue(apk.length() > 0);
		assertFalse(update.isShowing());
		// Once the installer starts, the dialog closes and the home activity finishes.
		assertTrue(main.isFinishing());
	}
}
