/*
 * Request that adds the app's version string, read through a helper after init has filled the
 * shared header.
 */
package com.eltato.video.request.model;

import android.app.Activity;

import com.eltato.video.common.CommonUtils;

/**
 * 用户登录信息发送请求
 */

public class Request_LoginInfo extends RequestHeadInfo {
    public String SoftVersion;

    public Request_LoginInfo(Activity aty) {
        this.init(aty);
        this.SoftVersion = CommonUtils.getVersion(aty);
    }
}
