/*
 * Personal centre tab: shows the signed-in user's avatar and name, and routes each menu entry to
 * its screen. onResume reloads the global user into mUser and redraws the header, so the screen
 * reflects logins and logouts made elsewhere once it resumes. Every bound click first checks mUser
 * and sends a signed-out user to login instead of the chosen entry. Logout clears the stored user,
 * saved data and local question and subject records, tells the timing service to finish, and
 * returns to login. The HomeFragment given to newInstance is kept only to be passed on to the
 * subject list.
 */
package com.draletia.buildingexam.ui.my;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.draletia.buildingexam.GlideApp;
import com.draletia.buildingexam.MyApplication;
import com.draletia.buildingexam.R;
import com.draletia.buildingexam.base.BaseFragment;
import com.draletia.buildingexam.bean.UserBean;
import com.draletia.buildingexam.service.TimeSecondsCountService;
import com.draletia.buildingexam.ui.RoadActivity;
import com.draletia.buildingexam.ui.home.HomeFragment;
import com.draletia.buildingexam.ui.login.LoginActivity;
import com.draletia.buildingexam.ui.my.address.AddressListFragment;
import com.draletia.buildingexam.ui.my.order.MyOrderActivity;
import com.draletia.buildingexam.utils.DbQuestionUtils;
import com.draletia.buildingexam.utils.SPUtils;

public class MyFragment extends BaseFragment {

    @BindView(R.id.iv_header)
    CircularImageView ivHeader;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_menu_title)
    TextView tvMenuTitle;
    @BindView(R.id.l_user_data)
    RelativeLayout lUserData;
    Unbinder unbinder;
    private UserBean mUser;
    private HomeFragment homeFragment;
    private EditText etOldPsd;
    private EditText etNewPsd;

    /**
     * The home fragment is held in a field rather than in arguments, so it is set only when the
     * fragment is built through this factory.
     */
    public static BaseFragment newInstance(HomeFragment homeFragment) {
        MyFragment myFragment = new MyFragment();
        myFragment.homeFragment = homeFragment;
        return myFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // 当界面可见时 会执行这个方法
            System.out.println();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The user is read afresh on every resume rather than once, since the login state can
        // change while another screen is on top.
        mUser = MyApplication.getGlobalUserBean();
        updateView();
    }

    private void updateView() {
        if (mUser != null) {
            // The avatar comes from a fixed address rather than from the user's data, and the
            // default header icon is shown if loading fails.
            GlideApp.with(mActivity).load("http://avatars.example:8080/UploadFile/Avatar").error(R.mipmap.icon_header_default).into(ivHeader);
            // Falls back to the login code when the user has no display name set.
            if (!TextUtils.isEmpty(mUser.item.userName)) {
                tvTitle.setText(mUser.item.userName);
            } else {
                tvTitle.setText(mUser.item.loginCode);
            }
        } else {
            // With no user signed in, the title invites the user to log in or register.
            tvTitle.setText("请先登录/注册");
        }
    }

    @Override
    protected void initView() {
        tvMenuTitle.setText("个人中心");
    }

    @OnClick({R.id.ll_point,R.id.b_logout, R.id.ll_2, R.id.ll_3, R.id.ll_4, R.id.ll_5, R.id.ll_6, R.id.l_user_data,R.id.llSubject})
    public void onClick(View view) {
        // mUser reflects the last onResume, and while it is null every entry, logout included,
        // opens the login screen instead.
        if (mUser == null) {
            startAnotherActivity(LoginActivity.class);
        } else {
            switch (view.getId()) {
                case R.id.ll_point:     // 我的积分
                    RoadActivity.startActivity(mActivity, PointListFragment.newInstance());
                    break;
                case R.id.llSubject:    //我的科目
                    RoadActivity.startActivity(mActivity, SubjectListFragment.newInstance(this.homeFragment));
                    break;
                case R.id.b_logout:     // 退出登录
                    new MaterialDialog.Builder(mActivity)
                            .title("提示")
                            .content("确定要退出登录吗？")
                            .positiveText("确定")
                            .negativeText("取消")
                            .onPositive((dialog1, which) -> {
                                // This clean-up runs only after the user confirms in the dialog.
                                MyApplication.setSubjectId("");
                                MyApplication.setGlobalUserBean(null);
                                // The saved password is blanked in the "user_info" store,
                                // separately from the clearing of the default store below.
                                SPUtils.getInstance("user_info").put("loginPwd", "");
                                // 通知计时服务结束
                                Intent intent = new Intent(mActivity, TimeSecondsCountService.class);
                                intent.putExtra("finish", true);
                                mActivity.startService(intent);
                                // 退出登录时清除所有记录
                                SPUtils.getInstance().clear();
                                DbQuestionUtils.delAll();
                                MyApplication.deleletSubjectAllFromDb();
                                // Everything stored for the user is wiped before login opens, so
                                // the next sign-in starts from empty local state.
                                startAnotherActivity(LoginActivity.class);
                                mActivity.finish();
                            }).show();
                    break;
                case R.id.l_user_data:  // 个人资料
                    RoadActivity.startActivity(mActivity, UserInfoFragment.newInstance());
                    break;
                case R.id.ll_2:         // 我的购物车
                    RoadActivity.startActivity(mActivity, CartListFragment.newInstance());
                    break;
                case R.id.ll_3:         // 地址管理
                    RoadActivity.startActivity(mActivity, AddressListFragment.newInstance());
                    break;
                case R.id.ll_4:         // 我的订单
                    // The orders entry opens its own activity, while the other entries open
                    // fragments hosted by RoadActivity.
                    startAnotherActivity(MyOrderActivity.class);
                    break;
                case R.id.ll_5:         // 关于我们
                    RoadActivity.startActivity(mActivity, AboutFragment.newInstance());
                    break;
                case R.id.ll_6:         // 联系我们
                    RoadActivity.startActivity(mActivity, ContactsUsFragment.newInstance());
                    break;
            }
        }
    }
}
