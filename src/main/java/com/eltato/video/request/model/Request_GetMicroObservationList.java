/*
 * Paged, filtered query: Tp, KeyWord and a StartTime to EndTime range travel as strings, with the
 * header from init.
 */
package com.eltato.video.request.model;

import android.app.Activity;

public class Request_GetMicroObservationList extends RequestHeadInfo{

    public String Tp;//获取类型
    public String EndTime;
    public String KeyWord;
    public String PIndex;
    public String PSize;
    public String StartTime;

    public Request_GetMicroObservationList(Activity aty) {
        this.init(aty);
    }
}
