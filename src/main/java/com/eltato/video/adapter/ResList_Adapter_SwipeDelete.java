/*
 * Shows a list of _Res items in which each row can be deleted with its own button, which is either
 * always visible or revealed by a horizontal swipe, depending on the flag given to the
 * constructor. getView reuses recycled rows through a view holder kept in the row's tag, fills in
 * the thumbnail, title, times and reply count, and wires the delete button. Pressing that button
 * removes the item from the adapter at once and calls deleteFavRes, which posts a JSON request and
 * puts the item back if the request fails. In swipe mode, every row's touch listener shares the
 * touch coordinates held in adapter fields, and one static field tracks the revealed button across
 * all instances, so only one revealed button is followed at a time.
 */
package com.eltato.video.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.WrapperListAdapter;

import com.eltato.liveplayer.PlayerPortraitActivity;
import com.eltato.video.R;
import com.eltato.video.activity.JumpToWapActivity;
import com.eltato.video.common.CommonUtils;
import com.eltato.video.common.ToastUtils;
import com.eltato.video.request.model.Request_FavRes;
import com.eltato.video.response.model.Response_FavRes;
import com.eltato.video.response.model._Res;
import com.eltato.video.system.Enums;
import com.eltato.video.system.SysConstant;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ResList_Adapter_SwipeDelete extends ArrayAdapter<_Res>{
 
	public static final String LOG_TAG = ResList_Adapter_SwipeDelete.class.getSimpleName(); 

    private ArrayList<_Res> resList;
	private Activity activity;
	FinalBitmap finalBitmap;
	private Bitmap loadingBitmap;
	private boolean showDeleteBtn;
	
	public ResList_Adapter_SwipeDelete(Activity context, ArrayList<_Res> resList,boolean showDeleteBtn)
	{
		super(context, R.layout.res_swipedelete_view,resList);
		
		this.activity = context;
		this.resList = resList;
		this.showDeleteBtn = showDeleteBtn;
		// A Looper is prepared on the calling thread only when it has none, before FinalBitmap is
		// created.
		if(Looper.myLooper() == null)
		{
			Looper.prepare();
		}
		
		finalBitmap = FinalBitmap.create(this.activity);
		try {
			// An IOException from getCanonicalPath skips the remaining configuration and leaves
			// loadingBitmap null.
			finalBitmap.configDiskCachePath(this.activity.getFilesDir().getCanonicalPath() + "/");
			finalBitmap.configRecycleImmediately(false);
			loadingBitmap = ((BitmapDrawable) activity.getResources().getDrawable(R.drawable.img_default)).getBitmap();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	 
	@SuppressLint("InflateParams")
	@Override
    public View getView(final int position, View view, final ViewGroup parent)
    {   
		final _Res resInfo = getItem(position);
        RelativeLayout zlView = (RelativeLayout) view;
        
        // A row is inflated and given a new holder as its tag only when there is no recycled view;
        // a recycled row brings its holder with it, which is read back just below.
        if(zlView == null){
        	
        	zlView = new RelativeLayout(activity);
        	
        	LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	zlView = (RelativeLayout) inflater.inflate(R.layout.res_swipedelete_view, parent,false);
        	
        	ResListViewHolder viewHolder = new ResListViewHolder();	
        	zlView.setTag(viewHolder);
        	
            viewHolder.ivImg = (ImageView) zlView.findViewById(R.id.ResThumbView);
            viewHolder.tvTitle = (TextView) zlView.findViewById(R.id.TitleView);
            viewHolder.timeLayout = (RelativeLayout) zlView.findViewById(R.id.TimeLayout);
            viewHolder.tvPtime = (TextView) zlView.findViewById(R.id.PlayTimeView);
            viewHolder.tvDuration = (TextView) zlView.findViewById(R.id.DurationView);
            viewHolder.deleteBtn = (Button) zlView.findViewById(R.id.DeleteBtn);
            viewHolder.agreeView = (TextView) zlView.findViewById(R.id.AgreeTimesView);
    	}
        
    	ResListViewHolder viewHolder = (ResListViewHolder) zlView.getTag();
        
        viewHolder.ivImg.setTag(this);
        
        if(resInfo.Thumb == null||resInfo.Thumb.length() == 0)
        {
         	viewHolder.ivImg.setVisibility(View.GONE);
        	viewHolder.timeLayout.setVisibility(View.GONE);
        }
        else
        {
         	viewHolder.ivImg.setVisibility(View.VISIBLE);
        	viewHolder.timeLayout.setVisibility(View.VISIBLE);
        }
        
        finalBitmap.display(viewHolder.ivImg, resInfo.Thumb, loadingBitmap);
        
        // In button mode this class sets no touch or click handler on the row, so only the button
        // reacts. The flag is fixed at construction, so a row never switches between modes.
        if(showDeleteBtn){
        	viewHolder.deleteBtn.setVisibility(View.VISIBLE);
        }
        else
        {
        	// A recycled row may still show the delete button revealed on the item it showed before.
        	viewHolder.deleteBtn.setVisibility(View.GONE);
        	// A new listener is set on every bind, so a recycled row acts on the item it shows now
        	// rather than on the item it was first built for.
        	zlView.setOnTouchListener(new deleteTouchListener(resInfo));
        }

        viewHolder.tvPtime.setText(resInfo.PlayTime);
        viewHolder.tvTitle.setText(resInfo.Title);
        
        if(resInfo.ReplyTimes !=null)
        	viewHolder.agreeView.setText(resInfo.ReplyTimes+ "跟帖");
        
        // This check runs after the thumbnail check and overrides the TimeLayout visibility set
        // there: image-text items hide the time row and any other type shows it. For example, a
        // video with no Thumb gets its time row back here.
        if(resInfo.Tp.equals(Enums.ResType_ImageText))
        {
	        zlView.findViewById(R.id.TimeLayout).setVisibility(View.GONE);
        }
        else
        {
        	viewHolder.tvDuration.setText( resInfo.Duration==null?"":CommonUtils.SecondConvertToHMS(resInfo.Duration));
	        zlView.findViewById(R.id.TimeLayout).setVisibility(View.VISIBLE);
        }
        
        // The listener captures this bind's resInfo and position; the position is used only as the
        // index for putting the item back if the delete fails.
        viewHolder.deleteBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Hides the button that was last revealed by a swipe, which may belong to another
				// row; the field is null until a swipe-mode row has been released once.
				if(curDel_btn != null)
					curDel_btn.setVisibility(View.GONE);
				// The item is removed from the adapter's list before the server request is sent,
				// and put back at its position if the request fails while the list still shows
				// this adapter.
				ResList_Adapter_SwipeDelete.this.remove(resInfo);
				ResList_Adapter_SwipeDelete.this.notifyDataSetChanged();
				deleteFavRes(resInfo, position, (AdapterView<?>) parent);
			}
		});
        return zlView;
    }
		
	/**
	 * Sends the delete request for one item. The request carries the item's Guid and Cid, is
	 * serialized with Gson, and is posted as the form field "req" to SysConstant.Url_FavRes. Its
	 * outcome is handled only in the callbacks below.
	 */
	private void deleteFavRes(final _Res res, final int position, final AdapterView<?> list)
	{
		Request_FavRes requestModel = new Request_FavRes(this.activity);
		requestModel.Guid = res.Guid;
		requestModel.Cid = res.Cid;
		requestModel.Tp="2";// 2 删除
		Gson gson = new Gson();
		String requestStr = gson.toJson(requestModel);
		AjaxParams params = new AjaxParams();
		params.put("req", requestStr);
		FinalHttp fh = new FinalHttp();
		fh.post(SysConstant.Url_FavRes,params,new AjaxCallBack<String>()
		{
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// A list given a newer adapter over the same items would not be told of the change.
				Object shown = list.getAdapter();
				// The adapter is unwrapped when it is a WrapperListAdapter, as a ListView with
				// header or footer views returns, so the identity comparison still finds this
				// adapter.
				if((shown instanceof WrapperListAdapter ? ((WrapperListAdapter) shown).getWrappedAdapter() : shown) == ResList_Adapter_SwipeDelete.this)
				{
					// The index is capped at the current count because other deletes may have
					// shrunk the list meanwhile. With position 5 and 3 items left, the item goes
					// back at index 3, the end of the list.
					insert(res, Math.min(position, getCount()));
					notifyDataSetChanged();
				}
				new ToastUtils(activity).show(activity.getString(R.string.net_error), Toast.LENGTH_LONG);
			}

			@Override
			public void onSuccess(String t) {
				// A reply without IsFav, or one that is not JSON, is the server's error answer.
				Response_FavRes responseInfo = null;
				try {
					responseInfo = new Gson().fromJson(t, Response_FavRes.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A bad reply is routed through onFailure with no throwable and error 0, so the
				// item is restored and the network-error toast is shown, as for a transport
				// failure.
				if(responseInfo == null || responseInfo.IsFav == null || responseInfo.IsFav.length() == 0)
					onFailure(null, 0, t);
			}
		});

	}
	
	public class ResListViewHolder
    {
        public ImageView ivImg;
        public TextView tvTitle;
        public RelativeLayout timeLayout;
        public TextView tvPtime;
        public TextView tvDuration;
        public TextView agreeView;
        public Button deleteBtn;
    }
    
    /**
     * The touch start (x, y) and release (ux, uy) are adapter fields shared by every row's
     * listener; they are written on down and on up.
     */
    private float x;  
    private float y;  
    private float ux;  
    private float uy; 
    /**
     * Because this field is static, one button reference is shared by all instances of this
     * adapter. It holds the last revealed delete button, or, after the first release, the button
     * of the row that was touched.
     */
    private static Button curDel_btn;
    
	private class deleteTouchListener implements OnTouchListener
	{
		private _Res resInfo;
		
		public deleteTouchListener(_Res resInfo)
		{
			this.resInfo = resInfo;
		}
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			// The row's tag holds the ResListViewHolder set in getView.
			ResListViewHolder viewHolder = (ResListViewHolder) v.getTag();
			
			// onTouch returns true for every event, including the down; a listener that declined
			// the down would not receive the later up.
			if(event.getAction() == MotionEvent.ACTION_DOWN){
	             //当手指按下的时候  
	             x = event.getX();  
	             y = event.getY();  
	        }  
	         
	         //当手指离开的时候  
	         else if (event.getAction() == MotionEvent.ACTION_UP)  
	         {  
	             ux = event.getX();  
	             uy = event.getY();  
	             
	             if(viewHolder.deleteBtn != null)
	             {
				     // Before any swipe, this row's button becomes the tracked one so that the
				     // checks below can read its visibility.
				     if(curDel_btn == null)
				     {
				    	  curDel_btn = viewHolder.deleteBtn;
				     }
				     // A horizontal move of more than 20 pixels reveals this row's button, but
				     // only while the tracked button is hidden. For example, a down at x=100 and
				     // an up at x=130 give 30, which reveals the button.
				     if(Math.abs(x - ux) > 20 && curDel_btn != null && curDel_btn.getVisibility() == View.GONE)
				     {
		            	  viewHolder.deleteBtn.setVisibility(View.VISIBLE);
		            	  curDel_btn = viewHolder.deleteBtn;
				     }
				     else if(Math.abs(x - ux) < 10 && Math.abs(y - uy) < 10 && curDel_btn.getVisibility() == View.GONE)
				     {	
					        if(resInfo.Tp.equals(Enums.ResType_ImageText))	
					        {
								JumpToWapActivity.invoke(activity, resInfo.M3U8,resInfo.Cname, resInfo, resInfo.Cid);
					        }
					        else if(resInfo.Tp.equals(Enums.ResType_Video))
					        {
								PlayerPortraitActivity.invoke(activity, resInfo);
					        }
				     }
				     else if(Math.abs(x - ux) < 10 && Math.abs(y - uy) < 10 && curDel_btn.getVisibility() == View.VISIBLE)
				     {
						curDel_btn.setVisibility(View.GONE);
				     }
	             }
	         }   
	         return true; 
		}
	
	}
}
