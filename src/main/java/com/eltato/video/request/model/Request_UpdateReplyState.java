/*
 * Request for one MsgID whose ShowState defaults to "2" before init fills the shared header.
 */
package com.eltato.video.request.model;

import android.app.Activity;

public class Request_UpdateReplyState extends RequestHeadInfo {
    public String MsgID;
    public String ShowState;

    public Request_UpdateReplyState(Activity aty) {
        this.ShowState = "2";
        this.init(aty);
    }
}
