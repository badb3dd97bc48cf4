/*
 * Abstract book list screen with a two-column grid of goods, pull-to-refresh and load-more paging,
 * a sort popup, a search overlay with its own grid, and an optional header grid above the main
 * list. Three HttpParams sets (mParams, mSearchParams, mHeaderParams) hold the request parameters,
 * and page, searchPage and headerPage track the page for each. Subclasses supply getAdapter and
 * getData and may override getHeaderData, searchIt and onSearchItemClick. The display methods here
 * are showSearchListData, showHeaderList and initHeaderView. Each reload clears the adapter data
 * first, because these methods treat an empty adapter as the first page.
 */
package com.draletia.buildingexam.base;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.hcg.myutilslibrary.widget.AlphaImageButton;
import com.luck.picture.lib.decoration.GridSpacingItemDecoration;
import com.luck.picture.lib.rxbus2.RxBus;
import com.lzy.okgo.model.HttpParams;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.draletia.buildingexam.MyApplication;
import com.draletia.buildingexam.R;
import com.draletia.buildingexam.adapter.GoodsAdapter;
import com.draletia.buildingexam.api.DefaultErrorConsumer;
import com.draletia.buildingexam.bean.GoodsListBean;
import com.draletia.buildingexam.ui.book.BookDetailActivity;
import com.draletia.buildingexam.utils.SizeUtils;
import com.draletia.buildingexam.widget.TriangleDrawable;
import com.zyyoona7.popup.EasyPopup;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;

public abstract class BaseBookListFragment extends BaseFragment {

    @BindView(R.id.iv_filter)
    public AlphaImageButton ivFilter;
    @BindView(R.id.iv_search)
    public AlphaImageButton ivSearch;
    @BindView(R.id.tv_menu_title)
    public TextView tvMenuTitle;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.rv_list)
    public RecyclerView rvList;
    @BindView(R.id.rv_search)
    RecyclerView rvSearch;
    @BindView(R.id.refresh_layout)
    public SmartRefreshLayout refreshLayout;
    @BindView(R.id.tv_commit)
    TextView tvCommit;
    @BindView(R.id.search_view)
    MaterialSearchView searchView;

    /**
     * Sort menu built in initFilterPop; its three options set the order parameter.
     */
    EasyPopup mFilterPop;

    public HttpParams mParams = new HttpParams();
    public HttpParams mSearchParams = new HttpParams();
    public BaseQuickAdapter mAdapter;
    public BaseQuickAdapter mSearchAdapter;
    /**
     * Current search result page; key holds the last submitted query so that load-more can fetch
     * further pages.
     */
    public int searchPage = 1;
    public String key = "";
    @BindView(R.id.title_bar)
    protected View titleBar;


    public int page = 1;


    @Override
    protected int getLayoutId() {
        return R.layout.layout_base_book_list;
    }

    @Override
    protected void initData() {
        // Runs before initView, so the popup and its option listeners exist before the filter
        // button can open it; the header params start at page 1 with isTimeBuy set to 1.
        initFilterPop();
        headerPage = 1;
        mHeaderParams.put("page", headerPage);
        mHeaderParams.put("isTimeBuy", 1);
    }

    @SuppressLint("CheckResult")
    @Override
    protected void initView() {
        ivFilter.setImageResource(R.mipmap.icon_filter);
        ivFilter.setVisibility(View.VISIBLE);
        ivFilter.setOnClickListener(v -> {
            // Offsets the popup from the button: x is 20dp minus half the button width, and y
            // centres the button in the title bar. Example: with 20dp = 60px, a 96px button and a
            // 168px bar, x = 60 − 48 = 12 and y = (168 − 96) / 2 = 36. The sizes are read at click
            // time, after layout.
            int x = SizeUtils.dp2px(20) - ivFilter.getWidth() / 2;
            int y = (titleBar.getHeight() - ivFilter.getHeight()) / 2;
            mFilterPop.showAtAnchorView(ivFilter, 2, 4, x, y);
        });

        ivSearch.setOnClickListener(v -> searchView.showSearch());

        initViewForRecycler(rvList);
        tvEmptyForEmptyView.setText("暂无相关书籍.");
        // Restarts at page 1 and clears the data so the next result is shown as a new first page,
        // not appended; the header list reloads only once initHeaderView has created its adapter.
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            page = 1;
            mParams.put("page", page);
            mAdapter.getData().clear();
            if(mHeaderAdapter!=null){
                headerPage = 1;
                mHeaderParams.put("page", page);
                mHeaderAdapter.getData().clear();
                getHeaderData();
            }
            getData();
        });

        // Two columns with 11dp spacing; the search grid below uses the same setup.
        rvList.setLayoutManager(new GridLayoutManager(mActivity, 2));
        rvList.addItemDecoration(new GridSpacingItemDecoration(2, SizeUtils.dp2px(11), true));

        // Both lists bind the result of getAdapter, so each call needs to return a separate
        // adapter instance.
        mAdapter = getAdapter();
        mAdapter.bindToRecyclerView(rvList);
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            // With no logged-in user a tap leads to login instead of the detail screen; the search
            // and header lists make the same check.
            if(MyApplication.getGlobalUserBean()==null){
                goToLogin(mActivity);
            }else {
                BookDetailActivity.startActivity(mActivity, (GoodsListBean.Goods) mAdapter.getItem(position));
            }
        });
        // Advances the page before fetching, and since the adapter already holds items the result
        // is appended. Example: after page 1, the first load-more requests page 2.
        mAdapter.setOnLoadMoreListener(() -> {
            page++;
            mParams.put("page", page);
            getData();
        }, rvList);

        // The search list keeps its own state views, because a View can have only one parent and
        // the main list's views may already be attached.
        initViewForSearchRecycler(rvSearch);
        rvSearch.setLayoutManager(new GridLayoutManager(mActivity, 2));
        rvSearch.addItemDecoration(new GridSpacingItemDecoration(2, SizeUtils.dp2px(11), true));
        mSearchAdapter = getAdapter();
        mSearchAdapter.bindToRecyclerView(rvSearch);
        mSearchAdapter.setOnLoadMoreListener(() -> {
            searchPage++;
            mSearchParams.put("page", searchPage);
            searchIt(key);
        }, rvSearch);
        mSearchAdapter.setOnItemClickListener((adapter, view, position) -> {
            if(MyApplication.getGlobalUserBean()==null){
                goToLogin(mActivity);
            }else {
                onSearchItemClick(adapter, view, position);
            }
        });
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Keeps the query in key for later search pages and restarts at page 1 with
                // cleared data. Only a non-empty query swaps the main list for the search list and
                // shows its progress view, but searchIt is called either way. Returning true marks
                // the submit as handled.
                key = query;
                searchPage = 1;
                mSearchAdapter.getData().clear();
                if (!TextUtils.isEmpty(key)) {
                    refreshLayout.setVisibility(View.GONE);
                    rvSearch.setVisibility(View.VISIBLE);
                    mSearchAdapter.setEmptyView(progress_view2);
                }
                mSearchParams.put("page", searchPage);
                searchIt(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                return false;
            }
        });

        searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {
            }

            @Override
            public void onSearchViewClosed() {
                // Closing the search restores the main list; the search results stay in their
                // adapter until the next submit clears them.
                refreshLayout.setVisibility(View.VISIBLE);
                rvSearch.setVisibility(View.GONE);
            }
        });
        // First load of the header and main lists, made once every listener is in place.
        getHeaderData();
        getData();
        // Any String event containing "subjectId:" reloads for the current subject. The id goes
        // into all three param sets, and the lists restart at page 1. The subscription is made
        // with the view and disposed in onDestroyView.
        d = RxBus.getDefault().toObservable(String.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    if (s.indexOf("subjectId:") != -1) {
                        mHeaderParams.put("subjectId",MyApplication.getSubjectId());
                        mParams.put("subjectId",MyApplication.getSubjectId());
                        mSearchParams.put("subjectId",MyApplication.getSubjectId());
                        page=1;
                        mParams.put("page", page);
                        searchPage=1;
                        // Cleared before getData so that the reload is shown as a new first page.
                        mAdapter.getData().clear();
                        getData();
                        if(mHeaderAdapter!=null){
                            headerPage=1;
                            mHeaderParams.put("page", headerPage);
                            mHeaderAdapter.getData().clear();
                            getHeaderData();
                        }
                    }
                }, new DefaultErrorConsumer());
    }

    private Disposable d;

    @Override
    public void onDestroyView() {
        // d is null if initView never subscribed; disposing stops events from reaching a fragment
        // whose views are gone.
        if (d != null) {
            d.dispose();
        }
        super.onDestroyView();
    }

    public abstract void getData();

    /**
     * Empty by default, so without an override the header list never loads.
     */
    public void getHeaderData(){

    }

    /**
     * Returns true only when it closed an open search, meaning the Back press was used up; it
     * returns false when no search view is bound or the search is not open.
     */
    public boolean closeSearchByCosumeBackPress() {
        if (searchView != null) {
            if (searchView.isSearchOpen()) {
                searchView.closeSearch();
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    public abstract BaseQuickAdapter getAdapter();

    public void onSearchItemClick(BaseQuickAdapter adapter, View view, int position) {

    }

    /**
     * Only writes the key parameter and makes no request, so search results depend on an override;
     * an empty query leaves whatever key was set before.
     */
    public void searchIt(String query) {
        if (!TextUtils.isEmpty(query)) {
            mSearchParams.put("key", query);
        }
    }

    /**
     * Builds the popup once. Each of its three options dismisses it, sets order to "", "price" or
     * "price desc", and reloads from page 1 with cleared data: the main list always, and the
     * header list if it exists.
     */
    private void initFilterPop() {
        //1.创建EasyPopup
        mFilterPop = EasyPopup.create()
                .setContext(mActivity)
                //2.设置布局文件
                .setContentView(R.layout.item_popup_filter)
                //3.设置弹窗动画
                .setAnimationStyle(R.style.RightTop2PopAnim)
                //是否允许点击PopupWindow之外的地方消失
                .setFocusAndOutsideEnable(true)
                .setBackgroundDimEnable(true)
                .setDimValue(0.3f)
                //3.2设置一些View的点击事件等
                .setOnViewListener(new EasyPopup.OnViewListener() {
                    @Override
                    public void initViews(View view, EasyPopup basePopup) {
                        View v_arrow = view.findViewById(R.id.v_arrow);
                        v_arrow.setBackground(new TriangleDrawable(TriangleDrawable.TOP, Color.parseColor("#88FF88")));
                    }
                })
                //4.开始构建
                .apply();

        mFilterPop.findViewById(R.id.tv_1).setOnClickListener(v -> {
            mFilterPop.dismiss();
            page=1;
            mParams.put("page", page);
            mParams.put("order", "");
            mAdapter.getData().clear();
            getData();
            if(mHeaderAdapter!=null){
                headerPage=1;
                mHeaderParams.put("page", page);
                mHeaderParams.put("order", "");
                mHeaderAdapter.getData().clear();
                getHeaderData();
            }
        });
        mFilterPop.findViewById(R.id.tv_2).setOnClickListener(v -> {
            mFilterPop.dismiss();
            page=1;
            mParams.put("page", page);
            mParams.put("order", "price");
            mAdapter.getData().clear();
            getData();
            if(mHeaderAdapter!=null){
                headerPage=1;
                mHeaderParams.put("page", page);
                mHeaderParams.put("order", "price");
                mHeaderAdapter.getData().clear();
                getHeaderData();
            }
        });
        mFilterPop.findViewById(R.id.tv_3).setOnClickListener(v -> {
            mFilterPop.dismiss();
            page=1;
            mParams.put("page", page);
            mParams.put("order", "price desc");
            mAdapter.getData().clear();
            getData();
            if(mHeaderAdapter!=null){
                headerPage=1;
                mHeaderParams.put("page", page);
                mHeaderParams.put("order", "price desc");
                mHeaderAdapter.getData().clear();
                getHeaderData();
            }
        });
    }


    //header
    private View headerView;
    private GoodsAdapter mHeaderAdapter;
    public HttpParams mHeaderParams = new HttpParams();
    private int headerPage = 1;

    /**
     * goodsList must not be null. An empty list removes any header and forgets it. A non-empty
     * list builds the header once, with its own two-column grid and adapter, attaches it above the
     * main list, and then hands the goods to showHeaderList. The title is applied only when the
     * header is built, so later calls keep the first title.
     */
    public void initHeaderView(List<GoodsListBean.Goods> goodsList,String title) {

        if (goodsList.size() <= 0) {
            if (headerView != null)
                mAdapter.removeHeaderView(headerView);
            headerView = null;
            mAdapter.notifyDataSetChanged();
        } else {

            if (headerView == null) {
                headerView = View.inflate(mActivity, R.layout.item_book_header_layout, null);
                RecyclerView rvHurryBuy = headerView.findViewById(R.id.rv_hurry_buy);
                TextView tvTitle2 = headerView.findViewById(R.id.tv_title_2);
                tvTitle2.setText(title);
                rvHurryBuy.setLayoutManager(new GridLayoutManager(mActivity, 2));
                mHeaderAdapter = new GoodsAdapter(null);
                mHeaderAdapter.bindToRecyclerView(rvHurryBuy);
                mHeaderAdapter.setOnItemClickListener((adapter, view, position) -> {
                    if (MyApplication.getGlobalUserBean() == null) {
                        goToLogin(mActivity);
                    } else {
                        BookDetailActivity.startActivity(mActivity, (GoodsListBean.Goods) mHeaderAdapter.getItem(position));
                    }
                });
                mHeaderAdapter.setOnLoadMoreListener(() -> {
                    // Post-increment: the first load-more stores page 1 and leaves headerPage at
                    // 2; no request is made here.
                    mHeaderParams.put("page", (headerPage++));
                }, rvHurryBuy);

                // Added as a header of the main adapter, so it scrolls with the main grid.
                mAdapter.addHeaderView(headerView);
            }
            showHeaderList(mHeaderAdapter, goodsList);
        }

    }

    private View empty_view2;
    private View error_view2;
    private View progress_view2;

    /**
     * Mirrors the main list's state views but with their own instances and empty-text.
     */
    public void initViewForSearchRecycler(RecyclerView recyclerView) {
        progress_view2 = mActivity.getLayoutInflater().inflate(R.layout.view_progress, (ViewGroup) recyclerView.getParent(), false);
        empty_view2 = mActivity.getLayoutInflater().inflate(R.layout.view_empty, (ViewGroup) recyclerView.getParent(), false);
        ((TextView) empty_view2.findViewById(R.id.tv_empty)).setText("暂无相关图书.");
        error_view2 = mActivity.getLayoutInflater().inflate(R.layout.view_error, (ViewGroup) recyclerView.getParent(), false);
    }

    /**
     * Same branching as the main list: null is a failure, an empty adapter takes the first page,
     * and later pages append or end paging. Only the state views differ; they come from
     * initViewForSearchRecycler, which must run first.
     */
    protected void showSearchListData(BaseQuickAdapter adapter, List list) {
        if (list == null) {
            if (adapter.getData().size() < 1) {
                adapter.setEmptyView(error_view2);
                adapter.notifyDataSetChanged();
            } else {
                adapter.loadMoreFail();
            }
        } else {
            if (list.size() == 0 && adapter.getData().size() == 0) {
                adapter.setEmptyView(empty_view2);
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
     * Header variant that never shows a state view: a failure with no items, or an empty result
     * with no items, leaves the adapter unchanged. Example: the adapter holds 4 items and the list
     * has 0, so loadMoreEnd.
     */
    protected void showHeaderList(BaseQuickAdapter adapter, List list) {
        if (list == null) {
            if (adapter.getData().size() >= 1) {
                adapter.loadMoreFail();
            }
        } else {
            if (list.size() != 0 || adapter.getData().size() != 0) {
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
}
