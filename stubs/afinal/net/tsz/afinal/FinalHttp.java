/*
 * Stand-in for the afinal library's FinalHttp: asynchronous HTTP requests whose AjaxCallBack runs on
 * the main thread (the work is done by net.tsz.afinal.http.HttpHandler).
 */
package net.tsz.afinal;

import java.io.File;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import net.tsz.afinal.http.HttpHandler;

public class FinalHttp {

	public FinalHttp() {
	}

	/** Form POST; the callback gets the response body as a String. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void post(String url, AjaxParams params, AjaxCallBack<? extends Object> callBack) {
		new HttpHandler<Object>(url, params, null, (AjaxCallBack) callBack).execute();
	}

	/** GET; the callback gets the response body as a String. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void get(String url, AjaxCallBack<? extends Object> callBack) {
		new HttpHandler<Object>(url, null, null, (AjaxCallBack) callBack).execute();
	}

	/**
	 * Downloads url into the file target (overwritten; isResume is not used: the callers delete an
	 * old file first or do not download when it exists). Progress via onLoading, then onSuccess(File).
	 */
	public HttpHandler<File> download(String url, String target, boolean isResume, AjaxCallBack<File> callBack) {
		return new HttpHandler<File>(url, null, target, callBack).execute();
	}
}
