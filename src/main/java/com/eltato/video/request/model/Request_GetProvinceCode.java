/*
 * Request carrying City and Province strings alongside the init-filled header fields.
 */
package com.eltato.video.request.model;

import android.app.Activity;

public class Request_GetProvinceCode extends RequestHeadInfo {

    public String City;
    public String Province;

    public Request_GetProvinceCode(Activity aty) {
        this.init(aty);
    }
}
