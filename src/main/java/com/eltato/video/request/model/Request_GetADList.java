/*
 * Request filtered by Cid and Tp strings, sent with the common header from init.
 */
package com.eltato.video.request.model;

import android.app.Activity;

/**
 * 获取广告列表
 */
public class Request_GetADList extends RequestHeadInfo {
    public String Cid;
    public String Tp;

    public Request_GetADList(Activity aty) {
        this.init(aty);
    }

}
