/*
 * Shows a scored result for a finished question set: elapsed time, wrong and unanswered counts,
 * points earned, a score dial filled to earned over possible points, and a five-column grid of the
 * questions. Data arrives through one of two factories and is unpacked in initData. updateView
 * then builds everything, including a fresh adapter, each time it runs. Tapping a grid cell opens
 * that question in RoadActivity. The commit button uploads the last computed rate, and destroying
 * the fragment deletes stored questions for its tagId.
 */
package com.draletia.buildingexam.ui.home.quetion;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.hcg.myutilslibrary.widget.CommonShapeButton;
import com.hcg.myutilslibrary.widget.TipLoadDialog;
import com.draletia.buildingexam.MyApplication;
import com.draletia.buildingexam.R;
import com.draletia.buildingexam.adapter.BottomSheetAdapter;
import com.draletia.buildingexam.api.Api;
import com.draletia.buildingexam.api.DefaultListErrorConsumer;
import com.draletia.buildingexam.base.BaseFragment;
import com.draletia.buildingexam.bean.QuestionBean;
import com.draletia.buildingexam.ui.RoadActivity;
import com.draletia.buildingexam.utils.DbQuestionUtils;
import com.draletia.buildingexam.utils.RxUtils;
import com.draletia.buildingexam.widget.ScoreResultView;

import java.io.Serializable;
import java.util.List;

public class ResultFragment2 extends BaseFragment {
    @BindView(R.id.tv_exe_time)
    TextView tvExeTime;
    @BindView(R.id.tv_result)
    TextView tvResult;
    @BindView(R.id.b_commit)
    CommonShapeButton bCommit;
    @BindView(R.id.rv_result)
    RecyclerView rvResult;
    @BindView(R.id.score_result_view)
    ScoreResultView scoreResultView;

    private List<QuestionBean.Question> mQuestions;
    private int index;
    private QuestionBean questionBean;
    private String subjectId;
    private String tagId;
    private String time;
    float rate;
    private boolean upToServer;
    private BottomSheetAdapter mResultAdapter;

    /**
     * Safe to call before or after binding: the value is always kept for the next updateView, and
     * the label is set only once bound. A null time shows as 00:00.
     */
    public void setTime(String time) {
        this.time = time;
        if (tvExeTime != null) {
            tvExeTime.setText(time == null ? "00:00" : time);
        }
    }

    public static ResultFragment2 newInstance(QuestionBean questions, String subjectId, String time, boolean upToServer) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("question", questions);
        arguments.putString("subjectId", subjectId);
        arguments.putString("time", time);
        arguments.putBoolean("upToServer", upToServer);
        ResultFragment2 fragment = new ResultFragment2();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Only this factory supplies tagId, which onDestroy uses later. The list is cast to
     * Serializable, so it must be serializable at runtime.
     */
    public static ResultFragment2 newInstance(String tagId, List<QuestionBean.Question> questionss,
                                              String subjectId, String time, boolean upToServer) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("questionss", (Serializable) questionss);
        arguments.putString("subjectId", subjectId);
        arguments.putString("tagId", tagId);
        arguments.putString("time", time);
        arguments.putBoolean("upToServer", upToServer);
        ResultFragment2 fragment = new ResultFragment2();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_result2;
    }

    @Override
    protected void initData() {
        questionBean = (QuestionBean) getArguments().getSerializable("question");
        subjectId = getArguments().getString("subjectId");
        tagId = getArguments().getString("tagId");
        time = getArguments().getString("time");
        upToServer = getArguments().getBoolean("upToServer", false);
        // A non-null QuestionBean takes precedence over the bare list.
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
        // Unlike initView, this hint can arrive before binding, so a null tvExeTime means the
        // views are not ready and nothing is drawn.
        if (isVisibleToUser && tvExeTime != null) {
            updateView();
        }
    }

    private void updateView() {
        tvExeTime.setText(time == null ? "00:00" : time);
        int sum = mQuestions.size();//num total
        int errorNum = 0;
        int unDoNum = 0;
        float score = 0;
        float sumScore = 0;
        // Points come only from status 1, but every question's score adds to the possible total.
        // Status 2 counts as wrong, and only status 0 counts as unanswered. Example: scores 2, 2,
        // 3 with statuses 1, 2, 0 give 2.0 earned of 7, one wrong and one unanswered.
        for (QuestionBean.Question mQuestion : mQuestions) {
            if (mQuestion.answerStatus == 2) {
                errorNum++;
            }
            if (mQuestion.answerStatus == 1) {
                score += mQuestion.score;
            }
            if (mQuestion.answerStatus == 0) {
                unDoNum++;
            }
            sumScore += mQuestion.score;
        }


        // With the example above this reads "共3题，错1道，未做1,得分：2.0".
        tvResult.setText(String.format("共%d题，错%d道，未做%d,得分：%.1f", sum, errorNum, unDoNum, score));
        scoreResultView.setText(getScoreString(String.format("%.1f", score)));
        // Rate is earned over possible points, about 0.286 in the example, and it feeds both the
        // dial and the upload. If every score is 0, the division is 0/0 and gives NaN.
        rate = score / sumScore;
        scoreResultView.setFraction(rate);
        // Each call replaces the layout manager and adapter, so repeated visibility hints rebuild
        // the grid rather than update it.
        initViewForRecycler(rvResult);
        rvResult.setLayoutManager(new GridLayoutManager(mActivity, 5));
        mResultAdapter = new BottomSheetAdapter(mQuestions);
        mResultAdapter.bindToRecyclerView(rvResult);
        // The clicked question is fetched from the adapter by position and passed, with that
        // position, to a new OptionFragment shown in RoadActivity.
        mResultAdapter.setOnItemClickListener((adapter, view, position) ->
                RoadActivity.startActivity(mActivity, OptionFragment.newInstance(true,
                        mResultAdapter.getItem(position), position, false)));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // tagId is null when the QuestionBean factory created this fragment.
        DbQuestionUtils.delQuestionsFromDbByTagId(tagId);
    }

    /**
     * Returns the text unchanged unless it is empty, in which case it becomes two spaces.
     */
    private String getScoreString(String score) {
        StringBuilder sb = new StringBuilder(score);
        if (score.length() == 0) {
            // pad both sides with a space
            sb.insert(0, " ");
            sb.append(" ");
        }
        return sb.toString();
    }

    @SuppressLint("CheckResult")
    @OnClick(R.id.b_commit)
    public void onClick() {
        TipLoadDialog ldg = getLoadingDlg("同步中...");
        ldg.show();
        // Same upload as the summary screen: user id, subject and the rate string. Success shows a
        // 1200 ms tip whose dismissal finishes the activity, and failure only dismisses the
        // loading dialog.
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
