/*
 * Request carrying one app ID plus the common header filled by init.
 */
package com.eltato.video.request.model;

import android.app.Activity;

public class Request_AddAppDownloads extends RequestHeadInfo {
    public String AppID;

    public Request_AddAppDownloads(Activity aty) {
        this.init(aty);
    }
}
