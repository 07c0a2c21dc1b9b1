/*
 * Supplies the buttons of a scrolling tab strip, one for each position, each labelled with that
 * column's Cname.
 */
package com.eltato.video.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.astuetz.viewpager.extensions.TabsAdapter;
import com.eltato.video.R;
import com.eltato.video.response.model._ColumnInfo;

import java.util.ArrayList;

public class ColumnTabsAdapter implements TabsAdapter {

    private ArrayList<_ColumnInfo> columnList;
    private Activity mContext;

    public ColumnTabsAdapter(Activity ctx, ArrayList<_ColumnInfo> columnList) {
        mContext = ctx;
        this.columnList = columnList;
    }

    @Override
    public View getView(int position) {
        // Inflates a new Button on every call; no view is reused.
        Button tab = (Button) mContext.getLayoutInflater().inflate(R.layout.tab_scrolling, null);
        // A position past the end of the list returns a button that keeps the layout's default
        // text instead of failing.
        if (position < columnList.size()) {
            tab.setText(columnList.get(position).Cname);
        }
        return tab;
    }

}
