/*
 * Names a fixed set of string keys, each used to put or look up one kind of value by key, so that
 * writer and reader share a single spelling. Every value here is distinct, and most equal their
 * own field name.
 */
package com.eltato.video.system;

public class BundleFlag {

	/**
	 * The value differs from the field name: it is column_id, so anything matching on the literal
	 * string must use that spelling, not cid.
	 */
	public final static String cid = "column_id";
	
	public final static String cName = "cName";

	/** 单个二级栏目 */
	public static final String Column_Info = "Column_Info";
	
	/** 栏目条目 */
	public static final String Column_list = "Column_list";

	/** 栏目导航标题页面根目录 */
	public static final String Column_TP = "Column_TP";
	
	/** 栏目导航标题字符串 */
	public static final String Order_CList = "Order_CList";
	

	/** 资源的唯一标识符 */
	public static final String Res_Guid = "Res_Guid";
	
	/** 单个资源信息 */
	public static final String Res_Info = "Res_Info";

	/** 父栏目名字 */
	public static final String Parent_CName = "Parent_CName";

	/** 主界面数据的保存对象 */
	public static final String Index_Data = "Index_Data";

	/** 左滑界面广告对象 */
	public static final String Left_AD_List = "Left_AD_List";


	/** 顶部、底部广告对象 */
	public static final String Switch_AD_List = "Switch_AD_List";

	/** 拖动图片对象 */
	public static final String DragImgInfo = "DragImgInfo";

	/** 资源列表对象 */
	public static final String Res_List = "Res_List";

	/** 登录信息 */
	public static final String Login_Info = "Login_Info";

	/** 图片列表 */
	public static final String ImgUrl = "ImgUrl";

	/** 图片主机地址 */
	public static final String ImgHostUrl = "ImgHostUrl";

	/** 拖动模块的graphicRelationList */
	public static final String DragImgListJson = "DragImgListJson";

	/** 搜索天数 */
	public static final String Search_Day = "Search_Day";

	/** 移动浏览中页面的标题 */
	public static final String Page_Title = "Page_Title";
	
	/** 移动浏览跳转Wap地址 */
	public static final String Jump_Wap_Url = "Jump_Wap_Url";

	/** 微观点对象 */
	public static final String MicroInfo = "MicroInfo";
	
	/** 是否显示正文评论模块 */
	public static final String ShowReplyArea = "ShowReplyArea";
	
	/**
	 * Another key whose value differs from its field name, carrying an underscore the field name
	 * lacks.
	 */
	public final static String PositionTypes = "Position_Types"; 
	
	/** 舆情详细页面获取的上一页跳转列表信息 */
	public final static String MicroObservation_KeyList = "MicroObservation_KeyList";
	
	/**
	 * This key and the two around it all begin with MicroObservation_, which keeps them apart from
	 * every other key in this class.
	 */
	public final static String MicroObservation_Tp = "MicroObservation_Tp";
	
	public final static String MicroObservation_KeyWord = "MicroObservation_KeyWord";
}
