/*
 * Header-only request; the constructor only runs init.
 */
package com.eltato.video.request.model;

import android.app.Activity;

public class Request_GetProvinceList extends RequestHeadInfo {
    public Request_GetProvinceList(Activity aty) {
        this.init(aty);
    }
}
