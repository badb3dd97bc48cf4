/*
 * Starts with a URL and title in extras and shows them through one WebFragment placed in
 * fl_content.
 */
package com.draletia.buildingexam.ui.other;

import android.content.Context;
import android.content.Intent;

import com.draletia.buildingexam.R;
import com.draletia.buildingexam.base.BaseActivity;
import com.draletia.buildingexam.base.WebFragment;

/**
 * Shows the page at the "url" extra under the "title" extra, through WebFragment in fl_content.
 */
public class WebActivity extends BaseActivity {

    /**
     * Use this to open the screen, so both extras are set.
     */
    public static void startActivity(Context context, String url, String title) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_road;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        // A missing extra reaches the fragment as null.
        WebFragment fragment = WebFragment.newInstance(getIntent().getStringExtra("url"), getIntent().getStringExtra("title"));
        // Replaced without a back stack entry, so Back from the fragment finishes this activity.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, fragment).commit();
    }
}
