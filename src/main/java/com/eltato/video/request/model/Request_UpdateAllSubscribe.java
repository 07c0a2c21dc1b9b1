/*
 * Request carrying a CidArray string alongside the header gathered by init.
 */
package com.eltato.video.request.model;

import android.app.Activity;

public class Request_UpdateAllSubscribe extends RequestHeadInfo {
    public String CidArray;

    public Request_UpdateAllSubscribe(Activity aty) {
        this.init(aty);
    }
}
