/*
 * Groups live entries under a name and picture; it has the same fields as _TVLive but is a
 * separate type.
 */
package com.eltato.video.response.model;

import java.io.Serializable;
import java.util.ArrayList;

public class _RoadLive implements Serializable {
    private static final long serialVersionUID = -3635707690447252856L;

    public String LiveName;
    public String LivePicUrl;
    public ArrayList<_LiveInfo> LiveList;
}
