/*
 * Shows each search keyword as a text tile inflated from the hotword_item layout. Tapping a tile
 * hands that keyword and the hosting activity to SearchResult.invoke.
 */
package com.eltato.video.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.eltato.video.R;
import com.eltato.video.activity.SearchResult;
import com.eltato.video.response.model._KeyWord;

import java.util.ArrayList;

public class SearchKeyWordGridAdapter extends ArrayAdapter<_KeyWord> {
	/**
	 * Kept both for its layout inflater in getView and as the context passed to SearchResult when
	 * a tile is tapped.
	 */
	private Activity activity;
	private ArrayList<_KeyWord> wordList;
	public SearchKeyWordGridAdapter(Activity ctx,
			ArrayList<_KeyWord> wordList) {
		super(ctx, R.layout.hotword_item, wordList);
		this.activity = ctx;
		this.wordList = wordList;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		TextView tab = (TextView) activity.getLayoutInflater().inflate(R.layout.hotword_item, null);
		tab.setText(wordList.get(position).KeyWord);
		tab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener captures the tile's position and reads the keyword from wordList
				// only at click time.
				SearchResult.invoke(activity, wordList.get(position).KeyWord);
			}
		});
		return tab;
	}
}
