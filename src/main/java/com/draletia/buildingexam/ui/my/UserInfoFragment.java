/*
 * Shows the current user's nickname, login code and end time from the global user bean, and offers
 * dialogs to change the nickname and the password. initData copies the global user into mUser, and
 * initView then fills the text views from it. editUser writes the new name into mUser before the
 * request and puts the old name back on error. changePsd saves the new password into the global
 * user and the "user_info" preferences only on success. Both requests show a loading dialog that
 * is dismissed whatever the outcome.
 */
package com.draletia.buildingexam.ui.my;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.internal.MDButton;
import com.hcg.myutilslibrary.widget.TipLoadDialog;
import com.draletia.buildingexam.MyApplication;
import com.draletia.buildingexam.R;
import com.draletia.buildingexam.api.Api;
import com.draletia.buildingexam.api.DefaultListErrorConsumer;
import com.draletia.buildingexam.base.BaseFragment;
import com.draletia.buildingexam.bean.UserBean;
import com.draletia.buildingexam.utils.RxUtils;
import com.draletia.buildingexam.utils.SPUtils;
import com.draletia.buildingexam.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class UserInfoFragment extends BaseFragment {

    public static UserInfoFragment newInstance() {
        Bundle args = new Bundle();
        UserInfoFragment fragment = new UserInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_menu_title)
    TextView tvMenuTitle;
    @BindView(R.id.tv_user_name)
    TextView tvUserName;
    @BindView(R.id.tv_login_code)
    TextView tvLoginCode;
    @BindView(R.id.tv_end_time)
    TextView tvEndTime;
    @BindView(R.id.line_login_code)
    LinearLayout lineLoginCode;
    @BindView(R.id.line_end_time)
    LinearLayout lineEndTime;
    @BindView(R.id.line_username)
    LinearLayout lineUsername;

    /**
     * Looked up again from the dialog's custom view each time showUpdateDlg runs; the positive
     * handler reads whatever these point to when it fires.
     */
    private EditText etOldPsd, etNewPsd;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_info;
    }

    @Override
    protected void initData() {
        // initView reads mUser.item right away, so this must run first.
        mUser = MyApplication.getGlobalUserBean();
    }

    @Override
    protected void initView() {
        visible(ivBack);
        tvMenuTitle.setText("个人资料");

        tvUserName.setText(mUser.item.userName);
        tvLoginCode.setText(mUser.item.loginCode);
        tvEndTime.setText(mUser.item.endTime);
    }

    /**
     * The same object is changed by editUser and, after a successful edit, is stored back as the
     * global user bean.
     */
    private UserBean mUser;

    @OnClick({R.id.iv_back, R.id.line_update_psd, R.id.line_username})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                mActivity.finish();
                break;
            case R.id.line_update_psd:
                showUpdateDlg();
                break;
            case R.id.line_username:
                showUpdateUserNameDlg();
                break;
        }
    }

    private void showUpdateUserNameDlg() {
        new MaterialDialog.Builder(mActivity)
                .title("修改昵称")
                .input("请输入新的昵称", mUser.item.userName, false, (dialog1, input) -> {
                    // The typed text is sent as it is, not trimmed, so any leading or trailing
                    // spaces reach the request.
                    editUser(input.toString());
                })
                .positiveText("确定").onPositive((dialog1, which) -> {
        })
                .show();
    }

    /**
     * 修改用户名称
     */
    @SuppressLint("CheckResult")
    private void editUser(String s) {
        // The current name is kept so the error path can roll mUser back to it.
        String oldName = mUser.item.userName;
        TipLoadDialog ld = getLoadingDlg("修改中...");
        ld.show();
        // The new name goes into mUser before getParams is called for the request. On failure the
        // name is reset, so mUser and the screen keep the old name.
        mUser.item.userName = s;
        Api.getInstance().editUser(mUser.item.getParams())
                .compose(RxUtils.switchSchedulers())
                .subscribe(baseBean -> {
                    ld.dismiss();
                    // The global user is replaced only after the server accepts the change, and
                    // the label is updated only then as well.
                    MyApplication.setGlobalUserBean(mUser);
                    tvUserName.setText(s);
                }, new DefaultListErrorConsumer() {
                    @Override
                    public void error() {
                        ld.dismiss();
                        mUser.item.userName = oldName;
                    }
                });
    }

    private void showUpdateDlg() {
        MaterialDialog dlg = new MaterialDialog.Builder(mActivity)
                .title("修改密码")
                .customView(R.layout.dialog_update_psd, true)
                .positiveText("修改")
                .negativeText("取消")
                // The buttons do not close the dialog by themselves: a failed check keeps it open
                // with the text entered; 取消 and a valid entry close it.
                .autoDismiss(false)
                .onNegative((dialog, which) -> dialog.dismiss())
                .onPositive((dialog, which) -> {
                    // Both fields are trimmed first, so text made only of spaces counts as empty
                    // and is refused with a toast.
                    String newPsd = etNewPsd.getText().toString().trim();
                    String oldPsd = etOldPsd.getText().toString().trim();
                    if (TextUtils.isEmpty(oldPsd)) {
                        ToastUtils.showShort("请输入原始密码");
                        etOldPsd.requestFocus();
                    } else if (TextUtils.isEmpty(newPsd)) {
                        ToastUtils.showShort("请输入新的密码");
                        etNewPsd.requestFocus();
                    } else {
                        // With autoDismiss off, the dialog must be closed by hand once both fields
                        // pass the checks.
                        dialog.dismiss();
                        Map<String, String> params = new HashMap<>();
                        // The id comes from the global user bean as read at this moment, not from
                        // mUser.
                        params.put("id", MyApplication.getGlobalUserBean().item.id);
                        params.put("orgLoginPwd", oldPsd);
                        params.put("newLoginPwd", newPsd);
                        changePsd(params);
                    }
                })
                .show();

        // The positive button starts disabled and is switched on and off only by the new-password
        // watcher. The old password is not watched, so its empty check in onPositive is still
        // needed.
        MDButton positiveAction = dlg.getActionButton(DialogAction.POSITIVE);
        positiveAction.setEnabled(false);

        etOldPsd = dlg.getCustomView().findViewById(R.id.et_old_psd);
        etNewPsd = dlg.getCustomView().findViewById(R.id.et_new_psd);

        etNewPsd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // For example, typing "  " leaves the button disabled, while "a1" enables it;
                // deleting back to blank disables it again.
                positiveAction.setEnabled(s.toString().trim().length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @SuppressLint("CheckResult")
    private void changePsd(Map<String, String> params) {
        // The global user is read when the request starts, and this same object is updated once
        // the reply succeeds.
        UserBean user = MyApplication.getGlobalUserBean();
        TipLoadDialog dlg = getLoadingDlg("操作中...");
        dlg.show();
        Api.getInstance()
                .changePsd(params)
                .compose(RxUtils.switchSchedulers())
                .subscribe(baseBean -> {
                    dlg.dismiss();
                    getSuccessDlg("修改成功!").show();
                    // The stored value is the trimmed new password taken from params.
                    user.item.loginPwd = params.get("newLoginPwd");
                    // The password is also saved under "loginPwd" in the "user_info" preferences,
                    // so the stored copy matches the server after a change.
                    SPUtils.getInstance("user_info").put("loginPwd", user.item.loginPwd);
                    MyApplication.setGlobalUserBean(user);
                }, new DefaultListErrorConsumer() {
                    @Override
                    public void error() {
                        // On failure nothing local changes; the old password stays in the user
                        // bean and in preferences.
                        dlg.dismiss();
                    }
                });
    }
}
