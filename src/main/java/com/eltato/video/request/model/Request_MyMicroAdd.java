/*
 * Request with Content, Location, Title and Tp strings, plus the common header that init fills.
 */
package com.eltato.video.request.model;

import android.app.Activity;

public class Request_MyMicroAdd extends RequestHeadInfo {
    public String Content;
    public String Location;
    public String Title;
    public String Tp;

    public Request_MyMicroAdd(Activity aty) {
        this.init(aty);
    }
}
