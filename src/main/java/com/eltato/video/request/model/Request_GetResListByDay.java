package com.eltato.video.request.model;

import android.app.Activity;

/**
 * 取按日期查询的资源列表
 * QueryDate    查询日期
 * Cid  栏目ID
 * HasChild 是否有栏目子节点
 * PIndex   分页索引
 * PSize    分页尺寸
 */
public class Request_GetResListByDay extends RequestHeadInfo {
    public String Cid;
    public String HasChild;
    public String PIndex;
    public String PSize;
    public String QueryDate;

    /**
     * QueryDate and the paging fields are strings. Nothing is parsed or checked here.
     */
    public Request_GetResListByDay(Activity aty) {
        this.init(aty);
    }
}
