/*
 * Paged, filtered query by Cid, HasChild, KeyWord and MaxDate, all strings, sent with the header
 * that init fills.
 */
package com.eltato.video.request.model;

import android.app.Activity;

public class Request_GetResList extends RequestHeadInfo {
    public String Cid;
    public String HasChild;
    public String KeyWord;
    public String MaxDate;
    public String PIndex;
    public String PSize;

    public Request_GetResList(Activity aty) {
        this.init(aty);
    }
}
