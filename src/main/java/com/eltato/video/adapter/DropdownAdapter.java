/*
 * Lists plain strings, such as sort options, one per row. Clicking a row passes that row's index
 * to the registered OnSelectChanged listener; with no listener, clicks do nothing. Rows are
 * recycled through a holder stored in the view tag.
 */
package com.eltato.video.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltato.video.R;

import java.util.ArrayList;

/**
 * 排序列表适配器
 */
public class DropdownAdapter extends ArrayAdapter<String> {
    public final static String LOG_TAG = DropdownAdapter.class.getSimpleName();

    private Activity activity;

    /**
     * This is the same list handed to the superclass, so getView and the adapter's count read the
     * same data.
     */
    private ArrayList<String> listdata; //得到所有的数据

    private OnSelectChanged onChangedListener;        //改变排序顺序的事件

    public void setOnSelectChangedListener(OnSelectChanged onChangedListener) {
        this.onChangedListener = onChangedListener;
    }

    public DropdownAdapter(Activity activity, ArrayList<String> listdata) {
        super(activity, R.layout.dropdown_view_item, listdata);
        this.activity = activity;
        this.listdata = listdata;
    }

    @Override
    public View getView(final int position, final View convertView,
                        final ViewGroup parent) {
        //得到当前排序数据
        final String info = listdata.get(position);
        //获得己有的View，如无，则产生新的
        RelativeLayout zlView = (RelativeLayout) convertView;
        orderListViewHolder holder;//View容器
        // Inflates a row only when no recycled view is supplied; otherwise the holder is reused
        // from the tag.
        if (zlView == null) {//如无已经产生的，则生成一个新的
            zlView = new RelativeLayout(activity);
            String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater li;
            li = (LayoutInflater) getContext().getSystemService(inflater);
            zlView = (RelativeLayout) li.inflate(R.layout.dropdown_view_item, parent, false);
            // initialize the View Holder
            holder = new orderListViewHolder();
            // store the holder with the view.
            zlView.setTag(holder);
            holder.name = (TextView) zlView
                    .findViewById(R.id.DropDownItemView);
        } else {
            holder = (orderListViewHolder) zlView.getTag();
        }
        holder.name.setTag(this);
        holder.name.setText(info);
        // The listener is set again on every bind, so a recycled row reports its current position
        // rather than the one it was first created for.
        zlView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (onChangedListener != null) {
                    onChangedListener.onChange(position);
                }
            }
        });
        return zlView;
    }

    /**
     * Receives the clicked row's index into listdata, for example 2 for the third string.
     */
    public interface OnSelectChanged {
        public void onChange(int position);
    }

    /**
     * View显示容器
     */
    public class orderListViewHolder {
        public TextView name;
    }
}
