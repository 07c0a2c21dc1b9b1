/*
 * Describes one resource item: ids, column, type, title, three thumbnails, M3U8 link, duration,
 * play time, and reply and agree counts, all as strings.
 */
package com.eltato.video.response.model;

import java.io.Serializable;
import java.util.ArrayList;

public class _Res implements Serializable {
    private static final long serialVersionUID = 3881562928566941629L;

    public String Guid;
    public String Cname;
    public String Cid;
    public String Tp;
    public String Title;
    public String Thumb;
    public String Thumb1;
    public String Thumb2;
    public String M3U8;
    public String Duration;
    public String PlayTime;
    public String ReplyTimes;
    public String AgreeTimes;
    /**
     * Holds nested items of the same type, so code walking a resource must recurse and stop at
     * null.
     */
    public ArrayList<_Res> ResList;
}
