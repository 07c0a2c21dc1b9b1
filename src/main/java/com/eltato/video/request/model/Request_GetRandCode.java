/*
 * Request carrying RandCode; customUserTel, called after construction, replaces the Tel that init
 * read from the database.
 */
package com.eltato.video.request.model;

import android.app.Activity;

public class Request_GetRandCode extends RequestHeadInfo {
    public String RandCode;

    public Request_GetRandCode(Activity aty) {
        this.init(aty);
    }

    public void customUserTel(String tel) {
        this.Tel = tel;
    }
}
