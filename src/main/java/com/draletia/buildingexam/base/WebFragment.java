/*
 * Shows the page at its "url" argument under its "title" argument. The back button hands control
 * to the hosting activity.
 */
package com.draletia.buildingexam.base;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.draletia.buildingexam.R;

/**
 * A web page by URL under a title bar with back.
 */
public class WebFragment extends BaseFragment {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_menu_title)
    TextView tvMenuTitle;
    @BindView(R.id.web_view)
    WebView webView;

    /**
     * URL and title travel in the arguments bundle, so they survive the fragment being recreated.
     */
    public static WebFragment newInstance(String url, String title) {
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("title", title);
        WebFragment fragment = new WebFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_web;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        visible(ivBack);
        // Relies on the arguments set by newInstance; a fragment built otherwise has none.
        tvMenuTitle.setText(getArguments().getString("title"));
        // Links in the page open here too, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getArguments().getString("url"));
    }

    @OnClick(R.id.iv_back)
    public void onClick(View view) {
        // Delegates to the activity, which pops a back stack entry or finishes.
        mActivity.onBackPressed();
    }
}
