/*
 * Holds one reply with ids, author picture, content, IP, time, quote id and agree count; this
 * class is not Serializable.
 */
package com.eltato.video.response.model;

import java.util.ArrayList;

public class _ReplyInfo {
    public String MsgID;
    public String Guid;
    public String Content;
    public String HeadPortrait;
    /**
     * Nested replies of the same type form a tree, and recursion must handle null lists.
     */
    public ArrayList<_ReplyInfo> ReplyList;
    public String IP;
    public String AddTime;
    public String QuoteID;

    public String AgreeTimes;
}
