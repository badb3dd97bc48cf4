/*
 * Shows a titled page with back. Once the system params are delivered through SysParamsUtils, it
 * fills four labels with the website, WeChat account, QQ group and phone.
 */
package com.draletia.buildingexam.ui.my;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.draletia.buildingexam.R;
import com.draletia.buildingexam.base.BaseFragment;
import com.draletia.buildingexam.bean.ParamListBean;
import com.draletia.buildingexam.utils.SysParamsUtils;

/**
 * 关于我们: website, WeChat account, QQ group and phone, taken from the system params.
 */
public class AboutFragment extends BaseFragment {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_menu_title)
    TextView tvMenuTitle;
    @BindView(R.id.tv_url)
    TextView tvUrl;
    @BindView(R.id.tv_wechat)
    TextView tvWechat;
    @BindView(R.id.tv_qq)
    TextView tvQq;
    @BindView(R.id.tv_tel)
    TextView tvTel;

    /**
     * The arguments are empty; they exist only so the fragment is built the same way as its
     * siblings.
     */
    public static AboutFragment newInstance() {
        Bundle args = new Bundle();
        AboutFragment fragment = new AboutFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_about;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        visible(ivBack);
        tvMenuTitle.setText("关于我们");
        // The views are filled in the callback, which may run after initView returns, so the
        // labels stay as laid out until the params arrive.
        SysParamsUtils.getParamList(new SysParamsUtils.OnParamListLoadListener() {
            @Override
            public void paramListLoadSuccess(ParamListBean paramListBean) {
                // Each value gets a fixed label: a URL value u shows as "官网：u".
                tvUrl.setText(String.format("官网：%s", paramListBean.getAboutUrl()));
                tvWechat.setText(String.format("微信公众号：%s", paramListBean.getAboutWechat()));
                tvQq.setText(String.format("QQ群：%s", paramListBean.getAboutQQGroup()));
                tvTel.setText(String.format("客服电话：%s", paramListBean.getAboutTel()));
            }
        });
    }

    @OnClick(R.id.iv_back)
    public void onClick(View view) {
        // Back is handled by the activity, which pops the back stack or finishes.
        mActivity.onBackPressed();
    }
}
