/*
 * Header-only request; the constructor does nothing beyond calling init.
 */
package com.eltato.video.request.model;

import android.app.Activity;

public class Request_UpLoadFile extends RequestHeadInfo {
    public Request_UpLoadFile(Activity aty) {
        this.init(aty);
    }
}
