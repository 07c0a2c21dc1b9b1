/*
 * Wraps a list of _GetApps entries, each giving an app's id, name, links and package name.
 */
package com.eltato.video.response.model;

import java.util.ArrayList;

public class Response_GetApp {
    public ArrayList<_GetApps> AppList;
}
