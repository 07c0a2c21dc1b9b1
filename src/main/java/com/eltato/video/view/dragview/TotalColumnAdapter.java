/*
 * Adapts a list of _ColumnInfo entries into rows inflated from column_drag_itemview, each showing
 * the entry's Cname. getView reuses recycled rows and stores a ColumnListViewHolder in each row's
 * tag, so the title TextView is looked up only when the row is first inflated.
 */
package com.eltato.video.view.dragview;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltato.video.R;
import com.eltato.video.response.model._ColumnInfo;

import java.util.ArrayList;

public class TotalColumnAdapter extends ArrayAdapter<_ColumnInfo>{

    private Activity activity;
    
    public TotalColumnAdapter(Activity activity,ArrayList<_ColumnInfo> objects){
        super(activity, R.layout.column_drag_itemview,objects);
        this.activity=activity;
        // Prepares a Looper when the constructing thread has none.
        if (Looper.myLooper() == null)
            Looper.prepare();
    }

    @Override
    public View getView(final int position, View oldView, ViewGroup parent)
    {
    	_ColumnInfo columnInfo = this.getItem(position);  
        ColumnListViewHolder viewHolder;
        LinearLayout rowView =(LinearLayout) oldView;
          
        if(rowView == null)
        {
        	rowView = new LinearLayout(activity);
            String inflater=Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater li = (LayoutInflater)getContext().getSystemService(inflater);
            // Inflating with the parent but with attachToRoot false gives the row the parent's
            // layout params without adding it to the parent, which the list does itself.
            rowView=(LinearLayout)  li.inflate(R.layout.column_drag_itemview, parent, false);
            viewHolder = new ColumnListViewHolder();
            rowView.setTag(viewHolder);
            
            viewHolder.tvTitle=(TextView) rowView.findViewById(R.id.ColumnNameView);
        }
        else
        {
            // A recycled row already carries its holder in the tag, so no findViewById is needed.
            viewHolder = (ColumnListViewHolder) rowView.getTag();
        }

        // Runs for both new and recycled rows, so a reused row always shows the current position's
        // name.
        viewHolder.tvTitle.setText(columnInfo.Cname);
        return rowView;
    }
    
    /** 
     * ViewHolder 
     * 存放控件
     */ 
    public class  ColumnListViewHolder {
        public TextView tvTitle;
    }
}
