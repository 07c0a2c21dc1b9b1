/*
 * Holds hot words and search keywords as two lists of single-string wrappers.
 */
package com.eltato.video.response.model;

import java.util.ArrayList;

public class Response_HotWord {
    public ArrayList<_HotWord> HotWordList;
    public ArrayList<_KeyWord> SearchList;
}
