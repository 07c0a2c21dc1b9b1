/*
 * Lists the user's favourite resources page by page in a list that loads more on scroll, with a
 * toggle that rebuilds the list in or out of delete mode. Each load posts the page index and size,
 * appends results to one shared list, and passes a message to a UI handler. The first load creates
 * the adapter, and later loads only refresh it. The delete toggle is wired only after the first
 * successful non-empty load, and an empty first result shows a message and hides the toggle.
 */
package com.eltato.video.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltato.video.R;
import com.eltato.video.adapter.ResList_Adapter_SwipeDelete;
import com.eltato.video.common.CommonUtils;
import com.eltato.video.common.ToastUtils;
import com.eltato.video.request.model.Request_FavResList;
import com.eltato.video.response.model.Response_ResList;
import com.eltato.video.response.model._Res;
import com.eltato.video.view.listview.LoadMoreListView;
import com.eltato.video.view.listview.LoadMoreListView.OnLoadMoreListener;
import com.eltato.video.system.SysConstant;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class FavResListActivity extends Activity {
	private Activity activity;
	
	/**
	 * pageIndex starts at 0 and moves forward only when a full page comes back.
	 */
	private int pageSize = SysConstant.PAGE_SIZE,pageIndex;
	
	private LoadMoreListView mListView;
	private ResList_Adapter_SwipeDelete mAdapter;
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_MORE = 2;	
	/**
	 * A single list keeps every loaded page. Each adapter built here, including those built by the
	 * delete toggle, is given this same list.
	 */
	private ArrayList<_Res> resList;//数据源
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fav_res_activity);
		activity = this;
		
		resList = new ArrayList<_Res>();
		setBackBtn();		
		mListView = (LoadMoreListView) findViewById(R.id.ResListView);	
		mListView.setOnLoadMoreListener(new OnLoadMoreListener() {
 	       @Override
 	       public void onLoadMore() {
 	    	  loadData(WHAT_DID_MORE);
 	       }
 	    });	     
		loadData(WHAT_DID_LOAD_DATA);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(this);
		}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(this);
		}
	
	private void setBackBtn()
	{
		ImageView backBtn = (ImageView) activity.findViewById(R.id.ivLeftImage);
		backBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();					
			}
		});
	}
	
	//记录当前是否处于删除模式 默认都不是删除模式
	private boolean showListOfItemDeleteBtn = false;
	private void setShowDeleteBtn()
	{
 		final ImageView showDeleteBtn = (ImageView) activity.findViewById(R.id.NowShowDeleteBtn);
 		showDeleteBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The tag tracks the mode. A null, empty or "deleteModel" tag switches to delete
				// mode, and "saveModel" switches back. Each switch builds a new adapter with the
				// flag rather than changing the existing one.
				if(showDeleteBtn.getTag() == null || showDeleteBtn.getTag().equals("deleteModel") || showDeleteBtn.getTag().equals(""))
				{
					showListOfItemDeleteBtn = true; 
					mAdapter = new ResList_Adapter_SwipeDelete(activity,resList,showListOfItemDeleteBtn);
					mListView.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
					showDeleteBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_save_btn));
					showDeleteBtn.setTag("saveModel");
				}
				else
				{
					showListOfItemDeleteBtn = false;
					mAdapter = new ResList_Adapter_SwipeDelete(activity,resList,showListOfItemDeleteBtn);
					mListView.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
					showDeleteBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_delete_btn));
					showDeleteBtn.setTag("deleteModel");
				}
			}
 		});
 	}
	
	/**
	 * The actionType is sent back as the handler message's what value, so the same request serves
	 * both the first load and later pages.
	 */
	private void loadData(final int actionType)
	{
		Request_FavResList requestModel = new Request_FavResList(activity);

		requestModel.PIndex = pageIndex+"";
		requestModel.PSize= pageSize+"";
		
		Gson gson = new Gson();
		String requestStr = gson.toJson(requestModel);
		AjaxParams params = new AjaxParams();
		params.put("req", requestStr);

		FinalHttp fh = new FinalHttp();
		fh.post(SysConstant.Url_GetFavResList, params, new AjaxCallBack<String>(){
			@Override
			public void onFailure(Throwable t, int errorNo,String strMsg) {
				new ToastUtils(activity).show(getString(R.string.net_error), Toast.LENGTH_LONG);
				activity.findViewById(R.id.loadingLayout).setVisibility(View.GONE);
				mListView.onLoadMoreComplete();
			}
			
			@Override
			public void onSuccess(String t) {
				Response_ResList Response_Info = CommonUtils.fromJsonOrNull(t, Response_ResList.class);
				View loadingView = activity.findViewById(R.id.loadingLayout);
				loadingView.setVisibility(View.GONE);
				// An empty or garbled body or an error reply without a list is a failed load.
				if(Response_Info == null || (Response_Info.ResList == null && !"1".equals(Response_Info.Result)))
				{
					// Reuses the failure path to show the toast and end the load-more spinner. A
					// null throwable and code 0 are passed in.
					onFailure(null, 0, t);
					return;
				}
				// The else branch runs only when Result is "1", the returned list is null or
				// empty, and nothing has been loaded before, meaning the user has no favourites.
				if((Response_Info != null && Response_Info.ResList != null && Response_Info.ResList.size() != 0) || Response_Info.Result == null || !Response_Info.Result.equals("1") || (resList != null && resList.size() != 0))
				{
					// With a page size of 10, 10 items means more may follow, so the next request
					// asks for the next page. 7 items with Result "1" means the end was reached,
					// so load-more is removed and replaced with a no-op listener.
					if(Response_Info.ResList.size() == pageSize)
					{
						pageIndex++;	
					}
					else if(Response_Info.Result != null && Response_Info.Result.equals("1"))
					{
						mListView.removeLoadMoreView();
						mListView.setOnLoadMoreListener(new OnLoadMoreListener() {
					        @Override
					       	public void onLoadMore() 
					        {}
					   });
					}
					resList.addAll(Response_Info.ResList);		
					Message msg = mUIHandler.obtainMessage(actionType);
	    			msg.obj = Response_Info.ResList;
	    			msg.sendToTarget();
				}				
				else{
					TextView noneResMsgView  = (TextView) activity.findViewById(R.id.noneResMsgView);
		    		noneResMsgView.setVisibility(View.VISIBLE);
		    		//如果没有收藏内容则直接隐藏 删除按钮
		    		ImageView showDeleteBtn = (ImageView) activity.findViewById(R.id.NowShowDeleteBtn);
		    		showDeleteBtn.setVisibility(View.GONE);
				}					
			}
		});
	}
	
	
	/**
	 * Runs on the main thread. WHAT_DID_MORE calls notifyDataSetChanged on the adapter created by
	 * the first load.
	 */
	private Handler mUIHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_DID_LOAD_DATA:
				mAdapter = new ResList_Adapter_SwipeDelete(activity,resList,showListOfItemDeleteBtn);
				mListView.setAdapter(mAdapter); 
				//隐藏这个 loading浮层
     			activity.findViewById(R.id.loadingLayout).setVisibility(View.GONE);
     			mListView.onLoadMoreComplete();
     			// Wiring the delete toggle here means it responds only after the first load has
     			// produced data.
     			setShowDeleteBtn();
				break;
			case WHAT_DID_MORE:
				mAdapter.notifyDataSetChanged();
				mListView.onLoadMoreComplete();
				break;
			}
		}
	};
	
	
	public static void invoke(final Activity activity){
		Intent intent = new Intent (activity,FavResListActivity.class);		    
		activity.startActivity(intent);		
	}
}
