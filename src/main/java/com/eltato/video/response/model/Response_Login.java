/*
 * Gathers login, update, app and welcome info, plus columns, ads, two live groups and functions.
 * Every field type shown is Serializable.
 */
package com.eltato.video.response.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Response_Login implements Serializable {
    private static final long serialVersionUID = 17936672151845386L;

    public _LoginInfo LoginInfo;
    public _UpdateInfo UpdateInfo;
    public _AppInfo AppInfo;
    public _WelcomeInfo WelcomeInfo;

    public ArrayList<_ColumnInfo> CList;

    public ArrayList<_AD> ADList;

    /**
     * A _TVLive wrapper with name, picture and LiveList, not a bare list as in Response_ColumnNav.
     */
    public _TVLive TVLiveList;

    public _RoadLive RoadLiveList;

    public ArrayList<FunctionInfo> FunctionList;

}
