/*
 * Base activity that subclasses extend by supplying a layout id and the initData and initView
 * hooks, which onCreate calls in a fixed order after inflating the layout and binding views. It
 * also offers shared helpers: fragment swaps into the fl_content container, visibility toggles, a
 * prompt to resume a saved practice, tip dialogs and mm:ss formatting. For lists,
 * initViewForRecycler builds progress, empty and error views, and showListData then picks between
 * them while it decides whether a page of results replaces, extends or ends the adapter's data.
 */
package com.draletia.buildingexam.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.hcg.myutilslibrary.widget.TipLoadDialog;
import com.draletia.buildingexam.R;
import com.draletia.buildingexam.interf.OnCallbackListener;
import com.draletia.buildingexam.utils.KeyboardUtils;
import com.draletia.buildingexam.utils.SPUtils;

import java.util.List;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Set to this in onCreate, so it is null only before onCreate runs; the helpers below use it
     * as their Context.
     */
    protected AppCompatActivity mActivity;
    private Unbinder unbind;
    /**
     * Created lazily and then reused by getPromptDialog.
     */
    public TipLoadDialog promptDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, because binding looks up the @BindView
        // ids in the inflated views; initData then runs before both initView hooks.
        setContentView(getLayoutId());
        mActivity = this;
        unbind = ButterKnife.bind(this);
        initData();
        initView(savedInstanceState);
        initView();
    }

    protected void initView(Bundle savedInstanceState) {

    }


    @Override
    protected void onDestroy() {
        // Releases the ButterKnife bindings; unbind is null only if onCreate never reached the
        // bind call.
        if (unbind != null) {
            unbind.unbind();
        }
        super.onDestroy();
    }

    /**
     * The transaction goes on the back stack, so Back pops this fragment and shows the previous
     * one; replaceFragmentNoBack leaves nothing to pop.
     */
    public void replaceFragment(BaseFragment fragment) {
        mActivity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_content, fragment)
                .addToBackStack(null)
                .commit();
    }

    public void replaceFragmentNoBack(BaseFragment fragment) {
        mActivity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_content, fragment)
                .commit();
    }

    public void visible(View... views) {
        for (View view : views) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public void gone(View... views) {
        for (View view : views) {
            view.setVisibility(View.GONE);
        }
    }

    public void checkContinue(String key, OnCallbackListener callback) {
        // -1 is the default when nothing is stored under key, so any stored value, 0 included,
        // offers to resume; the callback gets true only when the user confirms, and false on
        // cancel or when nothing is stored.
        int index = SPUtils.getInstance().getInt(key, -1);
        if (index != -1) {
            new MaterialDialog.Builder(mActivity)
                    .title("提示")
                    .content("是否继续上次练习")
                    .positiveText("确定")
                    .negativeText("取消")
                    .onPositive((dialog, which) -> callback.callback(true))
                    .onNegative((dialog, which) -> callback.callback(false))
                    .show();
        } else {
            callback.callback(false);
        }
    }

    protected abstract void initData();

    protected abstract void initView();

    public abstract int getLayoutId();

    protected void startAnotherActivity(Class cls) {
        startActivity(new Intent(this, cls));
    }

    public View progress_view;
    public View empty_view;
    public View error_view;

    /**
     * Must run before showListData, or the empty and error views it sets are null; the views are
     * inflated against the list's parent for layout params but are not attached.
     */
    public void initViewForRecycler(RecyclerView recyclerView) {
        progress_view = mActivity.getLayoutInflater().inflate(R.layout.view_progress, (ViewGroup) recyclerView.getParent(), false);
        empty_view = mActivity.getLayoutInflater().inflate(R.layout.view_empty, (ViewGroup) recyclerView.getParent(), false);
        error_view = mActivity.getLayoutInflater().inflate(R.layout.view_error, (ViewGroup) recyclerView.getParent(), false);
    }

    /**
     * A null list means a failed request: with no items yet the error view is shown, otherwise the
     * load-more footer reports failure. If both the list and the adapter are empty, the empty view
     * is shown. An empty adapter takes the list as its first page and disables load-more if the
     * page does not fill the screen. Otherwise an empty list ends paging and a non-empty one is
     * appended. Example: the adapter holds 20 items and the list has 0, so loadMoreEnd.
     */
    protected void showListData(BaseQuickAdapter adapter, List list) {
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
            } else {
                if (adapter.getData().size() == 0) {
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

    }

    /**
     * Hides the soft keyboard, then returns the one shared dialog already dismissed, so the caller
     * starts from a hidden dialog whatever it showed before.
     */
    public TipLoadDialog getPromptDialog() {
        KeyboardUtils.hideSoftInput(mActivity);
        if (promptDialog == null) {
            promptDialog = new TipLoadDialog(mActivity);
            promptDialog.setCanceledOnTouchOutside(false);
            promptDialog.setTipTime(2000);
        }
        promptDialog.dismiss();
        return promptDialog;
    }

    /**
     * Unlike getPromptDialog, this and the next two builders create a new dialog on each call;
     * they differ only in the type number passed with the message.
     */
    public TipLoadDialog getSuccessDlg(String msg) {
        return new TipLoadDialog(mActivity).setMsgAndType(msg, 2).setTipTime(1000);
    }

    public TipLoadDialog getLoadingDlg(String msg) {
        return new TipLoadDialog(mActivity).setMsgAndType(msg, 1).setTipTime(1000);
    }

    public TipLoadDialog getTipInfoDlg(String msg) {
        return new TipLoadDialog(mActivity).setMsgAndType(msg, 4).setTipTime(1000);
    }

    @NonNull
    public String getTimeByLong(long second) {
        // Splits the seconds into whole minutes and a remainder and pads each to two digits: 125
        // gives minute 2 and second 5, so "02:05". Minutes are not wrapped into hours, so 3725
        // gives "62:05".
        long minute = second / 60;
        second = second - minute * 60;
        return (minute < 10 ? "0" + minute : minute) + ":" + (second < 10 ? "0" + second : second);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
