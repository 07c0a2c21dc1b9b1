/*
 * Shows a month calendar in a title-less dialog rather than in the fragment's own view, with
 * previous and next buttons and a header showing the year and month. initCalendarView must run
 * first, because it builds the dialog, inflates the layout and stores the activity that showDialog
 * and onTouch rely on. A cell tap either moves the calendar by a month or, through a Runnable
 * posted to mHandler, refreshes the header and passes the tapped date as a string to
 * selectedDayListener. hideDialog dismisses the dialog only when it exists and is showing.
 */
package com.eltato.video.view.calendar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.eltato.video.R;

public class CalendarDialogView extends Fragment implements CalendarView.OnCellTouchListener {
	static public final String MIME_TYPE = "vnd.android.cursor.dir/vnd.ftsd.video.view.calendar.date";
	private CalendarView calendarView;
	private Button btCenter;
	private Rect ecBounds;
	public Dialog searchDialog;
	protected Activity activity;
	private RelativeLayout curCalendarDialogView;
	private Handler mHandler = new Handler();
	public SelectedDayListener selectedDayListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The fragment's own view is an empty placeholder; all visible content lives in
		// searchDialog.
		return new View(getActivity());
	}

	protected void initCalendarView(Activity activity) {
		// Kept so that showDialog can read the display height later.
		this.activity= activity;
		searchDialog = new Dialog(activity, R.style.dialog);
		searchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		curCalendarDialogView = (RelativeLayout) LayoutInflater.from(activity)
				.inflate(R.layout.calendar_dialog, null);
		calendarView = (CalendarView) curCalendarDialogView
				.findViewById(R.id.calendar);
		// Routes every cell tap to onTouch below.
		calendarView.setOnCellTouchListener(this);
		
		btCenter = (Button) curCalendarDialogView.findViewById(R.id.btCenter);
		// The header adds 1 to getMonth(), so a year Y with month 0 reads "Y-1"; each button
		// handler repeats this after moving the month so the header stays in step.
		btCenter.setText(calendarView.getYear() + "-" + (calendarView.getMonth()+1));
		Button btLeft = (Button) curCalendarDialogView.findViewById(R.id.btnLeft);
		btLeft.setText("上月");
		Button btRight = (Button) curCalendarDialogView.findViewById(R.id.btRight);
		btRight.setText("下月");
		btLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				calendarView.previousMonth();
				btCenter.setText(calendarView.getYear() + "-" + (calendarView.getMonth()+1));
			}
		});
		btRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				calendarView.nextMonth();
				btCenter.setText(calendarView.getYear() + "-" + (calendarView.getMonth()+1));
			}
		});
	}

	protected void showDialog() {
		Window window = searchDialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// The vertical offset is set to the full display height, which pushes the dialog toward
		// the bottom edge of the screen.
		wl.y = activity.getWindowManager().getDefaultDisplay().getHeight();
		// Applies the changed x and y to the window before it is shown.
		searchDialog.onWindowAttributesChanged(wl);
		searchDialog.setCanceledOnTouchOutside(true);
		searchDialog.show();
		// The content view is set after show(), using the layout inflated in initCalendarView.
		searchDialog.setContentView(curCalendarDialogView);
	}

	protected void hideDialog() {
		// Guards against a call made before initCalendarView and against dismissing a dialog that
		// is already closed.
		if (searchDialog != null && searchDialog.isShowing()) {
			searchDialog.dismiss();
		}
	}

	@Override
	public void onTouch(final Cell cell) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri date = null;
		intent.setDataAndType(date, MIME_TYPE);
		final String action = intent.getAction();
		// A cell painted Color.GRAY moves the calendar back one month, and Color.LTGRAY moves it
		// forward one. Neither branch returns, so the posted Runnable still runs and reports the
		// tapped day with the new month.
		if (cell.mPaint.getColor() == Color.GRAY) {
			calendarView.previousMonth();
			btCenter.setText(calendarView.getYear() + "-" + (calendarView.getMonth()+1));
		} else if (cell.mPaint.getColor() == Color.LTGRAY) {
			calendarView.nextMonth();
			btCenter.setText(calendarView.getYear() + "-" + (calendarView.getMonth()+1));
		} else if (Intent.ACTION_PICK.equals(action)
				|| Intent.ACTION_GET_CONTENT.equals(action)) {
			Intent ret = new Intent();
			ret.putExtra("year", calendarView.getYear());
			ret.putExtra("month", calendarView.getMonth());
			ret.putExtra("day", cell.getDayOfMonth());
			System.out.println("当前日期："+calendarView.getYear()+"-"+calendarView.getMonth()+"-"+cell.getDayOfMonth());
			ecBounds = cell.getBound();
			calendarView.getDate();
			calendarView.mDecoraClick.setBounds(ecBounds);
			calendarView.invalidate();
			return;
		}

		// Posted so that the header update and the listener call happen on mHandler's thread after
		// onTouch returns. The date string is year-(month+1)-day, so year Y, month 4 and day 9
		// give "Y-5-9".
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				btCenter.setText(calendarView.getYear() + "-" + (calendarView.getMonth()+1));
				if (selectedDayListener!=null) {
					selectedDayListener.selected(calendarView.getYear() + "-" + (calendarView.getMonth()+1)+"-"+cell.getDayOfMonth());
				}
			}
		});
	}
	
	/**
	 * Receives the selected day as a "year-month-day" string with a one-based month and no zero
	 * padding.
	 */
	public interface SelectedDayListener {
		void selected(String date);
	}
}
