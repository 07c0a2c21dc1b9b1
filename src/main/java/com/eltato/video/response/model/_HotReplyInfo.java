/*
 * Pairs one _ReplyInfo with one _Res.
 */
package com.eltato.video.response.model;

public class _HotReplyInfo {

    public _ReplyInfo ReplyInfo;
    public _Res ResInfo;
}
