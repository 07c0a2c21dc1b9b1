/*
 * Groups a column list, two lists of _LiveInfo entries and one FixCid string.
 */
package com.eltato.video.response.model;

import java.util.ArrayList;

public class Response_ColumnNav {
    public ArrayList<_ColumnInfo> CList;

    /**
     * Holds _LiveInfo items directly, whereas Response_Login uses a _TVLive wrapper for its field
     * of the same name.
     */
    public ArrayList<_LiveInfo> TVLiveList;

    public ArrayList<_LiveInfo> RoadLiveList;

    public String FixCid;
}
