/*
 * Builds the home screen: a side drawer lists the subjects the user may use, and choosing one
 * replaces the content area with a SubjectTypeFragment for that subject. getSubjectData is the hub
 * of the screen. It loads the parameter list and the subject list, fills the drawer, restores the
 * subject saved in MyApplication, and starts the timing service for trial subjects; if a logged-in
 * user has no usable subject, it hides the drawer and opens the buy dialog. Purchase results
 * arrive as strings on RxBus. The SPUtils keys "needRefresh" and "needRefreshId" make checkValid
 * reload the list or reopen a subject whenever the screen becomes visible.
 */
package com.draletia.buildingexam.ui.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.hcg.myutilslibrary.widget.CommonShapeButton;
import com.hcg.myutilslibrary.widget.TipLoadDialog;
import com.luck.picture.lib.rxbus2.RxBus;
import com.draletia.buildingexam.MyApplication;
import com.draletia.buildingexam.R;
import com.draletia.buildingexam.adapter.SubjectAdapter;
import com.draletia.buildingexam.adapter.SubjectBuyAdapter;
import com.draletia.buildingexam.adapter.decoration.MyDividerItemDecoration;
import com.draletia.buildingexam.api.Api;
import com.draletia.buildingexam.api.DefaultListErrorConsumer;
import com.draletia.buildingexam.base.BaseFragment;
import com.draletia.buildingexam.bean.OrderListBean;
import com.draletia.buildingexam.bean.ParamListBean;
import com.draletia.buildingexam.bean.SubjectBean;
import com.draletia.buildingexam.bean.UserBean;
import com.draletia.buildingexam.service.TimeSecondsCountService;
import com.draletia.buildingexam.ui.RoadActivity;
import com.draletia.buildingexam.ui.book.buy.PayActivity;
import com.draletia.buildingexam.ui.other.MyTransparentActivity;
import com.draletia.buildingexam.utils.RxUtils;
import com.draletia.buildingexam.utils.SPUtils;
import com.draletia.buildingexam.utils.ShareDialogUtils;
import com.draletia.buildingexam.utils.ShareUtils;
import com.draletia.buildingexam.utils.TimeSecondsCountUtils;
import com.draletia.buildingexam.widget.MyLinearLayoutManager;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 */
public class HomeFragment extends BaseFragment {

    @BindView(R.id.b_buy)
    CommonShapeButton bBuy;
    @BindView(R.id.fl_content)
    FrameLayout flContent;
    @BindView(R.id.tv_menu_title)
    TextView tvMenuTitle;
    @BindView(R.id.nav_view)
    NavigationView navigationView;
    @BindView(R.id.drawer_layout)
    public DrawerLayout drawer;
    @BindView(R.id.ll_none)
    RelativeLayout llNone;
    @BindView(R.id.iv_menu)
    ImageView ivMenu;
    @BindView(R.id.tv_txt)
    TextView tvTxt;
    /**
     * These header widgets live inside the NavigationView header, which ButterKnife does not bind,
     * so initView looks them up by hand.
     */
    private TextView tvTitle;
    private TextView tvSubTitle;
    private RecyclerView rvMenu;
    private RecyclerView rvList;

    /**
     * Drawer list adapter; its selection position marks the subject currently shown, and
     * getSubjectData reads that position to choose the content.
     */
    private SubjectAdapter mSubjecAdapter;

    /**
     * Cached in initData and refilled by getSubjectData when still null, so a user who logs in
     * later is picked up on the next load.
     */
    private UserBean mUser;
    private BaseQuickAdapter<SubjectBean.Subject, BaseViewHolder> mBuyAdapter;
    /**
     * RxBus subscription made in initView; it is disposed in onDestroy so that bus events stop
     * touching this fragment's views.
     */
    private Disposable disposable;
    private MaterialDialog dlg;
    /**
     * Full subject list from the last load, including subjects not yet bought; the buy dialog and
     * the logged-out case read it, while the drawer shows only the usable subset.
     */
    private List<SubjectBean.Subject> allSubjects;
    private TextView tvBuyMore;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initData() {
        // The service is started here with no extras; getSubjectData starts it again and passes
        // the ids of the trial subjects.
        mUser = MyApplication.getGlobalUserBean();
        //开启服务
        mActivity.startService(new Intent(mActivity, TimeSecondsCountService.class));
    }

    @SuppressLint("CheckResult")
    @Override
    protected void initView() {
        // Header index 0 is the single drawer header that holds the title, the subject list and
        // the buy-more link.
        View headerView = navigationView.getHeaderView(0);
        tvBuyMore = headerView.findViewById(R.id.tv_buy_more);

        tvBuyMore.setOnClickListener(v -> {
            if (MyApplication.getGlobalUserBean() == null) {
                goToLogin(mActivity);
            } else {
                drawer.closeDrawer(Gravity.START);
                showDlg();
            }

        });

        tvTitle = headerView.findViewById(R.id.tv_title);
        tvSubTitle = headerView.findViewById(R.id.tv_sub_title);

        rvMenu = headerView.findViewById(R.id.rv_menu);
        rvMenu.setLayoutManager(new MyLinearLayoutManager(mActivity));
        rvMenu.addItemDecoration(new MyDividerItemDecoration(mActivity));
        initViewForRecycler(rvMenu);

        mSubjecAdapter = new SubjectAdapter(null);
        // Starting at 0 means that, when no subject id is saved, getSubjectData shows the first
        // usable subject.
        mSubjecAdapter.setSelPosition(0);//默认选中第一个
        mSubjecAdapter.bindToRecyclerView(rvMenu);
        mSubjecAdapter.setOnItemClickListener((adapter, view, position) -> {
            SubjectBean.Subject subject = mSubjecAdapter.getItem(position);
            selectSubject(subject, position);
        });


        // Bus messages are plain strings. For a success message of the form
        // "subject_buy_success:<id>", the text after the prefix is saved as the current subject so
        // the reload selects it; for example "subject_buy_success:42" yields the id "42".
        disposable = RxBus.getDefault().toObservable(String.class).subscribe(s -> {
            //购买成功，刷新数据列表
            if (s.contains("subject_buy_success")) {
                String subjectId = s.substring("subject_buy_success:".length(), s.length());

                llNone.setVisibility(View.GONE);
                drawer.setVisibility(View.VISIBLE);

                mSubjecAdapter.getData().clear();
                MyApplication.setSubjectId(subjectId);
                getSubjectData();
            }
            if (s.equals("subject_buy_failed")) {
            }
        });

        getSubjectData();
    }


    /**
     * Passes -1 so that the two-argument version finds the position by searching the drawer data.
     */
    public boolean selectSubject(SubjectBean.Subject subject) {
        return selectSubject(subject, -1);
    }

    /**
     * 显示相关科目
     * <p>
     * position小于0时，在列表中查找该科目的位置
     */
    public boolean selectSubject(SubjectBean.Subject subject, int position) {
        if (MyApplication.getGlobalUserBean() == null) {
            goToLogin(mActivity);
        } else {
            // A pending refresh for this same subject takes priority: the pending id is cleared
            // and MyTransparentActivity is opened instead, and the display is left unchanged.
            String needSubjectId = SPUtils.getInstance().getString("needRefreshId");
            if (SPUtils.getInstance().getBoolean("needRefresh") && needSubjectId.equals(subject.id)) {
                SPUtils.getInstance().put("needRefreshId", "");
                MyTransparentActivity.startActivityWithNewTast(mActivity, subject.id);
                return true;
            } else {
                //更新显示
                tvTitle.setText(subject.title);
                tvMenuTitle.setText(subject.title);
                tvSubTitle.setText(String.format("(%s)", subject.subTitle));

                drawer.closeDrawers();

                // indexOf matches with equals; a subject absent from the drawer data gives -1, and
                // that value is stored as the selection.
                if (position < 0) {
                    position = mSubjecAdapter.getData().indexOf(subject);
                }
                mSubjecAdapter.setSelPosition(position);
                mSubjecAdapter.notifyDataSetChanged();

                //延迟加载
                TipLoadDialog ld = getLoadingDlg("加载中...");
                ld.show();
                tvMenuTitle.postDelayed(() -> {
                    ld.dismiss();
                    //加载显示内容
                    replaceFragmentNoBack(SubjectTypeFragment.newInstance(subject.id));
                }, 500);

                //保存科目
                tvTitle.postDelayed(() -> {
                    MyApplication.setSubjectId(subject.id);
                }, 1000);

                return true;
            }

        }

        // Reached only when no user is logged in, after the redirect to login.
        return false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility changes and onResume both go through checkValid, so pending refresh flags are
        // handled whichever of the two happens first.
        checkValid(isVisibleToUser);
    }

    @Override
    public void onResume() {
        checkValid(true);
        super.onResume();
    }

    private void checkValid(boolean isVisibleToUser) {
        // The ivMenu check skips the work until ButterKnife has bound the views, because
        // setUserVisibleHint can be called before the view exists.
        if (ivMenu != null && isVisibleToUser) {
            String needRefreshId = SPUtils.getInstance().getString("needRefreshId");

            // A pending subject id wins over the general flag: the id is cleared and that subject
            // reopened. Otherwise, "needRefresh" starts a reload and is reset to false at once,
            // while the asynchronous request is still running.
            if (!TextUtils.isEmpty(needRefreshId)) {
                SPUtils.getInstance().put("needRefreshId", "");
                MyTransparentActivity.startActivityWithNewTast(mActivity, needRefreshId);
            } else if (SPUtils.getInstance().getBoolean("needRefresh")) {
                llNone.setVisibility(View.GONE);
                drawer.setVisibility(View.VISIBLE);

                mSubjecAdapter.getData().clear();
                getSubjectData();
                SPUtils.getInstance().put("needRefresh", false);
            }
        }
    }

    @OnClick({R.id.b_buy, R.id.iv_menu, R.id.iv_share})
    public void onClick(View view) {
        // The menu button works without login; buy and share send a logged-out user to the login
        // screen first.
        if (view.getId() != R.id.iv_menu && MyApplication.getGlobalUserBean() == null) {
            goToLogin(mActivity);
        } else {
            switch (view.getId()) {
                case R.id.b_buy:
                    // Buying just reloads the list; when a logged-in user still has no usable
                    // subject, that reload opens the buy dialog again.
                    getSubjectData();
                    break;

                case R.id.iv_menu:
                    drawer.openDrawer(Gravity.START);
                    break;

                case R.id.iv_share:
                    share();
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposable != null)
            disposable.dispose();
    }

    @SuppressLint("CheckResult")
    public void getSubjectData() {
        //开始加载前清空列表数据
        if (mSubjecAdapter != null && mSubjecAdapter.getData() != null) {
            mSubjecAdapter.getData().clear();
        }

        if (mUser == null) {
            mUser = MyApplication.getGlobalUserBean();
        }

        TipLoadDialog ld = getLoadingDlg("加载中...");
        ld.show();

        // Logged-out users request the list with an empty user id, and the reply then drives the
        // public first-subject path below.
        Api.getInstance().getSubjectList(mUser == null ? "" : mUser.item.id)
                .doOnSubscribe(disposable -> {
                    // Runs at subscription time, before the subject request is made, so the
                    // parameter list is stored in MyApplication before any subject result is
                    // handled.
                    ParamListBean paramsListSyn = Api.getInstance().getParamsListSyn();
                    MyApplication.getInstance().setParamList(paramsListSyn);
                })
                .compose(RxUtils.switchSchedulers())
                .subscribe(subjectBean -> {
                    ld.dismiss();

                    allSubjects = subjectBean.list;

                    // Subtitles are prepared on the whole bean before the usable subset is taken,
                    // so both the drawer rows and the title header can show them.
                    subjectBean.setAllSubTitle();

                    List<SubjectBean.Subject> allSubjectLastAndBuy = subjectBean.getAllSubjectLastAndBuy();
                    //已登录且没有可用科目
                    if (allSubjectLastAndBuy.size() == 0 && mUser != null) {
                        llNone.setVisibility(View.VISIBLE);
                        drawer.setVisibility(View.GONE);
                        ld.show();
                        showDlg();
                        ld.dismiss();
                    } else {
                        llNone.setVisibility(View.GONE);
                        drawer.setVisibility(View.VISIBLE);

                        showListData(mSubjecAdapter, allSubjectLastAndBuy);

                        //如果之前已经选择过某种科目
                        String subjectId = MyApplication.getSubjectId();
                        // When the saved id matches a usable subject, that row becomes the
                        // selection; when it matches none, the previous selection is kept.
                        if (!TextUtils.isEmpty(subjectId)) {
                            int size = allSubjectLastAndBuy.size();
                            for (int i = 0; i < size; i++) {
                                if (allSubjectLastAndBuy.get(i).id.equals(subjectId)) {
                                    mSubjecAdapter.setSelPosition(i);
                                    break;
                                }
                            }
                        }

                        //如果没登陆，则显示包含公共的第一科目
                        if (MyApplication.getGlobalUserBean() == null) {
                            // A logged-out user always sees entry 0 of the full list, whatever the
                            // drawer selection is, so this path needs at least one subject in the
                            // reply.
                            SubjectBean.Subject subject = allSubjects.get(0);//注意这里需要为第一科目
                            tvTitle.setText(subject.title);
                            tvMenuTitle.setText(subject.title);
                            tvSubTitle.setText(String.format("(%s)", subject.subTitle));

                            //更新当前科目id
                            tvTitle.postDelayed(() -> {
                                MyApplication.setSubjectId(subject.id);
                            }, 1000);

                            //加载显示内容
                            replaceFragmentNoBack(SubjectTypeFragment.newInstance(subject.id));

                            //登陆则显示选中科目
                        } else if (allSubjectLastAndBuy.size() > mSubjecAdapter.getSelPosition()) {
                            SubjectBean.Subject subject = allSubjectLastAndBuy.get(mSubjecAdapter.getSelPosition());

                            tvTitle.setText(subject.title);
                            tvMenuTitle.setText(subject.title);
                            tvSubTitle.setText(String.format("(%s)", subject.subTitle));

                            //更新当前科目id
                            tvTitle.postDelayed(() -> {
                                MyApplication.setSubjectId(subject.id);
                            }, 1000);

                            //加载显示内容
                            replaceFragmentNoBack(SubjectTypeFragment.newInstance(subject.id));

                            //开启计时服务
                            ArrayList<String> subjectIds = new ArrayList<>();
                            // Each subject in trial (isTest) gets its counter started, and its id
                            // goes into the "subjects" extra so the service can track the same
                            // set.
                            for (SubjectBean.Subject s : allSubjectLastAndBuy) {
                                if (s.isTest) {
                                    TimeSecondsCountUtils.startCount(s.id);
                                    subjectIds.add(s.id);
                                }
                            }
                            Intent intent = new Intent(mActivity, TimeSecondsCountService.class);
                            intent.putStringArrayListExtra("subjects", subjectIds);
                            mActivity.startService(intent);

                        }
                    }

                }, new DefaultListErrorConsumer() {
                    @Override
                    public void error() {
                        // On failure the adapter gets null, so showListData displays its empty or
                        // error state instead of stale rows.
                        ld.dismiss();
                        showListData(mSubjecAdapter, null);
                    }
                });
    }

    /**
     * 弹出选择科目对话框
     */
    private void showDlg() {
        // A new dialog is built on every call and kept in dlg, so the nested option dialog can
        // also close it.
        dlg = new MaterialDialog.Builder(mActivity)
                .title("请选择科目")
                .customView(R.layout.dialog_subject_buy, false)
                .build();

        RecyclerView rvList = dlg.getCustomView().findViewById(R.id.rv_list);
        rvList.setLayoutManager(new MyLinearLayoutManager(mActivity));

        SubjectBuyAdapter adapter = new SubjectBuyAdapter(allSubjects);
        rvList.setAdapter(adapter);

        adapter.setOnContentListener((helper, item) -> {
            // Usable subjects are opened at once; any other subject gets a second dialog with
            // trial, activate and buy options.
            if (item.valid) {
                dlg.dismiss();
                selectSubject(item);
            } else {
                String[] allOptions = {"试用", "激活", "购买"};
                String[] noTrialOptions = {"激活", "购买"};
                new MaterialDialog.Builder(mActivity)
                        .title(item.title)
                        .items((!item.testable || item.isTest) ? noTrialOptions : allOptions)
                        .itemsCallback((dialog1, itemView, position, text) -> {
                            dlg.dismiss();
                            dialog1.dismiss();

                            // Options are matched by their label text, so these strings must stay
                            // equal to the ones in the arrays above.
                            if (text.equals("试用")) {
                                // Trial stores 0L under the subject id, makes it the current
                                // subject and reloads, so it appears in the drawer as a usable
                                // subject.
                                SPUtils.getInstance().put(item.id, 0L);

                                llNone.setVisibility(View.GONE);
                                drawer.setVisibility(View.VISIBLE);

                                mSubjecAdapter.getData().clear();
                                MyApplication.setSubjectId(item.id);
                                getSubjectData();
                            }

                            if (text.equals("激活")) {
                                // Activation opens ActiveSubjectFragment inside RoadActivity, with
                                // the subject passed in.
                                RoadActivity.startActivity(mActivity, ActiveSubjectFragment.newInstance(item));
                            }

                            if (text.equals("购买")) {
                                createSubjectOrder(item);
                            }
                        }).show();
            }
        });

        dlg.show();
    }


    /**
     * 创建题库订单
     */
    private void createSubjectOrder(SubjectBean.Subject subject) {
        // The order carries the subject's amount as its total and the subject id as its id, and
        // PayActivity is started with request code 257.
        OrderListBean.Order order = new OrderListBean.Order();
        order.totalAmt = subject.amount;
        order.id = subject.id;
        PayActivity.startActivity(mActivity, order, 257);
    }

    private void share() {
        // Sets up the shared ShareUtils instance with the title, description, logo and a
        // registration link that carries the current user's id; this needs a logged-in user, which
        // onClick checks before calling share.
        ShareUtils.getInstance(mActivity).initWX()
                .initQQ()
                .setTitle("宝典在手，天下我有")
                .setDescription("我发现了这款app不错，快来下载使用吧!")
                .setImgUrl(R.mipmap.icon_logo)
                .setUrl("http://app.example:8080/Share/Register.html?id=" + MyApplication.getGlobalUserBean().item.id);

        // Each callback of the share dialog forwards to the matching channel on the same
        // configured ShareUtils instance; the first callback does nothing.
        ShareDialogUtils.showSharedDialog(mActivity, new ShareDialogUtils.SharedListener() {
            @Override
            public void sharedToSina() {
            }

            @Override
            public void sharedToWXFriend() {
                ShareUtils.getInstance(mActivity).shareToWX(ShareUtils.WX_SESSION);
            }

            @Override
            public void sharedToWXFriendCircle() {
                ShareUtils.getInstance(mActivity).shareToWX(ShareUtils.WX_FRIEND);
            }

            @Override
            public void sharedToWXCollect() {
                ShareUtils.getInstance(mActivity).shareToWX(ShareUtils.WX_COLLECT);
            }

            @Override
            public void sharedToQQFriend() {
                ShareUtils.getInstance(mActivity).shareToQQ(2);
            }

            @Override
            public void sharedToQQZone() {
                ShareUtils.getInstance(mActivity).shareToQQ(1);
            }
        });
    }
}
