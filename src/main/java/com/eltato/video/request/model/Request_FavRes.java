/*
 * Request naming a resource by Cid, Guid and Tp, plus the header that init fills.
 */
package com.eltato.video.request.model;

import android.app.Activity;

public class Request_FavRes extends RequestHeadInfo {
    public String Cid;
    public String Guid;
    public String Tp;

    public Request_FavRes(Activity aty) {
        this.init(aty);
    }
}
