/*
 * Shows a book's PDF either as a short trial or in full, depending on whether the signed-in user
 * has bought it. initView asks the server about the purchase and, whether that query succeeds or
 * fails, then starts the download in readIt; once the file arrives, loadPdf renders either four
 * trial pages or the whole book from the user's saved page. A true Boolean posted on RxBus reloads
 * the already downloaded file in full, so mFile and isBuy are shared by the download callback,
 * that event handler and onDestroy. Night mode, the brightness choice and reading positions are
 * kept in SPUtils between visits.
 */
package com.draletia.buildingexam.ui.book;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.hcg.myutilslibrary.widget.AlphaImageButton;
import com.hcg.myutilslibrary.widget.CommonShapeButton;
import com.hcg.myutilslibrary.widget.TipLoadDialog;
import com.luck.picture.lib.rxbus2.RxBus;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Progress;
import com.draletia.buildingexam.MyApplication;
import com.draletia.buildingexam.R;
import com.draletia.buildingexam.api.Api;
import com.draletia.buildingexam.api.DefaultListErrorConsumer;
import com.draletia.buildingexam.base.BaseActivity;
import com.draletia.buildingexam.bean.CartListBean;
import com.draletia.buildingexam.bean.GoodsListBean;
import com.draletia.buildingexam.bean.UserBean;
import com.draletia.buildingexam.ui.login.NewOrderActivity;
import com.draletia.buildingexam.utils.BarUtils;
import com.draletia.buildingexam.utils.BrightnessUtils;
import com.draletia.buildingexam.utils.RxUtils;
import com.draletia.buildingexam.utils.SPUtils;
import com.draletia.buildingexam.utils.ToastUtils;
import com.draletia.buildingexam.widget.PdfLightPopup;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Arrays;

public class PdfReaderActivity extends BaseActivity {
    @BindView(R.id.pdfView)
    PDFView pdfView;
    @BindView(R.id.b_buy)
    CommonShapeButton bBuy;
    @BindView(R.id.ll_buy)
    LinearLayout llBuy;
    @BindView(R.id.pb_progress)
    ProgressBar pbProgress;
    @BindView(R.id.iv_mode)
    AlphaImageButton ivMode;
    @BindView(R.id.iv_light)
    AlphaImageButton ivLight;
    @BindView(R.id.ll_setting)
    View llSetting;
    @BindView(R.id.tv_menu_title)
    TextView tvMenuTitle;

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.b_buy_top)
    CommonShapeButton bBuyTop;
    @BindView(R.id.title_bar)
    RelativeLayout titleBar;
    /**
     * Both flags are read from preferences in initData and written back on every toggle, so the
     * next visit starts in the same state.
     */
    private boolean isNightMode;
    private boolean isLightFromSys;
    private GoodsListBean.Goods mGoods;
    private boolean isBuy;
    private File mFile;
    /**
     * Subscription to purchase events from RxBus; it is disposed in onDestroy so the handler stops
     * touching this screen's views.
     */
    private Disposable d;
    /**
     * The popup and its seek bar are built on the first brightness tap and then reused; seekBar
     * stays null until then.
     */
    private PdfLightPopup dlg;
    private SeekBar seekBar;

    /**
     * The goods object travels as a Serializable extra under the key "goods", which initData reads
     * back.
     */
    public static void startActivity(Context context, GoodsListBean.Goods goods) {
        Intent intent = new Intent(context, PdfReaderActivity.class);
        intent.putExtra("goods", goods);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pdf_reader;
    }

    @SuppressLint("CheckResult")
    @Override
    protected void initData() {
        isNightMode = SPUtils.getInstance().getBoolean("isNightMode", false);
        isLightFromSys = SPUtils.getInstance().getBoolean("isLightFromSys", false);
        showModeView();
        // initView uses mGoods.id straight away, so a launch without this extra fails there.
        mGoods = (GoodsListBean.Goods) getIntent().getSerializableExtra("goods");
        visible(tvMenuTitle, ivBack);
        tvMenuTitle.setText("正在试读...");
        // Only a true event has an effect: the purchase is remembered, the buy bar is hidden and
        // the book is reloaded in full.
        d= RxBus.getDefault().toObservable(Boolean.class).subscribe(isBuy -> {
            if (isBuy) {
                this.isBuy = isBuy;
                llBuy.setVisibility(View.INVISIBLE);
                // If the download has not finished yet, nothing is loaded here; readIt's success
                // callback will see the updated isBuy and open the full book itself.
                if (mFile != null) {
                    loadPdf(mFile, SPUtils.getInstance().getInt(MyApplication.getGlobalUserBean().item.id+mGoods.id), true);
                }
            }
        });
    }



    @SuppressLint("CheckResult")
    @Override
    protected void initView() {
        pbProgress.setMax(100);
        // doFinally runs readIt after either the success or the error branch, so the download
        // starts even when the purchase query fails, in which case isBuy stays false and the trial
        // is shown.
        Api.getInstance().isBuyIt(MyApplication.getGlobalUserBean().item.id, mGoods.id)
                .compose(RxUtils.switchSchedulers())
                .doFinally(this::readIt)
                .subscribe(isBuy -> {
                    this.isBuy = isBuy;
                    if (isBuy){
                        tvMenuTitle.setText("书籍详情");
                        bBuyTop.setText("已购买");
                        bBuyTop.setEnabled(false);
                    }
                }, new DefaultListErrorConsumer() {
                    @Override
                    public void error() {
                        isBuy = false;
                    }
                });
        titleBar.setVisibility(View.VISIBLE);
        llSetting.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // The page is stored under a key built from the user id and goods id; readIt and the
        // purchase event read the same key to reopen a bought book where the reader left it.
        if (d != null) {
            d.dispose();
        }
        if (isBuy && pdfView != null) {
            SPUtils.getInstance().put(MyApplication.getGlobalUserBean().item.id+mGoods.id, pdfView.getCurrentPage());
        }
        super.onDestroy();
    }

    @OnClick({R.id.iv_mode, R.id.iv_light, R.id.iv_back, R.id.b_buy, R.id.b_buy_top})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_mode:
                //切换
                isNightMode = !isNightMode;
                //改变显示
                showModeView();
                pdfView.setNightMode(isNightMode);
                SPUtils.getInstance().put("isNightMode", isNightMode);
                break;
            case R.id.iv_light:
                showLightChangePopup();
                break;
            case R.id.b_buy:
            case R.id.b_buy_top:
                // The position is saved before buying so that, after a purchase event, the full
                // reload can start from the same key.
                SPUtils.getInstance().put(MyApplication.getGlobalUserBean().item.id+mGoods.id, pdfView.getCurrentPage());
                buyIt(1);
                break;
        }
    }

    private void showLightChangePopup() {
        // The popup and its listeners are wired only once; later taps just show it again.
        if (dlg == null) {
            dlg = new PdfLightPopup(mActivity);
            dlg.showPopupWindow();
            //跟随系统亮度
            dlg.getContentView().findViewById(R.id.rl_sys).setOnClickListener(v -> {
                isLightFromSys = !isLightFromSys;
                SPUtils.getInstance().put("isLightFromSys", isLightFromSys);
                dlg.getContentView().findViewById(R.id.iv_sys).setVisibility(isLightFromSys ? View.VISIBLE : View.INVISIBLE);
                BrightnessUtils.setAutoBrightnessEnabled(isLightFromSys);
                if (isLightFromSys) {
                    // System brightness runs from 0 to 255 and the slider from 0 to 100, so a
                    // brightness of 128 gives (int)(12800/255f) = 50.
                    seekBar.setProgress((int)(BrightnessUtils.getBrightness()*100/255f));
                }else {
                    //设置上次设置的数值
                    seekBar.setProgress(SPUtils.getInstance().getInt("lightProgress", 0));
                }
            });
            //dont touch here;
            dlg.getContentView().findViewById(R.id.anim_view).setOnClickListener( v -> {
            });
            //亮度调节
            seekBar = dlg.getContentView().findViewById(R.id.seek_bar);
            //dont touch here;
            seekBar.setOnClickListener( v -> {
            });
            if (isLightFromSys) {
                seekBar.setProgress((int)(BrightnessUtils.getBrightness()*100/255f));
            }else {
                //设置上次设置的数值
                seekBar.setProgress(SPUtils.getInstance().getInt("lightProgress", 0));
            }

            //调节窗口亮度
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    //设置亮度
                    BrightnessUtils.setWindowBrightness(mActivity.getWindow(),(int)(progress/100f*255+0.5));
                    SPUtils.getInstance().put("lightProgress", progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Dragging the slider always ends follow-system mode, so the manual value
                    // stays in force and the tick mark is hidden.
                    isLightFromSys = false;
                    BrightnessUtils.setAutoBrightnessEnabled(false);
                    dlg.getContentView().findViewById(R.id.iv_sys).setVisibility(View.INVISIBLE);
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

        }else{
            dlg.showPopupWindow();
        }
    }

    /**
     * Recolours the status bar, title bar, settings bar and buy bar for the current mode; called
     * at start-up and on every mode toggle.
     */
    private void showModeView() {
        if (isNightMode) {
            BarUtils.setStatusBarColor(mActivity, Color.parseColor("#000000"));
            BarUtils.addMarginTopEqualStatusBarHeight(findViewById(R.id.root));
            //显示黑色主题
            titleBar.setBackgroundColor(Color.BLACK);
            llSetting.setBackgroundColor(Color.BLACK);
            llBuy.setBackgroundColor(Color.BLACK);
        } else {
            BarUtils.setStatusBarColor(mActivity, getResources().getColor(R.color.colorPrimary));
            BarUtils.addMarginTopEqualStatusBarHeight(findViewById(R.id.root));
            //显示主题颜色
            titleBar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            llSetting.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            llBuy.setBackgroundColor(Color.parseColor("#ffffff"));
        }

    }

    /**
     * Adds the book to the cart, sets its quantity to number with a second request, then opens the
     * order screen with just this one item.
     */
    @SuppressLint("CheckResult")
    private void buyIt(int number) {
        TipLoadDialog ld = getLoadingDlg("加载中...");
        ld.show();
        UserBean user = MyApplication.getGlobalUserBean();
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
                    //跳转提交订单界面
                    CartListBean.Cart cart = new CartListBean.Cart();
                    cart.goodsId = mGoods.id;
                    cart.title = mGoods.title;
                    cart.qty = number;
                    cart.price = mGoods.price;
                    // The line total is quantity times unit price, so one copy at price 30 gives
                    // an amount of 30.
                    cart.amount = cart.qty * cart.price;
                    cart.goods = mGoods;
                    cart.isFromBuy = true;
                    NewOrderActivity.startActivity(mActivity, Arrays.asList(cart));
                    // The loading dialog is dismissed on both the success and the error path, so
                    // it never stays on screen after the requests end.
                    ld.dismiss();
                }, new DefaultListErrorConsumer() {
                    @Override
                    public void error() {
                        ld.dismiss();
                    }
                });


    }

    int unBuyReadPage = 4;

    private void readIt() {
        pbProgress.setVisibility(View.VISIBLE);
        // The file is fetched by goods id and file name; returning false from isDownloadWhenExists
        // is the listener's answer when a copy already exists.
        Api.getInstance().downloadFile("http://files.example:8080/UploadFile/Goods/" + mGoods.id + "/" + mGoods.fileName, mGoods.id, new Api.DownloadListener() {
            @Override
            public boolean isDownloadWhenExists() {
                return false;
            }

            @Override
            public void onSuccess(File file) {
                getCategory(file);



                if (pbProgress != null) {
                    pbProgress.setVisibility(View.GONE);
                }

                // The file is kept so that a later purchase event can reload it in full without
                // downloading again.
                mFile = file;
                if (PdfReaderActivity.this.isBuy) {
                    int currPage = SPUtils.getInstance().getInt(MyApplication.getGlobalUserBean().item.id+mGoods.id);
                    loadPdf(file, currPage, true);
                } else {
                    loadPdf(file, 0, false);
                }
            }

            @Override
            public void onFailed(Exception e) {
                if (pbProgress != null) {
                    pbProgress.setVisibility(View.GONE);
                }
                ToastUtils.showShort(e.getMessage());
            }

            @Override
            public void downloadProgress(Progress progress) {
                if (pbProgress != null) {
                    // Progress is given as a fraction, so 0.37 shows as 37 on the bar, whose
                    // maximum was set to 100.
                    pbProgress.setProgress((int) (progress.fraction * 100));
                }

            }
        });
    }

    /**
     * loadPage is used only for a bought book; a trial ignores it and starts from the trial
     * position saved under the goods id.
     */
    private void loadPdf(File file, int loadPage, boolean isBuy) {
        PDFView.Configurator configurator = pdfView.fromFile(file)
                .defaultPage(loadPage);

        if (!isBuy) {
            // The trial shows only the document pages at indices 1 to 4, and onPageScroll's page
            // is a position in that four-page list.
            configurator
                    .pages(1, 2, 3, 4)
                    .onPageScroll((page, positionOffset) -> {

                        // Position 3 is the last trial page, so the buy bar appears only while it
                        // is reached and hides again when scrolling back.
                        if (page == 3) {
                            llBuy.setVisibility(View.VISIBLE);
                        } else {
                            llBuy.setVisibility(View.GONE);
                        }
                        //记录没购买的阅读多少
                        SPUtils.getInstance().put(mGoods.id, page);
                    });
        }else {
            // pages(null) drops any page filter, so the whole document is shown.
            configurator
                    .pages(null)
                    .onPageScroll((page, positionOffset) -> {
                        SPUtils.getInstance().put(mGoods.id, page);
                    });
        }
        // This second defaultPage call replaces the one set when the configurator was created,
        // because the later value is the one used by load.
        configurator
                .pageFitPolicy(FitPolicy.BOTH)
                .enableAnnotationRendering(true)
                // A buyer starts at the page passed in, the one saved for this user; a trial
                // reader at its last trial page, an index into the trial's page list.
                .defaultPage(isBuy ? loadPage : SPUtils.getInstance().getInt(mGoods.id, 0))
                .spacing(10) // in dp
                .onTap(e -> {
                    changeShowView();
                    return false;
                })
                .nightMode(isNightMode)
                .load();

        // The minimum zoom is set after load has been called on the configured view.
        pdfView.setMinZoom(3f);
    }

    @SuppressLint("CheckResult")
    private void getCategory(File file) {
    }

    /**
     * The visibility of titleBar alone decides the toggle, so the title bar and the settings bar
     * are always shown or hidden together on each tap.
     */
    private void changeShowView() {
        if (titleBar.getVisibility()==View.VISIBLE) {
            titleBar.setVisibility(View.GONE);
            llSetting.setVisibility(View.GONE);
        } else {
            titleBar.setVisibility(View.VISIBLE);
            llSetting.setVisibility(View.VISIBLE);
        }
    }
}
