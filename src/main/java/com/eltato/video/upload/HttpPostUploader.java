/*
 * Uploads one file together with a JSON string as a multipart POST on a background thread, and
 * reports progress and the server's reply back on the UI thread. The caller builds it with the
 * URL, JSON and file path, may set the two listeners, then executes it. doInBackground builds the
 * body, publishes percentages through the entity's progress callback and returns the response
 * text. onPostExecute then hands that text to the finished listener.
 */
package com.eltato.video.upload;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * @类名：HttpPostUploader
 * 文件上传任务
 */
public class HttpPostUploader extends AsyncTask<String, Integer, String> {

	/** 上下文 */
	private Context context;
	/** 上传文件路径 */
	private String filePath;
	/** 请求服务器url */
	private String requestUrl;
	/** 文件大小 */
	private long totalSize;
	/**
	 * JSON text sent as the "req" part, encoded as UTF-8.
	 */
	private String json;

	/** 上传进度更新 */
	private onProgressUpdateListener progressUpdateListener;
	/** 上传完成 */
	private onFinishedListener finishedListener;

	public HttpPostUploader(Context context, String requestUrl, String json,
			String filePath) {
		this.context = context;
		this.filePath = filePath;
		this.requestUrl = requestUrl;
		this.json = json;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected String doInBackground(String... params) {
		String serverResponse = null;
		// 获取请求客户端
		HttpClient httpClient = new DefaultHttpClient();
		// 请求上下文
		HttpContext httpContext = new BasicHttpContext();
		// 构建post方式请求
		HttpPost httpPost = new HttpPost(requestUrl);
		try {
			// 上传进度监听
			CustomMultipartEntity multipartContent = new CustomMultipartEntity(
					new CustomMultipartEntity.ProgressListener() {
						@Override
						public void transferred(long num) {
							// Whole-number percent of the full body, for example 512 of 2048 bytes
							// gives (512 / 2048f) * 100 = 25, which the int cast keeps as 25.
							publishProgress((int) ((num / (float) totalSize) * 100));
						}
					});

			// 将文件和json数据加到请求参数中
			multipartContent.addPart("ImgFile", new FileBody(new File(filePath)));
			multipartContent.addPart("req", new StringBody(json, Charset.forName("UTF-8")));
			// Read after both parts are added, so it covers the file and the JSON part, and before
			// execute, so the divisor is set before the request sends anything.
			totalSize = multipartContent.getContentLength();
			// 设置post请求参数
			httpPost.setEntity(multipartContent);
			HttpResponse response = httpClient.execute(httpPost, httpContext);
			// 获取请求后服务器端响应
			serverResponse = EntityUtils.toString(response.getEntity());
		} catch (Exception e) {
			// Any failure while building, sending or reading the request ends here, and
			// serverResponse stays null.
			e.printStackTrace();
		}
		return serverResponse;
	}

	// 界面更新
	@Override
	protected void onProgressUpdate(Integer... progress) {
		// Called on the UI thread with the last published percent; progress is dropped if no
		// listener is set.
		if (progressUpdateListener != null) {
			progressUpdateListener.onUpdate(progress[0]);
		}
	}

	// 界面更新后操作
	@Override
	protected void onPostExecute(String result) {
		// The result is null whenever doInBackground caught an exception.
		if (finishedListener != null) {
			finishedListener.onFinished(result);
		}
	}

	/**
	 * A cancelled AsyncTask gets this call instead of onPostExecute, so the finished listener is
	 * not called.
	 */
	@Override
	protected void onCancelled() {
		System.out.println("cancle");
	}

	/**
	 * @param listener
	 *            监听界面更新
	 */
	public void setProgressUpdateListener(onProgressUpdateListener listener) {
		this.progressUpdateListener = listener;
	}

	/**
	 * @param listener
	 *            监听界面更新完成后操作
	 */
	public void setFinishedListener(onFinishedListener listener) {
		this.finishedListener = listener;
	}

	public interface onProgressUpdateListener {
		void onUpdate(int progress);
	}

	public interface onFinishedListener {
		void onFinished(String result);
	}

}
