/*
 * Describes one entry of the function list in Response_Login, with name, type, link and thumbnail
 * strings.
 */
package com.eltato.video.response.model;

import java.io.Serializable;

public class FunctionInfo implements Serializable {
    private static final long serialVersionUID = 4122117224078045854L;

    public String Name;

    public String Tp;

    public String Url;
    public String Thumb;

    /**
     * Starts true instead of Java's false default and stays true until something assigns it.
     */
    public boolean HasEnteredCurFunction = true;
}
