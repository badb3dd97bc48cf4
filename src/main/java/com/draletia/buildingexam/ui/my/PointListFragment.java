/*
 * Points screen: shows the signed-in user's total points and a paged list of point records.
 * initData takes the global user and, after the first layout, pads the bottom of the list so its
 * last rows can sit clear of the conversion button. initView fills in the header, builds the
 * adapter and loads page 1, and each load-more asks for the next page. Both initView and getData
 * read mUser, so initData must have set it first.
 */
package com.draletia.buildingexam.ui.my;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.hcg.myutilslibrary.widget.CommonShapeButton;
import com.draletia.buildingexam.MyApplication;
import com.draletia.buildingexam.R;
import com.draletia.buildingexam.adapter.decoration.MyDividerItemDecoration;
import com.draletia.buildingexam.api.Api;
import com.draletia.buildingexam.api.DefaultListErrorConsumer;
import com.draletia.buildingexam.base.BaseFragment;
import com.draletia.buildingexam.bean.PointListBean;
import com.draletia.buildingexam.bean.UserBean;
import com.draletia.buildingexam.utils.RxUtils;
import com.draletia.buildingexam.utils.SizeUtils;
import com.draletia.buildingexam.utils.SpanUtils;
import com.draletia.buildingexam.widget.MyLinearLayoutManager;

import java.util.HashMap;
import java.util.Map;

//积分Fragment
public class PointListFragment extends BaseFragment {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_menu_title)
    TextView tvMenuTitle;
    @BindView(R.id.tv_commit)
    TextView tvCommit;
    @BindView(R.id.tv_score_sum)
    TextView tvScoreSum;
    @BindView(R.id.rv_score)
    RecyclerView rvScore;
    @BindView(R.id.b_point_to_amount)
    CommonShapeButton bPointToAmount;
    @BindView(R.id.root)
    RelativeLayout root;

    private UserBean mUser;
    private BaseQuickAdapter<PointListBean.Point, BaseViewHolder> mAdapter;

    public static PointListFragment newInstance() {
        Bundle args = new Bundle();
        PointListFragment fragment = new PointListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_point_list;
    }

    @Override
    protected void initData() {
        // The user is captured once, so this screen keeps showing that user's total even if the
        // global user changes later.
        mUser = MyApplication.getGlobalUserBean();
        // The listener removes itself on its first call, so the padding is set only once, after
        // the button has a measured height.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // The bottom padding is the button's height plus 16 dp, leaving room under the
                // last row.
                rvScore.setPadding(0, 0, 0, bPointToAmount.getHeight() + SizeUtils.dp2px(16));
            }
        });
    }

    int page = 1;

    @Override
    protected void initView() {
        visible(ivBack);
        tvMenuTitle.setText("我的积分");
        // One decimal place, so a total of 8 shows as 8.0; only the number is drawn in red.
        String point = String.format("%.1f", mUser.item.point);
        tvScoreSum.setText(new SpanUtils().append("总积分：").append(point).setForegroundColor(Color.RED).create());
        initViewForRecycler(rvScore);
        ((TextView) empty_view.findViewById(R.id.tv_empty)).setText("暂无积分信息");
        rvScore.setLayoutManager(new MyLinearLayoutManager(mActivity));
        rvScore.addItemDecoration(new MyDividerItemDecoration(mActivity));
        mAdapter = new BaseQuickAdapter<PointListBean.Point, BaseViewHolder>(R.layout.item_love_score_history, null) {
            @Override
            protected void convert(BaseViewHolder helper, PointListBean.Point item) {
                // A positive amount gets a leading plus, a negative one already carries its minus,
                // and zero shows with no sign.
                helper.setText(R.id.tv_time, item.addTime)
                        .setText(R.id.tv_type, String.format("类型：%s", item.typeTitle))
                        .setText(R.id.tv_score, (item.point > 0 ? "+" : "") + item.point + "");
            }
        };
        mAdapter.bindToRecyclerView(rvScore);
        mAdapter.setOnLoadMoreListener(() -> {
            // The page is advanced before the request, so each load-more fetches the page after
            // the last one loaded.
            page++;
            getData();
        }, rvScore);
        getData();
    }

    @SuppressLint("CheckResult")
    private void getData() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", mUser.item.id);
        // The page number is sent as text along with the user id.
        params.put("page", "" + page);
        Api.getInstance().getPointList(params)
                .compose(RxUtils.switchSchedulers())
                .subscribe(pointListBean -> {
                    // Each reply's list goes to showListData, which appends or ends loading; on
                    // error it is given null instead.
                    showListData(mAdapter, pointListBean.list);
                }, new DefaultListErrorConsumer() {
                    @Override
                    public void error() {
                        showListData(mAdapter, null);
                    }
                });
    }

    @OnClick({R.id.iv_back, R.id.b_point_to_amount})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // Back closes the whole host activity.
                mActivity.finish();
                break;
        }
    }

}
