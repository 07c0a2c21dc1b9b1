/*
 * Turns a pushed JSON message into a tapped-to-open system notification. The constructor parses
 * the message into notifierInfo, and Start first drops messages whose client ID or province code
 * do not match this install. Start then picks a target activity from the message type and fills
 * the shared intent field. addValueToIntent_and_openIt wraps that intent in a PendingIntent and
 * posts the notification. Column types are different: they first ask the server for the column,
 * and the notification is posted later from the HTTP callback.
 */
package org.elderen.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.eltato.liveplayer.LivePlayActivity;
import com.eltato.liveplayer.PlayerPortraitActivity;
import com.eltato.video.R;
import com.eltato.video.SplashActivity;
import com.eltato.video.activity.ColumnListActivity;
import com.eltato.video.activity.JumpToWapActivity;
import com.eltato.video.activity.LiuLiangOrderActivity;
import com.eltato.video.activity.MicroObseractionWapActivity;
import com.eltato.video.activity.MicroObservationActivity;
import com.eltato.video.activity.OpinionWapActivity;
import com.eltato.video.activity.ResListActivity;
import com.eltato.video.common.CommonUtils;
import com.eltato.video.common.ToastUtils;
import com.eltato.video.dbHelper.DBAdapter;
import com.eltato.video.response.model.NotifierInfo;
import com.eltato.video.response.model.Response_ColumnInfo;
import com.eltato.video.response.model._ColumnInfo;
import com.eltato.video.response.model._MicroObservationRes;
import com.eltato.video.response.model._Res;
import com.eltato.video.system.Enums;
import com.eltato.video.system.SysConstant;
import com.google.gson.Gson;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 根据不同的类型，启动不同的activity.
 * 
 */
public class OpenActivityWithNotifierType {
	
	private Context context;
	/**
	 * Shared between Start, the HTTP callback and addValueToIntent_and_openIt: each branch assigns
	 * it and the poster reads it, so it must be set before every call to
	 * addValueToIntent_and_openIt.
	 */
	private Intent intent;
	private NotifierInfo notifierInfo;
	@SuppressWarnings("unused")
	private String receivedMsg;
	
	/**
	 * If Gson yields null, for example for an empty message, the first field access in Start
	 * throws inside its try, so Start returns without posting anything.
	 */
	public OpenActivityWithNotifierType(Context context,final String receivedMsg){
		this.context = context;
		this.receivedMsg = receivedMsg;
		
		Gson gson = new Gson();
		notifierInfo = gson.fromJson(receivedMsg, NotifierInfo.class);
	}
	
	public void Start(){
		
		try{
			
			// Messages aimed at another client are dropped before any file is read.
			if(!SysConstant.CLIENT_FLAG.equals(notifierInfo.ClientID))
			{
				 Log.w(OpenActivityWithNotifierType.this.getClass().getSimpleName(),"ClientID不匹配"); 
				 return;
			}
			
			// The province file sits in the parent of the app's files directory, which is the
			// app's own data directory.
			String provinceCodeFile =  context.getFilesDir().getParentFile().getPath() + "/"+ SysConstant.ProvinceCodeFileName;
			
			 // Newlines are removed before splitting, so content such as "name:12345678" gives
			 // parts[1] = "12345678"; any parts after the second are ignored.
			 String fileData = CommonUtils.ReadFileByFullPathName(provinceCodeFile).replaceAll("\n", "");
			 String[] provinceCodeParts = fileData.split(":");
			// Content with no colon gives a single part, and the message is dropped without any
			// log entry.
			if ((provinceCodeParts != null)&&(provinceCodeParts.length !=1)) {
				// The message passes if its code equals the stored code or is the literal
				// "00000000".
				if(!provinceCodeParts[1].equals(notifierInfo.ProvinceCode) && !notifierInfo.ProvinceCode.equals("00000000"))
				{
					Log.w(OpenActivityWithNotifierType.this.getClass().getSimpleName(),"ProvinceCode不匹配，也不等于00000000");
					return;
				}
			}
			else return;
		}
		catch(Exception e){
			  // Any exception from these checks, such as a failed file read or a null field, ends
			  // Start without a notification.
			  e.printStackTrace();
			  return;
		}
		
		
		// If the type matches none of the branches below, nothing is posted.
		String modelType = notifierInfo.Tp;
		
		//启动引导页
		if(modelType.equals("0") ){
			intent = new Intent(context,SplashActivity.class);
			addValueToIntent_and_openIt();
		}
		//转入列表
		else if(modelType.equals(Enums.ModelType_ColumnBaiJia)||
				modelType.equals(Enums.ModelType_ColumnEdu)||
				modelType.equals(Enums.ModelType_ColumnNews)||
				modelType.equals(Enums.ModelType_ColumnNormal)||
				modelType.equals(Enums.ModelType_ColumnTopic)){
			// Returns at once; the notification appears only if the server reply holds a usable
			// column.
			getColumnInfoThenOpen(notifierInfo);
		}
		//播放视频
		else if(modelType.equals(Enums.ModelType_Video)){
			_Res resInfo = new _Res();
			
			resInfo.Guid = notifierInfo.Guid; 
			resInfo.Cid = notifierInfo.Cid;
			resInfo.Cname = notifierInfo.PCname;
			// The push URL is used as the stream address, and the same value is passed again as
			// the LiveURL extra.
			resInfo.M3U8 = notifierInfo.Url;
			resInfo.Title = notifierInfo.Title;
			
					intent = new Intent(context,PlayerPortraitActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("Res_Info", resInfo);
					intent.putExtras(mBundle);
					intent.putExtra("LiveURL",resInfo.M3U8);
					intent.putExtra("VideoTitle",resInfo.Title);
					intent.putExtra("ShowSeekBar", true);
					addValueToIntent_and_openIt();
		}
		//打开WAP页
		else if(modelType.equals(Enums.ModelType_ImageText)){
			 _Res res = new _Res();
			res.Guid = notifierInfo.Guid;
			res.Title = notifierInfo.Title;
			res.M3U8 = notifierInfo.Url;
			
			intent = new Intent(context,JumpToWapActivity.class);
			intent.putExtra("Jump_Wap_Url", notifierInfo.Url);
			intent.putExtra("Page_Title", notifierInfo.PCname);
			intent.putExtra("column_id",notifierInfo.Cid);
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("Res_Info", res);
			intent.putExtras(mBundle);
			
			addValueToIntent_and_openIt();
		}
		//点击互动
		else if(modelType.equals(Enums.ModelType_OpinionImageText)){
			_Res res = new _Res();
			
			res.Guid = notifierInfo.Guid;
			res.Title = notifierInfo.Title;
			res.M3U8 = notifierInfo.Url;
			
			intent = new Intent(context,OpinionWapActivity.class);
			intent.putExtra("Jump_Wap_Url", notifierInfo.Url);
			intent.putExtra("Page_Title", notifierInfo.PCname);
			intent.putExtra("column_id",notifierInfo.Cid);
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("Res_Info", res);
			intent.putExtras(mBundle);
			
			addValueToIntent_and_openIt();
		}
		//打开视频直播，或打开路况
		else if(modelType.equals(Enums.ModelType_OnLive)||modelType.equals(Enums.ModelType_LuKuang)){
			
			try {
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date StartTime = df.parse(notifierInfo.StartTime);
				Date EndTime = df.parse(notifierInfo.EndTime);
				Date CurDate = new Date(System.currentTimeMillis());
				
				// Both bounds are exclusive, so a current time exactly equal to StartTime or
				// EndTime shows the toast instead of a notification.
				if(CurDate.after(StartTime)&&CurDate.before(EndTime)){
					intent = new Intent(context,LivePlayActivity.class);
					intent.putExtra("LiveURL", notifierInfo.Url);
					intent.putExtra("VideoTitle", notifierInfo.Title);
					intent.putExtra("ShowSeekBar",false);
					addValueToIntent_and_openIt();
				}else{
					// StartTime is concatenated through Date.toString, not through the yyyy-MM-dd
					// pattern used for parsing.
					new ToastUtils(context).show(notifierInfo.Title+"将于"+StartTime+"开始直播，敬请关注！", Toast.LENGTH_LONG);
				}
			}
			catch (Exception e)
			{
			   // A StartTime or EndTime that does not fit the pattern ends up here, and neither a
			   // toast nor a notification is shown.
			   e.printStackTrace();
			}
		}
		//嵌入WebView类型
		else if(modelType.equals(Enums.ModelType_OpenWebView)){
			
			
			intent = new Intent(context,JumpToWapActivity.class);
			intent.putExtra("Jump_Wap_Url",notifierInfo.Url);
			intent.putExtra("Page_Title", notifierInfo.Title);
			intent.putExtra("column_id",notifierInfo.Cid);
			Bundle mBundle = new Bundle();
			// Res_Info is stored explicitly as null, unlike the image-text branch, which passes a
			// filled _Res.
			mBundle.putSerializable("Res_Info", null);
			intent.putExtras(mBundle);
			
			addValueToIntent_and_openIt();
		}
		//订单类型
		else if(modelType.equals(Enums.ModelType_FlowOrder)){
			intent = new Intent(context,LiuLiangOrderActivity.class);
			addValueToIntent_and_openIt();
			
		}
		//微观察首页
		else if(modelType.equals(Enums.ModelType_MicroObserationHome)){
			intent = new Intent(context,MicroObservationActivity.class);
			addValueToIntent_and_openIt();
		}
		//微观察wap
		else if(modelType.equals(Enums.ModelType_MicroObserationWap)){
			_MicroObservationRes res = new _MicroObservationRes();
			res.Title = notifierInfo.Title;
			res.Url = notifierInfo.Url;
			
			intent = new Intent(context,MicroObseractionWapActivity.class);
			intent.putExtra("Page_Title", notifierInfo.Title);
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("Res_Info", res);
			intent.putExtras(mBundle);
			addValueToIntent_and_openIt();
		}
	}

	/**
	 * Sends the request as one form field "req" whose value is the JSON of request_getColumnList,
	 * then chooses the activity from the reply.
	 */
	private void getColumnInfoThenOpen(NotifierInfo info){
		
		Gson gson = new Gson();
		request_getColumnList requestModel = new request_getColumnList(info.Cid);
		String reqStr = gson.toJson(requestModel);

		AjaxParams params = new AjaxParams();
		params.put("req", reqStr);
		FinalHttp fh = new FinalHttp();
		
		
		fh.post(SysConstant.Url_Column,params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				Gson gson = new Gson();
				_ColumnInfo columnInfo = null;
				try {
					Response_ColumnInfo response = gson.fromJson(t, Response_ColumnInfo.class);
					columnInfo = response == null ? null : response.CInfo;
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
				// An unparsable reply, a null response or a missing CInfo all end here silently.
				if(columnInfo == null){
					return;
				}
				if(columnInfo.Cid == null || columnInfo.Cid.length() == 0 ){
					return;
				}
				
				//没有子项了，直接跳转到 ResListActivity
				if(columnInfo.ChildCount==null||columnInfo.ChildCount.equals("0")){
					intent = new Intent(context, ResListActivity.class);
					
				}
				else{
					intent = new Intent(context, ColumnListActivity.class);
				}
				intent.putExtra("Parent_CName", info.PCname);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("Column_Info", columnInfo);
				// Switch_AD_List is always null for notification launches.
				mBundle.putSerializable("Switch_AD_List", null);
				intent.putExtras(mBundle);
				addValueToIntent_and_openIt();
				}
		});
	}
	/**
	 * Adds the home-page flag and builds the notification from notifierInfo's Title and Msg; the
	 * Notification made with the constructor is replaced by the Builder result.
	 */
	private void addValueToIntent_and_openIt(){
		intent.putExtra("Back_To_HomePage", true);
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		//实例化通知栏
		Notification notification = new Notification(R.drawable.logo,notifierInfo.Msg, System.currentTimeMillis());
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// A time-based action makes this intent differ from earlier ones under
		// Intent.filterEquals, so FLAG_UPDATE_CURRENT does not overwrite the extras of a
		// notification that is still showing.
		intent.setAction(String.valueOf(System.currentTimeMillis()));
		
		// The time-seeded generator supplies both the PendingIntent request code and the
		// notification ID, so each message usually gets its own entry instead of replacing the
		// previous one.
		Random r = new Random(System.currentTimeMillis());
		
		PendingIntent intent_pend = PendingIntent.getActivity(context,  r.nextInt() , intent,PendingIntent.FLAG_UPDATE_CURRENT);
		
		notification = new Notification.Builder(context).setSmallIcon(R.drawable.logo).setTicker(notifierInfo.Msg)
				.setContentTitle(notifierInfo.Title).setContentText(notifierInfo.Msg).setContentIntent(intent_pend).build();
		
		// The entry disappears when tapped and plays the default sound.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		
		nm.notify(r.nextInt(), notification);	
		
			
	}
	
	/**
	 * Request body for the column query, serialized field by field by Gson. Its initializers run
	 * at construction and call TelephonyManager and DBAdapter through the outer context, so it can
	 * only be created from an instance of the enclosing class.
	 */
	public class request_getColumnList {
		public String IMSI = ((TelephonyManager) context.getSystemService(context.TELEPHONY_SERVICE)).getSubscriberId();

		public String Tel = DBAdapter.getInstance(context).getUserTel();// 电话

		public String ClientID = SysConstant.CLIENT_FLAG;// 客户唯一标识

		public String Cid = null;// 栏目ID
		public String OSType = SysConstant.OSType;// 操作系统类型

		public String OSVersion = android.os.Build.VERSION.RELEASE;// 操作系统版本

		public String IMEI = ((TelephonyManager) context.getSystemService(context.TELEPHONY_SERVICE)).getDeviceId(); // 手机接入码
		
		public request_getColumnList(String CID){
			Cid = CID;
		}

	}

}
