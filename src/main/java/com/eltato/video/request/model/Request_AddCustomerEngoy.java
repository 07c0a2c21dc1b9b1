/*
 * Request carrying free-text Content plus the header that init fills at construction.
 */
package com.eltato.video.request.model;

import android.app.Activity;

public class Request_AddCustomerEngoy extends RequestHeadInfo {
    public String Content;

    public Request_AddCustomerEngoy(Activity aty) {
        this.init(aty);
    }
}
