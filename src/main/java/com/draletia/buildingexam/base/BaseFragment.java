/*
 * Base class for the app's fragments. It inflates the subclass layout, binds ButterKnife views
 * against that root, and then runs initData, initView(Bundle) and initView, in that order.
 * setUserVisibleHint and onResume share the isExe flag, so a hint that arrives before onResume and
 * the onResume that follows call visibleToUser only once between them. The remaining helpers all
 * work through the host activity kept in mActivity: fragment replacement in R.id.fl_content,
 * BaseQuickAdapter list states using the views made by initViewForRecycler, tip dialogs, and a
 * prompt to resume saved progress.
 */
package com.draletia.buildingexam.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.hcg.myutilslibrary.widget.TipLoadDialog;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.draletia.buildingexam.R;
import com.draletia.buildingexam.interf.OnCallbackListener;
import com.draletia.buildingexam.ui.login.LoginActivity;
import com.draletia.buildingexam.utils.KeyboardUtils;
import com.draletia.buildingexam.utils.SPUtils;
import com.draletia.buildingexam.utils.ToastUtils;

import java.util.List;

public abstract class BaseFragment extends Fragment {

    /**
     * Host activity saved in onAttach; the transaction, intent, inflation and dialog helpers below
     * all go through it, so they need the fragment attached.
     */
    protected AppCompatActivity mActivity;

    /**
     * 根视图
     **/
    protected View mRootView;
    /**
     * 黄油刀解绑
     **/
    private Unbinder unbinder;

    /**
     * Shared dialog, created on the first getPromptDialog call and reused by later calls.
     */
    public TipLoadDialog promptDialog;
    /**
     * These views stay null until initViewForRecycler runs; showListData hands them to the adapter
     * as its empty view.
     */
    public View empty_view;             // 空视图
    public View progress_view;          // 加载视图
    public View error_view;             // 加载错误视图
    /**
     * TextView inside empty_view, kept so a subclass can change the empty message text.
     */
    public TextView tvEmptyForEmptyView; // 空视图提示内容

    @Override
    public void onAttach(Activity activity) {
        // The cast throws ClassCastException when the host is not an AppCompatActivity, so these
        // fragments can only live in such activities.
        mActivity = (AppCompatActivity) activity;
        super.onAttach(activity);
    }

    /**
     * 加载布局文件
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(getLayoutId(), container, false);
        return mRootView;
    }

    /**
     * 返回布局
     *
     * @return 布局Id
     */
    protected abstract int getLayoutId();

    /**
     * 加载控件
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding uses mRootView, which onCreateView has just set; the unbinder is kept so that
        // onDestroyView can release the bindings.
        unbinder = ButterKnife.bind(this, mRootView);
        // The hooks run after binding, so bound fields are ready in all of them; data setup comes
        // before both view hooks.
        initData();
        initView(savedInstanceState);
        initView();
    }

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 初始化View
     *
     * @param savedInstanceState 缓存数据
     */
    protected void initView(Bundle savedInstanceState) {
    }

    protected abstract void initView();

    /**
     * Tab的切换会走setUserVisibleHint
     *
     * @param isVisibleToUser 是否可见
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // mRootView is still null before onCreateView, so a hint that arrives that early does
        // nothing here, and the later onResume makes the call instead because isExe is still
        // false.
        if (isVisibleToUser && mRootView != null) {
            visibleToUser();
            // Set only when an onResume is still to come; a resumed fragment gets none.
            isExe = !isResumed();
        }
    }

    /**
     * Set when setUserVisibleHint has already called visibleToUser before the fragment resumed,
     * so the next onResume skips a second call. onResume always clears it again.
     */
    boolean isExe = false;

    /**
     * 重新Attach时 会走onResume
     */
    @Override
    public void onResume() {
        super.onResume();
        // Example: a tab is made visible before it resumes, so setUserVisibleHint calls
        // visibleToUser and sets isExe to true, and the call here is skipped. A later return from
        // another screen finds isExe false and calls visibleToUser.
        if (!isExe) {
            visibleToUser();
        }
        isExe = false;
    }

    /**
     * Empty hook for subclasses; it is called only from setUserVisibleHint and onResume, as
     * described above.
     */
    public void visibleToUser() {
    }

    //刷新监听事件
    public void onRefresh(RefreshLayout refreshLayout) {

    }

    /**
     * 销毁黄油刀
     */
    @Override
    public void onDestroyView() {
        // unbinder was set in onViewCreated; unbinding here releases the bound views before the
        // view hierarchy is torn down.
        unbinder.unbind();
        super.onDestroyView();
    }

    /**
     * 开启新的Activity
     *
     * @param cls 目标Activity
     */
    protected void startAnotherActivity(Class cls) {
        Intent starter = new Intent(mActivity, cls);
        startActivity(starter);
    }

    /**
     * 替换fragment
     */
    public void replaceFragment(BaseFragment to) {
        // The unnamed back stack entry means that pressing back reverses this replace and shows
        // the previous fragment again.
        mActivity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_content, to)
                .addToBackStack(null)
                .commit();
    }

    public void replaceFragmentNoBack(BaseFragment to) {
        // No back stack entry is added. commitAllowingStateLoss still commits after the activity
        // has saved its state, but the change can be lost if that state is restored.
        mActivity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_content, to)
                .commitAllowingStateLoss();
    }

    /**
     * Both helpers accept any number of views; a null element throws NullPointerException.
     */
    public void visible(View... views) {
        for (View v : views) {
            v.setVisibility(View.VISIBLE);
        }
    }

    public void gone(View... views) {
        for (View v : views) {
            v.setVisibility(View.GONE);
        }
    }

    public void initViewForRecycler(RecyclerView recyclerView) {
        // The RecyclerView's parent is passed only to supply layout params, and nothing is
        // attached. This method must run before showListData, which hands these views to the
        // adapter.
        progress_view = mActivity.getLayoutInflater().inflate(R.layout.view_progress, (ViewGroup) recyclerView.getParent(), false);
        empty_view = mActivity.getLayoutInflater().inflate(R.layout.view_empty, (ViewGroup) recyclerView.getParent(), false);
        tvEmptyForEmptyView = empty_view.findViewById(R.id.tv_empty);
        error_view = mActivity.getLayoutInflater().inflate(R.layout.view_error, (ViewGroup) recyclerView.getParent(), false);
    }

    // null 表示加载失败；空列表表示没有更多数据
    protected void showListData(BaseQuickAdapter adapter, List list) {
        // Example over successive pages: page 1 returns 10 items into an empty adapter, so
        // setNewData runs. Page 2 returns 10 items, so they are appended with loadMoreComplete.
        // Page 3 returns an empty list, so loadMoreEnd runs. A null list on page 2 would give
        // loadMoreFail, and a null list on page 1 would show error_view.
        if (list == null) {
            if (adapter.getData().size() < 1) {
                adapter.setEmptyView(error_view);
                adapter.notifyDataSetChanged();
            } else {
                adapter.loadMoreFail();
            }
        } else {
            if (list.size() == 0 && adapter.getData().size() == 0) {
                adapter.setEmptyView(empty_view);
                adapter.notifyDataSetChanged();
            } else if (adapter.getData().size() == 0) {
                adapter.setNewData(list);
                adapter.disableLoadMoreIfNotFullPage();
            } else {
                if (list.size() == 0) {
                    adapter.loadMoreEnd();
                } else {
                    adapter.addData(list);
                    adapter.loadMoreComplete();
                }
            }
        }
    }

    //----------------------------------弹窗----------------------------------------
    public TipLoadDialog getPromptDialog() {
        // The soft keyboard is hidden on every call, before the dialog is created or reused.
        KeyboardUtils.hideSoftInput(mActivity);
        if (promptDialog == null) {
            promptDialog = new TipLoadDialog(mActivity);
            promptDialog.setCanceledOnTouchOutside(false);
            promptDialog.setTipTime(2000);
        }
        // The dialog is dismissed before it is returned, so the caller always receives it closed
        // and must set it up and show it; one still showing from an earlier call is closed here.
        promptDialog.dismiss();
        return promptDialog;
    }

    public TipLoadDialog getSuccessDlg(String tip) {
        // Each of these three builders makes a new dialog on every call. They differ only in the
        // type code passed to setMsgAndType and all use setTipTime(1000), whereas the shared
        // prompt dialog uses 2000.
        return new TipLoadDialog(mActivity).setMsgAndType(tip, 2).setTipTime(1000);
    }

    public TipLoadDialog getLoadingDlg(String tip) {
        return new TipLoadDialog(mActivity).setMsgAndType(tip, 1).setTipTime(1000);
    }

    public TipLoadDialog getTipInfoDlg(String tip) {
        return new TipLoadDialog(mActivity).setMsgAndType(tip, 4).setTipTime(1000);
    }

    public void checkContinue(String saveKey, OnCallbackListener callback) {
        // -1 means nothing is saved. It is both the default passed to getInt and the value kept
        // when the read throws.
        int position = -1;
        try {
            position = SPUtils.getInstance().getInt(saveKey, -1);
        } catch (Exception e) {
            // A read failure is shown as a toast and then handled as "nothing saved", so the
            // callback receives false.
            ToastUtils.showShort(e.getMessage());
        }
        if (position != -1) {
            // With a saved value, the answer comes later from the dialog buttons: true for
            // confirm, false for cancel. Without one, the callback runs at once with false, before
            // this method returns.
            new MaterialDialog.Builder(mActivity)
                    .title("提示")
                    .content("是否继续上次练习")
                    .positiveText("确定")
                    .negativeText("取消")
                    .onPositive((dialog, which) -> callback.callback(true))
                    .onNegative((dialog, which) -> callback.callback(false))
                    .show();
        } else callback.callback(false);
    }

    public void checkPracticeContinue(String saveKey, OnCallbackListener callback) {
        // Same prompt as checkContinue, but with no try block, so an exception from getInt reaches
        // the caller instead of becoming false.
        if (SPUtils.getInstance().getInt(saveKey, -1) != -1) {
            new MaterialDialog.Builder(mActivity)
                    .title("提示")
                    .content("是否继续上次练习")
                    .positiveText("确定")
                    .negativeText("取消")
                    .onPositive((dialog, which) -> callback.callback(true))
                    .onNegative((dialog, which) -> callback.callback(false))
                    .show();
        } else callback.callback(false);
    }

    public static void goToLogin(Context mContext) {
        // Static, so it can be called without a fragment instance; it starts LoginActivity from
        // the given context without adding any intent flags.
        Intent i = new Intent(mContext, LoginActivity.class);
        mContext.startActivity(i);
    }
}
