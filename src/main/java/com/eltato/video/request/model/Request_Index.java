/*
 * Paged request with string PIndex and PSize plus the header that init fills.
 */
package com.eltato.video.request.model;

import android.app.Activity;

public class Request_Index extends RequestHeadInfo {

    public String PIndex;
    public String PSize;

    public Request_Index(Activity aty) {
        this.init(aty);
    }
}
