/*
 * Hosts a SearchNewsView fragment for one column. The column id, name and search day come from the
 * launching intent and go into the fragment's arguments. The title bar shows the column name, and
 * the separate column name bar is blanked and hidden. A new fragment is added only when the
 * fragment manager has none in the frame, so a recreated screen keeps the fragment restored from
 * saved state. When the intent carries Back_To_HomePage set to true, finishing also starts
 * SplashActivity.
 */
package com.eltato.video.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltato.video.R;
import com.eltato.video.SplashActivity;
import com.eltato.video.view.SearchNewsView;
import com.umeng.analytics.MobclickAgent;

public class SearchNewsActivity extends FragmentActivity {

    private Activity activity;
    private FragmentTransaction fragmentTransaction;
    private String cid, cName, searchDay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.column_activity);
        this.activity = this;
        this.setBackBtn();

        // If the extras are missing, these fields stay null, and the title and the fragment
        // arguments receive null.
        if (this.getIntent() != null) {
            this.cid = this.getIntent().getStringExtra("column_id");
            this.cName = this.getIntent().getStringExtra("cName");
            this.searchDay = this.getIntent().getStringExtra("Search_Day");
        }
        TextView titleText = (TextView) this.findViewById(R.id.tvTitle);
        titleText.setText(this.cName);
        titleText = (TextView) this.findViewById(R.id.ColumnNameView);
        titleText.setText("");
        RelativeLayout columnNameLayout = (RelativeLayout) this.findViewById(R.id.ColumnNameLayout);
        columnNameLayout.setVisibility(View.GONE);

        FragmentManager fragmentManager = this.getSupportFragmentManager();
        // The transaction is begun on every create but committed only by checkToShowFragment,
        // which depends on this field being set first.
        this.fragmentTransaction = fragmentManager.beginTransaction();
        // A recreated screen gets its fragment back from the saved state.
        if (fragmentManager.findFragmentById(R.id.FrameLayout) == null)
            this.checkToShowFragment();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void finish() {
        // Both the title back button and the system back key (whose default handling calls finish)
        // pass through here. invoke never sets Back_To_HomePage, so only other launchers can
        // trigger the splash screen.
        if (this.getIntent() != null && this.getIntent().getBooleanExtra("Back_To_HomePage", false)) {
            Intent intent = new Intent(this.activity, SplashActivity.class);
            this.activity.startActivity(intent);
        }
        super.finish();
    }

    private void checkToShowFragment() {
        SearchNewsView resView = new SearchNewsView();
        Bundle bundle = new Bundle();
        bundle.putString("column_id", this.cid);
        bundle.putString("cName", this.cName);
        bundle.putString("Search_Day", this.searchDay);
        resView.setArguments(bundle);
        // The container id must match the one checked in onCreate, or a recreated screen would add
        // a second fragment.
        this.fragmentTransaction.add(R.id.FrameLayout, resView);
        this.fragmentTransaction.commit();
    }

    private void setBackBtn() {
        ImageView backBtn = (ImageView) this.activity.findViewById(R.id.ivLeftImage);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SearchNewsActivity.this.finish();
            }
        });
    }

    /**
     * 调用此方法输入所要跳转的Activity实例
     * @param activity 当前活动的activity
     */
    public static void invoke(Activity activity, String cid, String cname, String searchDay) {
        Intent intent = new Intent(activity, SearchNewsActivity.class);
        Bundle mBundle = new Bundle();
        // The Strings are stored with putSerializable, and onCreate reads them back with
        // getStringExtra under the same three keys. Renaming a key here requires the same change
        // in onCreate.
        mBundle.putSerializable("column_id", cid);
        mBundle.putSerializable("cName", cname);
        mBundle.putSerializable("Search_Day", searchDay);
        intent.putExtras(mBundle);
        activity.startActivity(intent);

    }

}
