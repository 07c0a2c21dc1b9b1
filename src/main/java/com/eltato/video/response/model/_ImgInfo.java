/*
 * Holds one image URL with an upload counter.
 */
package com.eltato.video.response.model;

import java.io.Serializable;

public class _ImgInfo implements Serializable {
    private static final long serialVersionUID = 4511042986021473509L;

    public String Url;
    /**
     * Starts at -1 instead of Java's default 0, so an untouched entry can be told apart from one
     * set to zero.
     */
    public int uplaodProNum = -1;

}
