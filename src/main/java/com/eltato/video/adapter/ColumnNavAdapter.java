/*
 * Shows a list of columns, each row with a thumbnail, a name and a subscribe icon. Tapping the
 * name opens the resource list when the column has no children, or else the child column list
 * along with the ad list. Tapping the icon flips the row's IsSubscribe between "1" and "0" in
 * memory and posts that change to the server. It then sets
 * MainActivity.userSubscribeColumnChanged, redraws the list and calls the registered listener. The
 * row whose Cid equals fixCid cannot be toggled; its icon only shows a toast. Thumbnails load
 * through one FinalBitmap instance that caches to disk under the app's files directory.
 */
package com.eltato.video.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltato.video.MainActivity;
import com.eltato.video.R;
import com.eltato.video.activity.ColumnListActivity;
import com.eltato.video.activity.ResListActivity;
import com.eltato.video.common.ToastUtils;
import com.eltato.video.request.model.Request_UpdateSubscribe;
import com.eltato.video.response.model._AD;
import com.eltato.video.response.model._ColumnInfo;
import com.eltato.video.system.SysConstant;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ColumnNavAdapter extends ArrayAdapter<_ColumnInfo> {

    private Activity activity;
    private FinalBitmap finalBitmap;

    /**
     * Optional callback. While it is null, toggling still updates the row and the server but
     * notifies no one.
     */
    private onColumnListChanged onChangedListener;        //点击后数据修改回调函数

    public void setOnColumnListChanged(onColumnListChanged onChenged) {
        onChangedListener = onChenged;
    }

    /**
     * Chosen per row in getView: this icon when IsSubscribe is "1", the other icon for any other
     * value.
     */
    private Drawable isSelecteDrawable;        //已经关注备选图片
    private Drawable notSelecteDrawable;     //未关注备选图片
    private ArrayList<_AD> adList;
    //固定不能取消的订阅号
    private String fixCid;

    /**
     * fixCid is compared with each row's Cid through Cid.equals(fixCid). A null fixCid therefore
     * matches no row, and every row can be toggled.
     */
    public ColumnNavAdapter(Activity activity, ArrayList<_ColumnInfo> objects, ArrayList<_AD> adList, String fixCid) {
        super(activity, R.layout.child_column_nav_item, objects);
        this.activity = activity;
        this.adList = adList;
        this.fixCid = fixCid;
        isSelecteDrawable = activity.getResources().getDrawable(R.drawable.xuanze);
        notSelecteDrawable = activity.getResources().getDrawable(R.drawable.jiaru);
        //生成ListView管理图像缓存
        if (Looper.myLooper() == null) {
            // Runs only when the constructing thread has no Looper, because calling Looper.prepare
            // twice on one thread throws.
            Looper.prepare();
        }
        finalBitmap = FinalBitmap.create(activity);
        try {
            // The disk cache goes in the canonical files directory with a trailing slash. If
            // resolving that path throws IOException, the exception is printed and
            // configRecycleImmediately is skipped too.
            finalBitmap.configDiskCachePath(activity.getFilesDir().getCanonicalPath() + "/");
            finalBitmap.configRecycleImmediately(false);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View getView(int position, final View convertView, final ViewGroup parent) {
        //得到当前数据
        final _ColumnInfo columnInfo = getItem(position);
        //获得己有的View，如无，则产生新的
        RelativeLayout zlView = (RelativeLayout) convertView;
        ColumnViewHolder holder;//View容器
        // Recycled rows carry their ColumnViewHolder in the view tag, so findViewById runs only
        // when a row is first inflated.
        if (zlView == null) {//如无已经产生的，则生成一个新的
            zlView = new RelativeLayout(activity);
            String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater li;
            li = (LayoutInflater) getContext().getSystemService(inflater);
            zlView = (RelativeLayout) li.inflate(R.layout.child_column_nav_item, parent, false);
            // initialize the View Holder
            holder = new ColumnViewHolder();
            // store the holder with the view.
            zlView.setTag(holder);

            holder.ivImg = (ImageView) zlView
                    .findViewById(R.id.ColumnThumbView);
            holder.tvTitle = (TextView) zlView
                    .findViewById(R.id.ColumnNameView);
            holder.isSelectImg = (ImageView) zlView
                    .findViewById(R.id.IsSelectedView);
        } else {
            holder = (ColumnViewHolder) zlView.getTag();
        }
        holder.ivImg.setTag(this);
        //从网络获得图像
        finalBitmap.display(holder.ivImg, columnInfo.SPicUrl);

        // The icon must be set in both branches, because a recycled row may still show the
        // previous column's state.
        if (columnInfo.IsSubscribe.equals("1")) {
            holder.isSelectImg.setBackgroundDrawable(isSelecteDrawable);
        } else {
            holder.isSelectImg.setBackgroundDrawable(notSelecteDrawable);
        }
        // Listeners are set again on every bind, because each closure captures the columnInfo of
        // the row's current position.
        holder.tvTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 开始进入二级栏目收索
                if (columnInfo.ChildCount == null || columnInfo.ChildCount.equals("0")) {
                    ResListActivity.invoke(activity, null, columnInfo, columnInfo.PCname);
                    return;
                }
                ColumnListActivity.invoke(activity, adList, columnInfo, columnInfo.PCname);
            }
        });
        // The fixed column keeps its IsSubscribe value; a click on its icon only tells the user it
        // is a default subscription.
        if (columnInfo.Cid.equals(fixCid)) {
            holder.isSelectImg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    new ToastUtils(activity).show(columnInfo.Cname + "为默认订阅栏目，不能取消", Toast.LENGTH_SHORT);
                }
            });
        } else {
            holder.isSelectImg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The local value changes before the request is sent, and the server reply is
                    // not awaited. If the request fails, the row keeps its new state and only a
                    // toast appears.
                    if (columnInfo.IsSubscribe.equals("1")) {
                        columnInfo.IsSubscribe = "0";

                        UpdateSubscribe(columnInfo.Cid, "0");
                    } else {
                        columnInfo.IsSubscribe = "1";

                        UpdateSubscribe(columnInfo.Cid, "1");
                    }
                    //需要主界面重新刷新
                    MainActivity.userSubscribeColumnChanged = true;
                    // Redraws the rows so the toggled icon appears at once.
                    notifyDataSetChanged();
                    //回调，说明栏目发生了变化
                    if (onChangedListener != null) {
                        onChangedListener.onChanged();
                    }
                }
            });
        }
        holder.tvTitle.setText(columnInfo.Cname);
        return zlView;
    }

    /**
     * 更改是否订阅
     *
     * @param cid
     * @param isAdd
     */
    private void UpdateSubscribe(String cid, String isAdd) {
        // Serializes the request with Gson into JSON and sends it as the "req" form field in an
        // asynchronous POST. Tp is "1" to subscribe and "0" to unsubscribe; the success body is
        // ignored.
        Request_UpdateSubscribe request = new Request_UpdateSubscribe(activity);
        request.Cid = cid;
        request.Tp = isAdd;
        Gson gson = new Gson();
        String requestStr = gson.toJson(request);
        // 发送请求给服务器
        AjaxParams params = new AjaxParams();
        params.put("req", requestStr);
        // 实例话finalHttp
        FinalHttp fh = new FinalHttp();

        fh.post(SysConstant.Url_UpdateSubscribe, params,
                new AjaxCallBack<String>() {

                    @Override
                    public void onFailure(Throwable t, int errorNo,
                                          String strMsg) {
                        new ToastUtils(activity).show(activity
                                .getString(R.string.net_error), Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onSuccess(String t) {
                    }

                });
    }

    /**
     * View显示容器
     */
    public class ColumnViewHolder {
        public ImageView ivImg;
        public TextView tvTitle;
        public ImageView isSelectImg;
    }

    /**
     * 点击回调接口
     */
    public interface onColumnListChanged {
        /**
         * Called after each toggle of a row other than the fixed one.
         */
        public void onChanged();
    }
}
