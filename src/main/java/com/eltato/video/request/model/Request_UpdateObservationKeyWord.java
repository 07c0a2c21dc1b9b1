/*
 * Request carrying one KeyWords string with the shared header filled by init.
 */
package com.eltato.video.request.model;

import android.app.Activity;

public class Request_UpdateObservationKeyWord extends RequestHeadInfo {
    public String KeyWords;

    public Request_UpdateObservationKeyWord(Activity aty) {
        this.init(aty);
    }
}
