/*
 * Shows a splash screen with the app version and a skip button that counts down. It then opens
 * MainActivity once, either when the two-second timer ends or when the user taps skip. Both paths
 * go through skipToMain, which uses canGo so only the first one navigates. onDestroy disposes the
 * timer so it cannot fire after the screen is gone.
 */
package com.draletia.buildingexam.ui;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.hcg.myutilslibrary.widget.CommonShapeButton;
import com.draletia.buildingexam.R;
import com.draletia.buildingexam.base.BaseActivity;
import com.draletia.buildingexam.utils.BarUtils;
import com.draletia.buildingexam.utils.RxUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class SplashActivity extends BaseActivity {
    @BindView(R.id.b_version)
    CommonShapeButton bVersion;
    @BindView(R.id.b_skip)
    CommonShapeButton bSkip;
    @BindView(R.id.root)
    View root;

    /**
     * Set to true in initView and cleared on the first navigation, so a tap and the final timer
     * tick arriving together cannot start MainActivity twice.
     */
    private boolean canGo;
    private Disposable d;

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initData() {
        BarUtils.setStatusBarColor(mActivity, Color.parseColor("#ffffff"));
        BarUtils.setStatusBarLightMode(mActivity, true);
        BarUtils.addMarginTopEqualStatusBarHeight(findViewById(R.id.root));
    }

    @Override
    protected void initView() {
        canGo = true;
        try {
            // If the package info lookup fails, the version label keeps whatever text the layout
            // gave it.
            String versionName = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
            bVersion.setText("v" + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        int countTime = 2;

        bSkip.setText(String.format("跳过 %d ", countTime));
        // interval(1, 1) with take(2) emits 0 after one second and 1 after two. The label reads 2
        // at start, stays 2 on tick 0, shows 1 on tick 1, and that tick also navigates.
        d = Observable.interval(1, 1, TimeUnit.SECONDS)
                .take(countTime)
                .compose(RxUtils.switchSchedulers())
                .subscribe(aLong -> {
                    bSkip.setText(String.format("跳过 %d ", countTime - aLong));
                    if (aLong == 1) {
                        skipToMain();
                    }
                });
    }

    @OnClick({R.id.b_skip})
    public void onClick() {
        skipToMain();
    }

    /**
     * Synchronized and guarded by canGo, so finish and the exit animation run at most once per
     * screen.
     */
    private synchronized void skipToMain() {
        if (canGo) {
            canGo = false;
            startAnotherActivity(MainActivity.class);
            finish();
            overridePendingTransition(0, R.anim.splash_exit);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (d != null) {
            d.dispose();
        }
    }
}
