/*
 * Request carrying Cid and Tp strings plus the header that init fills.
 */
package com.eltato.video.request.model;

import android.app.Activity;

public class Request_UpdateSubscribe extends RequestHeadInfo {
    public String Cid;
    public String Tp;

    public Request_UpdateSubscribe(Activity aty) {
        this.init(aty);
    }
}
