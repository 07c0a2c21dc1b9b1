/*
 * Holds one observation result: title, summary, author, click and reply counts, play time, source,
 * hot marker, link and Sid. Every field is a String, so counts need parsing.
 */
package com.eltato.video.response.model;

import java.io.Serializable;

public class _MicroObservationRes implements Serializable {

    private static final long serialVersionUID = 6539003270068560468L;

    public String Title;
    public String Summary;
    public String Author;
    public String Click;
    public String PlayTime;
    public String Source;
    public String Hot;
    public String Reply;
    public String Url;
    public String Sid;
}
