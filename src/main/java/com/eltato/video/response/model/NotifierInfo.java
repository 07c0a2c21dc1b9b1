/*
 * Carries one notification's strings: column names and id, type, guid, link, picture, title,
 * message, start and end times, client id and province code. The times are kept as text, so any
 * comparison needs parsing first.
 */
package com.eltato.video.response.model;

import java.io.Serializable;

public class NotifierInfo implements Serializable {
    private static final long serialVersionUID = 7399340123021960736L;

    public String Cname;
    public String PCname;
    public String Cid;
    public String Tp;
    public String Guid;
    public String Url;
    public String PicUrl;
    public String Title;
    public String Msg;
    public String StartTime;
    public String EndTime;
    public String ClientID;
    public String ProvinceCode;
}
