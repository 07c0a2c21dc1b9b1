/*
 * Shows the replies to one resource in a paged list, with a pinned header that follows the scroll,
 * and lets the user post new replies. loadData posts a paged request and parses the response on
 * the callback. It appends hot and newest replies to replyList, behind marker entries on page 0,
 * then sends a message to mUIHandler to bind or refresh the adapter. A successful post, from the
 * bottom bar, the empty-state button or the adapter's refresh callback, resets pageIndex and
 * replyList and bumps the reply count. It then reloads page 0. pageIndex only advances after a
 * full page arrives.
 */
package com.eltato.video.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltato.video.R;
import com.eltato.video.adapter.ReplyListAdapter;
import com.eltato.video.common.ToastUtils;
import com.eltato.video.request.model.Request_GetReplyRecord;
import com.eltato.video.response.model.Response_GetReplyRecord;
import com.eltato.video.response.model._ReplyInfo;
import com.eltato.video.response.model._Res;
import com.eltato.video.view.InputReplyView;
import com.eltato.video.view.listview.ReplyLoadMoreListView;
import com.eltato.video.system.SysConstant;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ReplyListActivity extends Activity
{
	/**
	 * Alias for this, used inside anonymous listeners and callbacks.
	 */
	private Activity activity;

	private ReplyListAdapter mAdapter;
	private ReplyLoadMoreListView mListView; 
	/**
	 * The resource whose replies are listed; its Guid keys every request and every new post.
	 */
	private _Res resInfo;
	/**
	 * Reply count as text from the intent; each successful post parses it, adds one and writes it
	 * back to the count button.
	 */
	private String replyNum;

	public InputReplyView inputReplyView;

	private static final int WHAT_DID_LOAD_DATA = 0; 
	private static final int WHAT_DID_MORE = 2; 

	/**
	 * Zero-based page for the next request; reset to 0 on refresh and incremented only after a
	 * full page.
	 */
	private int pageIndex ;
	private int pageSize = SysConstant.PAGE_SIZE;

	private ArrayList<_ReplyInfo> replyList;

	/**
	 * Number of hot replies in the last response; nonzero means the hot group sits above the
	 * newest group, which drives the floating header.
	 */
	private int newestReplyIndex;
	
	/**
	 * Supplied by the adapter through its get-view callback; the scroll listener reads its top to
	 * place the floating header.
	 */
	private View newestTagView;
	
	/**
	 * Set once by showActivityFloatTagView; stays null until the first non-empty response, so the
	 * scroll logic does nothing before then.
	 */
	private View curFloatView;

	private Handler mUIHandler = new Handler(){
		@Override 
		public void handleMessage(Message msg) 
		{
			switch(msg.what)
			{ 
			// A first load or a refresh builds a new adapter over the current replyList, so a
			// refresh that replaced replyList is shown from scratch.
			case WHAT_DID_LOAD_DATA: 
				//将新拿到的数据放到适配器里
				RelativeLayout parentLayout =  (RelativeLayout)activity.findViewById(R.id.RelativeLayout01);
				
				mAdapter = new ReplyListAdapter(activity,replyList,parentLayout,resInfo);
				mAdapter.setCallRefreshListListener(new ReplyListAdapter.CallRefreshListListener()
				{
					@Override
					public void refreshList() 
					{
						// Same refresh steps as after a post: page 0, a fresh list, count plus
						// one, reload.
						pageIndex = 0;
						replyList = new ArrayList<_ReplyInfo>();
						try
						{
							int num = Integer.parseInt(replyNum);
							num = num + 1;
							replyNum = String.valueOf(num);
							((Button)activity.findViewById(R.id.ReplyNumView)).setText(replyNum + "跟帖");
						}
						catch(Exception e){}
						loadData(WHAT_DID_LOAD_DATA);
						
					}
				});
				//通过传递回去获取到锁定的View
				mAdapter.setOnGetViewLisener(new ReplyListAdapter.OnGetViewLisener()
				{
					@Override
					public void onGetView() 
					{
						newestTagView = mAdapter.getNewestTagView();
					}
				}); 
				mListView.setAdapter(mAdapter);
				activity.findViewById(R.id.loadingLayout).setVisibility(View.GONE);
				//控制加载更多ListView是否显示“加载更多”view
				mListView.onLoadMoreComplete(); 
				break; 
			// Load-more rows were already appended to replyList in loadData, so only a change
			// notice is needed here.
			case WHAT_DID_MORE: 
				mAdapter.notifyDataSetChanged();
				mListView.onLoadMoreComplete(); 
				break;
			}
		} 
	};

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// Window features must be requested before content is set, so this precedes
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reply_list_activity);

		activity = this;
		replyList = new ArrayList<_ReplyInfo>();
		//获取资源对象
		Serializable res = getIntent().getSerializableExtra("Res_Info");
		if(res!=null)
			resInfo = (_Res)res;

		replyNum = getIntent().getStringExtra("ReplyNum");
		((Button)activity.findViewById(R.id.ReplyNumView)).setText(replyNum + "跟帖");
		activity.findViewById(R.id.ReplyNumView).setVisibility(View.VISIBLE);

		((TextView)this.findViewById(R.id.tvTitle)).setText(resInfo.Cname);

		setBackBtn();
		mListView = (ReplyLoadMoreListView)this.findViewById(R.id.ResListView);
		//不显示分割线
		mListView.setDividerHeight(0);
		//处理加载更多的调用
		mListView.setOnLoadMoreListener(new ReplyLoadMoreListView.OnLoadMoreListener()
		{
			@Override
			public void onLoadMore()
			{
				loadData(WHAT_DID_MORE); 
			}
		});

		//处理滚动慢慢出现固定的“最新热门跟帖” 等
		mListView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView listview, int scrollState){} 


			@Override
			public void onScroll(AbsListView listview, int firstVisibleItem, final int visibleItemCount,final int totalItemCount){ 
				// Header state only changes once both the newest-group marker view and the
				// floating header exist.
				if(newestTagView!=null && curFloatView!=null)
				{
					float y = newestTagView.getTop();
					if(newestReplyIndex!=0 && newestTagView.getVisibility()==View.VISIBLE)
					{
						// While the newest marker is within one header height of the top, the
						// floating header is pushed up by the overlap. With a header 75 high and
						// the marker at y 30, topMargin becomes -45.
						if(y>0 && (y-curFloatView.getHeight())<=0)
						{
							RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) curFloatView.getLayoutParams();
							lp.topMargin = (int)(y-curFloatView.getHeight());
							curFloatView.setLayoutParams(lp); 

						}
						else
						{
							RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) curFloatView.getLayoutParams();
							lp.topMargin = 0;
							curFloatView.setLayoutParams(lp); 
						}
					}

					// Once the marker scrolls past the top, the newest group fills the view, so
					// the header shows the newest label and the marker row is hidden to avoid a
					// double title.
					if(y<=0)
					{
						newestTagView.setVisibility(View.INVISIBLE);
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) curFloatView.getLayoutParams();
						lp.topMargin = 0;
						curFloatView.setLayoutParams(lp); 

						((Button)curFloatView.findViewById(R.id.ReplyTypeTitleView)).setText("最新跟帖");
					}
					else
					{
						newestTagView.setVisibility(View.VISIBLE); 
						Button hotBtn = (Button)curFloatView.findViewById(R.id.ReplyTypeTitleView);
						// Above the marker, the visible group is hot replies if any exist;
						// otherwise the list starts with newest replies.
						if(newestReplyIndex!=0){
							hotBtn.setText("热门跟帖");
						}
						else
						{
							hotBtn.setText("最新跟帖");
						}
					}
				}
			}
		});

		loadData(WHAT_DID_LOAD_DATA);

		setBottomActionBar();

	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	private void setBackBtn()
	{
		ImageView backBtn = (ImageView)activity.findViewById(R.id.ivLeftImage);
		backBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				ReplyListActivity.this.finish();
			}

		});
	}


	private void loadData(final int actionType)
	{ 
		// Page index and size go as strings inside a JSON object, which is sent as the single form
		// field "req".
		Request_GetReplyRecord requestModel = new Request_GetReplyRecord(activity);
		requestModel.Guid = resInfo.Guid;
		requestModel.PIndex = String.valueOf(pageIndex);
		requestModel.PSize = String.valueOf(pageSize);
		// Hides the empty-state panel before each request; the response handler shows it again if
		// nothing came back.
		activity.findViewById(R.id.NoReplyMsgLayout).setVisibility(View.GONE);
		
		Gson gson = new Gson();
		String requestStr = gson.toJson(requestModel);
		
		AjaxParams params = new AjaxParams();
		params.put("req", requestStr);
		FinalHttp http = new FinalHttp();
		http.post(SysConstant.Url_GetReplyRecord,params, new AjaxCallBack<String>()
		{ 
			@Override 
			public void onFailure(Throwable t, int errorNo, String strMsg) 
			{
				// On failure a toast is shown and loading ends; pageIndex and the list stay unchanged,
				// so the next load-more asks for the same page again.
				new ToastUtils(activity).show(getString(R.string.net_error), Toast.LENGTH_LONG);
				activity.findViewById(R.id.loadingLayout).setVisibility(View.GONE);
				mListView.onLoadMoreComplete();
			}

			@Override 
			public void onSuccess(String result)   
			{
				Gson gson = new Gson();
				Response_GetReplyRecord responseInfo = null;
				try
				{
					// Unparseable JSON leaves responseInfo null and falls into the empty-state
					// branch below.
					responseInfo = gson.fromJson(result,Response_GetReplyRecord.class);
				}
				catch(Exception e){}
				activity.findViewById(R.id.loadingLayout).setVisibility(View.GONE);    
				// Empty state applies when the response is null, or when page 0 has neither hot
				// nor newest replies; an empty later page goes to the else branch and just ends
				// paging.
				if(responseInfo==null || (responseInfo.ReplyList==null ||  responseInfo.ReplyList.size()==0) &&
						(responseInfo.HotReplyList==null ||  responseInfo.HotReplyList.size()==0) &&
						pageIndex==0)
				{
					mListView.onLoadMoreComplete();
					activity.findViewById(R.id.NoReplyMsgLayout).setVisibility(View.VISIBLE);
					activity.findViewById(R.id.WriteFirstReplyBtn).setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View arg0)
						{
							RelativeLayout parentLayout =  (RelativeLayout)activity.findViewById(R.id.RelativeLayout01);
							inputReplyView = new InputReplyView(activity);
							inputReplyView.show(parentLayout,resInfo.Guid,resInfo.Title,"");
							inputReplyView.setOnSendSucessedListener(new InputReplyView.SendSucessedListener() {

								@Override
								public void onSucess() 
								{
									pageIndex = 0;
									replyList = new ArrayList<_ReplyInfo>();
									try
									{
										int num = Integer.parseInt(replyNum);
										num = num + 1;
										replyNum = String.valueOf(num);
										((Button)activity.findViewById(R.id.ReplyNumView)).setText(replyNum + "跟帖");
									}
									catch(Exception e){}
									loadData(WHAT_DID_LOAD_DATA);
								}
							});
						}

					});
				}
				else
				{
					// HotReplyList may be null here (a later page, or newest replies only); it counts
					// as no hot replies.
					newestReplyIndex = responseInfo.HotReplyList==null ? 0 : responseInfo.HotReplyList.size();
					// The header label is only set on its first creation, so later pages don't
					// change it here.
					if(newestReplyIndex!=0)
						showActivityFloatTagView("热门跟帖");
					else
						showActivityFloatTagView("最新跟帖"); 
					// Hot replies appear only on page 0, behind their marker entry; later pages
					// add only newest replies.
					if(pageIndex==0 && responseInfo.HotReplyList!=null && responseInfo.HotReplyList.size()>0)
					{
						replyList.add(initHotTagInfo());
						replyList.addAll(responseInfo.HotReplyList);
					}
					if(responseInfo.ReplyList!=null && responseInfo.ReplyList.size()>0)
					{
						// The newest-group marker is added once, at the start of page 0's newest
						// replies.
						if(pageIndex==0)
							replyList.add(initNewestTagInfo());
						replyList.addAll(responseInfo.ReplyList);
					}

					// A full page means more may follow. With pageSize 10, ten replies move the
					// next request to page 1, and fewer (or no list) end paging. A full page 0 puts the
					// load-more back, as a refresh may follow an earlier end of paging.
					if(responseInfo.ReplyList!=null && responseInfo.ReplyList.size()==pageSize)
					{
						if(pageIndex==0)
							mListView.setOnLoadMoreListener(new ReplyLoadMoreListView.OnLoadMoreListener()
							{
								@Override
								public void onLoadMore()
								{
									loadData(WHAT_DID_MORE);
								}
							});
						pageIndex++;
					}
					else
					{
						// An empty listener keeps scroll-triggered load-more calls from sending
						// requests after the last page.
						mListView.removeLoadMoreView();
						//加载完毕
						mListView.setOnLoadMoreListener(new ReplyLoadMoreListView.OnLoadMoreListener()
						{
							@Override
							public void onLoadMore()
							{

							}
						});
					}
					mListView.setVisibility(View.VISIBLE);
					// The message what is the actionType passed in, so the handler either rebuilds
					// the adapter or only refreshes it.
					Message msg = mUIHandler.obtainMessage(actionType);
					msg.obj = responseInfo.ReplyList;
					msg.sendToTarget();
				}
			}  
		});
	}

	/**
	 * Creates the floating header only the first time. It gets a fixed height of 75 pixels under
	 * the top bar, and later calls leave its label to the scroll listener.
	 */
	private void showActivityFloatTagView(String tagName)
	{
		if(curFloatView==null)
		{
			curFloatView = activity.findViewById(R.id.FloatReplyTagLayout);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,  75);
			lp.addRule(RelativeLayout.BELOW, R.id.TopLayout);
			curFloatView.setLayoutParams(lp);
			curFloatView.setVisibility(View.VISIBLE);

			Button hotBtn = (Button)curFloatView.findViewById(R.id.ReplyTypeTitleView);
			hotBtn.setText(tagName);
		}
	}

	/**
	 * Placeholder entry with MsgID "-1" placed ahead of the hot replies; it carries no reply data.
	 */
	private _ReplyInfo initHotTagInfo()
	{
		_ReplyInfo hotInfo = new _ReplyInfo();
		hotInfo.MsgID = "-1";
		return hotInfo;
	}

	/**
	 * Placeholder entry with MsgID "-2" placed ahead of the newest replies on page 0.
	 */
	private _ReplyInfo initNewestTagInfo()
	{
		_ReplyInfo newestInfo = new _ReplyInfo();
		newestInfo.MsgID = "-2";
		return newestInfo;
	}

	private void setBottomActionBar()
	{
		RelativeLayout layout = (RelativeLayout)activity.findViewById(R.id.BottomActionBarLayout);

		// Without a Guid and Cid there is nothing to reply to, so the bar is hidden; the input
		// click listener below is still attached.
		if(resInfo==null || resInfo.Guid==null || resInfo.Guid.length()==0 || resInfo.Cid==null || resInfo.Cid.length()==0)
			layout.setVisibility(View.GONE);

		RelativeLayout newReplyLayout = (RelativeLayout)activity.findViewById(R.id.InputLayout);

		newReplyLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				RelativeLayout parentLayout =  (RelativeLayout)activity.findViewById(R.id.RelativeLayout01);
				inputReplyView = new InputReplyView(activity);
				inputReplyView.show(parentLayout,resInfo.Guid,resInfo.Title,"");

				inputReplyView.setOnSendSucessedListener(new InputReplyView.SendSucessedListener() {

					@Override
					public void onSucess() 
					{
						pageIndex = 0;
						replyList = new ArrayList<_ReplyInfo>();
						try
						{
							int num = Integer.parseInt(replyNum);
							num = num + 1;
							replyNum = String.valueOf(num);
							((Button)activity.findViewById(R.id.ReplyNumView)).setText(replyNum + "跟帖");
						}
						catch(Exception e){}
						loadData(WHAT_DID_LOAD_DATA);
					}
				});
			}

		});
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) 
	{
		// Back closes an open input view and goes no further; otherwise the default handling
		// gets it.
		if(event.getKeyCode()==KeyEvent.KEYCODE_BACK & inputReplyView!=null && inputReplyView.viewIsShowing())
		{
			inputReplyView.removeInputLayout();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Starts this screen with the reply count and resource under the same extra keys that onCreate
	 * reads.
	 */
	public static void invoke(Activity activity,_Res resInfo,String replyNum) 
	{
		Intent intent = new Intent(activity, ReplyListActivity.class);
		intent.putExtra("ReplyNum", replyNum);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("Res_Info", resInfo);
		intent.putExtras(mBundle);
		activity.startActivity(intent);
	}

}
