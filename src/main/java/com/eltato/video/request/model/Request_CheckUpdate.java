/*
 * Request with no fields of its own; it sends only the init-filled header.
 */
package com.eltato.video.request.model;

import android.app.Activity;

public class Request_CheckUpdate extends RequestHeadInfo {
    public Request_CheckUpdate(Activity aty) {
        this.init(aty);
    }
}
