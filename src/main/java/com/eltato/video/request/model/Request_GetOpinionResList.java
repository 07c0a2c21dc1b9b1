/*
 * Paged request filtered by Cid and KeyWord, all as strings, with the header that init fills on
 * construction.
 */
package com.eltato.video.request.model;

import android.app.Activity;

public class Request_GetOpinionResList extends RequestHeadInfo {
    public String Cid;
    public String KeyWord;
    public String PIndex;
    public String PSize;

    public Request_GetOpinionResList(Activity aty){
        this.init(aty);
    }
}
