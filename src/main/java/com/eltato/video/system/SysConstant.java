/*
 * Collects fixed app settings: client and OS codes, database name and version, SMS order numbers
 * and texts, page size, on-disk folder names and the server endpoint addresses. Each endpoint is
 * the server root plus a handler file name, joined once when the class initializes. The root comes
 * from the video.server system property, with a built-in default when it is unset. The share page
 * and download addresses are absolute and do not use it.
 */
package com.eltato.video.system;

/**
 * Literal constants such as CLIENT_FLAG or PAGE_SIZE are compile-time constants that get copied
 * into the classes using them, so changing one means recompiling those classes. Url_Server calls
 * System.getProperty, so it and every URL built from it are computed at run time, and setting the
 * property after this class has loaded changes nothing. Any constant that joins Url_Server must
 * stay below it, since static fields initialize in textual order.
 */
public class SysConstant {

	/** APP客户端类别 */
	public static final String CLIENT_FLAG = "10";

	/** 手机终端操作系统，1：安卓 2：其它 */
	public static final String OSType = "1";

	/** 数据库名称 */
	public static final String DATABASE_NAME = "GsssjtDB";

	/** 数据库版本 */
	public static final int DATABASE_VERSION = 2;

	/** 包名 */
	public static final String Package_Name = "com.eltato.video";

	/** App名称 */
	public static final String App_Name = "手机台";

	/** 服务名称 */
	public static final String SERVICE_NAME = "gssjtservice";

	/** SD卡目录名称 */
	public static final String SDCard_DirName = "GSTV_Phone";

	/** 客户升级标识 */
	public static final String UPFlag = "UPFlag";

	/** 客户点播公告短信标识 */
	public static final String CUSTOMER_SMS_SPNUM = "10659218001";

	/** 订购短信接收号码 */
	public static final String Order_SMS_NUM = "10001";

	/** 订购0元短信内容 */
	public static final String Order_SMS_CONTENT_0 = "dsjt0";

	/** 订购20元短信内容 */
	public static final String Order_SMS_CONTENT_20 = "dsjt1";

	/** 订购50元短信内容 */
	public static final String Order_SMS_CONTENT_50 = "dsjt2";

	/** 订购100元短信内容 */
	public static final String Order_SMS_CONTENT_100 = "dsjt3";

	/** 软件中包括的移动运营商代码表文件 */
	public static final String ProvinceCodeFileName = "ProvinceCode";

	/** 分页显示的条目 */
	public final static int PAGE_SIZE = 10;

	/** SD卡大图片存放目录 */
	public static final String BigImageDiskPath = "bigimage";
	
	/**
	 * ProductConfiguration appends a slash to this and places it after the storage root.
	 * SDCard_DirName repeats the GSTV_Phone folder name that ProductConfiguration keeps in its own
	 * field, so renaming the folder means changing both.
	 */
	public static final String MicroImageDiskPath = "microImage";

	/** 分享的应用下载地址 */
	public static final String Share_Apk_Url = "http://download.example/";

	/** 客户端服务根地址 */
	public static final String Url_Server = System.getProperty("video.server", "http://203.0.113.10:5517/v10/");

	/** 验证码 */
	public static final String Url_GetRandCode = Url_Server + "GetRandCode.ashx";

	/** 用户登录 */
	public static final String Url_Login = Url_Server + "LoginNew.ashx";

	/** 请求订购流程 */
	public static final String Url_GetFlow = Url_Server + "GetFlow.ashx";

	/** 请求订购产品包 */
	public static final String Url_GetApps = Url_Server + "GetApps.ashx";

	/** 获取首页数据 */
	public static final String Url_Index = Url_Server + "Index.ashx";

	/** 根据ID获取栏目信息 */
	public static final String Url_Column = Url_Server + "Column.ashx";

	/** 收藏内容 */
	public static final String Url_FavRes = Url_Server + "FavRes.ashx";

	/** 点播活动评论 */
	public static final String Url_AddReply = Url_Server + "AddReply.ashx";

	/** 获取收藏列表 */
	public static final String Url_GetFavResList = Url_Server
			+ "GetFavResList.ashx";

	/** 获取活动评论列表 */
	public static final String Url_GetReplyRecord = Url_Server
			+ "GetReplyRecord.ashx";

	/** 取直播分集 */
	public static final String Url_GetResList = Url_Server + "GetResList.ashx";
	
	/** 获取最新用户评论列表 */
	public static final String Url_GetAuditReplyRecord = Url_Server
			+ "GetAuditReplyRecord.ashx";

	/** 提交用户的个人信息，如姓名、电话、邮箱、微信号等 */
	public static final String Url_AddCustomerEngoy = Url_Server
			+ "AddCustomerEngoy.ashx";

	/** 搜索资源 */
	public static final String Url_SearchWord = Url_Server + "SearchWord.ashx";

	/** 获取栏目导航 */
	public static final String Url_ColumnNav = Url_Server + "ColumnNav.ashx";

	/** 获取业务类型的省份列表 */
	public static final String Url_GetProvinceList = Url_Server
			+ "GetProvinceList.ashx";

	/** 取客户所属省份和运营商 */
	public static final String Url_GetProvinceCode = Url_Server
			+ "GetProvinceCode.ashx";

	/** 上传播放进度命令 */
	public static final String Url_PlaybackProgress = Url_Server
			+ "PlaybackProgress.ashx";

	/** 上传评论的容错机制 */
	public static final String Url_UpdateReplyState = Url_Server
			+ "UpdateReplyState.ashx";
	/** 更新订购 */
	public static final String Url_UpdateSubscribe = Url_Server
			+ "UpdateSubscribe.ashx";

	/** 取栏目下面(注意该接口仅限于二级栏目) 的资源，如（直播，点播，乐视，土豆）包括子栏目 */
	public static final String Url_GetSubscribeList = Url_Server
			+ "GetSubscribeNew.ashx";

	/** 点播页面充值（客户 1：已订购，0：还未订购） */
	public static final String Url_UpdateAllSubscribe = Url_Server
			+ "UpdateAllSubscribe.ashx";

	/** 取广告集合，包括乡镇地市自动获取，主页，栏目，时间，左滑，底部，顶部，取流的时候应用 */
	public static final String Url_GetADList = Url_Server
			+ "GetAdvertisingInfo.ashx";

	/** 分享信息上传 */
	public static final String Url_ShareRecord = Url_Server
			+ "ShareRecord.ashx";

	/** 上传应用下载记录 */
	public static final String Url_AddAppDownloads = Url_Server
			+ "AddAppDownloads.ashx";

	/** 上传昵称 */
	public static final String Url_MembersNickName = Url_Server
			+ "MembersNickName.ashx";

	/** 检测更新 */
	public static final String Url_CheckUpdate = Url_Server
			+ "CheckUpdate.ashx";

	/** 获取热评排行榜 */
	public static final String Url_GetHotReplyRecord = Url_Server
			+ "GetHotReplyRecord.ashx";

	
	/** 图文分享页面 */
	public static final String Url_ShareImageText = "http://share.example/ShareHtml.aspx";
	
	/** 视频分享页面 */
	public static final String Url_ShareVideo = "http://share.example/ShareVideo.aspx";
	
	/** 图片上传 */
	public static final String Url_UpLoadFile = Url_Server
			+ "UpLoadFile.ashx";
	
	/** 根据时间取直播资源 */
	public static final String Url_GetResListByDay = Url_Server
			+ "GetResListByDay.ashx";
	
	/** 提交用户微观点，约500字左右 */
	public static final String Url_MyMicroAdd = Url_Server + "MyMicroAdd.ashx";

	/** 添加微观点资源 */
	public static final String Url_MyMicroAddRes = Url_Server
			+ "MyMicroAddRes.ashx";

	/** 获取微观点列表 */
	public static final String Url_MyMicroList = Url_Server + "MyMicroList.ashx";

	/** 获取社论列表 */
	public static final String Url_GetOpinionResList = Url_Server
			+ "GetOpinionResList.ashx";
	
	/** 获取拖动热搜词 */
	public static final String Url_HotWorid = Url_Server
			+ "HotWord.ashx";
	
	/** 获取微博微观察微观点的轮播列表 */
	public static final String Url_GetMicroObservationList = Url_Server + "GetMicroObservationList.ashx";
	
	/** 获取微博微观察关键字列表 */
	public static final String Url_GetObserveKeyList = Url_Server + "GetObserveKeyList.ashx";
	
	/** 更新微博微观察关键字列表状态 */
	public static final String Url_UpdateObservationKeyWord = Url_Server + "UpdateObservationKeyWord.ashx";

	
}
