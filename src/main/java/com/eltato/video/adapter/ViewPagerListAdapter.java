/*
 * Builds the home screen's horizontally paged column tabs as one fragment per column in the index
 * response. Each column's type string picks a builder method. Its parsed child count then decides
 * between a flat resource list view (no children) and a column view that holds sub-columns. The
 * first column alone also receives the carousel ad list, and in the normal leaf case the preloaded
 * first-page resources too. setFragments rebuilds the pages from a new column list, taking the old
 * fragments out of the FragmentManager first.
 */
package com.eltato.video.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;

import com.eltato.video.response.model.Response_Index;
import com.eltato.video.response.model._AD;
import com.eltato.video.response.model._ColumnInfo;
import com.eltato.video.response.model._Res;
import com.eltato.video.system.Enums;
import com.eltato.video.view.ColumnBaiJiaView;
import com.eltato.video.view.ColumnDefaultView;
import com.eltato.video.view.ColumnEduView;
import com.eltato.video.view.ColumnTopicView;
import com.eltato.video.view.ResDefaultView;
import com.eltato.video.view.ResNewsView;
import com.eltato.video.view.ResOpinionView;

import java.util.ArrayList;

public class ViewPagerListAdapter extends FragmentPagerAdapter {
    /**
     * One entry per page, in column order; getCount and getItem read this list directly.
     */
    private ArrayList<Fragment> mFragments;
    private FragmentManager fm;
    private Activity activity;

    /**
     * Taken from the index response only when it has columns, and reused for page 0 on every later
     * rebuild through setFragments.
     */
    private ArrayList<_AD> switchADList;
    private ArrayList<_Res> firstPageResList;

    public ViewPagerListAdapter(Activity activity, FragmentManager fm, Response_Index indexData) {
        super(fm);
        this.activity = activity;
        this.fm = fm;

        mFragments = new ArrayList<Fragment>();
        // A null response, or one with a null or empty column list, leaves the pager with zero
        // pages and both cached lists null.
        if (indexData != null && indexData.CList != null && indexData.CList.size() != 0) {
            switchADList = indexData.ADList;
            firstPageResList = indexData.ResList;

            // Columns whose type matches no known constant yield null and are skipped, so page
            // indexes can differ from positions in CList.
            for (int i = 0; i < indexData.CList.size(); i++) {
                _ColumnInfo tempColumn = indexData.CList.get(i);
                Fragment fragment = addFragmentByType(tempColumn, i);
                if (fragment != null) {
                    mFragments.add(fragment);
                }
            }
        }
    }

    /**
     * Dispatches on the column's type string by equals, so a null Tp throws NullPointerException.
     * An unrecognised type returns null. clistIndex is passed through only so that the builder can
     * tell whether this is the first page.
     */
    private Fragment addFragmentByType(_ColumnInfo column, int clistIndex) {
        Fragment fragment = null;
        String columnTp = column.Tp;
        if (columnTp.equals(Enums.ColumnType_Normal)) {
            fragment = Normal(column,clistIndex);
        }else if (columnTp.equals(Enums.ColumnType_News)) {
            fragment = News(column,clistIndex);
        }else if (columnTp.equals(Enums.ColumnType_Topic)) {
            fragment = Topic(column,clistIndex);
        }else if (columnTp.equals(Enums.ColumnType_BaiJia)) {
            fragment = BaiJia(column,clistIndex);
        }else if (columnTp.equals(Enums.ColumnType_Edu)) {
            fragment = Edu(column,clistIndex);
        }else if (columnTp.equals(Enums.ColumnType_Opinion)) {
            fragment = Opinion(column,clistIndex);
        }
        return fragment;
    }

    /**
     * Any parse failure, including a null or non-numeric string, is caught and yields 0. For
     * example, "3" gives 3 and selects the sub-column view, while "" gives 0 and selects the flat
     * list view.
     */
    private int getColumnCount(String ChildCount) {
        int count = 0;
        try {
            count = Integer.parseInt(ChildCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * With no children it builds a ResDefaultView keyed by column id and name under "cName".
     * Otherwise it builds a ColumnDefaultView, with the name under "Parent_CName". Either way the
     * position type is IndexTopByCid.
     */
    private Fragment Normal(_ColumnInfo column, int clistIndex){
        Fragment fragment;
        int count = getColumnCount(column.ChildCount);

        if (count == 0) {
            fragment = new ResDefaultView();
            Bundle bundle = new Bundle();
            bundle.putString("column_id", column.Cid);
            bundle.putString("cName", column.Cname);
            bundle.putString("Position_Types", Enums.PositionTypes_IndexTopByCid);
            // Only the first page gets the carousel ads and the preloaded first-page resources, so
            // it can render without a second fetch.
            if (clistIndex == 0) {
                bundle.putSerializable("Switch_AD_List", switchADList);
                bundle.putSerializable("Res_List", firstPageResList);
            }
            fragment.setArguments(bundle);
        }else {
            fragment = new ColumnDefaultView();
            Bundle bundle = new Bundle();
            bundle.putString("column_id", column.Cid);
            bundle.putString("Parent_CName", column.Cname);
            bundle.putString("Position_Types", Enums.PositionTypes_IndexTopByCid);
            if (clistIndex == 0) {
                bundle.putSerializable("Switch_AD_List", switchADList);
            }
            fragment.setArguments(bundle);
        }
        return fragment;
    }
    /**
     * Leaf news columns use ResNewsView. Parents fall back to ColumnDefaultView, which here gets
     * no column name, and no case receives the preloaded resource list.
     */
    private Fragment News(_ColumnInfo column, int clistIndex){
        Fragment fragment;
        int count = getColumnCount(column.ChildCount);

        if (count == 0) {
            fragment = new ResNewsView();
            Bundle bundle = new Bundle();
            bundle.putString("column_id", column.Cid);
            bundle.putString("cName", column.Cname);
            bundle.putString("Position_Types", Enums.PositionTypes_IndexTopByCid);
            if (clistIndex == 0) {
                bundle.putSerializable("Switch_AD_List", switchADList);
            }
            fragment.setArguments(bundle);
        }else {
            fragment = new ColumnDefaultView();
            Bundle bundle = new Bundle();
            bundle.putString("column_id", column.Cid);
            bundle.putString("Position_Types", Enums.PositionTypes_IndexTopByCid);
            if (clistIndex == 0) {
                bundle.putSerializable("Switch_AD_List", switchADList);
            }
            fragment.setArguments(bundle);
        }
        return fragment;
    }
    /**
     * A leaf topic column shows as a plain ResDefaultView, and only a topic column with children
     * gets the dedicated ColumnTopicView.
     */
    private Fragment Topic(_ColumnInfo column, int clistIndex){
        Fragment fragment;
        int count = getColumnCount(column.ChildCount);

        if (count == 0) {
            fragment = new ResDefaultView();
            Bundle bundle = new Bundle();
            bundle.putString("column_id", column.Cid);
            bundle.putString("cName", column.Cname);
            bundle.putString("Position_Types", Enums.PositionTypes_IndexTopByCid);
            if (clistIndex == 0) {
                bundle.putSerializable("Switch_AD_List", switchADList);
            }
            fragment.setArguments(bundle);
        }else {
            fragment = new ColumnTopicView();
            Bundle bundle = new Bundle();
            bundle.putString("column_id", column.Cid);
            bundle.putString("Position_Types", Enums.PositionTypes_IndexTopByCid);
            if (clistIndex == 0) {
                bundle.putSerializable("Switch_AD_List", switchADList);
            }
            fragment.setArguments(bundle);
        }
        return fragment;
    }
    /**
     * Same shape as Topic, with ColumnBaiJiaView used when the column has children.
     */
    private Fragment BaiJia(_ColumnInfo column, int clistIndex){
        Fragment fragment;
        int count = getColumnCount(column.ChildCount);

        if (count == 0) {
            fragment = new ResDefaultView();
            Bundle bundle = new Bundle();
            bundle.putString("column_id", column.Cid);
            bundle.putString("cName", column.Cname);
            bundle.putString("Position_Types", Enums.PositionTypes_IndexTopByCid);
            if (clistIndex == 0) {
                bundle.putSerializable("Switch_AD_List", switchADList);
            }
            fragment.setArguments(bundle);
        }else {
            fragment = new ColumnBaiJiaView();
            Bundle bundle = new Bundle();
            bundle.putString("column_id", column.Cid);
            bundle.putString("Position_Types", Enums.PositionTypes_IndexTopByCid);
            if (clistIndex == 0) {
                bundle.putSerializable("Switch_AD_List", switchADList);
            }
            fragment.setArguments(bundle);
        }
        return fragment;
    }
    /**
     * Same shape as Topic, with ColumnEduView used when the column has children.
     */
    private Fragment Edu(_ColumnInfo column, int clistIndex){
        Fragment fragment;
        int count = getColumnCount(column.ChildCount);

        if (count == 0) {
            fragment = new ResDefaultView();
            Bundle bundle = new Bundle();
            bundle.putString("column_id", column.Cid);
            bundle.putString("cName", column.Cname);
            bundle.putString("Position_Types", Enums.PositionTypes_IndexTopByCid);
            if (clistIndex == 0) {
                bundle.putSerializable("Switch_AD_List", switchADList);
            }
            fragment.setArguments(bundle);
        }else {
            fragment = new ColumnEduView();
            Bundle bundle = new Bundle();
            bundle.putString("column_id", column.Cid);
            bundle.putString("Position_Types", Enums.PositionTypes_IndexTopByCid);
            if (clistIndex == 0) {
                bundle.putSerializable("Switch_AD_List", switchADList);
            }
            fragment.setArguments(bundle);
        }
        return fragment;
    }
    /**
     * Leaf opinion columns get ResOpinionView, and opinion columns with children fall back to
     * ColumnDefaultView.
     */
    private Fragment Opinion(_ColumnInfo column, int clistIndex){
        Fragment fragment;
        int count = getColumnCount(column.ChildCount);

        if (count == 0) {
            fragment = new ResOpinionView();
            Bundle bundle = new Bundle();
            bundle.putString("column_id", column.Cid);
            bundle.putString("cName", column.Cname);
            bundle.putString("Position_Types", Enums.PositionTypes_IndexTopByCid);
            if (clistIndex == 0) {
                bundle.putSerializable("Switch_AD_List", switchADList);
            }
            fragment.setArguments(bundle);
        }else {
            fragment = new ColumnDefaultView();
            Bundle bundle = new Bundle();
            bundle.putString("column_id", column.Cid);
            bundle.putString("Position_Types", Enums.PositionTypes_IndexTopByCid);
            if (clistIndex == 0) {
                bundle.putSerializable("Switch_AD_List", switchADList);
            }
            fragment.setArguments(bundle);
        }
        return fragment;
    }
    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }
    /**
     * Returning POSITION_NONE makes the pager drop and re-request every page on
     * notifyDataSetChanged, which setFragments relies on after swapping the whole list.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * Replaces every page with fragments built from cList, applying the same type dispatch and
     * first-page rules as the constructor.
     */
    public void setFragments(ArrayList<_ColumnInfo> cList) {
        if (mFragments != null) {
            // FragmentPagerAdapter reuses a fragment already in the manager under its
            // position-based tag instead of calling getItem. The old fragments are therefore
            // removed, and executePendingTransactions runs the removal at once, before the new
            // ones can be attached.
            FragmentTransaction ft = fm.beginTransaction();
            for (Fragment f:mFragments) {
                ft.remove(f);
            }
            ft.commitAllowingStateLoss();
            fm.executePendingTransactions();
        }

        // Indexes restart at 0, so the first column of the new list receives the ad list cached by
        // the constructor.
        mFragments = new ArrayList<>();
        for (int i = 0; i < cList.size(); i++) {
            _ColumnInfo tempColumn = cList.get(i);
            Fragment fragment = addFragmentByType(tempColumn, i);
            if (fragment != null) {
                mFragments.add(fragment);
            }
        }
        notifyDataSetChanged();
    }
}
