/*
 * Header-only request; its constructor just runs init.
 */
package com.eltato.video.request.model;

import android.app.Activity;

public class Request_GetSite extends RequestHeadInfo {

    public Request_GetSite(Activity aty) {
        this.init(aty);
    }
}
