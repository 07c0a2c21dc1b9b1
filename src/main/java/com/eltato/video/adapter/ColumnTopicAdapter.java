/*
 * Binds second-level columns to rows that show a picture and a title. The picture is hidden when
 * BPicUrl is null or empty. Clicking anywhere on a row opens the child column list when the column
 * has children, or else the resource list, in both cases with no ad list. Images load through a
 * FinalBitmap instance set up the same way as in the navigation adapter, with a disk cache under
 * the app's files directory.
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

/**
 * 栏目二级防问选择适配器
 */
public class ColumnTopicAdapter extends ArrayAdapter<_ColumnInfo> {
    private Activity activity;
    private FinalBitmap finalBitmap;

    public ColumnTopicAdapter(Activity activity, ArrayList<_ColumnInfo> objects) {
        super(activity, R.layout.column_topic_view, objects);
        this.activity = activity;
        //生成ListView管理图像缓存
        if (Looper.myLooper() == null) {
            // Runs only when the current thread lacks a Looper, since a second Looper.prepare on
            // one thread throws.
            Looper.prepare();
        }
        finalBitmap = FinalBitmap.create(activity);
        try {
            // If the canonical path cannot be resolved, the IOException is printed and the recycle
            // setting is skipped as well.
            finalBitmap.configDiskCachePath(activity.getFilesDir().getCanonicalPath() + "/");
            finalBitmap.configRecycleImmediately(false);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View getView(int position, final View convertView, final ViewGroup parent) {
        //得到当前栏目数据
        final _ColumnInfo columnInfo = getItem(position);
        //获得己有的View，如无，则产生新的
        RelativeLayout zlView = (RelativeLayout) convertView;
        ColumnListViewHolder holder;//View容器
        // A new row is inflated only when no view is being recycled; otherwise the holder is read
        // back from the view tag.
        if (zlView == null) {//如无已经产生的，则生成一个新的
            zlView = new RelativeLayout(activity);
            String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater li;
            li = (LayoutInflater) getContext().getSystemService(inflater);
            zlView = (RelativeLayout) li.inflate(R.layout.column_topic_view, parent, false);
            // initialize the View Holder
            holder = new ColumnListViewHolder();
            // store the holder with the view.
            zlView.setTag(holder);
            holder.ivImg = (ImageView) zlView
                    .findViewById(R.id.ColumnThrumbView);
            holder.tvTitle = (TextView) zlView
                    .findViewById(R.id.ColumnTitleView);
        } else {
            holder = (ColumnListViewHolder) zlView.getTag();
        }
        holder.ivImg.setTag(this);
        //从网络获得图像
        if (columnInfo.BPicUrl == null || columnInfo.BPicUrl.length() == 0) {
            holder.ivImg.setVisibility(View.GONE);
        } else {
            holder.ivImg.setVisibility(View.VISIBLE);
        }
        finalBitmap.display(holder.ivImg, columnInfo.BPicUrl);

        // The listener covers the whole row and is replaced on every bind, so it always captures
        // the column currently shown.
        zlView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // 有子栏目时进入栏目列表，否则进入资源列表
                if (columnInfo.ChildCount != null && !columnInfo.ChildCount.equals("0")) {
                    ColumnListActivity.invoke(activity, null, columnInfo, columnInfo.PCname);
                } else {
                    ResListActivity.invoke(activity, null, columnInfo, columnInfo.PCname);
                }
            }
        });
        holder.tvTitle.setText(columnInfo.Cname);
        return zlView;
    }

    /**
     * View显示容器
     */
    public class ColumnListViewHolder {
        public ImageView ivImg;     //图片区域
        public TextView tvTitle;    //标题区域
    }
}
