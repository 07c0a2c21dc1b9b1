/*
 * Groups live entries under a name and picture; Response_Login holds one in TVLiveList.
 */
package com.eltato.video.response.model;

import java.io.Serializable;
import java.util.ArrayList;

public class _TVLive implements Serializable {
    private static final long serialVersionUID = 8011974269083401516L;

    public String LiveName;
    public String LivePicUrl;
    public ArrayList<_LiveInfo> LiveList;
}
