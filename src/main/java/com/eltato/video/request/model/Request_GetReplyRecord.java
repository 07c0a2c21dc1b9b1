/*
 * Paged request for one Guid, with PIndex and PSize as strings plus the init header.
 */
package com.eltato.video.request.model;

import android.app.Activity;

public class Request_GetReplyRecord extends RequestHeadInfo {
    public String Guid;
    public String PIndex;
    public String PSize;

    public Request_GetReplyRecord(Activity aty) {
        this.init(aty);
    }
}
