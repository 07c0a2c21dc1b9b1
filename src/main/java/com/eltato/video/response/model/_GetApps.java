/*
 * Describes one app: id, name, description, thumbnail, link and package name.
 */
package com.eltato.video.response.model;

public class _GetApps {

    public String AppID;
    public String AppName;
    public String Description;
    public String Thumb;
    public String Url;
    public String PackageName;

}
