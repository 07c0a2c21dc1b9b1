/*
 * Shows each hot search word as a tappable text cell that starts a search for that word through
 * SearchResult.invoke.
 */
package com.eltato.video.adapter;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.eltato.video.R;
import com.eltato.video.activity.SearchResult;
import com.eltato.video.response.model._HotWord;

import java.util.ArrayList;

public class HotWordGridAdapter extends ArrayAdapter<_HotWord> {
	private ArrayList<_HotWord> wordList;
	private Activity activity;

	public HotWordGridAdapter(Activity contex,ArrayList<_HotWord> wordList) {
		super(contex,R.layout.hotword_item,wordList);
		this.activity = contex;
		this.wordList = wordList;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new cell is inflated on every call and convertView is ignored, so no views are
		// recycled.
		TextView tab = (TextView)activity.getLayoutInflater().inflate(R.layout.hotword_item, null); 
		tab.setText(wordList.get(position).HotWord);
		// The click reads the word through the captured position from the list given to the
		// constructor.
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchResult.invoke(activity,wordList.get(position).HotWord);
			}
		});
		return tab;
	}
}
