/*
 * Request holding Content, Guid, QuoteID and Title, with the shared header gathered by init at
 * construction.
 */
package com.eltato.video.request.model;

import android.app.Activity;

public class Request_AddReplyRecord extends RequestHeadInfo {
    public String Content;
    public String Guid;
    public String QuoteID;
    public String Title;

    public Request_AddReplyRecord(Activity aty) {
        this.init(aty);
    }
}
