/*
 * Shows a summary of an answered question set (total, right, wrong and unanswered counts plus a
 * percent correct) and can upload that percentage. The questions come from one of two factories,
 * either wrapped in a QuestionBean or as a bare list, and initData unpacks whichever is present
 * before initView draws. The counts are recomputed each time the fragment becomes visible. The
 * commit button, hidden unless upToServer is set, sends the rate from the last redraw.
 */
package com.draletia.buildingexam.ui.home.quetion;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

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

public class ResultFragment extends BaseFragment {
    @BindView(R.id.tv_q_sum)
    TextView tvQSum;
    @BindView(R.id.tv_q_right)
    TextView tvQRight;
    @BindView(R.id.tv_q_error)
    TextView tvQError;
    @BindView(R.id.tv_q_un)
    TextView tvQun;
    @BindView(R.id.b_commit)
    CommonShapeButton bCommit;
    @BindView(R.id.tv_rate)
    TextView tvRate;
    private List<QuestionBean.Question> mQuestions;
    private int index;
    private QuestionBean questionBean;
    private String subjectId;
    /**
     * Fraction answered right, from 0 to 1. updateView writes it and onClick reads it, so the
     * upload sends whatever the last redraw computed.
     */
    float rate;
    private boolean upToServer;

    public static ResultFragment newInstance(QuestionBean questions, String subjectId, String time, boolean upToServer) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("question", questions);
        arguments.putString("subjectId", subjectId);
        arguments.putBoolean("upToServer", upToServer);
        ResultFragment fragment = new ResultFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * The list is cast to Serializable, so at runtime it must be a serializable list such as an
     * ArrayList, or the cast throws.
     */
    public static ResultFragment newInstance(List<QuestionBean.Question> questionss, String time, String subjectId,
                                             boolean upToServer) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("questionss", (Serializable) questionss);
        arguments.putString("subjectId", subjectId);
        arguments.putBoolean("upToServer", upToServer);
        ResultFragment fragment = new ResultFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_result;
    }

    @Override
    protected void initData() {
        questionBean = (QuestionBean) getArguments().getSerializable("question");
        subjectId = getArguments().getString("subjectId");
        upToServer = getArguments().getBoolean("upToServer", false);
        // A non-null QuestionBean takes precedence; the bare list under "questionss" is read only
        // when it is absent.
        if (questionBean != null) {
            mQuestions = questionBean.list;
        } else {
            //noinspection unchecked
            mQuestions = (List<QuestionBean.Question>) getArguments().getSerializable("questionss");
        }
    }

    @Override
    protected void initView() {
        updateView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This hint can arrive before the views are bound, which updateView guards against.
        if (isVisibleToUser) {
            updateView();
        }
    }

    private void updateView() {
        // A null bCommit means ButterKnife has not bound the views yet, so all work is skipped.
        if (bCommit != null) {
            if (!upToServer) {
                // The button is only ever hidden here; when upToServer is true, the layout's own
                // visibility applies.
                bCommit.setVisibility(View.INVISIBLE);
            }
            tvQSum.setText(String.format("总数：%d", mQuestions.size()));
            int rightNum = 0;
            int errorNum = 0;
            // Status 1 counts as right and 2 as wrong; any other value ends up in the unanswered
            // figure. Example: 10 questions with six 1s and two 2s show 6 right, 2 wrong and 2
            // unanswered.
            for (QuestionBean.Question mQuestion : mQuestions) {
                if (mQuestion.answerStatus == 1) {
                    rightNum++;
                }
                if (mQuestion.answerStatus == 2) {
                    errorNum++;
                }
            }
            tvQRight.setText(String.format("答对：%d", rightNum));
            tvQError.setText(new SpanUtils()
                    .append("答错：")
                    .append(errorNum + "")
                    .setForegroundColor(Color.parseColor("#ff0000"))
                    .create()
            );
            tvQun.setText(String.format("未做：%d", mQuestions.size() - rightNum - errorNum));
            // The cast makes the division fractional: 6/10 gives 0.6, shown as 60%. An empty list
            // gives 0f/0, which is NaN.
            rate = (float) rightNum / mQuestions.size();
            tvRate.setText(String.format("%.0f%%", rate * 100));
        }
    }


    @SuppressLint("CheckResult")
    @OnClick(R.id.b_commit)
    public void onClick() {
        TipLoadDialog ldg = getLoadingDlg("同步中...");
        ldg.show();
        // Sends the user's id, the subject and the rate as a float string, e.g. "0.6". On success
        // a tip shows for 1200 ms and its dismissal finishes the host activity; on error only the
        // loading dialog is dismissed.
        Api.getInstance().commitResult(MyApplication.getGlobalUserBean().item.id, subjectId, rate + "")
                .compose(RxUtils.switchSchedulers())
                .subscribe(baseBean -> {
                    ldg.dismiss();
                    getSuccessDlg("同步成功").setTipTime(1200).setDismissListener(() -> {
                        mActivity.finish();
                    }).show();
                }, new DefaultListErrorConsumer() {
                    @Override
                    public void error() {
                        ldg.dismiss();
                    }
                });
    }

}
