/*
 * Header-only request: the constructor just runs init to fill the common fields.
 */
package com.eltato.video.request.model;

import android.app.Activity;

public class Request_ColumnNav extends RequestHeadInfo {

    public Request_ColumnNav(Activity aty) {
        this.init(aty);
    }
}
