/*
 * Holds one image entry: a URL and its description.
 */
package com.eltato.video.response.model;

import java.io.Serializable;

public class _DragImgInfo implements Serializable {
    /**
     * Uses the same serialVersionUID value as _AppInfo, and the value is only checked within each
     * class.
     */
    private static final long serialVersionUID = 2250925849071451484L;

    public String ImgUrl;
    public String Description;
}
