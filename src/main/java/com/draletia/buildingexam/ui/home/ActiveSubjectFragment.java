/*
 * Lets the user enter an activation code for one subject and sends it to the server. The subject
 * arrives through the fragment arguments. initData reads the subject back out, and initView puts
 * its title on the screen and wires the activate button. The button checks the code, shows a
 * loading dialog and calls the activation API on switched schedulers. On success the subject
 * becomes the app's current subject, a success event is posted on RxBus and the screen closes; on
 * error the dialog is dismissed.
 */
package com.draletia.buildingexam.ui.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.hcg.myutilslibrary.widget.AlphaImageButton;
import com.hcg.myutilslibrary.widget.CommonShapeButton;
import com.hcg.myutilslibrary.widget.TipLoadDialog;
import com.luck.picture.lib.rxbus2.RxBus;
import com.draletia.buildingexam.MyApplication;
import com.draletia.buildingexam.R;
import com.draletia.buildingexam.api.Api;
import com.draletia.buildingexam.api.DefaultListErrorConsumer;
import com.draletia.buildingexam.base.BaseFragment;
import com.draletia.buildingexam.bean.SubjectBean;
import com.draletia.buildingexam.utils.KeyboardUtils;
import com.draletia.buildingexam.utils.RxUtils;
import com.draletia.buildingexam.utils.ToastUtils;

/**
 * <p>类描述：</p> 激活码激活页
 */
public class ActiveSubjectFragment extends BaseFragment {
    @BindView(R.id.iv_back)
    AlphaImageButton ivBack;
    @BindView(R.id.tv_menu_title)
    TextView tvMenuTitle;
    @BindView(R.id.iv_filter)
    AlphaImageButton ivFilter;
    @BindView(R.id.tv_commit)
    TextView tvCommit;
    @BindView(R.id.title_bar)
    RelativeLayout titleBar;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.et_code)
    EditText etCode;
    @BindView(R.id.b_active)
    CommonShapeButton bActive;
    //要激活的科目
    private SubjectBean.Subject mSubject;

    /**
     * Stores the subject as a Serializable under the "subject" key, the only key initData reads
     * back; creating the fragment without this factory leaves getArguments() null.
     */
    public static ActiveSubjectFragment newInstance(SubjectBean.Subject subject) {
        Bundle args = new Bundle();
        args.putSerializable("subject", subject);
        ActiveSubjectFragment fragment = new ActiveSubjectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_active_subject;
    }

    @Override
    protected void initData() {
        // initView dereferences mSubject, so it relies on this having run first.
        mSubject = (SubjectBean.Subject) getArguments().getSerializable("subject");
    }

    @Override
    protected void initView() {
        visible(ivBack);
        ivBack.setOnClickListener(v -> mActivity.onBackPressed());
        tvMenuTitle.setText("激活科目");

        tvTitle.setText("激活科目" + mSubject.title);

        bActive.setOnClickListener(v -> {
            KeyboardUtils.hideSoftInput(mActivity);
            // Trimming makes a code of only spaces count as empty, e.g. "  " becomes "" and
            // triggers the prompt below.
            String code = etCode.getText().toString().trim();

            if (TextUtils.isEmpty(code)) {
                ToastUtils.showShort("请输入激活码");
                KeyboardUtils.showSoftInput(etCode);
                return;
            }

            TipLoadDialog ld = getLoadingDlg("加载中...");
            ld.show();

            // Sends the logged-in user's id, the subject id and the entered code; the loading
            // dialog is dismissed both in the success handler and in the error callback.
            Api.getInstance().activeSubject(MyApplication.getGlobalUserBean().item.id, mSubject.id,code)
                    .compose(RxUtils.switchSchedulers())
                    .subscribe(baseBean -> {
                        ld.dismiss();
                        MyApplication.setSubjectId(mSubject.id);
                        // The event string carries the subject id after the prefix, e.g. id 7
                        // gives "subject_buy_success:7", so subscribers can tell which subject was
                        // activated.
                        RxBus.getDefault().post("subject_buy_success:" + mSubject.id);
                        mActivity.onBackPressed();
                    }, new DefaultListErrorConsumer() {
                        @Override
                        public void error() {
                            ld.dismiss();
                        }
                    });
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
