/*
 * Binds a list of app records to rows that show a thumbnail, name and description, with a button
 * to download the app's APK and one to share it. downHandlerList keeps one download handler slot
 * per position. downloadNewVersion fills a slot, getView reads it to restore a recycled row's
 * state, and the click handler and stopAllDownloadHandler read it to cancel. downloadingCount,
 * shared by all rows, goes up when a download starts and down on success, failure, missing storage
 * or cancel. A finished download is reported to the server and then opened in the system package
 * installer.
 */
package com.eltato.video.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltato.video.R;
import com.eltato.video.common.CommonUtils;
import com.eltato.video.common.ToastUtils;
import com.eltato.video.request.model.Request_AddAppDownloads;
import com.eltato.video.response.model._GetApps;
import com.eltato.video.wxapi.OneKeyShareCallbackListener;
import com.eltato.video.system.SysConstant;
import com.google.gson.Gson;
import com.sharesdk.lib.ShareView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import net.tsz.afinal.http.HttpHandler;

public class AppList_Adapter extends ArrayAdapter<_GetApps> {
    private Activity activity;
    /**
     * Index-matched to the items given to the constructor; a slot stays null until that position's
     * download starts, and afterwards holds that download's handler.
     */
    private ArrayList<HttpHandler<File>> downHandlerList;
    private FinalBitmap finalBitmap;
    /**
     * Number of downloads started and not yet ended, counted across all rows; it is read only to
     * warn when more than one runs at once.
     */
    private int downloadingCount=0 ;

    public AppList_Adapter(Activity activity, ArrayList<_GetApps> resLists) {
        super(activity, R.layout.appsharelist, resLists);
        this.activity = activity;
        downHandlerList=new ArrayList<HttpHandler<File>>();
        // Filling every slot with null up front lets set(position, ...) and get(position) work for
        // each position of the initial list.
        for(int i=0;i<resLists.size();i++) {
            downHandlerList.add(null);
        }
        if (Looper.myLooper() == null) Looper.prepare();
        finalBitmap = FinalBitmap.create(activity);
        try {
            // The image cache goes under the app's private files directory; if getCanonicalPath
            // throws, the stack trace is printed and the cache path is left unset.
            finalBitmap.configDiskCachePath(activity.getFilesDir().getCanonicalPath() + "/");
            finalBitmap.configRecycleImmediately(false);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        // Get the data item for this position
        final _GetApps info = getItem(position);

        RelativeLayout zlView = (RelativeLayout) convertView;
        final ResListViewHolder holder;

        // Check if an existing view is being reused, otherwise inflate the view
        if (zlView == null) {
            zlView = new RelativeLayout(activity);
            String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater vi;
            vi = (LayoutInflater) getContext().getSystemService(inflater);
            zlView = (RelativeLayout) vi.inflate(R.layout.appsharelist, parent, false);
            holder = new ResListViewHolder();
            zlView.setTag(holder);
            holder.softImg = (ImageView) zlView.findViewById(R.id.childImage);
            holder.softName = (TextView) zlView.findViewById(R.id.softName);
            holder.downloadProgress = (ProgressBar) zlView.findViewById(R.id.progressBar2);
            holder.softMark=(TextView) zlView.findViewById(R.id.softremark);
            holder.downloadBtn=(ImageView) zlView.findViewById(R.id.downloadBtn);
            holder.shareBtn=(ImageView) zlView.findViewById(R.id.sharebtn);

        } else {
            holder = (ResListViewHolder) zlView.getTag();
        }

        holder.softImg.setTag(this);
        finalBitmap.display(holder.softImg, info.Thumb);
        holder.softName.setText(info.AppName);
        holder.softMark.setText(info.Description);
        // A recycled row still shows the download state of the item it showed before, so the
        // state is set from this position's download, and the bar takes only this position's
        // progress.
        HttpHandler<File> handler=downHandlerList.get(position);
        // A download counts as running only when a handler exists and is neither cancelled nor
        // stopped; a position that was never downloaded has null here and shows the download icon.
        boolean downloading=(handler!=null)&&(!handler.isCancelled())&&(!handler.isStop());
        // The tag is the button's state, read by the click listener: "0" means idle, so the next
        // click starts a download, and "1" means downloading, so the next click cancels it.
        holder.downloadBtn.setTag(downloading?"1":"0");
        holder.downloadBtn.setBackgroundDrawable(activity.getResources().getDrawable(downloading?R.drawable.cancel:R.drawable.download));
        holder.softMark.setVisibility(downloading?View.INVISIBLE:View.VISIBLE);
        holder.downloadProgress.setVisibility(downloading?View.VISIBLE:View.INVISIBLE);
        // onLoading compares this tag with its own position, so a download writes progress only
        // while the bar is still bound to that position.
        holder.downloadProgress.setTag(position);

        ProgressBar downloadProgress=holder.downloadProgress;
        TextView softMark=holder.softMark;
        holder.downloadBtn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView downloadBtn=(ImageView) v;
                // The handler is looked up at click time rather than bind time, so a download
                // started after this row was bound is still found.
                HttpHandler<File> curHandler=downHandlerList.get(position);
                if(downloadBtn.getTag().equals("0"))//开始下载
                {
                    downloadBtn.setTag("1");
                    downloadBtn.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.cancel));
                    // For example, starting a second download while one runs makes the count 2 and
                    // shows the slow-download warning.
                    downloadingCount++;
                    if(downloadingCount>1)
                        new ToastUtils(activity).show("您同时下载了多个文件，这将导致下载速度缓慢",Toast.LENGTH_SHORT);
                    softMark.setVisibility(View.INVISIBLE);
                    downloadProgress.setProgress(0);
                    downloadProgress.setVisibility(View.VISIBLE);
                    // The APK is named after the AppID, for example an AppID of 42 gives "42.apk".
                    downloadNewVersion(position,downloadProgress, info.Url, info.AppID + ".apk", info.AppID, softMark);

                }else if (downloadBtn.getTag().equals("1"))
                {
                    downloadBtn.setTag("0");
                    downloadBtn.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.download));
                    boolean downable =(curHandler!=null);
                    // Only a live handler is cancelled and uncounted; a null or already-ended
                    // handler just gets the UI reset, so the count is not lowered twice for one
                    // download.
                    if ((!downable)||(curHandler.isCancelled())||(curHandler.isStop())){
                    }else{
                        downloadingCount--;
                        curHandler.cancel(true);
                        curHandler.stop();
                    }

                    softMark.setVisibility(View.VISIBLE);
                    downloadProgress.setProgress(0);
                    downloadProgress.setVisibility(View.INVISIBLE);
                }
            }
        });
        holder.shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
                    public void onClick(View v) {
                OneKeyShareCallbackListener listener=new OneKeyShareCallbackListener(activity,"-2",info.AppID,info.PackageName);
                ShareView share=new ShareView(activity);
                share.show("手机台", "推荐你试试" + info.AppName + "，" + info.Description, info.Thumb, info.Url,listener,"示例视频台","examplevideo");
            }
        });
        return zlView;
    }

    /**
     * Holds a row's child views so a recycled row is rebound without calling findViewById again.
     */
    public class ResListViewHolder{
        public ImageView softImg;
        public TextView softName;
        public TextView softMark;
        public ProgressBar downloadProgress;
        public ImageView downloadBtn;
        public ImageView shareBtn;
    }
    /**
     * Downloads url into the external storage root as fileName and stores the returned handler in
     * downHandlerList at position. The caller has already raised downloadingCount, so each early
     * exit and each callback end lowers it again.
     */
    private  void downloadNewVersion(int position,ProgressBar downloadProgress, String url, String fileName, final String appID, final TextView onErrorView) {
        String savepath="";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            savepath=Environment.getExternalStorageDirectory() + "/";
        }else{
            new ToastUtils(activity).show("无法下载应用，请先插入SD！",Toast.LENGTH_LONG);
            downloadProgress.setProgress(0);
            downloadProgress.setVisibility(View.INVISIBLE);
            onErrorView.setVisibility(View.VISIBLE);
            // Undoes the increment made by the click handler, since no download was started.
            downloadingCount--;
            return;
        }
        final String finalSavePath = savepath;
        // A leftover file with the same name is removed before the download writes to that path.
        File checkFile=new File(savepath+fileName);
        if(checkFile!=null&&checkFile.exists())
        {
            Log.w("AppList_Adapter","下载开始前删除同名文件");
            CommonUtils.deleteFile(savepath + fileName);
        }
        FinalHttp fh = new FinalHttp();
        AjaxCallBack<File> ajaxCallBack = new AjaxCallBack<File>() {
            @Override
            public void onLoading(long count, long current) {
                // Progress at zero and at completion is skipped, as is any update once the bar
                // shows another position; for example count 2,000,000 and current 500,000 give
                // 0.25, so the bar is set to 25.
                if (current==0)
                    return;
                if(current==count)
                    return;
                if(!downloadProgress.getTag().equals(position))
                    return;
                float curPersent = (float) current / count;

                downloadProgress.setProgress((int) (curPersent * 100));
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                new ToastUtils(activity).show("下载失败，请稍候重试！",Toast.LENGTH_SHORT);
                downloadProgress.setProgress(0);
                downloadProgress.setVisibility(View.INVISIBLE);
                onErrorView.setVisibility(View.VISIBLE);
               // The failed download no longer counts as running.
               downloadingCount--;
            }

            @Override
            public void onSuccess(File t) {
                downloadingCount--;
                downloadAppRecord(appID);
                install(finalSavePath,fileName);

            }
        };
        HttpHandler<File> downloadHandler=fh.download(url, (savepath + fileName), true, ajaxCallBack);
        downHandlerList.set(position,downloadHandler);

    }

    /**
     * Opens the saved APK with ACTION_VIEW and the package-archive MIME type;
     * FLAG_ACTIVITY_NEW_TASK is added to the intent.
     */
    private void install(String savepath, String fileName) {
        File file = new File(savepath + fileName);
        Intent installIntent = new Intent();
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        installIntent.setAction(Intent.ACTION_VIEW);
        installIntent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        activity.startActivity(installIntent);
    }
    /**
     * Cancels and stops every handler that is still running and lowers the count once for each;
     * null slots and ended handlers are skipped, and row views are left as they are.
     */
    public void stopAllDownloadHandler()
    {

        for (int i=0;i<downHandlerList.size();i++)
        {
            boolean canCancel = (downHandlerList.get(i)!=null);
            if ((!canCancel)||(downHandlerList.get(i).isCancelled())||(downHandlerList.get(i).isStop())){
            }else{
                downloadingCount--;
                downHandlerList.get(i).cancel(true);
                downHandlerList.get(i).stop();
                Log.w("AppList_Adapter", "停止"+i);
            }

        }

    }

    /**
     * Serializes a Request_AddAppDownloads carrying the app ID to JSON and posts it as the "req"
     * form field; the empty callback ignores the reply.
     */
    private void downloadAppRecord(String id)
    {
        Request_AddAppDownloads requestModel=new Request_AddAppDownloads(activity);
        requestModel.AppID=id;

        Gson json = new Gson();
        String requestStr=json.toJson(requestModel);
        AjaxParams params = new AjaxParams();
        params.put("req", requestStr);
        FinalHttp fh=new FinalHttp();
        fh.post(SysConstant.Url_AddAppDownloads, params, new AjaxCallBack<String>() {});
    }

}
