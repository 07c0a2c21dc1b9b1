/*
 * Pages through images with one DragImageFragment per _DragImgInfo. Each fragment gets the info
 * and the image host URL in its arguments, plus a reference to the parent ViewPager. The
 * constructor builds the initial fragments. setFragments removes the old ones from the
 * FragmentManager, builds new ones and notifies the pager. Because getItemPosition returns
 * POSITION_NONE, the pager drops and requests again every page after each refresh.
 */
package com.eltato.video.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;

import com.eltato.video.response.model._DragImgInfo;
import com.eltato.video.view.DragImageFragment;

import java.util.ArrayList;

/**
 * 属性页数据适配器
 */
public class DragImageViewPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> mFragments;
    private FragmentManager fm;
    private Activity activity;
    private ViewPager viewPager;
    private String imgHostUrl;

    public DragImageViewPagerAdapter(Activity activity, FragmentManager fm,
                                     ArrayList<_DragImgInfo> imgList, String imgHostUrl, ViewPager viewPager) {
        super(fm);
        this.fm = fm;
        this.activity = activity;
        this.viewPager = viewPager;
        this.imgHostUrl = imgHostUrl;
        mFragments = new ArrayList<Fragment>();
        // A null or empty list leaves zero pages.
        if (imgList == null || imgList.size() == 0) return;

        for (int ii = 0; ii < imgList.size(); ii++) {
            _DragImgInfo imgInfo = imgList.get(ii);
            Fragment fragment = addFragment(imgInfo, imgHostUrl);
            if (fragment != null) {
                mFragments.add(fragment);
            }
        }
    }

    /**
     * Bundle keys "DragImgInfo" and "ImgHostUrl" are the names the fragment's arguments are stored
     * under. The same imgHostUrl given to the constructor is reused for every refresh.
     */
    private Fragment addFragment(_DragImgInfo imgInfo, String imgHostUrl) {
        DragImageFragment resView = new DragImageFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("DragImgInfo", imgInfo);
        bundle.putSerializable("ImgHostUrl", imgHostUrl);
        resView.setArguments(bundle);
        resView.setParentViewPager(viewPager);
        return resView;
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged discard all current pages and call getItem
        // again, so replaced fragments actually show up.
        return POSITION_NONE;
    }

    public void setFragments(ArrayList<_DragImgInfo> imgList) {
        if (mFragments != null) {
            // The old fragments are removed in one transaction. commitAllowingStateLoss avoids the
            // exception thrown after state is saved, and executePendingTransactions applies the
            // removal before the new fragments are handed out.
            FragmentTransaction ft = fm.beginTransaction();
            for (Fragment f : mFragments) {
                ft.remove(f);
            }
            ft.commitAllowingStateLoss();
            fm.executePendingTransactions();
        }

        mFragments = new ArrayList<Fragment>();
        // Unlike the constructor, this path does not check imgList, so a null list throws here.
        for (int ii = 0; ii < imgList.size(); ii++) {
            _DragImgInfo imgInfo = imgList.get(ii);
            Fragment fragment = addFragment(imgInfo, imgHostUrl);
            if (fragment != null) {
                mFragments.add(fragment);
            }
        }
        notifyDataSetChanged();
    }
}
