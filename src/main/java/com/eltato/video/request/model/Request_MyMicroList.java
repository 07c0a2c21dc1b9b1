/*
 * Paged request filtered by State, with string paging fields and the header from init.
 */
package com.eltato.video.request.model;

import android.app.Activity;

public class Request_MyMicroList extends RequestHeadInfo {
    public String PIndex;
    public String PSize;
    public String State;

    public Request_MyMicroList(Activity aty) {
        this.init(aty);
    }
}
