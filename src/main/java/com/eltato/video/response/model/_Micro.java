/*
 * Describes one micro entry: times, counts, column, content, duration, images, location, M3U8
 * playlist link, state, thumbnail, title and type. Its counts and duration are strings.
 */
package com.eltato.video.response.model;

import java.io.Serializable;
import java.util.ArrayList;

public class _Micro implements Serializable {
    private static final long serialVersionUID = -7786857412004474667L;

    public String AddTime;
    public String AgreeTimes;
    public String Cid;
    public String Cname;
    public String Content;
    public String Duration;
    /**
     * Each _ImgInfo is Serializable, so the image list is carried along when the entry is
     * Java-serialized.
     */
    public ArrayList<_ImgInfo> ImgList;
    public String Location;
    public String M3U8;
    public String MicroID;
    public String ReplyTimes;
    public String State;
    public String Thumb;
    public String Title;
    public String Tp;
}
