/*
 * Fills a grid of live streams, where each row shows the stream's title and, if it has one, its
 * thumbnail. Tapping a row checks the device's current date and time against the stream's
 * schedule. The constructor sets up a FinalBitmap loader that caches to the app's files directory.
 * getView reuses rows through a ViewHolder kept in each row's tag. Inside the schedule, a tap
 * opens LivePlayActivity with the stream URL and title. Outside it, a toast shows the item's Msg,
 * and any parse failure shows the network error string instead.
 */
package com.eltato.video.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltato.liveplayer.LivePlayActivity;
import com.eltato.video.R;
import com.eltato.video.common.ToastUtils;
import com.eltato.video.response.model._LiveInfo;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.tsz.afinal.FinalBitmap;

public class LukuangAdapter extends ArrayAdapter<_LiveInfo> {
	private FinalBitmap finalBitmap;
	private Activity activity;

	public LukuangAdapter(Activity activity, ArrayList<_LiveInfo> objects) {
		super(activity, R.layout.leftmenulist_gridview_item, objects);
		this.activity = activity;
		// Looper.prepare throws if the thread already has a looper, so it runs only when none
		// exists.
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}
		finalBitmap = FinalBitmap.create(activity);
		try {
			// getCanonicalPath can throw IOException, and then both the cache path and the recycle
			// setting are left unset.
			finalBitmap.configDiskCachePath(activity.getFilesDir()
					.getCanonicalPath() + "/");
			finalBitmap.configRecycleImmediately(false);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final _LiveInfo liveInfo = getItem(position);
		RelativeLayout zlView = (RelativeLayout) convertView;
		ViewHolder holder;
		// A null convertView means there is no row to recycle. A new row is inflated with the
		// parent for layout params but not attached, and its holder goes into the tag so later
		// binds skip findViewById.
		if (zlView == null) {
			zlView = new RelativeLayout(activity);
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			zlView = (RelativeLayout) vi.inflate(
					R.layout.leftmenulist_gridview_item, parent, false);
			holder = new ViewHolder();
			zlView.setTag(holder);
			holder.tvTitle = (TextView) zlView
					.findViewById(R.id.ColumnNameView);
			holder.ivLogo = (ImageView) zlView.findViewById(R.id.ColumnImgView);
		} else {
			holder = (ViewHolder) zlView.getTag();
		}
		holder.ivLogo.setTag(this);
		// Visibility is set on both branches because a recycled row may still carry the previous
		// item's state.
		if (liveInfo.Thumb == null || liveInfo.Thumb.length() == 0) {
			holder.ivLogo.setVisibility(View.GONE);
		} else {
			holder.ivLogo.setVisibility(View.VISIBLE);
		}
		finalBitmap.display(holder.ivLogo, liveInfo.Thumb);
		// A new listener is set on every bind, so a recycled row acts on the item now at its
		// position.
		zlView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
					Date startdate = df.parse(liveInfo.StartDate);
					Date enddate = df.parse(liveInfo.EndDate);
					Time tm = new Time();
					tm.setToNow();
					int year = tm.year;
					int month = tm.month;
					int day = tm.monthDay;
					// Time.month is zero-based, so March arrives as 2 and is written as 3. The
					// parts are not zero-padded, and the yyyy-MM-dd parser still accepts
					// single-digit months and days.
					month += 1;

					String senddatestr = year + "-" + month + "-" + day;
					String sendtimestr = tm.hour + ":" + tm.minute + ":"
							+ tm.second;
					Date sendDate = df.parse(senddatestr);
					// Times parsed with HH:mm:ss all land on the same base day, so only the time
					// of day is compared, and the window works only when StartTime is not after
					// EndTime.
					DateFormat timer = new SimpleDateFormat("HH:mm:ss");
					Date starttime = timer.parse(liveInfo.StartTime);
					Date endtime = timer.parse(liveInfo.EndTime);
					Date sendTime = timer.parse(sendtimestr);
					// Play only inside both the date range and the daily time window, their first
					// and last days and seconds included
					if (!sendDate.before(startdate) && !sendDate.after(enddate)) {
						if (!sendTime.before(starttime)
								&& !sendTime.after(endtime)) {
							LivePlayActivity.invoke(activity, liveInfo.Url,
									null, null, liveInfo.Title, false, null);
						} else {
							new ToastUtils(activity).show(liveInfo.Msg, Toast.LENGTH_LONG);
						}
					} else {
						new ToastUtils(activity).show(liveInfo.Msg, Toast.LENGTH_LONG);
					}
				} catch (Exception e) {
					e.printStackTrace();
					new ToastUtils(activity).show(activity.getResources()
							.getString(R.string.net_error), Toast.LENGTH_LONG);
				}
			}
		});
		holder.tvTitle.setText(liveInfo.Title);
		return zlView;
	}

	/**
	 * Holds the title and logo views found once per inflated row.
	 */
	public class ViewHolder {
		public TextView tvTitle;
		public ImageView ivLogo;
	}
}
