/*
 * Chooses the app's storage root and builds image directory paths under it, creating directories
 * when they are missing. The root starts under /sdcard and can be switched with setStorageMedia;
 * every getter reads the current root.
 */
package com.eltato.video.system;

import android.os.Environment;

import java.io.File;

/**
 * @function 配置信息
 */
public class ProductConfiguration {

	private static final String product_name = "GSTV_Phone";

	private static String CETV_ROOT_PATH = "/sdcard/" + product_name + "/";

	private static String BigImagePath = SysConstant.BigImageDiskPath + "/";

	private static String MicroImagePath = SysConstant.MicroImageDiskPath + "/";

	public ProductConfiguration() {

		this.initDirectoryPath();
	}

	/**
	 * With false, the root is the data directory followed by /data/com.eltato.video/GSTV_Phone/.
	 * Nothing is created or moved under the new root here; initDirectoryPath does that.
	 */
	public static void setStorageMedia(boolean isUseSdCard) {

		StringBuilder sBuilder = new StringBuilder();
		if (isUseSdCard) {
			sBuilder.append(Environment.getExternalStorageDirectory());
			sBuilder.append("/").append(product_name).append("/");
		} else {
			sBuilder.append(Environment.getDataDirectory());
			sBuilder.append("/data/" + SysConstant.Package_Name + "/");
			sBuilder.append(product_name).append("/");
		}
		CETV_ROOT_PATH = sBuilder.toString();
	}

	public static String getRootPath() {

		return CETV_ROOT_PATH;
	}

	public static void initDirectoryPath() {

		File rootDir = new File(CETV_ROOT_PATH);
		// 创建根目录
		if (!rootDir.exists()) {
			// mkdir creates only the last path element, so the root must exist before bigimage can
			// be made beneath it.
			rootDir.mkdir();
		}

		File bigImgDir = new File(CETV_ROOT_PATH + BigImagePath);
		if (!bigImgDir.exists()) {
			bigImgDir.mkdir();
		}
	}

	public static String getBigImgPath() {

		String bigImgPath = CETV_ROOT_PATH + BigImagePath;
		File bigImgDir = new File(bigImgPath);
		if (!bigImgDir.exists()) {
			bigImgDir.mkdir();
		}
		return bigImgPath;
	}
	
	/**
	 * initDirectoryPath does not create this directory; it is made here on demand. With the
	 * default root this gives /sdcard/GSTV_Phone/microImage/.
	 */
	public static String getMicroImgPath() {
		
		String microImgPath = CETV_ROOT_PATH + MicroImagePath;
		File microImgDir = new File(microImgPath);
		if (!microImgDir.exists()) {
			microImgDir.mkdir();
		}
		return microImgPath;
	}
}
