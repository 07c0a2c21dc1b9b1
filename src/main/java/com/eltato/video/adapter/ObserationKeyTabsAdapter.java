/*
 * Supplies tab buttons for a scrolling tab strip, one per _KeyName, each labelled with its key
 * name.
 */
package com.eltato.video.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.astuetz.viewpager.extensions.TabsAdapter;
import com.eltato.video.R;
import com.eltato.video.response.model._KeyName;

import java.util.ArrayList;

public class ObserationKeyTabsAdapter implements TabsAdapter
{
    private Activity mContext;

    private ArrayList<_KeyName> keyList;
    
    // Constructor : initialize context and keyList
    public ObserationKeyTabsAdapter(Activity ctx, ArrayList<_KeyName> keyList)
    {
    	mContext = ctx;
        this.keyList = keyList;
    }

    // get View from position and return to TabsAdapter
    @Override
    public View getView(int position)
    {
        // A fresh Button is inflated on every call with no parent, so the root of tab_scrolling
        // must be a Button.
        Button tab = (Button) mContext.getLayoutInflater().inflate(R.layout.tab_scrolling, null);
        
        // Positions past the end of the list get an unlabelled button instead of throwing.
        if(position < keyList.size())
        {
            _KeyName curKeyName = keyList.get(position);
            tab.setText(curKeyName.KeyName);
        }	

        return tab;
    }

}
