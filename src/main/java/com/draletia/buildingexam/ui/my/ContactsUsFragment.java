/*
 * Feedback screen: the user types a message, and commit() sends it through makeWords together with
 * the user's id and a per-screen id. A blank message is refused with a hint. On success a success
 * dialog shows for one second, and its dismissal closes the host activity. On failure only the
 * loading dialog is closed.
 */
package com.draletia.buildingexam.ui.my;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.hcg.myutilslibrary.widget.AlphaImageButton;
import com.hcg.myutilslibrary.widget.TipLoadDialog;
import com.draletia.buildingexam.MyApplication;
import com.draletia.buildingexam.R;
import com.draletia.buildingexam.api.Api;
import com.draletia.buildingexam.api.DefaultListErrorConsumer;
import com.draletia.buildingexam.base.BaseFragment;
import com.draletia.buildingexam.utils.RxUtils;
import com.draletia.buildingexam.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ContactsUsFragment extends BaseFragment {
    @BindView(R.id.iv_back)
    AlphaImageButton ivBack;
    @BindView(R.id.iv_filter)
    AlphaImageButton ivFilter;
    @BindView(R.id.tv_menu_title)
    TextView tvMenuTitle;
    @BindView(R.id.tv_commit)
    TextView tvCommit;
    @BindView(R.id.title_bar)
    RelativeLayout titleBar;
    @BindView(R.id.et_word)
    EditText etWord;

    public static ContactsUsFragment newInstance() {
        Bundle args = new Bundle();
        ContactsUsFragment fragment = new ContactsUsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_contacts_us;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        visible(ivBack);
        tvMenuTitle.setText("问题反馈");
    }

    @OnClick({R.id.iv_back, R.id.b_commit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // Back goes through the activity's back handling rather than finishing the
                // activity outright.
                mActivity.onBackPressed();
                break;
            case R.id.b_commit:
                commit();
                break;
        }
    }

    /**
     * Made once when the fragment is created, so every submit from this screen sends the same id.
     */
    private String uuid = UUID.randomUUID().toString();

    @BindView(R.id.b_commit)
    Button bCommit;

    @SuppressLint("CheckResult")
    private void commit() {
        // The text is trimmed first, so a message of only spaces counts as empty.
        String words = etWord.getText().toString().trim();
        if (TextUtils.isEmpty(words)) {
            ToastUtils.showShort("留言不能为空");
        } else {
            TipLoadDialog ld = getLoadingDlg("加载中...");
            Map<String, String> params = new HashMap<>();
            // All values go as strings in one map, and the user id comes from the global signed-in
            // user.
            params.put("userId", MyApplication.getGlobalUserBean().item.id);
            params.put("id", uuid);
            params.put("remark", words);
            ld.show();
            Api.getInstance().makeWords(params)
                    .compose(RxUtils.switchSchedulers())
                    .subscribe(baseBean -> {
                        ld.dismiss();
                        // The success dialog's own dismissal, after its 1000 ms tip time, finishes
                        // the activity, so the user sees the confirmation before the screen
                        // closes.
                        getSuccessDlg("留言成功.")
                                .setTipTime(1000)
                                .setDismissListener(() -> mActivity.finish())
                                .show();
                    }, new DefaultListErrorConsumer() {
                        @Override
                        public void error() {
                            // On failure the screen stays open with the typed text still in place,
                            // and only the loading dialog closes.
                            ld.dismiss();
                        }
                    });
        }
    }

}
