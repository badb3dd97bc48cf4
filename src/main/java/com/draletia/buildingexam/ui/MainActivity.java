/*
 * Hosts the five bottom-tab pages in a non-swiping pager, logs the user back in on a fresh start,
 * then checks for and installs an app update. initData builds the page list and initView sizes the
 * pager from it. onCreate either runs autoLogin or, when restored from saved state, goes straight
 * to initAfterLogin with the global user. initAfterLogin attaches the adapter and tab listener and
 * schedules checkUpdate; an accepted update flows through downloadApk, a possible
 * install-permission request, and installApk, which refuses an archive whose package name or
 * signing certificates differ from the installed app. onNewIntent either refreshes home data or
 * offers to activate or buy a subject.
 */
package com.draletia.buildingexam.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.FileProvider;
import android.support.v4.view.GravityCompat;
import android.util.Log;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.hcg.myutilslibrary.widget.TipLoadDialog;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.draletia.buildingexam.MyApplication;
import com.draletia.buildingexam.R;
import com.draletia.buildingexam.api.Api;
import com.draletia.buildingexam.api.DefaultListErrorConsumer;
import com.draletia.buildingexam.base.BaseActivity;
import com.draletia.buildingexam.base.BaseBookListFragment;
import com.draletia.buildingexam.base.BaseFragment;
import com.draletia.buildingexam.bean.OrderListBean;
import com.draletia.buildingexam.bean.SubjectBean;
import com.draletia.buildingexam.bean.UserBean;
import com.draletia.buildingexam.bean.VersionBean;
import com.draletia.buildingexam.ui.book.EleBookFragment;
import com.draletia.buildingexam.ui.book.ExchangeBookFragment;
import com.draletia.buildingexam.ui.book.PaperBookFragment;
import com.draletia.buildingexam.ui.book.buy.PayActivity;
import com.draletia.buildingexam.ui.home.ActiveSubjectFragment;
import com.draletia.buildingexam.ui.home.HomeFragment;
import com.draletia.buildingexam.ui.login.LoginActivity;
import com.draletia.buildingexam.ui.my.MyFragment;
import com.draletia.buildingexam.utils.MyAppUtils;
import com.draletia.buildingexam.utils.RxUtils;
import com.draletia.buildingexam.utils.SPUtils;
import com.draletia.buildingexam.utils.TagAliasOperatorHelper;
import com.draletia.buildingexam.utils.ToastUtils;
import com.draletia.buildingexam.widget.NoScrollViewPager;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    @BindView(R.id.rb_group)
    RadioGroup rb_group;
    @BindView(R.id.rb_home)
    RadioButton rb_home;
    @BindView(R.id.view_pager)
    NoScrollViewPager view_pager;

    /**
     * The order of this list is the index order used by onCheckedChanged, onBackPressed and
     * checkTab: home 0, paper books 1, electronic books 2, exchange codes 3, mine 4.
     */
    List<BaseFragment> mFragments;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initData() {
        HomeFragment homeFragment = HomeFragment.newInstance();
        mFragments = new ArrayList<>();
        mFragments.add(homeFragment);
        mFragments.add(PaperBookFragment.newInstance());//纸质书
        mFragments.add(EleBookFragment.newInstance());//电子书
        mFragments.add(ExchangeBookFragment.newInstance());  //兑换码
        // MyFragment receives the same HomeFragment instance that sits at index 0.
        mFragments.add(MyFragment.newInstance(homeFragment));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Clears the refresh id and the from-login flag on every return to this activity, before
        // deciding what to show.
        SPUtils.getInstance().put("needRefreshId", "");
        SPUtils.getInstance().put("isFromLogin", false);
        //从专项练习返回需要刷新首页专项练习数据
        SubjectBean.Subject item = (SubjectBean.Subject) intent.getSerializableExtra("item");
        // With no subject extra, this only reloads the home page's subject data; the cast assumes
        // index 0 is still HomeFragment.
        if (item == null) {
            HomeFragment fragment = (HomeFragment) mFragments.get(0);
            if (fragment != null)
                fragment.getSubjectData();
            return;
        }
        // The callback compares the chosen text with these same literals, so a label changed here
        // must also change below; 激活 activates and 购买 buys.
        String[] title = new String[]{"激活", "购买"};
        MaterialDialog dlg = new MaterialDialog.Builder(mActivity)
                .title(item.title)
                .items(title)
                .itemsCallback((dialog, itemView, position, text) -> {
                    if (text.equals("激活")) {
                        RoadActivity.startActivity(mActivity, ActiveSubjectFragment.newInstance(item));
                    }
                    if (text.equals("购买")) {
                        createSubjectOrder(item);
                    }
                })
                .build();
        // When the pager exists, the dialog waits 1200 ms on its message queue; otherwise it shows
        // immediately.
        if (view_pager != null)
            view_pager.postDelayed(() -> dlg.show(), 1200);
        else dlg.show();
    }

    /**
     * Builds a minimal order from the subject's id and amount and passes it to PayActivity with
     * the request value 257 unchanged.
     */
    private void createSubjectOrder(SubjectBean.Subject subject) {
        OrderListBean.Order order = new OrderListBean.Order();
        order.totalAmt = subject.amount;
        order.id = subject.id;
        PayActivity.startActivity(mActivity, order, 257);
    }

    /**
     * Checking a tab fires onCheckedChanged, which moves the pager; index is a child position in
     * rb_group and must be in range, or getChildAt returns null and getId throws.
     */
    public void checkTab(int index) {
        rb_group.check(rb_group.getChildAt(index).getId());
    }

    @Override
    public void initView() {
        // autoLogin later reads mUser, so mUser holds the stored global user only if initView runs
        // before onCreate reaches autoLogin.
        mUser = MyApplication.getGlobalUserBean();
        // Keeping as many offscreen pages as there are fragments keeps all five alive; this needs
        // mFragments already built by initData.
        view_pager.setOffscreenPageLimit(mFragments.size());
        view_pager.setScroll(false);  //禁止滑动
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh start, or a saved state without the flag, logs in again; a restore after
        // onSaveInstanceState skips the network login and reuses the global user.
        if (savedInstanceState == null || !savedInstanceState.getBoolean("reboot")) {
            autoLogin();
        } else {
            initAfterLogin(MyApplication.getGlobalUserBean());
            savedInstanceState.putBoolean("reboot", false);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate to tell a restore apart from a fresh launch.
        outState.putBoolean("reboot", true);
        Log.i("REBOOT", "hello");
    }

    @SuppressLint("CheckResult")
    private void autoLogin() {
        boolean fromLogin = SPUtils.getInstance().getBoolean("isFromLogin", false);//标识是否从登录页过来
        // When coming from the login page, the flag is reset so later launches take the re-login
        // path, and the user already in mUser is used as is.
        if (fromLogin) {
            SPUtils.getInstance().put("isFromLogin", false);
            initAfterLogin(mUser);
        } else if (mUser == null) {  //后台服务没有存入用户数据
            initAfterLogin(null);
        } else { //存在用户信息且第一次进入主页面,则请求接口重新登陆
            // Credentials come from the user_info preferences; a failed login dismisses the
            // dialog, opens LoginActivity and closes this screen.
            String loginCode = SPUtils.getInstance("user_info").getString("loginCode");
            String loginPwd = SPUtils.getInstance("user_info").getString("loginPwd");
            TipLoadDialog loadingDlg = getLoadingDlg("登陆中...");
            loadingDlg.show();
            Api.getInstance()
                    .login(loginCode, loginPwd)
                    .compose(RxUtils.switchSchedulers())
                    .subscribe(userBean -> {
                        loadingDlg.dismiss();
                        // Updates the global user before initAfterLogin sets the alias from it.
                        MyApplication.setGlobalUserBean(userBean);
                        initAfterLogin(userBean);
                    }, new DefaultListErrorConsumer() {
                        @Override
                        public void error() {
                            loadingDlg.dismiss();
                            startAnotherActivity(LoginActivity.class);
                            finish();
                        }
                    });
        }
    }

    private void initAfterLogin(UserBean userBean) {
        // Only a non-null user sets an alias, taken from item.no.
        if (userBean != null)
            setAlias(userBean.item.no);

        view_pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }
        });
        // Attached before rb_home is checked, so a state change from that call reaches
        // onCheckedChanged and selects page 0.
        rb_group.setOnCheckedChangeListener(this);
        rb_home.setChecked(true);
        // The version check runs 1 second after the tabs are set up, posted on the radio group.
        rb_group.postDelayed(() -> checkUpdate(), 1000);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Radio ids map to the page indices of mFragments, and an unknown id leaves the page
        // unchanged; the false argument switches pages without a scroll animation.
        switch (checkedId) {
            case R.id.rb_ele_book:
                view_pager.setCurrentItem(2, false);
                break;
            case R.id.rb_exchange:
                view_pager.setCurrentItem(3, false);
                break;
            case R.id.rb_home:
                view_pager.setCurrentItem(0, false);
                break;
            case R.id.rb_mine:
                view_pager.setCurrentItem(4, false);
                break;
            case R.id.rb_paper_book:
                view_pager.setCurrentItem(1, false);
                break;
        }
    }

    /**
     * Window in milliseconds for the double back press; preTime holds the time of the last press
     * that showed the exit hint.
     */
    long interval = 1000;
    long preTime = 0;

    @Override
    public void onBackPressed() {
        BaseBookListFragment bookFragment = null;
        // Book list pages 1 and 2 first get a chance to close their search and consume the press.
        if (view_pager.getCurrentItem() == 1) {
            bookFragment = (BaseBookListFragment) mFragments.get(1);
        }
        if (view_pager.getCurrentItem() == 2) {
            bookFragment = (BaseBookListFragment) mFragments.get(2);
        }
        if (bookFragment != null && bookFragment.closeSearchByCosumeBackPress()) {
            return;
        }
        if (view_pager.getCurrentItem() == 0) {
            HomeFragment homeFragment = (HomeFragment) mFragments.get(0);
            // Any exception while checking the home drawer, such as an unset drawer, is printed
            // and back handling continues.
            try {
                if (homeFragment.drawer.isDrawerOpen(GravityCompat.START)) {
                    homeFragment.drawer.closeDrawers();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Example: a press at 5000 ms shows the hint; another at 5600 ms falls within 1000 ms and
        // exits; one at 6200 ms is 1200 ms later and shows the hint again. preTime starts at 0, so
        // the first press always shows the hint.
        if (System.currentTimeMillis() - preTime > interval) {
            preTime = System.currentTimeMillis();
            ToastUtils.showShort("再按一次退出程序");
        } else {
            super.onBackPressed();
        }
    }

    public void setAlias(String no) {
        TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
        tagAliasBean.action = TagAliasOperatorHelper.ACTION_SET;
        tagAliasBean.isAliasAction = true;
        tagAliasBean.alias = no;
        // Bumps the shared static sequence first, so each alias request carries a new number.
        TagAliasOperatorHelper.sequence++;
        TagAliasOperatorHelper
                .getInstance()
                .handleAction(MyApplication.getInstance(), TagAliasOperatorHelper.sequence, tagAliasBean);
    }

    private UserBean mUser;

    /**
     * Holds the finished download so the permission callback can install it after the user
     * answers.
     */
    private Response<File> response;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 matches the install-permission request in downloadApk; grantResults is not read,
        // so installApk runs whenever a download is held.
        if (requestCode == 1) {
            if (response == null)
                return;
            installApk(response);
        }
    }

    @SuppressLint("CheckResult")
    private void checkUpdate() {
        Api.getInstance()
                .checkVersion()
                .compose(RxUtils.switchSchedulers())
                .subscribe(new Consumer<VersionBean>() {
                               @Override
                               public void accept(VersionBean versionBean) throws Exception {
                                   String appVersionName = MyAppUtils.getAppVersionName();
                                   // Any difference in version name triggers the prompt, not only
                                   // a higher one: a local 1.2.0 against a server 1.1.9 still asks
                                   // to update.
                                   if (!appVersionName.equals(versionBean.version)) {
                                       AlertDialog dialog = new AlertDialog.Builder(mActivity)
                                               .setTitle("版本更新提示")
                                               .setMessage(String.format("版本号：%s\n%s", versionBean.version, versionBean.versionRemark))
                                               .setNegativeButton("稍后处理", new DialogInterface.OnClickListener() {
                                                   @Override
                                                   public void onClick(DialogInterface dialog, int which) {
                                                       dialog.dismiss();
                                                   }
                                               })
                                               .setPositiveButton("下载安装", (dialog1, which) -> {
                                                   dialog1.dismiss();
                                                   downloadApk("android.apk");

                                               })
                                               .show();
                                       // Set after show, so touching outside does not close the
                                       // prompt; the buttons or back still do.
                                       dialog.setCanceledOnTouchOutside(false);
                                   }
                               }
                           }, new DefaultListErrorConsumer() {
                               // This override adds no handling of its own for a failed check.
                               @Override
                               public void error() {

                               }
                           }
                );

    }

    private void downloadApk(String name) {
        ProgressDialog progressDialog = new ProgressDialog(mActivity);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("下载中...");
        // A max of 100 matches the percentage computed in downloadProgress.
        progressDialog.setMax(100);
        progressDialog.show();
        // Saves the file under the jzkssc folder of external storage, using the same name as the
        // download.
        Api.getInstance().downFile("http://apk-host.example:8080/" + name)
                .execute(new FileCallback(Environment.getExternalStorageDirectory().getAbsolutePath() + "/jzkssc", name) {
                    @Override
                    public void onSuccess(Response<File> r) {
                        response = r;
                        // On Android 8.0 and later, when the unknown-sources permission is
                        // missing, it is requested with code 1 and installation resumes in
                        // onRequestPermissionsResult.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            PackageManager pm = mActivity.getPackageManager();
                            boolean b = pm.canRequestPackageInstalls();//是否有未知来源安装权限权限
                            if (b) {
                                installApk(response);
                            } else {
                                ActivityCompat.requestPermissions(mActivity,
                                        new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES},
                                        1);
                            }
                        } else {
                            installApk(response);
                        }
                    }

                    @Override
                    public void onError(Response<File> r) {
                        progressDialog.dismiss();
                        ToastUtils.showShort("下载失败");
                    }

                    @Override
                    public void downloadProgress(Progress progress) {
                        if (!progressDialog.isShowing())
                            progressDialog.show();
                        // Example: a fraction of 0.375 shows 37; the dialog closes only when the
                        // fraction reaches exactly 1.
                        progressDialog.setProgress((int) (progress.fraction * 100));
                        if (progress.fraction == 1)
                            progressDialog.dismiss();
                    }
                });
    }

    private void installApk(Response<File> response) {
        File apkFile = response.body();
        // A missing file, or one that fails the signature check, is refused with a
        // verification-failed message and never handed to the installer.
        if (apkFile == null || !isSignedAsThisApp(apkFile)) {
            ToastUtils.showShort("安装包校验失败");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//防止intent会导致：Activity not running
        //兼容7.0 7.0是FileProvider修改了权限机制
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The read grant lets the installer open the content URI; below 7.0, a plain file URI
            // is passed instead.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            //参数1:上下文, 参数2:Provider主机地址 和配置文件中保持一致   参数3:共享的文件
            Uri contentUri = FileProvider.getUriForFile(mActivity, "com.draletia.dbf.provider.MyFileProvider2", apkFile);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        startActivity(intent);
    }

    private boolean isSignedAsThisApp(File apkFile) {
        PackageManager pm = mActivity.getPackageManager();
        String packageName = mActivity.getPackageName();
        // Rejects an archive that cannot be parsed, names a different package, or carries no
        // signatures.
        PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || !packageName.equals(archive.packageName)
                || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            // Compared as sets, so order and duplicates are ignored, but both must hold exactly
            // the same certificates: an archive signed by A and B does not match an installed app
            // signed by A alone.
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package cannot be found, the archive is rejected.
            return false;
        }
    }
}
