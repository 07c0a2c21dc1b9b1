/*
 * Describes one live entry with title, thumbnail, message, type and link. Its start and end use
 * separate date and time strings, which callers must combine and parse.
 */
package com.eltato.video.response.model;

import java.io.Serializable;

public class _LiveInfo implements Serializable {
    private static final long serialVersionUID = -3584591715070236790L;

    public String Title;
    public String Thumb;
    public String Msg;
    public String StartDate;
    public String EndDate;
    public String StartTime;
    public String EndTime;
    public String Tp;
    public String Url;
}
