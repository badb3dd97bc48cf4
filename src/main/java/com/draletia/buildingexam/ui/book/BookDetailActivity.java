/*
 * Shows one goods item passed in the Intent: a banner of cover images, an intro tab and a
 * detail-image tab, prices with an optional flash-sale countdown, and bottom actions to read,
 * exchange, add to cart or buy. initView and onResume read mGoods and bannerImgs, which initData
 * fills, so initData has to run first. Type 0 gets the book title, types 1 and 2 the e-book title;
 * type 2 is priced in points and has buy and cart hidden. Purchase status is fetched on each
 * resume into isBuy, which relabels the buttons and lets a bought type 1 item skip the quantity
 * popup.
 */
package com.draletia.buildingexam.ui.book;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.hcg.myutilslibrary.widget.AlphaImageButton;
import com.hcg.myutilslibrary.widget.CommonShapeButton;
import com.hcg.myutilslibrary.widget.TipLoadDialog;
import com.lzy.okgo.model.HttpParams;
import com.draletia.buildingexam.GlideApp;
import com.draletia.buildingexam.MyApplication;
import com.draletia.buildingexam.R;
import com.draletia.buildingexam.api.Api;
import com.draletia.buildingexam.api.DefaultErrorConsumer;
import com.draletia.buildingexam.api.DefaultListErrorConsumer;
import com.draletia.buildingexam.base.BaseActivity;
import com.draletia.buildingexam.bean.CartListBean;
import com.draletia.buildingexam.bean.GoodsListBean;
import com.draletia.buildingexam.bean.UserBean;
import com.draletia.buildingexam.ui.RoadActivity;
import com.draletia.buildingexam.ui.login.NewOrderActivity;
import com.draletia.buildingexam.ui.my.CartListFragment;
import com.draletia.buildingexam.ui.other.ImageScanActivity;
import com.draletia.buildingexam.utils.RxUtils;
import com.draletia.buildingexam.utils.SizeUtils;
import com.draletia.buildingexam.utils.SpanUtils;
import com.draletia.buildingexam.utils.StringUtils;
import com.draletia.buildingexam.utils.TimeUtils;
import com.draletia.buildingexam.widget.BlurSlideFromBottomPopup;
import com.draletia.buildingexam.widget.JudgeNestedScrollView;
import com.draletia.buildingexam.widget.MyLinearLayoutManager;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class BookDetailActivity extends BaseActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_filter)
    AlphaImageButton ivFilter;
    @BindView(R.id.title_bar)
    RelativeLayout titleBar;
    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.view_pager)
    ViewPager viewPager;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.tv_cart)
    TextView tvCart;
    @BindView(R.id.tv_buy)
    TextView tvBuy;
    @BindView(R.id.root)
    RelativeLayout root;
    @BindView(R.id.b_exchange)
    CommonShapeButton bExchange;
    @BindView(R.id.b_read)
    CommonShapeButton bRead;
    @BindView(R.id.ll_btm)
    LinearLayout llBtm;
    @BindView(R.id.banner)
    Banner banner;
    @BindView(R.id.tv_menu_title)
    TextView tvMenuTitle;
    private TextView tvIntro;
    private RecyclerView rvRight;
    private GoodsListBean.Goods mGoods;
    @BindView(R.id.scroll_view)
    JudgeNestedScrollView scrollView;

    /**
     * Filled from the server in onResume and read by the buy button; it stays false for type 0
     * because no check is made for it.
     */
    private boolean isBuy;

    @BindView(R.id.tv_commit)
    TextView tvCommit;

    /**
     * Holds only the flash-sale countdown subscription, disposed in onDestroy so the timer stops
     * touching views after the screen is gone.
     */
    private Disposable d;

    /**
     * The goods object travels as a Serializable extra under the key "goods", which initData reads
     * back.
     */
    public static void startActivity(Context context, GoodsListBean.Goods goods) {
        Intent intent = new Intent(context, BookDetailActivity.class);
        intent.putExtra("goods", goods);
        context.startActivity(intent);
    }

    /**
     * Created lazily on the first buy tap that needs a quantity, then reused.
     */
    private BlurSlideFromBottomPopup popup;

    @Override
    public int getLayoutId() {
        return R.layout.activity_book_detail;
    }

    @SuppressLint("CheckResult")
    @Override
    protected void onResume() {
        // Runs on every resume, so status is refreshed after returning from the reader, cart or
        // order screens.
        if (mGoods.type == 1 || mGoods.type == 2) {
            //当为PDF时，需要判断是否已经购买或兑换
            Api.getInstance().isBuyIt(MyApplication.getGlobalUserBean().item.id, mGoods.id)
                    .compose(RxUtils.switchSchedulers())
                    .subscribe(aBoolean -> {
                        isBuy = aBoolean;
                        reInitView();
                    }, new DefaultErrorConsumer());
        }
        super.onResume();
    }

    /**
     * Only moves toward the bought state; a false result leaves the labels as they are rather than
     * resetting them.
     */
    private void reInitView() {
        if (isBuy) {
            bRead.setText("立即阅读");
            bExchange.setText("已兑换");
            bExchange.setEnabled(false);
        }
    }

    private List<GoodsListBean.Goods.GoodsImgInfo> bannerImgs;
    private List<String> tabTitles;
    List<View> mViews;

    @Override
    protected void initData() {
        // Every later step dereferences mGoods, so the screen needs this extra to be present.
        mGoods = (GoodsListBean.Goods) getIntent().getSerializableExtra("goods");

        tabTitles = Arrays.asList("简介", "详情");
        mViews = new ArrayList<>();
        View leftView = View.inflate(mActivity, R.layout.item_left_view, null);
        tvIntro = leftView.findViewById(R.id.tv_intro);
        View rightView = View.inflate(mActivity, R.layout.item_right_view, null);
        rvRight = rightView.findViewById(R.id.rv_right);

        mViews.add(leftView);
        mViews.add(rightView);

        bannerImgs = new ArrayList<>();
        // Images with type 0 go to the banner; every other type goes to this list, shown in the
        // detail tab.
        List<GoodsListBean.Goods.GoodsImgInfo> detailImgs = new ArrayList<>();

        if (mGoods.images != null) {
            for (GoodsListBean.Goods.GoodsImgInfo image : mGoods.images) {
                if (image.type == 0) {
                    //封面取0
                    bannerImgs.add(image);
                } else {
                    detailImgs.add(image);
                }
            }
        }
        // The leading spaces indent the first line of the intro paragraph.
        tvIntro.setText(String.format("        %s", mGoods.remark));

        initViewForRecycler(rvRight);

        rvRight.setLayoutManager(new MyLinearLayoutManager(mActivity));

        rvRight.setAdapter(new BaseQuickAdapter<GoodsListBean.Goods.GoodsImgInfo, BaseViewHolder>(R.layout.item_right_img_info, detailImgs) {
            @Override
            protected void convert(BaseViewHolder helper, GoodsListBean.Goods.GoodsImgInfo item) {
                // Each detail image URL is the goods upload folder plus the goods id and the image
                // name; failed loads show the error icon.
                GlideApp.with(mContext).load("http://images.example:8080/UploadFile/Goods/" + mGoods.id + "/" + item.imgName).error(R.mipmap.icon_error_img).into(((ImageView) helper.getView(R.id.iv_img)));
            }
        });

        initAboutHurryBuy();

        initBtmView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (d != null) {
            d.dispose();
        }
    }

    /**
     * Durations in seconds, used by the countdown to split the remaining seconds into days, hours,
     * minutes and seconds.
     */
    long oneDay = 24 * 60 * 60L;
    long oneHours = 60 * 60L;
    long oneMinute = 60L;
    long oneSec = 1L;

    /**
     * Kept as fields so the countdown's completion handler can restore the plain normal price.
     */
    private String priceText;
    private String timePriceText;

    private void initAboutHurryBuy() {
        // Type 2 is shown as points with the points unit, every other type as yuan; the same rule
        // applies to both strings.
        timePriceText = mGoods.type != 2 ? String.format("￥%s元", StringUtils.toString(mGoods.timePrice)) : String.format("￥%s分", StringUtils.toString(mGoods.timePoint));
        priceText = mGoods.type != 2 ? String.format("￥%s元", StringUtils.toString(mGoods.price)) : String.format("￥%s分", StringUtils.toString(mGoods.point));

        // The sale applies only when both begin and end times are present and now falls within
        // them, ends included; otherwise only the normal price is shown.
        if (!TextUtils.isEmpty(mGoods.begTime) && !TextUtils.isEmpty(mGoods.endTime)) {
            // The stored times lack seconds, so ":00" is appended before parsing.
            long begTime = TimeUtils.string2Millis(mGoods.begTime + ":00");
            long nowTime = new Date().getTime();
            long endTime = TimeUtils.string2Millis(mGoods.endTime + ":00");

            if (nowTime >= begTime && nowTime <= endTime) {
                llHurryBuy.setVisibility(View.VISIBLE);
                tvTimePrice.setVisibility(View.VISIBLE);

                tvTimePrice.setText(timePriceText);

                // During the sale the normal price is struck through in grey, next to the sale
                // price.
                tvPrice.setText(new SpanUtils()
                        .append(priceText).setStrikethrough().setForegroundColor(Color.parseColor("#777777"))
                        .create());

                //开始倒计时
                beginTimeDown(endTime - nowTime);
            } else {
                tvPrice.setText(priceText);
            }
        } else {
            tvPrice.setText(priceText);
        }
    }

    @SuppressLint("CheckResult")
    private void beginTimeDown(long l) {
        // The remaining time arrives in milliseconds and is truncated to whole seconds, so under
        // one second gives zero ticks and the sale views are hidden at once.
        l /= 1000; // 转换为秒

        long finalL = l;
        // intervalRange emits 0 to l-1, the first at once and then one per second, so remainTime
        // runs from l down to 1; completion then hides the sale views and restores the plain
        // price.
        d = Observable.intervalRange(0, l, 0, 1, TimeUnit.SECONDS)
                .compose(RxUtils.switchSchedulers())
                .doOnComplete(() -> {
                    llHurryBuy.setVisibility(View.GONE);
                    tvTimePrice.setVisibility(View.GONE);
                    tvPrice.setText(priceText);
                })
                .subscribe(aLong -> {
                    long remainTime = finalL - aLong;

                    // For example, 90061 seconds left gives 1 day, leaving 3661, which gives 1
                    // hour, then 1 minute and 1 second, shown as day 1 and 01:01:01.
                    int day = (int) (remainTime / oneDay);
                    int hours = (int) ((remainTime - day * oneDay) / oneHours);
                    int minute = (int) ((remainTime - day * oneDay - hours * oneHours) / oneMinute);
                    int seconds = (int) ((remainTime - day * oneDay - hours * oneHours - minute * oneMinute) / oneSec);

                    // Hours, minutes and seconds are padded to two digits; days are not.
                    tvTimeDown.setText(String.format("限时%s天%s:%s:%s恢复原价", "" + day, hours < 10 ? "0" + hours : hours, minute < 10 ? "0" + minute : minute, seconds < 10 ? "0" + seconds : seconds));

                });
    }

    private void initBtmView() {
        ivFilter.setVisibility(View.VISIBLE);
        ivFilter.setImageResource(R.mipmap.icon_cart_menu);
        // The cart icon in the title bar opens the cart list.
        ivFilter.setOnClickListener(v -> RoadActivity.startActivity(mActivity, CartListFragment.newInstance()));
        // Type 1 shows the read button. Type 2 shows read and exchange and removes buy and cart.
        // Type 0 keeps read invisible but still taking space.
        if (mGoods.type == 1) {
            //电子书才可以阅读
            bRead.setVisibility(View.VISIBLE);
        } else {
            bRead.setVisibility(View.INVISIBLE);
        }
        if (mGoods.type == 2) {
            //电子书才可以阅读
            bRead.setVisibility(View.VISIBLE);
            //电子书才可以兑换
            bExchange.setVisibility(View.VISIBLE);

            tvBuy.setVisibility(View.GONE);
            tvCart.setVisibility(View.GONE);
        }

        // Sizes depend on measured heights, so they are applied after the first layout pass;
        // removing the listener first keeps it from running on each later layout.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                root.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Bottom padding equal to the bottom bar height plus 11dp keeps the last lines of
                // both tabs from sitting under the bar.
                tvIntro.setPadding(SizeUtils.dp2px(11), 0, SizeUtils.dp2px(11), llBtm.getHeight() + SizeUtils.dp2px(11));
                rvRight.setPadding(0, 0, 0, llBtm.getHeight() + SizeUtils.dp2px(11));

                ViewGroup.LayoutParams params = viewPager.getLayoutParams();

                // The pager is made as tall as the screen below the title bar and tabs, so once
                // the header scrolls away the tabs pin to the top with the pager filling the rest.
                params.height = root.getHeight() - (titleBar.getHeight() + tabLayout.getHeight());

                viewPager.setLayoutParams(params);
            }
        });

        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // The threshold is how far the outer view scrolls before the tabs reach the top. For
            // example, content 2000 tall with pager 1500 and tabs 100 gives 400; at or past it
            // setNeedScroll(false) is called, and below it setNeedScroll(true).
            if (llScroll.getHeight() - viewPager.getHeight() - tabLayout.getHeight() <= scrollY) {
                scrollView.setNeedScroll(false);
            } else {
                scrollView.setNeedScroll(true);
            }
        });
    }

    @BindView(R.id.ll_scroll)
    LinearLayout llScroll;
    @BindView(R.id.ll_hurry_buy)
    LinearLayout llHurryBuy;
    @BindView(R.id.tv_time_down)
    TextView tvTimeDown;
    @BindView(R.id.tv_time_price)
    TextView tvTimePrice;

    @Override
    protected void initView() {
        // Only type 0 gets the book title; every other type gets the e-book title.
        if (mGoods.type == 0) {
            tvMenuTitle.setText("图书详情");
        } else {
            tvMenuTitle.setText("电子书详情");
        }
        ivBack.setVisibility(View.VISIBLE);
        tvTitle.setText(mGoods.title);
        initBanner();

        // A fixed two-page adapter over the views built in initData. instantiateItem returns the
        // view itself as the page key, which is why isViewFromObject can compare by identity.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mViews.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView(mViews.get(position));
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                container.addView(mViews.get(position));
                return mViews.get(position);
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles.get(position);
            }
        });

        // The tab labels come from getPageTitle, so tabTitles and mViews must stay in the same
        // order and length.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void initBanner() {
        ArrayList<String> imgUrls = new ArrayList<>();
        for (GoodsListBean.Goods.GoodsImgInfo bannerImg : bannerImgs) {
            imgUrls.add(bannerImg.imgName);
        }
        // Banner entries are bare image names; the loader adds the goods folder path. Slides
        // change every 3000 ms.
        banner.setImages(imgUrls)
                .setDelayTime(3000)
                .setBannerStyle(1)
                .setImageLoader(new ImageLoader() {
                    @Override
                    public void displayImage(Context context, Object path, ImageView imageView) {
                        GlideApp.with(mActivity).load("http://images.example:8080/UploadFile/Goods/" + mGoods.id + "/" + path).error(R.mipmap.icon_error_img).into(imageView);
                    }
                })
                .start();

        // Tapping a slide opens the full-screen viewer at that position, passing the names, base
        // path and goods id so it can build the same URLs.
        banner.setOnBannerListener(position -> ImageScanActivity.startActivity(mActivity, imgUrls, position, "http://images.example:8080/UploadFile/Goods/", mGoods.id));
    }

    @OnClick({R.id.iv_back, R.id.tv_cart, R.id.tv_buy, R.id.b_read, R.id.b_exchange})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.b_read:
                PdfReaderActivity.startActivity(mActivity, mGoods);
                break;
            case R.id.b_exchange:
                exchange();
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_cart:
                addToCart();
                break;
            case R.id.tv_buy:
                // A type 1 item already bought goes straight to buying one copy. Any other case
                // asks for a quantity in the popup, whose confirm closes it and buys that number.
                if (isBuy && mGoods.type == 1) {
                    //不需要弹窗了，直接下一步
                    buyIt(1);
                } else {
                    if (popup == null) {
                        popup = new BlurSlideFromBottomPopup(mActivity);

                        popup.setOnSureListener(number -> {
                            popup.dismiss();
                            buyIt(number);
                        });
                    }
                    popup.showPopupWindow();
                }
                break;
        }
    }

    /**
     * 兑换
     */
    @SuppressLint("CheckResult")
    private void exchange() {
        TipLoadDialog ld = getLoadingDlg("操作中...");
        ld.show();
        // On success the button is disabled with the same label reInitView uses; on error only the
        // loading dialog is closed.
        Api.getInstance().exchangePoint(MyApplication.getGlobalUserBean().item.id, mGoods.id)
                .compose(RxUtils.switchSchedulers())
                .subscribe(baseBean -> {
                    ld.dismiss();
                    getSuccessDlg("已兑换").show();
                    bExchange.setText("已兑换");
                    bExchange.setEnabled(false);
                }, new DefaultListErrorConsumer() {
                    @Override
                    public void error() {
                        ld.dismiss();
                    }
                });
    }

    /**
     * 加入购物车
     */
    @SuppressLint("CheckResult")
    private void addToCart() {
        TipLoadDialog ld = getLoadingDlg("操作中...");
        ld.show();
        Api.getInstance().addCart(MyApplication.getGlobalUserBean().item.id, mGoods.id)
                .compose(RxUtils.switchSchedulers())
                .subscribe(baseBean -> {

                    // The loading dialog is held another 800 ms after success, then a 1500 ms
                    // success tip is shown.
                    findViewById(R.id.tv_cart).postDelayed(() -> {
                        ld.dismiss();
                        getSuccessDlg("加入购物车成功!").setTipTime(1500).show();
                    }, 800);
                }, new DefaultListErrorConsumer() {
                    @Override
                    public void error() {
                        ld.dismiss();
                    }
                });
    }

    /**
     * 立即购买
     */
    @SuppressLint("CheckResult")
    private void buyIt(int number) {
        TipLoadDialog ld = getLoadingDlg("加载中...");
        ld.show();
        UserBean user = MyApplication.getGlobalUserBean();

        //加入购物车
        Api.getInstance().addCart(user.item.id, mGoods.id)
                .observeOn(Schedulers.io())
                .flatMap(baseBean -> {
                    HttpParams params = new HttpParams();
                    params.put("userId", user.item.id);
                    params.put("goodsId", mGoods.id);
                    params.put("qty", number);
                    return Api.getInstance().updateCart(params);
                })
                .compose(RxUtils.switchSchedulers())
                .subscribe(baseBean -> {
                    //跳到确认订单页面

                    CartListBean.Cart cart = new CartListBean.Cart();
                    cart.goodsId = mGoods.id;
                    cart.title = mGoods.title;
                    cart.qty = number;
                    // While the flash-sale countdown shows, the line takes the sale price shown,
                    // else the normal price.
                    cart.price = llHurryBuy.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(mGoods.timePrice)
                            ? Double.parseDouble(mGoods.timePrice) : mGoods.price;
                    // The amount is computed locally from that price. For example, qty 3 at
                    // price 25 gives 75.
                    cart.amount = cart.qty * cart.price;
                    // The line carries the whole goods object and isFromBuy, passed to the order
                    // page as a single-item list.
                    cart.goods = mGoods;
                    cart.isFromBuy = true;

                    NewOrderActivity.startActivity(mActivity, Arrays.asList(cart));

                    ld.dismiss();
                }, new DefaultListErrorConsumer() {
                    @Override
                    public void error() {
                        ld.dismiss();
                    }
                });
    }
}
