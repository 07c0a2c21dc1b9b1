/*
 * Wraps a list of hot replies, each pairing a _ReplyInfo with a _Res.
 */
package com.eltato.video.response.model;

import java.util.ArrayList;

public class Response_GetHotReplyRecord {
    public ArrayList<_HotReplyInfo> HotReplyList;
}
