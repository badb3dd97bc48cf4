/*
 * Shows how many questions of a finished challenge were answered right and wrong, and submits the
 * right-answer count. A caller passes either a whole QuestionBean or a bare question list;
 * initData uses the bean's list when a bean is present and the bare list otherwise. initView
 * tallies answerStatus into rightNum and errorNum and fills the two labels. The commit button
 * sends rightNum with a per-instance uuid and, after a success tip, closes the activity.
 */
package com.draletia.buildingexam.ui.home.challenge;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.hcg.myutilslibrary.widget.AlphaImageButton;
import com.hcg.myutilslibrary.widget.CommonShapeButton;
import com.hcg.myutilslibrary.widget.TipLoadDialog;
import com.draletia.buildingexam.MyApplication;
import com.draletia.buildingexam.R;
import com.draletia.buildingexam.api.Api;
import com.draletia.buildingexam.api.DefaultListErrorConsumer;
import com.draletia.buildingexam.base.BaseFragment;
import com.draletia.buildingexam.bean.QuestionBean;
import com.draletia.buildingexam.utils.RxUtils;
import com.draletia.buildingexam.utils.SpanUtils;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

public class ChallengeResultFragment extends BaseFragment {


    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_menu_title)
    TextView tvMenuTitle;
    @BindView(R.id.tv_commit)
    TextView tvCommit;
    @BindView(R.id.iv_filter)
    AlphaImageButton ivFilter;
    @BindView(R.id.title_bar)
    RelativeLayout titleBar;
    @BindView(R.id.tv_q_right)
    TextView tvQRight;
    @BindView(R.id.tv_q_error)
    TextView tvQError;
    @BindView(R.id.b_commit)
    CommonShapeButton bCommit;
    private List<QuestionBean.Question> mQuestions;
    private int index;
    private QuestionBean questionBean;
    private String subjectId;
    private boolean upToServer;

    /**
     * Bean form; initData takes its list field as the questions.
     */
    public static ChallengeResultFragment newInstance(QuestionBean question, String subjectId, boolean upToServer) {
        Bundle args = new Bundle();
        args.putSerializable("question", question);
        args.putString("subjectId", subjectId);
        args.putBoolean("upToServer", upToServer);
        ChallengeResultFragment fm = new ChallengeResultFragment();
        fm.setArguments(args);
        return fm;
    }

    /**
     * List form. The cast to Serializable requires a serializable list such as ArrayList; any
     * other list throws ClassCastException here.
     */
    public static ChallengeResultFragment newInstance(List<QuestionBean.Question> questionss, String subjectId, boolean upToServer) {
        Bundle args = new Bundle();
        args.putSerializable("questionss", (Serializable) questionss);
        args.putString("subjectId", subjectId);
        args.putBoolean("upToServer", upToServer);
        ChallengeResultFragment fm = new ChallengeResultFragment();
        fm.setArguments(args);
        return fm;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_challenge_result;
    }

    @Override
    protected void initData() {
        questionBean = (QuestionBean) getArguments().getSerializable("question");
        subjectId = getArguments().getString("subjectId");
        upToServer = getArguments().getBoolean("upToServer", false);
        // A bean takes precedence, and the questionss key is read only when no bean was passed.
        if (questionBean != null) {
            mQuestions = questionBean.list;
        } else {
            mQuestions = (List<QuestionBean.Question>) getArguments().getSerializable("questionss");
        }
    }

    @Override
    protected void initView() {
        tvMenuTitle.setText("挑战结果");
        // answerStatus 1 counts as right and 2 as wrong; any other value is in neither count. For
        // example, statuses 1, 1, 2, 0 give right 2 and error 1.
        for (QuestionBean.Question mQuestion : mQuestions) {
            if (mQuestion.answerStatus == 1) {
                rightNum++;
            }
            if (mQuestion.answerStatus == 2) {
                errorNum++;
            }
        }
        tvQRight.setText(String.format("答对：%d", rightNum));
        // The wrong count is drawn in red after a plain label.
        tvQError.setText(new SpanUtils()
                .append("答错：")
                .append("" + errorNum).setForegroundColor(Color.parseColor("#ff0000"))
                .create());
    }

    /**
     * Created once, when the fragment object is constructed, so every submit from this instance
     * sends the same value, including a retry after a failure.
     */
    private String uuid = UUID.randomUUID().toString();
    int rightNum = 0;
    int errorNum = 0;

    @OnClick({R.id.iv_back, R.id.b_commit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                mActivity.onBackPressed();
                break;
            case R.id.b_commit:
                upToServer();
                break;
        }
    }

    @SuppressLint("CheckResult")
    private void upToServer() {
        TipLoadDialog ldg = getLoadingDlg("操作中...");
        ldg.show();
        // The score sent is rightNum as a string; errorNum is not sent.
        Api.getInstance().editChallenge(uuid, MyApplication.getGlobalUserBean().item.id, subjectId, "" + rightNum)
                .compose(RxUtils.switchSchedulers())
                .subscribe(baseBean -> {
                            ldg.dismiss();
                            // The success tip stays for 1200 ms, then its dismiss listener
                            // finishes the host activity.
                            getSuccessDlg("操作成功").setTipTime(1200)
                                    .setDismissListener(() -> {
                                        mActivity.finish();
                                    })
                                    .show();
                        }
                        , new DefaultListErrorConsumer() {
                            @Override
                            public void error() {
                                // Failure only closes the loading dialog, so the screen stays open
                                // and commit can be tapped again.
                                ldg.dismiss();
                            }
                        });
    }


}
