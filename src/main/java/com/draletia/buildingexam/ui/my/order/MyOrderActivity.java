/*
 * Shows the user's orders in six tabs, one MyOrderFragment per order state, inside a ViewPager
 * linked to a TabLayout. startActivity can pass a tab index under "type"; initData reads it,
 * defaulting to 0, the all-orders tab, and initView selects that tab once the adapter and tabs are
 * set up.
 */
package com.draletia.buildingexam.ui.my.order;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.draletia.buildingexam.MyApplication;
import com.draletia.buildingexam.R;
import com.draletia.buildingexam.base.BaseActivity;
import com.draletia.buildingexam.bean.UserBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 我的订单列表
 */
public class MyOrderActivity extends BaseActivity {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_menu_title)
    TextView tvTitle;
    @BindView(R.id.tl_tab)
    TabLayout tlTab;
    @BindView(R.id.vp_pager)
    ViewPager vpPager;
    private List<String> titles;
    private List<Fragment> fragments;
    private UserBean mUser;
    private int position;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, MyOrderActivity.class);
        context.startActivity(intent);
    }

    /**
     * position is an index into the tab list, 0 to 5, not one of the MyOrderFragment TYPE_
     * constants; e.g. 1 opens the second tab, which holds the TYPE_UNPAY fragment.
     */
    public static void startActivity(Context context, int position) {
        Intent intent = new Intent(context, MyOrderActivity.class);
        intent.putExtra("type", position);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_order;
    }

    @Override
    protected void initData() {
        position = getIntent().getIntExtra("type", 0);
        mUser = MyApplication.getGlobalUserBean();
        // titles and fragments are parallel lists, so index i of one labels index i of the other
        // and both must change together; the page count comes from fragments alone.
        titles = Arrays.asList("全部", "待付款", "未发货", "待收货", "已完成", "已取消");
        fragments = new ArrayList<>();
        fragments.add(MyOrderFragment.newInstance(MyOrderFragment.TYPE_ALL));
        fragments.add(MyOrderFragment.newInstance(MyOrderFragment.TYPE_UNPAY));
        fragments.add(MyOrderFragment.newInstance(MyOrderFragment.TYPE_UNDELIVERY));
        fragments.add(MyOrderFragment.newInstance(MyOrderFragment.TYPE_DELIVERY));
        fragments.add(MyOrderFragment.newInstance(MyOrderFragment.TYPE_COMPLETE));
        fragments.add(MyOrderFragment.newInstance(MyOrderFragment.TYPE_CANCEL));
    }

    @Override
    protected void initView() {
        visible(ivBack, tvTitle);
        tvTitle.setText("我的订单");
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        // The adapter hands back the fragments built in initData, so both lists must already be
        // filled when the pager first asks for pages.
        vpPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        });
        tlTab.setupWithViewPager(vpPager);
        // Runs after setupWithViewPager so the tab indicator follows the chosen page; an index of
        // 0 leaves the first tab selected.
        vpPager.setCurrentItem(position);
    }
}
