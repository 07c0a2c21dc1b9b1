/*
 * Request carrying one Nickname string alongside the header gathered by init.
 */
package com.eltato.video.request.model;

import android.app.Activity;

public class Request_MembersNickName extends RequestHeadInfo {

    public String Nickname;

    public Request_MembersNickName(Activity aty) {
        this.init(aty);
    }
}
