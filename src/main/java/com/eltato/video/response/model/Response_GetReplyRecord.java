/*
 * Holds hot and ordinary replies as two lists of the same _ReplyInfo type.
 */
package com.eltato.video.response.model;

import java.util.ArrayList;

public class Response_GetReplyRecord {
    public ArrayList<_ReplyInfo> HotReplyList;
    public ArrayList<_ReplyInfo> ReplyList;
}
