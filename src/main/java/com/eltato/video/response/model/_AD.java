/*
 * Describes one ad entry: column names and id, type, title, picture, link, guid, message, and
 * start and end times. The times are strings and nothing here parses or checks them.
 */
package com.eltato.video.response.model;

import java.io.Serializable;

public class _AD implements Serializable {
    private static final long serialVersionUID = 8322003659348213523L;
    public String Cname;
    public String PCname;
    public String Cid;
    public String Tp;
    public String Title;
    public String PicUrl;
    public String Url;
    public String Guid;
    public String Msg;
    public String StartTime;
    public String EndTime;
}
