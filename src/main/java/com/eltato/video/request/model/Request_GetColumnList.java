/*
 * Request carrying a single Cid alongside the header that init gathers.
 */
package com.eltato.video.request.model;

import android.app.Activity;

public class Request_GetColumnList extends RequestHeadInfo {
    public String Cid;

    public Request_GetColumnList(Activity aty) {
        this.init(aty);
    }
}
