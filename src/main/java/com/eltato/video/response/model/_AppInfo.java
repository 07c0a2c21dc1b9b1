/*
 * Holds app-wide strings: service phone, microblog link, share text, logo URL and description.
 */
package com.eltato.video.response.model;

import java.io.Serializable;

public class _AppInfo implements Serializable {
    private static final long serialVersionUID = 2250925849071451484L;

    public String ServiceTel;
    public String MicroblogUrl;
    public String ShareWords;
    public String LogoUrl;
    public String Description;
}
