/*
 * Keeps a small set of user settings in a JSON file named LocalConfig in the parent of the app's
 * files directory. The constructor parses that file with Gson and falls back to a default Config,
 * with all flags false and strings null, when the file is empty or unreadable or parses to null.
 * Callers change the public config fields and then call save, which writes the whole object back.
 */
package com.eltato.video.system;

import android.content.Context;

import com.eltato.video.common.CommonUtils;
import com.google.gson.Gson;

public class LocalConfigFile {

	private final String localFileName = "LocalConfig";
	private Context context;
	public Config config;

	public LocalConfigFile(Context context) {

		this.context = context;
		String filePath = this.context.getFilesDir().getParentFile().getPath()
				+ "/" + localFileName;

		Gson gson = null;
		String fileJsonStr = CommonUtils.ReadFileByFullPathName(filePath);
		if (fileJsonStr != null && fileJsonStr.length() > 0) {
			
			gson = new Gson();
			config = gson.fromJson(fileJsonStr, Config.class);
			
			// A stored nickname means the nickname screen was reached, so the flag is set and the
			// file rewritten at once.
			if (config != null && config.UserNickname != null&& config.UserNickname.length() > 0) {
				
				config.HasComeIn_UserNicknameActivity = true;
				save();
			}
		}

		if (config == null)
			config = new Config();
	}

	public void save() {

		Gson gson = new Gson();

		String filePath = this.context.getFilesDir().getParentFile().getPath()
				+ "/" + localFileName;
		String fileJsonStr = gson.toJson(config);
		// The old file is deleted before the new one is written, so between these two calls no
		// settings file exists.
		CommonUtils.deleteFile(filePath);
		CommonUtils.saveFileInFullPath(filePath, fileJsonStr);
	}

	public class Config {

		/**
		 * 用户昵称
		 */
		public String UserNickname;

		/**
		 * 是否到过用户昵称页面
		 */
		public boolean HasComeIn_UserNicknameActivity;
		
		/*
		 * 是否到过热评主界面
		 */
		public boolean HasComeIn_HotReplyListActivity;
		
		/**
		 * 是否到过左边滑动菜单
		 */
		public boolean HasComeIn_LeftMenu;
		
		/**
		 * 是否到过右边滑动菜单
		 */
		public boolean HasComeIn_RightMenu;
	

		/**
		 * 用于分享，应用Logo地址
		 */
		public String appLogoUrlString;

		/**
		 * 用于分享，应用描述
		 */
		public String appDescription;

		/**
		 * 用于分享，应用文字
		 */
		public String shareWords;

		/**
		 * 用于分享，应用官方微博地址
		 */
		public String microblogUrl;
	}
}
