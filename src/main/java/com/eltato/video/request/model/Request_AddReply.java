/*
 * Request with reply identifiers and a title; AppraiseTp defaults to "1" before init fills the
 * shared header fields.
 */
package com.eltato.video.request.model;

import android.app.Activity;

public class Request_AddReply extends RequestHeadInfo {
    public String Guid;
    public String QuoteID;
    public String Title;
    public String Tp;
    public String AppraiseTp;

    public Request_AddReply(Activity aty) {
        this.AppraiseTp = "1";
        this.init(aty);
    }
}
