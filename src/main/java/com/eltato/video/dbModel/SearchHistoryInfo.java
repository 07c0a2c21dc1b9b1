/*
 * Holds one keyword string together with its integer ID as public fields.
 */
package com.eltato.video.dbModel;

public class SearchHistoryInfo {
	public int ID;
	public String KeyWord;
}
