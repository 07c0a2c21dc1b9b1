/*
 * Holds the logged-in user's manage flag, phone, IMSI, nickname and head portrait strings.
 */
package com.eltato.video.response.model;

import java.io.Serializable;

public class _LoginInfo implements Serializable {
    private static final long serialVersionUID = -5242854097548464131L;

    /**
     * A string rather than a boolean, so callers must compare its text.
     */
    public String IsManage;
    public String Tel;
    public String IMSI;
    public String Nickname;
    public String HeadPortrait;
}
