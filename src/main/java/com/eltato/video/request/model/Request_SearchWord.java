/*
 * Request carrying a KeyWord and a Tp code, plus the init-filled header.
 */
package com.eltato.video.request.model;

import android.app.Activity;

public class Request_SearchWord extends RequestHeadInfo {
    public String KeyWord;
    public String Tp;

    public Request_SearchWord(Activity aty) {
        this.init(aty);
    }
}
