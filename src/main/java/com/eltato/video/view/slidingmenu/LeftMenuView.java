/*
 * Builds the left sliding menu from the Response_Login passed in the "Login_Info" argument.
 * onCreateView inflates the container and reads that argument. onActivityCreated then sets up the
 * FinalBitmap image loader and appends sections to LeftMenuLayout in a fixed order: one
 * collapsible grid per top-level column, then the TV live list, then the road live list, and
 * finally it configures the bottom ad. Each section is a leftmenulist_grid_section whose title
 * toggles its grid and arrow icon. The insert methods read response_Login and the inflater saved
 * in onCreateView, so they run only after it.
 */
package com.eltato.video.view.slidingmenu;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltato.video.R;
import com.eltato.video.adapter.LeftMenu_ColumnAdapter;
import com.eltato.video.adapter.LukuangAdapter;
import com.eltato.video.response.model.Response_Login;
import com.eltato.video.response.model._AD;
import com.eltato.video.response.model._ColumnInfo;
import com.eltato.video.view.MyGridView;
import com.eltato.video.view.switchingpic.IndexCommon;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class LeftMenuView extends Fragment {

    private View ViewBox;
    private FinalBitmap finalBitmap;
    private Response_Login response_Login;
    private Activity activity;
    private LayoutInflater inflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	// Inflated without a parent; the section and ad methods later look up LeftMenuLayout and
    	// BottomADView inside it.
    	ViewBox= inflater.inflate(R.layout.left_menu_list, null);
    	// Kept so the insert methods can inflate sections after onCreateView returns.
    	this.inflater=inflater;
    	
    	// With no arguments or no "Login_Info" entry, response_Login stays null.
    	if (getArguments()!=null) {
        	Serializable loginSerializable=this.getArguments().getSerializable("Login_Info");
        	if (loginSerializable!=null) {
        		response_Login = (Response_Login) loginSerializable;
			}
		}
    	
        return ViewBox;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity=getActivity();
        
        // Created here rather than in onCreateView because it needs the attached activity;
        // insertBottomAD uses it to load the ad picture.
        finalBitmap = FinalBitmap.create(activity);
    	try {
    		// Images are cached on disk under the app's files directory. If getCanonicalPath
    		// throws, both this setting and the recycle setting are skipped and the trace is
    		// printed.
    		finalBitmap.configDiskCachePath(activity.getFilesDir().getCanonicalPath() + "/");
    		finalBitmap.configRecycleImmediately(false);
		} catch (IOException e) {
			e.printStackTrace();
		}
    	insertColumnBlock();
    	insertTVPlayerList();
    	insertRoadPlayerList();
    	insertBottomAD();
    }

    private void insertColumnBlock(){
    	// Each entry of response_Login.CList is a parent column, and its own CList holds the
    	// children shown in its grid.
    	for (int i = 0; i < response_Login.CList.size(); i++) {
    		
    		final ArrayList<_ColumnInfo> CList =response_Login.CList.get(i).CList;
    		// Each child records its parent's name in PCname before the adapter sees it.
    		for (int j = 0; j < CList.size(); j++) {
    			CList.get(j).PCname=response_Login.CList.get(i).Cname;
    		}
    		final RelativeLayout sectionLayout = (RelativeLayout) inflater.inflate(R.layout.leftmenulist_grid_section, null);    		
    		final TextView columnParentView = (TextView) sectionLayout.findViewById(R.id.ColumnTitleView);
    		columnParentView.setText(response_Login.CList.get(i).Cname);
    		
    		final MyGridView columnGridView= (MyGridView) sectionLayout.findViewById(R.id.LeftMenuGridView);
            LeftMenu_ColumnAdapter listAdapter =new LeftMenu_ColumnAdapter(activity, CList);      
            columnGridView.setAdapter(listAdapter);
            
            columnParentView.setOnClickListener(new View.OnClickListener(){
                
                @Override  
                public void onClick(View v) {  
                    // A click toggles the grid and swaps the arrow between its open and closed
                    // drawables.
                    if (columnGridView.getVisibility()==View.GONE) {
                    	columnGridView.setVisibility(View.VISIBLE);
						((ImageView)sectionLayout.findViewById(R.id.JianTou)).setBackgroundDrawable(getResources().getDrawable(R.drawable.leftmenu_section_open));
					}else{
						columnGridView.setVisibility(View.GONE);
						((ImageView)sectionLayout.findViewById(R.id.JianTou)).setBackgroundDrawable(getResources().getDrawable(R.drawable.leftmenu_section_close));
					}
                } 
            });
            
            // Sections are appended, so the columns appear in CList order above the live-list
            // sections added afterwards.
            final LinearLayout parentLayout = (LinearLayout) ViewBox.findViewById(R.id.LeftMenuLayout);
            parentLayout.addView(sectionLayout);
		}
    }
    
    private void insertRoadPlayerList(){
    	// The road section is built only when RoadLiveList and its LiveList exist and the list is
    	// non-empty; otherwise nothing is added.
    	if (response_Login.RoadLiveList!=null&&response_Login.RoadLiveList.LiveList!=null&& response_Login.RoadLiveList.LiveList.size()!=0) {
    		final RelativeLayout sectionLayout = (RelativeLayout) inflater.inflate(R.layout.leftmenulist_grid_section, null);    		
    		final TextView columnParentView = (TextView) sectionLayout.findViewById(R.id.ColumnTitleView);
    		columnParentView.setText(response_Login.RoadLiveList.LiveName);
    		
    		final MyGridView columnGridView= (MyGridView) sectionLayout.findViewById(R.id.LeftMenuGridView);
            LukuangAdapter listAdapter =new LukuangAdapter(activity, response_Login.RoadLiveList.LiveList);      
            columnGridView.setAdapter(listAdapter);
            
            columnParentView.setOnClickListener(new View.OnClickListener(){
                
                @Override  
                public void onClick(View v) {  
                    // Same toggle as the column sections: GONE becomes VISIBLE with the open
                    // arrow, and anything else becomes GONE with the closed arrow.
                    if (columnGridView.getVisibility()==View.GONE) {
                    	columnGridView.setVisibility(View.VISIBLE);
						((ImageView)sectionLayout.findViewById(R.id.JianTou)).setBackgroundDrawable(getResources().getDrawable(R.drawable.leftmenu_section_open));
					}else{
						columnGridView.setVisibility(View.GONE);
						((ImageView)sectionLayout.findViewById(R.id.JianTou)).setBackgroundDrawable(getResources().getDrawable(R.drawable.leftmenu_section_close));
					}
                } 
            });
            
            final LinearLayout parentLayout = (LinearLayout) ViewBox.findViewById(R.id.LeftMenuLayout);
            parentLayout.addView(sectionLayout);
    	}
    }
    
    private void insertTVPlayerList(){
    	// Same structure as the road section but fed from TVLiveList; because onActivityCreated
    	// calls this first, the TV section sits above the road section.
    	if (response_Login.TVLiveList!=null&&response_Login.TVLiveList.LiveList!=null&& response_Login.TVLiveList.LiveList.size()!=0) {
    		final RelativeLayout sectionLayout = (RelativeLayout) inflater.inflate(R.layout.leftmenulist_grid_section, null);    		
    		final TextView columnParentView = (TextView) sectionLayout.findViewById(R.id.ColumnTitleView);
    		columnParentView.setText(response_Login.TVLiveList.LiveName);
    		
    		final MyGridView columnGridView= (MyGridView) sectionLayout.findViewById(R.id.LeftMenuGridView);
            LukuangAdapter listAdapter =new LukuangAdapter(activity, response_Login.TVLiveList.LiveList);      
            columnGridView.setAdapter(listAdapter);
            
            columnParentView.setOnClickListener(new View.OnClickListener(){
                
                @Override  
                public void onClick(View v) {  
                    if (columnGridView.getVisibility()==View.GONE) {
                    	columnGridView.setVisibility(View.VISIBLE);
						((ImageView)sectionLayout.findViewById(R.id.JianTou)).setBackgroundDrawable(getResources().getDrawable(R.drawable.leftmenu_section_open));
					}else{
						columnGridView.setVisibility(View.GONE);
						((ImageView)sectionLayout.findViewById(R.id.JianTou)).setBackgroundDrawable(getResources().getDrawable(R.drawable.leftmenu_section_close));
					}
                } 
            });
            
            final LinearLayout parentLayout = (LinearLayout) ViewBox.findViewById(R.id.LeftMenuLayout);
            parentLayout.addView(sectionLayout);
    	}
    }
    
    private void insertBottomAD(){
    	ImageView adImg = (ImageView)ViewBox.findViewById(R.id.BottomADView);
    	// Without login data, or with an empty ADList, the ad view is hidden.
    	if (response_Login!=null&&response_Login.ADList!=null&&response_Login.ADList.size()!=0) {
			DisplayMetrics dm = new DisplayMetrics();
	        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
	        // 屏幕宽度
	        double pingmu = dm.widthPixels;
	        double bili =  4.95;
	        // The picture takes 65% of the screen width at a 4.95:1 ratio. A 1080-pixel-wide
	        // screen gives 702 by 141 after the int casts (702/4.95 ≈ 141.8).
	        double tupianWidth = pingmu*0.65;
	        double tupianHeight = tupianWidth/bili;
	        
	        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)tupianWidth, (int)tupianHeight);
	        // Only the first ad is shown.
	        final _AD curAd= response_Login.ADList.get(0);
	        finalBitmap.display(adImg,curAd.PicUrl);  
	        // Margins are in raw pixels: left 5, top 5, right 10 and bottom 5.
	        lp.setMargins(5, 5, 10, 5);
	        adImg.setLayoutParams(lp);
	        
	        adImg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The tap is handed to IndexCommon.SwitchingTypeClick along with the ad that
					// is shown.
					IndexCommon indexCommon = new IndexCommon(activity);
		    		indexCommon.SwitchingTypeClick(curAd);
				}
			});
		}else{
			adImg.setVisibility(View.GONE);
		}
    }
}
