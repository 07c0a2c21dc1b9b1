/*
 * Describes an available update with version, description and link; the version is text, so
 * comparisons need parsing.
 */
package com.eltato.video.response.model;

import java.io.Serializable;

public class _UpdateInfo implements Serializable {
    private static final long serialVersionUID = 1000051935716854946L;

    public String SoftVersion;
    public String Description;
    public String Url;
}
