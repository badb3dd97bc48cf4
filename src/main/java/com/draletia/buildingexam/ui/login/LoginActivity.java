package com.draletia.buildingexam.ui.login;

import com.draletia.buildingexam.R;
import com.draletia.buildingexam.base.BaseActivity;

/**
 * Hosts LoginFragment in fl_content; find-password and register replace it there with a back
 * stack entry, so Back returns to login, and Back on login closes the screen.
 */
public class LoginActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_road;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, LoginFragment.newInstance()).commit();
    }
}
