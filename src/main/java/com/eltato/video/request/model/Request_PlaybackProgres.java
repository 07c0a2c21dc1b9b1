/*
 * Request carrying eight string fields (Cid, Guid, Title, three type codes, Duration and Progress)
 * alongside the header that init fills at construction.
 */
package com.eltato.video.request.model;

import android.app.Activity;

public class Request_PlaybackProgres extends RequestHeadInfo {
    public String Cid;
    public String Duration;
    public String Guid;
    public String NetTp;
    public String Progress;
    public String ResTp;
    public String Title;
    public String Tp;

    public Request_PlaybackProgres(Activity aty) {
        this.init(aty);
    }
}
