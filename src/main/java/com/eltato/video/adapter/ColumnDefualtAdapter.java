/*
 * Binds column records to rows of the column_default_view layout, each with an image, a title cut
 * to eight characters and a description that appears only when present. A row tap goes to
 * ColumnListActivity if the column reports child columns and to ResListActivity otherwise, passing
 * the column and its PCname. Images are loaded by a FinalBitmap that caches to disk under the
 * app's files directory.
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

public class ColumnDefualtAdapter extends ArrayAdapter<_ColumnInfo> {
    private Activity activity;
    private FinalBitmap finalBitmap;

    public ColumnDefualtAdapter(Activity activity, ArrayList<_ColumnInfo> columnLists) {
        super(activity, R.layout.column_default_view, columnLists);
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
            zlView = (RelativeLayout) vi.inflate(R.layout.column_default_view, parent, false);
            holder = new ColumnListViewHolder();
            zlView.setTag(holder);
            holder.ivImg = (ImageView) zlView.findViewById(R.id.ColumnThrumbView);
            holder.tvTitle = (TextView) zlView.findViewById(R.id.ColumnTitleView);
            holder.descriptionView = (TextView) zlView.findViewById(R.id.ColumnDescriptionView);
        } else {
            holder = (ColumnListViewHolder) zlView.getTag();
        }

        holder.ivImg.setTag(this);
        // When MPicUrl is null or empty, the image view is set to GONE so no space is kept for it,
        // though display is still called.
        if (columnInfo.MPicUrl != null && columnInfo.MPicUrl.length() != 0)
            holder.ivImg.setVisibility(View.VISIBLE);
        else
            holder.ivImg.setVisibility(View.GONE);
        finalBitmap.display(holder.ivImg, columnInfo.MPicUrl);

        zlView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A missing ChildCount or "0" sends the tap to the resource list; any other value,
                // for example "5", opens the child-column list.
                if (columnInfo.ChildCount != null&&!columnInfo.ChildCount.equals("0"))
                    ColumnListActivity.invoke(activity, null, columnInfo, columnInfo.PCname);
                else
                    ResListActivity.invoke(activity, null, columnInfo, columnInfo.PCname);
            }
        });

        String name;
        // Titles over eight characters keep their first eight and get "..", so "ABCDEFGHIJ" shows
        // as "ABCDEFGH..".
        if (columnInfo.Cname.length() > 8)
            name = columnInfo.Cname.substring(0, 8) + "..";
        else
            name = columnInfo.Cname;
        holder.tvTitle.setText(name);
        // With clicks off, a tap on the title is handled by the row's listener.
        holder.tvTitle.setClickable(false);
        // The description view is hidden when the text is empty or null, so a recycled row never
        // shows an earlier item's description.
        if (columnInfo.Description != null && columnInfo.Description.length() != 0) {
            holder.descriptionView.setText(columnInfo.Description);
            holder.descriptionView.setVisibility(View.VISIBLE);
        } else
            holder.descriptionView.setVisibility(View.GONE);
        return zlView;
    }

    /**
     * Holds a row's child views so a recycled row is rebound without calling findViewById again.
     */
    public class ColumnListViewHolder{
        public ImageView ivImg;
        public TextView tvTitle;
        public TextView descriptionView;
    }
}
