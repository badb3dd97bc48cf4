/*
 * Shows a list of chat contacts for one subject, split into sections, and opens a tapped contact
 * in an external chat app. initData reads the subject id from the arguments. initView sets up the
 * recycler view with its empty-state text and the adapter, then calls getContactList.
 * getContactList fetches the contacts, splits them into two groups each preceded by a header row,
 * and hands the flattened list to showListData. Tapping a row that is not a header builds a chat
 * URL from the contact's type and content and starts an ACTION_VIEW intent for it.
 */
package com.draletia.buildingexam.ui.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.hcg.myutilslibrary.widget.AlphaImageButton;
import com.hcg.myutilslibrary.widget.TipLoadDialog;
import com.draletia.buildingexam.R;
import com.draletia.buildingexam.adapter.ContactAdapter;
import com.draletia.buildingexam.api.Api;
import com.draletia.buildingexam.api.DefaultListErrorConsumer;
import com.draletia.buildingexam.base.BaseFragment;
import com.draletia.buildingexam.bean.ContactListBean;
import com.draletia.buildingexam.bean.ContactSection;
import com.draletia.buildingexam.utils.RxUtils;
import com.draletia.buildingexam.utils.ToastUtils;
import com.draletia.buildingexam.widget.MyLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>类描述：</p> 交流页面
 */
public class ContactFragment extends BaseFragment {
    @BindView(R.id.iv_back)
    AlphaImageButton ivBack;
    @BindView(R.id.tv_menu_title)
    TextView tvMenuTitle;
    @BindView(R.id.iv_filter)
    AlphaImageButton ivFilter;
    @BindView(R.id.tv_commit)
    TextView tvCommit;
    @BindView(R.id.title_bar)
    RelativeLayout titleBar;
    @BindView(R.id.rv_list)
    RecyclerView rvList;

    private String subjectId;

    private ContactAdapter mAdapter;

    /**
     * The id is stored under "subjectId", the key initData reads; without this factory
     * getArguments() is null.
     */
    public static ContactFragment newInstance(String subject) {
        Bundle args = new Bundle();
        args.putString("subjectId", subject);
        ContactFragment fragment = new ContactFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_contact;
    }

    @Override
    protected void initData() {
        subjectId = getArguments().getString("subjectId");
    }

    @Override
    protected void initView() {
        visible(ivBack);
        tvMenuTitle.setText("考生交流区");

        initViewForRecycler(rvList);
        tvEmptyForEmptyView.setText("暂无交流信息");

        rvList.setLayoutManager(new MyLinearLayoutManager(mActivity));
        // The adapter starts with no data; rows arrive later through showListData once
        // getContactList completes.
        mAdapter = new ContactAdapter(null);
        mAdapter.bindToRecyclerView(rvList);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ContactSection item = mAdapter.getItem(position);
                // Header rows are the section titles built in getContactList, so only contact rows
                // react to taps.
                if (!item.isHeader){
                    TipLoadDialog ld = getLoadingDlg("加载中...");
                    ld.show();

                    // The loading dialog stays up for 500 ms before the intent is fired.
                    view.postDelayed(() -> {
                        ld.dismiss();
                        // A type of 1 selects "group" and any other type "wpa", and the content
                        // field becomes the uin; e.g. type 1 with content 12345 gives
                        // chat_type=group&uin=12345.
                        String url = "mqqwpa://im/chat?chat_type=" + (item.t.type == 1 ? "group" : "wpa") + "&uin=" + item.t.content + "&version=1";

                        try {
                            // Starting the intent fails when no installed app handles the URL
                            // scheme; that is caught here and reported with a toast instead of
                            // crashing.
                            startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
                        } catch (Exception e) {
                            ToastUtils.showShort("未安装手Q或安装的版本不支持");
                        }
                    },500);
                }
            }
        });
        getContactList();
    }

    @OnClick({R.id.iv_back, R.id.iv_filter})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_filter:
                break;
            case R.id.iv_back:
                mActivity.onBackPressed();
                break;
        }
    }

    @SuppressLint("CheckResult")
    private void getContactList() {
        TipLoadDialog ld = getLoadingDlg("加载中...");
        ld.show();
        Api.getInstance().getContactList(subjectId)
                .compose(RxUtils.switchSchedulers())
                .subscribe(contactListBean -> {
                    ld.dismiss();

                    List<ContactSection> sections = new ArrayList<>();
                    ContactSection qqSection = new ContactSection(true,"qq交流");
                    ContactSection qqGroupSection = new ContactSection(true,"qq群交流");

                    List<ContactListBean.Contact> qq = new ArrayList<>();
                    List<ContactListBean.Contact> qqGroup = new ArrayList<>();
                    // Type 0 goes to the first group and every other type to the second, so the
                    // two groups always appear in this fixed order whatever order the server
                    // sends.
                    for (ContactListBean.Contact contact : contactListBean.list) {
                        if (contact.type == 0) {
                            qq.add(contact);
                        } else {
                            qqGroup.add(contact);
                        }
                    }

                    // A group's header is added only when the group has members, so an empty group
                    // leaves no lone header; e.g. two type-0 contacts and no others yield one
                    // header followed by two rows.
                    if (qq.size() > 0) {
                        sections.add(qqSection);
                        for (ContactListBean.Contact contact : qq) {
                            sections.add(new ContactSection(contact));
                        }
                    }

                    if (qqGroup.size() > 0) {
                        sections.add(qqGroupSection);
                        for (ContactListBean.Contact contact : qqGroup) {
                            sections.add(new ContactSection(contact));
                        }
                    }

                    showListData(mAdapter, sections);
                }, new DefaultListErrorConsumer() {
                    @Override
                    public void error() {
                        ld.dismiss();
                        // On failure the adapter is handed null instead of a list, after the
                        // dialog has been closed.
                        showListData(mAdapter, null);
                    }
                });
    }
}
