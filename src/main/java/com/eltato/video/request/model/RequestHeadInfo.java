/*
 * Gathers the header shared by the request subclasses. init reads the subscriber ID through a
 * helper, the saved user phone from the local database, and the client and OS type constants. It
 * also takes the OS release and model from Build, the device ID from the telephony service, and a
 * province code from a file in the app's data directory. Subclasses call init in their
 * constructors, so these values are captured when each request is built.
 */
package com.eltato.video.request.model;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.eltato.video.common.CommonUtils;
import com.eltato.video.dbHelper.DBAdapter;
import com.eltato.video.system.SysConstant;

public class RequestHeadInfo {

    protected String IMSI;
    protected String Tel;//手机号
    protected String ClientID;
    protected String OSType;
    protected String OSVersion;
    protected String IMEI;
    protected String PhoneModel;
    protected String ProvinceCode;

    protected void init(Activity aty) {
        this.setIMSI(aty);
        this.setTel(aty);
        this.setClientID();
        this.setOSType();
        this.setOSVersion();
        this.setIMEI(aty);
        this.setPhoneModel();
        this.setProvinceCode(aty);
    }

    private void setIMSI(Activity aty) {
        this.IMSI = CommonUtils.getPhoneIMSI(aty);
    }

    private void setTel(Activity aty) {
        DBAdapter db = DBAdapter.getInstance(aty);
        Tel = db.getUserTel();
    }

    private void setClientID() {
        ClientID = SysConstant.CLIENT_FLAG;
    }

    private void setOSType() {
        OSType = SysConstant.OSType;
    }

    private void setOSVersion() {
        //设置当前Android版本
        OSVersion = Build.VERSION.RELEASE;
    }

    private void setIMEI(Activity aty) {
        TelephonyManager tm = (TelephonyManager) aty.getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId needs the phone-state permission; without it the platform throws a
        // SecurityException.
        IMEI = tm.getDeviceId();
    }

    private void setPhoneModel() {
        //设置当前手机型号
        PhoneModel = Build.MODEL;
    }

    private void setProvinceCode(Activity aty) {
        //在这里读取本地文件，获取省份code（格式为 "xxx:code"）
        String fileDir = aty.getFilesDir().getParentFile().getPath();
        String fileName = SysConstant.ProvinceCodeFileName;
        String filePath = fileDir + "/" + fileName;
        String codeString = CommonUtils.ReadFileByFullPathName(filePath);
        // The file should hold one "name:code" line; with newlines removed, "ab:11" splits into
        // two parts and gives "11", while any other part count leaves ProvinceCode unset.
        codeString = codeString.replaceAll("\n", "");
        String[] codeS = codeString.split(":");
        if(codeS != null && codeS.length == 2)
        {
            ProvinceCode = codeS[1];
        }
    }
}
