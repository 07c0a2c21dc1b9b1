/*
 * Binds column records to rows of the column_edu_view layout, each showing the small image from
 * SPicUrl and the full column name, with no truncation and no description. A row tap opens
 * ColumnListActivity when the column has child columns and ResListActivity when it has none,
 * passing the column and its PCname. A FinalBitmap with its disk cache in the app's files
 * directory loads the images.
 */
package com.eltato.video.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltato.video.R;
import com.eltato.video.activity.ColumnListActivity;
import com.eltato.video.activity.ResListActivity;
import com.eltato.video.response.model._ColumnInfo;

import java.io.IOException;
import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class ColumnEduAdapter extends ArrayAdapter<_ColumnInfo> {
    private Activity activity;
    private FinalBitmap finalBitmap;

    public ColumnEduAdapter(Activity activity, ArrayList<_ColumnInfo> columnLists) {
        super(activity, R.layout.column_edu_view, columnLists);
        this.activity = activity;
        if (Looper.myLooper() == null)
            Looper.prepare();
        finalBitmap = FinalBitmap.create(activity);
        try {
            // If getCanonicalPath throws, the stack trace is printed and the image cache keeps its
            // default path.
            finalBitmap.configDiskCachePath(activity.getFilesDir().getCanonicalPath() + "/");
            finalBitmap.configRecycleImmediately(false);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final _ColumnInfo columnInfo = getItem(position);

        RelativeLayout zlView = (RelativeLayout) convertView;
        ColumnListViewHolder holder;
        // Check if an existing view is being reused, otherwise inflate the view
        if (zlView == null) {
            zlView = new RelativeLayout(activity);
            String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater vi;
            vi = (LayoutInflater) getContext().getSystemService(inflater);
            zlView = (RelativeLayout) vi.inflate(R.layout.column_edu_view, parent, false);
            holder = new ColumnListViewHolder();
            zlView.setTag(holder);
            holder.ivImg = (ImageView) zlView.findViewById(R.id.ColumnThrumbView);
            holder.tvTitle = (TextView) zlView.findViewById(R.id.ColumnNameView);
        } else {
            holder = (ColumnListViewHolder) zlView.getTag();
        }

        holder.ivImg.setTag(this);
        // Unlike the other column rows, this one uses SPicUrl; a null or empty URL sets the image
        // to GONE, and display is still called with it.
        if (columnInfo.SPicUrl != null && columnInfo.SPicUrl.length() != 0)
            holder.ivImg.setVisibility(View.VISIBLE);
        else
            holder.ivImg.setVisibility(View.GONE);
        finalBitmap.display(holder.ivImg, columnInfo.SPicUrl);

        zlView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A null ChildCount or "0" opens the resource list for the column; a value such as
                // "2" opens its child columns.
                if (columnInfo.ChildCount != null&&!columnInfo.ChildCount.equals("0"))
                    ColumnListActivity.invoke(activity, null, columnInfo, columnInfo.PCname);
                else
                    ResListActivity.invoke(activity, null, columnInfo, columnInfo.PCname);
            }
        });

        // The name is shown in full, with no eight-character cut.
        holder.tvTitle.setText(columnInfo.Cname);
        return zlView;
    }

    /**
     * Holds a row's image and name views so a recycled row is rebound without calling findViewById
     * again.
     */
    public class ColumnListViewHolder{
        public ImageView ivImg;
        public TextView tvTitle;
    }
}
