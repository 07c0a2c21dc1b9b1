/*
 * Shows a modal update prompt filled from an update record and, when the user confirms, downloads
 * the package to external storage while a progress bar in the dialog tracks it, then passes the
 * file to the system package installer. showView builds the dialog and wires its buttons. The
 * confirm button calls downloadNewVersion, which keeps the returned handler in downloadHttpHandler
 * so SetOnQuit can cancel a download that is still running. When isMustUpdate is set the quit
 * button is hidden, and the back key is blocked as well. SetOnDownloadFinished is an empty
 * protected hook that runs after the installer is launched.
 */
package com.eltato.video.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.eltato.video.R;
import com.eltato.video.common.CommonUtils;
import com.eltato.video.common.ToastUtils;
import com.eltato.video.response.model._UpdateInfo;
import com.eltato.video.system.ProductConfiguration;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

public class UpdateDialogView {

	/**
	 * Fixed file name at the root of external storage; any file with this name is deleted before
	 * each download starts.
	 */
	private String downloadFileName = "Gsssjt.apk";
	private HttpHandler<File> downloadHttpHandler;
	private Activity activity;
	private Dialog updateDialog;
	private _UpdateInfo updateInfo;
	private boolean isMustUpdate;

	public UpdateDialogView(Activity activity, _UpdateInfo updateInfo,
			boolean isMustUpdate) {
		this.activity = activity;
		this.updateInfo = updateInfo;
		this.isMustUpdate = isMustUpdate;
	}

	public void showView() {
		final LayoutInflater inflater = (LayoutInflater) activity
				.getApplicationContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
		final View dialogView = inflater.inflate(R.layout.update_msg_view, null);
		// The dialog is only built for a live activity, because showing a dialog on a finishing
		// activity is not allowed.
		if (activity != null && !activity.isFinishing()) {
			updateDialog = new Dialog(activity, R.style.dialog);
			updateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			updateDialog.setCanceledOnTouchOutside(false); // 点击外部不可消失
			updateDialog.show();
			updateDialog.setContentView(dialogView);
			updateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() { // 屏蔽返回和搜索键

						@Override
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							// Returns true only for the ACTION_DOWN of the back or search key,
							// which consumes it so the dialog cannot be dismissed that way; every
							// other key event passes through.
							return (event.getKeyCode() == KeyEvent.KEYCODE_BACK
									|| event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)
									&& event.getAction() == KeyEvent.ACTION_DOWN;
						}
					});

			final TextView updateInfoView = (TextView) dialogView
					.findViewById(R.id.UpdateContentView);
			updateInfoView.setText(updateInfo.Description);
			final ProgressBar downloadProgress = (ProgressBar) dialogView
					.findViewById(R.id.DownloadProgress);
			final Button okBtn = (Button) dialogView.findViewById(R.id.SubmitBtn);
			okBtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The button is made unclickable so repeated taps cannot start
							// parallel downloads; onFailure makes it clickable again.
							final Button curBtn = (Button) v;
							curBtn.setText("正在下载");
							curBtn.setBackgroundDrawable(activity
									.getResources().getDrawable(
											R.drawable.green_btn));
							curBtn.setClickable(false);
							downloadNewVersion(downloadProgress,
									updateInfo.Url);
							downloadProgress.setVisibility(View.VISIBLE);
						}
					});

			final Button quitBtn = (Button) dialogView.findViewById(R.id.QuitBtn);
			if (isMustUpdate) {
				quitBtn.setVisibility(View.GONE);
			}

			quitBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							SetOnQuit();
						}
					});
			showNetworkFileSize(dialogView);
		}
	}

	private void showNetworkFileSize(View parentView) {
		final TextView fileSizeView = (TextView) parentView
				.findViewById(R.id.FileSizeView);
		// The size label is optional, so a layout without FileSizeView simply shows no size.
		if (fileSizeView != null) {
			CommonUtils.showNetworkFileSize(updateInfo.Url, fileSizeView);
		}
	}

	protected void SetOnDownloadFinished() {

	}

	protected void SetOnQuit() {
		// The dialog is dismissed first, then a download still in progress is cancelled; an
		// exception from cancelling is only printed, so quitting always completes.
		updateDialog.dismiss();
		try {
			if (downloadHttpHandler != null && !downloadHttpHandler.isCancelled()) {
				downloadHttpHandler.cancel(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void downloadNewVersion(final ProgressBar progressBar,
			String downloadUrl) {
		String savepath = "";
		// Without mounted external storage no download is attempted: a toast explains why and the
		// dialog closes.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			savepath = Environment.getExternalStorageDirectory() + "/";
		} else {
			new ToastUtils(activity).show("升级失败，无法读取SD卡,请插入SD卡后再试！",
					Toast.LENGTH_LONG);
			updateDialog.dismiss();
			return;
		}
		final String finalSavePath = savepath;
		// 下载前先删除同名文件
		File sameNameFile = new File(finalSavePath + downloadFileName);
		if (sameNameFile != null && sameNameFile.exists()) {
			Log.w("AppList_Adapter", "下载开始前删除同名文件");
			CommonUtils.deleteFile(finalSavePath + downloadFileName);
		}
		FinalHttp fh = new FinalHttp();
		AjaxCallBack<File> ajaxCallBack = new AjaxCallBack<File>() {
			@Override
			public void onLoading(long count, long current) {
				// Skips the first callback (current 0) and the final one (current equal to count);
				// for example count 2,000,000 and current 500,000 give 0.25, which sets the
				// progress to 25.
				if (current != 0 && current != count) {
					float curPersent = current / (float) count;
					progressBar.setProgress((int) (curPersent * 100));
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				new ToastUtils(activity).show(activity.getResources().getString(
						R.string.net_error), Toast.LENGTH_LONG);
				// 下载失败后可再次点击更新
				Button okBtn = (Button) updateDialog.findViewById(R.id.SubmitBtn);
				okBtn.setText("立即更新");
				okBtn.setClickable(true);
			}

			@Override
			public void onSuccess(File t) {
				// 接收到更新包文件，删除UPFlag标记文件
				if (CommonUtils.checkFileExist("UPFlag") == 1) {
					CommonUtils.deleteFile(ProductConfiguration.getRootPath()
							+ "UPFlag");
				}
				// The dialog is closed before the installer activity starts, so it is gone when
				// the user returns.
				updateDialog.dismiss();
				install(finalSavePath, downloadFileName);
				SetOnDownloadFinished();
			}
		};
		downloadHttpHandler = fh.download(downloadUrl, finalSavePath
				+ downloadFileName, false, ajaxCallBack);
	}

	/**
	 * A VIEW intent carrying the file Uri and the APK MIME type opens the system installer;
	 * NEW_TASK lets it start in its own task.
	 */
	private void install(String savepath, String appName) {
		final File file = new File(savepath + appName);
		final Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("android.intent.action.VIEW");
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		activity.startActivity(intent);
	}

}
