/*
 * Reports favourite state plus agree and reply counts, all as strings that callers must parse.
 */
package com.eltato.video.response.model;

public class Response_FavRes {
    public String IsFav;
    public String AgreeTimes;
    public String ReplyTimes;
}
