/*
 * Holds numeric string codes in groups: client kinds, resource, column, ad position, module, live,
 * playback, network, share, feature, search and review types. Each group numbers its codes on its
 * own, so one string means different things in different groups. For example, 1 is a video
 * resource, a normal column, the index top ad position and a Wi-Fi network alike. A code has
 * meaning only together with the group its field belongs to.
 */
package com.eltato.video.system;

/**
 * The fields are static but not final, so code can reassign them at run time, and they are not
 * inlined into classes that read them.
 */
public class Enums {

	/**
	 * 客户端类型标识
	 * */
	public static String CLIENT_FLAG_GanSu = "10";
	/**
	 * The 10 above equals SysConstant.CLIENT_FLAG, but the two are separate fields, so changing
	 * one leaves the other as it is.
	 */
	public static String CLIENT_FLAG_Countrywide = "30";
	
	/**
	 * 资源类型标识 1，视频 3，图文 4，图文社论 5，视频社论
	 * */
	public static String ResType_Video = "1";
	/**
	 * Code 2 is not used among resource types; the group runs 1, 3, 4, 5, 6.
	 */
	public static String ResType_ImageText = "3";
	public static String ResType_ImageTextOpinion = "4";
	public static String ResType_VideoOpinion = "5";
	// 图集类型
	public static String ResType_ImgList = "6";
	
	/**
	 * 栏目类型 1 普通栏目，2 专题栏目，3 教育栏目 4百家云
	 * */
	public static String ColumnType_Normal = "1";
	public static String ColumnType_Topic = "2";
	public static String ColumnType_Edu = "3";
	public static String ColumnType_BaiJia = "4";
	/**
	 * Codes 5 and 6 extend the group beyond the four listed in the comment above.
	 */
	public static String ColumnType_News = "5";
	public static String ColumnType_Opinion = "6";

	/*
	 * 广告位标识
	 */
	public static String PositionTypes_IndexTop = "1";
	public static String PositionTypes_ColumnTop = "2";
	/**
	 * The old and new left menu positions are separate codes, 3 and 7, so both remain distinct
	 * values.
	 */
	public static String PositionTypes_LeftSlidingMenu_Old = "3";
	public static String PositionTypes_BeforeVideo = "4";
	public static String PositionTypes_IndexTopByCid = "5";
	public static String PositionTypes_ColumnTopByCid = "6";
	public static String PositionTypes_LeftSlidingMenu_New = "7";
	public static String PositionTypes_MicroObserationHome = "8";
	public static String PositionTypes_MicroObserationResList = "9";

	/**
	 * 模块类型
	 * */
	public static String ModelType_ColumnNormal = "1";
	/**
	 * Module codes differ from column-type codes for the same kind: a topic column is 2 as a
	 * column type but 6 as a module type, and an education column is 3 versus 7. One cannot be
	 * passed where the other is expected.
	 */
	public static String ModelType_ImageText = "2";
	public static String ModelType_Video = "3";
	public static String ModelType_OnLive = "4";
	public static String ModelType_LuKuang = "5";
	public static String ModelType_ColumnTopic = "6";
	public static String ModelType_ColumnEdu = "7";
	public static String ModelType_ColumnBaiJia = "8";
	public static String ModelType_ColumnNews = "9";
	public static String ModelType_OpenWebView = "10";
	public static String ModelType_FlowOrder = "11";
	public static String ModelType_HotReplyList = "12";
	public static String ModelType_OpinionImageText = "13";
	// 微博微观察轮播区域类型
	public static String ModelType_MicroObserationHome = "14";
	// 微博微观察资源类型
	public static String ModelType_MicroObserationWap = "15";

	/**
	 * LuKuang is 2 here but 5 as a module type.
	 */
	public static String OnLiveType_TV = "1";
	public static String OnLiveType_LuKuang = "2";

	/**
	 * 播放进度类型 1 取播放进度，2 上传播放进度
	 * */
	public static String PlaybackProgressType_Get = "1";
	public static String PlaybackProgressType_Post = "2";

	/**
	 * 网类型 1 Wifi，2 其它
	 * */
	public static String NetType_Wifi = "1";
	public static String NetType_3G = "2";

	/**
	 * 分享Type
	 * */
	public static String ShareTp_ShortMessage = "19";
	public static String ShareTp_Wechat = "22";
	public static String ShareTp_WechatMoments = "23";
	/**
	 * Share codes are neither ordered nor dense: 1, 2, 6, 19, 22, 23, 24, 38, 39.
	 */
	public static String ShareTp_SinaWeibo = "1";
	public static String ShareTp_QZone = "6";
	public static String ShareTp_TencentWeibo = "2";
	// QQ分享
	public static String ShareTp_QQ = "24";
	// 易信分享标识
	public static String ShareTp_Yixin = "38";
	public static String ShareTp_YixinMoments = "39";

	/**
	 * 功能模块
	 * */
	public static String FunctionType_Fav = "1";
	public static String FunctionType_Share = "2";
	public static String FunctionType_Search = "3";
	public static String FunctionType_HotReplyList = "4";
	public static String FunctionType_WeiBo = "5";
	public static String FunctionType_JianYi = "6";
	public static String FunctionType_JingPingAPP = "7";
	public static String FunctionType_Clear = "8";
	public static String FunctionType_YuQing = "9";
	// 评论审核
	public static String FunctionType_ReplyCheck = "10";
	// 微观点
	public static String FunctionType_MicroObseration = "11";
	// 微观点登录模块
	public static String FunctionType_WapApp = "12";
	// 爆料
	public static String FunctionType_BaoLiao = "13";
	// 微舆情详细信息页面数据排序(0--全部资源  1--新闻  2--论坛  3--博客 4--微博  5--贴吧 6--搜索引擎  7--贴吧论坛)
	public static String MicroObservationSearchType_All = "0";
	/**
	 * With video added below, the search codes run 0 to 8 without gaps.
	 */
	public static String MicroObservationSearchType_News = "1";
	public static String MicroObservationSearchType_BBS = "2";
	public static String MicroObservationSearchType_Blog = "3";
	public static String MicroObservationSearchType_MicBlog = "4";
	public static String MicroObservationSearchType_TieBa = "5";
	public static String MicroObservationSearchType_SouSuoYinQing = "6";
	public static String MicroObservationSearchType_TieBa_BBS = "7";
	// 8：视频资源
	public static String MicroObservationSearchType_Video = "8";
	
	
	/*
	 * 微观点审核状态 1待审核 2已审核 3已删除 4已采用 5 未采用
	 */
	public static String Micro_DaiShenHe = "1";
	public static String Micro_YiShenHe = "2";
	public static String Micro_YiShanChu = "3";
	public static String Micro_YiCaiYong = "4";
	public static String Micro_WeiCaiYong = "5";

}
