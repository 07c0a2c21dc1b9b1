/*
 * Represents one node of a column tree with names, id, type, three picture sizes, subscribe and
 * show flags, and a child count.
 */
package com.eltato.video.response.model;

import java.io.Serializable;
import java.util.ArrayList;

public class _ColumnInfo implements Serializable {
    private static final long serialVersionUID = -3597174301776511844L;

    public String Cname;
    public String PCname;
    public String Cid;
    public String Tp;
    public String SPicUrl;
    public String MPicUrl;
    public String BPicUrl;
    /**
     * Children have the same type, so walkers must recurse and stop at a null or empty CList.
     * Nothing here keeps ChildCount in step with this list.
     */
    public ArrayList<_ColumnInfo> CList;
    public String Description;
    public String IsSubscribe;
    public String CanShow;
    public String ChildCount;
}
