/*
 * Request pairing an ImgFile value with a MicroID, plus the init-filled header.
 */
package com.eltato.video.request.model;

import android.app.Activity;

public class Request_MyMicroAddRes extends RequestHeadInfo {
    public String ImgFile;
    public String MicroID;

    public Request_MyMicroAddRes(Activity aty) {
        this.init(aty);
    }
}
