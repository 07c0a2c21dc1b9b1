/*
 * Header-only request whose constructor fills the shared fields via init.
 */
package com.eltato.video.request.model;

import android.app.Activity;

public class Request_HotWord extends RequestHeadInfo {
    public Request_HotWord(Activity aty) {
        this.init(aty);
    }
}
