/*
 * Request naming a resource by Cid, Guid and Tp with its ShortUrl, plus the init header.
 */
package com.eltato.video.request.model;

import android.app.Activity;

public class Request_ShareRecord extends RequestHeadInfo {
    public String Cid;
    public String Guid;
    public String ShortUrl;
    public String Tp;

    public Request_ShareRecord(Activity aty) {
        this.init(aty);
    }
}
