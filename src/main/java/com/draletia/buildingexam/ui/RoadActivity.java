package com.draletia.buildingexam.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.draletia.buildingexam.R;
import com.draletia.buildingexam.base.BaseActivity;

public class RoadActivity extends BaseActivity {

    private static Fragment mFragment = null;

    public static void startActivity(Context context, Fragment fragment) {
        mFragment = fragment;
        Intent intent = new Intent(context, RoadActivity.class);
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
        // The field is empty when the screen is restored in a new process; the fragment manager
        // has then put the fragment back itself.
        if (mFragment != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, mFragment).commit();
        }
    }
}
