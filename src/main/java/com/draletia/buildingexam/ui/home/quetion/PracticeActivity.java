/*
 * Runs a question-practice session: it fetches the ordered list of question numbers for a subject,
 * loads a window of questions around a starting number, and shows each question as an
 * OptionFragment page in a ViewPager. initView picks the mode from the "type" extra and calls
 * getOrderQuestionNo, which feeds getPracticeQuestions, whose result reaches showSuccess; that
 * method builds the pages and the bottom-sheet number grid. Paging near either end of the window
 * calls getMoreQuestion, which grows mQuestions and the pager together, because onPageSelected
 * reads mQuestions by pager position. Answers pass through MyAnswerListener, which records
 * progress under tagId, and the challenge mode also runs a countdown that ends the session.
 */
package com.draletia.buildingexam.ui.home.quetion;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.hcg.myutilslibrary.widget.AlphaImageButton;
import com.hcg.myutilslibrary.widget.CommonShapeButton;
import com.hcg.myutilslibrary.widget.TipLoadDialog;
import com.draletia.buildingexam.MyApplication;
import com.draletia.buildingexam.R;
import com.draletia.buildingexam.adapter.BaseFragmentPagerAdapter;
import com.draletia.buildingexam.adapter.BottomSheetAdapter2;
import com.draletia.buildingexam.api.Api;
import com.draletia.buildingexam.api.DefaultErrorConsumer;
import com.draletia.buildingexam.api.DefaultListErrorConsumer;
import com.draletia.buildingexam.base.BaseActivity;
import com.draletia.buildingexam.base.BaseFragment;
import com.draletia.buildingexam.bean.ChapterListBean;
import com.draletia.buildingexam.bean.QuestionBean;
import com.draletia.buildingexam.bean.QuestionNoBean;
import com.draletia.buildingexam.ui.RoadActivity;
import com.draletia.buildingexam.ui.home.challenge.ChallengeResultFragment;
import com.draletia.buildingexam.utils.DbQuestionUtils;
import com.draletia.buildingexam.utils.RxUtils;
import com.draletia.buildingexam.utils.SPUtils;
import com.draletia.buildingexam.utils.ToastUtils;
import com.draletia.buildingexam.widget.NoScrollViewPager;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PracticeActivity extends BaseActivity {
    /**
     * TYPE_ALL to TYPE_MULTI are sent to the API as the question filter. The last three are
     * session modes only: initView turns each of them into TYPE_ALL plus a flag or title before
     * any request is made.
     */
    public static final int TYPE_ALL = -1;
    public static final int TYPE_SINGLE = 0;
    public static final int TYPE_JUDGE = 1;
    public static final int TYPE_MULTI = 2;
    public static final int TYPE_CHALLENGE = 257;
    public static final int TYPE_COLLECT = 258;
    public static final int TYPE_CHAPTER = 259;
    /**
     * Set only for the challenge mode in initView. It gates the countdown in onResume, onPause and
     * onSaveInstanceState.
     */
    private boolean canTimeDown = false;


    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_menu_title)
    TextView tvMenuTitle;
    @BindView(R.id.tv_sum)
    TextView tvSum;
    @BindView(R.id.tv_correct)
    TextView tvCorrect;
    /**
     * Shows the count of wrong answers (answerStatus 2) that updateBottomView computes.
     */
    @BindView(R.id.tv_13)
    TextView tvError;
    @BindView(R.id.l_bottom)
    RelativeLayout lBottom;
    /**
     * Sent with every question, collection, report and error-book request.
     */
    private String subjectId;
    /**
     * Key for the last answered question number in SPUtils and for syncing with DbQuestionUtils.
     * An empty value turns saveToDb off in initData.
     */
    private String tagId = "";

    private MyAnswerListener mAnswerListener;
    private boolean saveToDb = false;
    private BaseFragmentPagerAdapter mPageAdapter;
    /**
     * Question on the current page and the target of collect and report. It stays null until a
     * page is first shown, so collectIt and reportIt return early before then.
     */
    private QuestionBean.Question mQuestion;

    @BindView(R.id.view_pager)
    NoScrollViewPager viewPager;
    @BindView(R.id.b_del)
    AlphaImageButton bDel;
    @BindView(R.id.b_collect)
    AlphaImageButton bCollect;
    @BindView(R.id.b_next)
    CommonShapeButton bNext;

    private int mType;
    /**
     * True in the collect mode. It is passed to the list requests and makes getMoreQuestion use
     * getCollectionList.
     */
    private boolean collect;
    /**
     * One page per entry of mQuestions, in the same order, so a pager position indexes both lists.
     */
    List<BaseFragment> mFragments;
    private ChapterListBean.Chapter mChapter;

    private BottomSheetDialog dialog;
    private RecyclerView rvList;

    /**
     * Views inside the bottom sheet that mirror the counters and buttons of the bar at the bottom
     * of the screen.
     */
    private TextView dlg_tvSum;
    private TextView dlg_tvError;
    private AlphaImageButton dlg_bDel;
    private TextView dlg_tvCorrect;
    private AlphaImageButton dlg_bCollect;
    private TextView dlg_tvCollect;
    private TextView dlg_tvReport;
    private AlphaImageButton dlg_bReport;
    private View bottomSheetView;
    private BottomSheetAdapter2 bottomSheetAdapter;
    @BindView(R.id.tv_empty)
    TextView tvEmpty;
    @BindView(R.id.ll_next)
    LinearLayout llNext;

    /**
     * Full ordered list of question numbers. Its size is the total in the "n/total" counter, and
     * its items fill the grid.
     */
    QuestionNoBean mQuestionNoListBean;
    @BindView(R.id.tv_commit)
    TextView tvCommit;
    @BindView(R.id.l_view_pager)
    LinearLayout lViewPager;

    /**
     * skipPosition is the index in a freshly loaded list where the pager opens. skipNo is the
     * question number that load started from, or -1 when it starts at the beginning.
     */
    int skipPosition = 0;
    int skipNo = 0;
    /**
     * Edge numbers for which more questions were last requested, so reselecting the same trigger
     * page doesn't request the batch again. The first check at each end passes unless the edge
     * number is -2 or -3.
     */
    int lastNextNo = -2;
    int lastPreNo = -3;


    /**
     * Called by each OptionFragment when its question is answered.
     */
    private class MyAnswerListener implements OptionFragment.OnAnswerQuestionListener {

        @Override
        public void onAnswer(QuestionBean.Question question, int position) {
            // Status 2 is the value updateBottomView counts as wrong, so a wrong answer is added
            // to the error book. addOrDelToError finds the question by the pager's current page.
            if (question.answerStatus == 2) {
                addOrDelToError(true);
            }
            // With a tagId, the answered question is saved and its number stored, and
            // getOrderQuestionNo later resumes from that number. Without a tagId, -1 is stored,
            // which means start from the beginning.
            if (saveToDb) {
                DbQuestionUtils.saveQuestionsChangeToDb(tagId, question);
                SPUtils.getInstance().put(tagId, question.no);
            } else {
                SPUtils.getInstance().put(tagId, -1);
            }
        }
    }

    /**
     * Opens a session with no chapter. TYPE_CHAPTER needs the other overload, because initView
     * reads mChapter.title.
     */
    public static void startActivity(Context mActivity, String tagId, String mSubjectId, int type) {
        Intent intent = new Intent(mActivity, PracticeActivity.class);
        intent.putExtra("subjectId", mSubjectId);
        intent.putExtra("tagId", tagId);
        intent.putExtra("type", type);
        mActivity.startActivity(intent);
    }

    /**
     * Passes the chapter as a Serializable extra, which initData reads back with
     * getSerializableExtra.
     */
    public static void startActivity(Context mActivity, String tagId, String mSubjectId, ChapterListBean.Chapter chapter, int type) {
        Intent intent = new Intent(mActivity, PracticeActivity.class);
        intent.putExtra("subjectId", mSubjectId);
        intent.putExtra("tagId", tagId);
        intent.putExtra("chapter", chapter);
        intent.putExtra("type", type);
        mActivity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_question;
    }

    @Override
    protected void initData() {
        mAnswerListener = new MyAnswerListener();
        subjectId = getIntent().getStringExtra("subjectId");
        tagId = getIntent().getStringExtra("tagId");
        // A missing type falls back to TYPE_ALL, the sequential-practice mode.
        mType = getIntent().getIntExtra("type", TYPE_ALL);
        mFragments = new ArrayList<>();
        mChapter = (ChapterListBean.Chapter) getIntent().getSerializableExtra("chapter");

        // Progress is saved only when tagId is non-empty. TextUtils.isEmpty treats null as empty.
        if (TextUtils.isEmpty(tagId)) {
            saveToDb = false;
        } else {
            saveToDb = true;
        }
    }

    @Override
    protected void initView() {
        // The sheet views are created before any request, because updateBottomView writes to the
        // dlg_ views once the grid adapter exists.
        initBottomSheetView();

        ivBack.setVisibility(View.VISIBLE);

        if (mType == TYPE_ALL) {
            tvMenuTitle.setText("顺序练习");
        } else if (mType == TYPE_SINGLE) {
            tvMenuTitle.setText("单选题练习");
        } else if (mType == TYPE_JUDGE) {
            tvMenuTitle.setText("判断题练习");
        } else if (mType == TYPE_MULTI) {
            tvMenuTitle.setText("多选题练习");
        } else if (mType == TYPE_CHALLENGE) {
            // A challenge asks for all questions. It shows the end button and the next button,
            // hides the bottom bar and enables the countdown.
            mType = TYPE_ALL;
            canTimeDown = true;
            visible(tvCommit);
            tvCommit.setText("结束挑战");
            tvMenuTitle.setText("刷题挑战");
            llNext.setVisibility(View.VISIBLE);
            lBottom.setVisibility(View.GONE);
        } else if (mType == TYPE_COLLECT) {
            mType = TYPE_ALL;
            collect = true;
            tvMenuTitle.setText("我的收藏");
        } else if (mType == TYPE_CHAPTER) {
            mType = TYPE_ALL;
            tvMenuTitle.setText(mChapter.title);
            // Stores the chapter as JSON under the subject id plus "lastChapter", keeping one last
            // chapter per subject.
            String chapter_tag_id = subjectId + "lastChapter";
            SPUtils.getInstance().put(chapter_tag_id, MyApplication.getGlobalGson().toJson(mChapter));
        }
        // Starts the load chain: number list, then question window, then pages.
        getOrderQuestionNo();
    }

    @SuppressLint("CheckResult")
    private void getOrderQuestionNo() {
        // An empty string is sent as the chapter id when there is no chapter.
        Api.getInstance().getQuestionNoList(subjectId, mType, collect, mChapter == null ? "" : mChapter.id)
                .compose(RxUtils.switchSchedulers())
                .subscribe((QuestionNoBean questionNoBean) -> {
                    mQuestionNoListBean = questionNoBean;
                    // With no question numbers, the empty message is shown and no questions are
                    // loaded. A failure while setting the views is only printed.
                    if (mQuestionNoListBean.list.size() == 0) {
                        try {
                            lViewPager.setVisibility(View.INVISIBLE);
                            tvEmpty.setVisibility(View.VISIBLE);
                            tvEmpty.setText("暂无相关考题.");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (saveToDb) {
                            // The number stored by MyAnswerListener becomes the start point. If it
                            // is -1, the load starts from the beginning.
                            int lastNo = SPUtils.getInstance().getInt(tagId);
                            getPracticeQuestions(lastNo);
                        } else
                            getPracticeQuestions(-1);
                    }
                    mQuestionNoListBean = questionNoBean;
                }, new DefaultListErrorConsumer() {
                    @Override
                    public void error() {
                        showError();
                    }
                });
    }

    List<QuestionBean.Question> mQuestions = new ArrayList<>();

    @SuppressLint("CheckResult")
    private void getPracticeQuestions(int lastNo) {
        skipNo = lastNo;
        TipLoadDialog tipLoadDialog = getLoadingDlg("加载中...");
        tipLoadDialog.show();
        Observable.fromCallable(() -> {
            QuestionBean last;
            // With -1 there is no earlier batch, and the later batch is requested with an empty
            // start. Otherwise an earlier batch ("-1") and a later batch ("2") are both fetched
            // around lastNo.
            if (lastNo == -1) {
                last = null;
            } else {
                last = Api.getInstance().orderExeSyn(subjectId, "-1", "" + lastNo,
                        mType, collect, mChapter == null ? "" : mChapter.id);
            }
            QuestionBean next = Api.getInstance()
                    .orderExeSyn(subjectId, "2", lastNo == -1 ? "" : ("" + lastNo)
                            , mType, collect, mChapter == null ? "" : mChapter.id);

            // A new list is built here for each jump, off the list the pages still read; showSuccess
            // then shows it, so questions loaded earlier are dropped.
            List<QuestionBean.Question> questions = new ArrayList<>();
            if (last != null) {
                // The last item of the earlier batch is dropped, and the pager opens just after
                // what is left. For example, an earlier batch of 10 keeps 9, so skipPosition is 9
                // and the first page shown is next.list's first question.
                if (last.list.size() > 0)
                    last.list.remove(last.list.size() - 1);
                skipPosition = last.list.size();
                questions.addAll(last.list);
            } else {
                skipPosition = 0;
            }

            questions.addAll(next.list);
            return questions;
        })
                .compose(RxUtils.switchSchedulers())
                .subscribe((List<QuestionBean.Question> questions) -> {
                    // Without a tagId, the fetched questions are shown as they are. With one, they
                    // are first merged with the stored answers, and the dialog closes in the merge
                    // callback.
                    if (TextUtils.isEmpty(tagId)) {
                        tipLoadDialog.dismiss();
                        showSuccess(questions);
                    } else {
                        DbQuestionUtils.synQuestionsFromDb(tagId,
                                questions, (List<QuestionBean.Question> list) -> {
                                    tipLoadDialog.dismiss();
                                    showSuccess(list);
                                });
                    }
                }, new DefaultListErrorConsumer() {
                    @Override
                    public void error() {
                        // On failure only the loading dialog closes, and the pages already shown
                        // stay.
                        tipLoadDialog.dismiss();
                    }
                });
    }

    /**
     * Hides the pager and shows a network error message. An exception while setting the views is
     * ignored.
     */
    private void showError() {
        try {
            lViewPager.setVisibility(View.INVISIBLE);
            tvEmpty.setVisibility(View.VISIBLE);
            tvEmpty.setText("网络错误.");
        } catch (Exception e) {
        }
    }

    /**
     * Replaces mQuestions and rebuilds every page from the new list.
     */
    private void showSuccess(List<QuestionBean.Question> list) {
        mQuestions = list;
        mFragments.clear();
        // The grid is built once, on the first successful load, from the full number list rather
        // than from the loaded window.
        if (bottomSheetAdapter == null) {
            initBottomSheetView(list);
        }
        // An empty window shows the empty message instead of pages.
        if (list.size() == 0 && (mQuestions == null || mQuestions.size() == 0)) {
            lViewPager.setVisibility(View.INVISIBLE);
            tvEmpty.setVisibility(View.VISIBLE);
            tvEmpty.setText("暂无相关考题.");
        } else {
            for (int i = 0; i < list.size(); i++) {
                // Each page gets its index within this list.
                OptionFragment optionFragment = OptionFragment.newInstance(list.get(i), i, false);
                mFragments.add(optionFragment);
                optionFragment.setOnAnswerListener(mAnswerListener);
            }
            initViewPager();
        }
        // Highlights the number the load started from in the grid.
        bottomSheetAdapter.setSelectedPosByNo(skipNo);
        updateBottomView();
    }

    /**
     * The counter is the grid's selected position plus one over the total count of numbers. For
     * example, selected position 4 out of 120 numbers shows "5/120". The right and wrong counts
     * cover only the loaded questions, with status 1 counted as right and 2 as wrong. Nothing is
     * updated until the grid exists.
     */
    public void updateBottomView() {
        if (bottomSheetAdapter != null) {
            dlg_tvSum.setText(String.format("%d/%d", (bottomSheetAdapter.getSelectedPos() + 1), (mQuestionNoListBean.list.size())));
            tvSum.setText(String.format("%d/%d", (bottomSheetAdapter.getSelectedPos() + 1), (mQuestionNoListBean.list.size())));
            int error = 0, right = 0;
            for (QuestionBean.Question mQuestion : mQuestions) {
                if (mQuestion.answerStatus == 2)
                    error++;
                if (mQuestion.answerStatus == 1)
                    right++;
            }
            dlg_tvError.setText(String.format("%d", error));
            tvError.setText(String.format("%d", error));
            dlg_tvCorrect.setText(String.format("%d", right));

            tvCorrect.setText(String.format("%d", right));
        }
    }

    /**
     * Inflates the sheet once and lays the grid out in 6 columns. The collect and report controls
     * in the sheet call the same methods as the bar.
     */
    private void initBottomSheetView() {
        bottomSheetView = View.inflate(mActivity, R.layout.dialog_sheet, null);
        rvList = bottomSheetView.findViewById(R.id.rv_list);
        rvList.setLayoutManager(new GridLayoutManager(mActivity, 6));
        dlg_tvSum = bottomSheetView.findViewById(R.id.tv_sum);
        dlg_tvError = bottomSheetView.findViewById(R.id.tv_13);
        dlg_bDel = bottomSheetView.findViewById(R.id.b_del);
        dlg_tvCorrect = bottomSheetView.findViewById(R.id.tv_correct);
        dlg_bCollect = bottomSheetView.findViewById(R.id.b_collect);
        dlg_tvCollect = bottomSheetView.findViewById(R.id.tv_collect);
        dlg_tvCollect.setOnClickListener(v -> {
            collectIt();
        });
        dlg_bCollect.setOnClickListener(v -> {
            collectIt();
        });
        dlg_bReport = bottomSheetView.findViewById(R.id.b_report);
        dlg_tvReport = bottomSheetView.findViewById(R.id.tv_report);
        dlg_tvReport.setOnClickListener(v -> {
            reportIt();
        });
        dlg_bReport.setOnClickListener(v -> {
            reportIt();
        });
    }

    /**
     * Each grid item is a question number. Tapping one reloads the window around that number and
     * closes the sheet, which is open because the grid lives only in the sheet.
     */
    private void initBottomSheetView(List<QuestionBean.Question> list) {
        bottomSheetAdapter = new BottomSheetAdapter2(mQuestionNoListBean.list);
        bottomSheetAdapter.bindToRecyclerView(rvList);
        bottomSheetAdapter.setOnItemClickListener((adapter, view, position) -> {
            bottomSheetAdapter.setSelectedPos(position);
            getPracticeQuestions(bottomSheetAdapter.getItem(position));
            dialog.dismiss();
        });
    }

    /**
     * A new adapter is made over mFragments for every load.
     */
    private void initViewPager() {
        mPageAdapter = new BaseFragmentPagerAdapter(
                getSupportFragmentManager(), mFragments);
        viewPager.setAdapter(mPageAdapter);
        // A jump builds the pager again: the listener of the earlier build goes.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The current question is updated only if the position exists in mQuestions.
                if (mQuestions.size() > position) {
                    mQuestion = mQuestions.get(position);
                    bCollect.setImageResource(mQuestion.collected ? R.mipmap.icon_collect : R.mipmap.icon_uncollect);
                    dlg_bCollect.setImageResource(mQuestion.collected ? R.mipmap.icon_collect : R.mipmap.icon_uncollect);
                }

                // Near either end of the loaded range, load the next or previous batch once
                int lastno = mQuestions.get(mFragments.size() - 1).no;
                // The third page from the end loads the batch after the last number, and page 2
                // loads the batch before the first. For example, with 20 pages, selecting page 17
                // requests questions after mQuestions[19].no.
                if ((mFragments.size() - 3 == position) && (lastNextNo != lastno)) {
                    lastNextNo = lastno;
                    getMoreQuestion(true, lastno);
                }

                int preNo = mQuestions.get(0).no;
                if ((position == 2) && (lastPreNo != preNo)) {
                    lastPreNo = preNo;
                    getMoreQuestion(false, preNo);
                }

                // The last loaded page relabels the next button "完成" and shows a toast.
                if (position == mFragments.size() - 1) {
                    bNext.setText("完成");
                    ToastUtils.showShort("真棒，这是最后一题啦!");
                    ivBack.setVisibility(View.VISIBLE);
                } else {
                    bNext.setText("下一题");
                }
                // The grid selection and the counters follow the number of the selected page.
                bottomSheetAdapter.setSelectedPosByNo(mQuestions.get(position).no);
                bottomSheetAdapter.notifyDataSetChanged();
                updateBottomView();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Opens at skipPosition and keeps up to 40 pages on each side alive.
        viewPager.setCurrentItem(skipPosition);
        viewPager.setOffscreenPageLimit(40);
        // Set here as well as in onPageSelected, because ViewPager doesn't call onPageSelected
        // when the item is already current, as with position 0.
        mQuestion = mQuestions.get(skipPosition);
        bCollect.setImageResource(mQuestion.collected ? R.mipmap.icon_collect : R.mipmap.icon_uncollect);
        dlg_bCollect.setImageResource(mQuestion.collected ? R.mipmap.icon_collect : R.mipmap.icon_uncollect);
        updateBottomView();
    }

    /**
     * The direction is "1" for the batch after no and "0" for the batch before it. The collect
     * mode reads the collection list instead.
     */
    @SuppressLint("CheckResult")
    private void getMoreQuestion(boolean isNext, int no) {
        (collect ? Api.getInstance().getCollectionList(subjectId, (isNext ? 1 : 0) + "", "" + no, mType)
                : Api.getInstance().orderExe(subjectId, (isNext ? 1 : 0) + ""
                , ("" + no), mType, mChapter == null ? "" : mChapter.id))
                .compose(RxUtils.switchSchedulers())
                .subscribe(questionBean -> {
                    // The batch is synced to the store with an empty callback. The pages use the
                    // questions as fetched.
                    DbQuestionUtils.synQuestionsFromDb(tagId, questionBean.list, list -> {
                    });
                    // New questions go onto the end of mQuestions and of the pager in the same
                    // order.
                    if (isNext) {
                        mQuestions.addAll(questionBean.list);
                        for (int i = 0; i < questionBean.list.size(); i++) {
                            OptionFragment optionFragment = OptionFragment.newInstance(questionBean.list.get(i), i, false);
                            mPageAdapter.addFragment(optionFragment);
                            optionFragment.setOnAnswerListener(mAnswerListener);
                        }
                    } else {
                        // The batch is prepended to mQuestions, and its pages are inserted at 0 in
                        // reverse so their order matches. The pager is then moved to size+2, which
                        // keeps the user on the same question: they were on page 2, so with 10
                        // prepended they land on page 12.
                        mQuestions.addAll(0, questionBean.list);
                        for (int i = questionBean.list.size() - 1; i >= 0; i--) {
                            OptionFragment optionFragment = OptionFragment.newInstance(questionBean.list.get(i), i, false);
                            mPageAdapter.insertFragment(0, optionFragment);
                            optionFragment.setOnAnswerListener(mAnswerListener);
                            viewPager.setCurrentItem(questionBean.list.size() + 2);
                        }
                    }
                }, new DefaultErrorConsumer());
    }

    @SuppressLint("CheckResult")
    private void addOrDelToError(boolean isAdd) {
        // The position is read before the request, and the same position is the page removed
        // later.
        int position = viewPager.getCurrentItem();
        // The flag is sent as "0" to add a question to the error book and "1" to remove it.
        Api.getInstance().updateError(MyApplication.getGlobalUserBean().item.id,
                mQuestions.get(position).serviceId, isAdd ? "0" : "1")
                .compose(RxUtils.switchSchedulers())
                .subscribe(baseBean -> {
                    if (!isAdd) {
                        ToastUtils.showShort("已移出错题本.");
                        mPageAdapter.removeFragment(position);
                        updateBottomView();
                    }
                }, new DefaultErrorConsumer());
    }


    @OnClick({R.id.b_collect, R.id.l_bottom, R.id.iv_back, R.id.b_next, R.id.b_report, R.id.tv_collect, R.id.tv_report, R.id.tv_commit})
    public void onClick(View v) {
        switch (v.getId()) {
            // Asks for confirmation, then ends the challenge and opens the result screen with the
            // loaded questions.
            case R.id.tv_commit: {
                new MaterialDialog.Builder(mActivity)
                        .title("提示")
                        .content("确定要结束挑战吗？")
                        .positiveText("确定")
                        .negativeText("取消")
                        .onPositive((dialog1, which) -> {
                            finish();
                            RoadActivity.startActivity(mActivity,
                                    ChallengeResultFragment.newInstance(
                                            mQuestions, subjectId, true));
                        })
                        .show();
            }
            break;
            case R.id.b_report:
            case R.id.tv_report:
                // 纠正
                reportIt();
                break;
            case R.id.b_collect:
            case R.id.tv_collect:
                // 收藏
                collectIt();
                break;
            case R.id.b_next:
                // The button reads "完成" on the last page. Pressing it there ends the session and
                // opens the result screen with every loaded question; pages added since move on.
                if (viewPager.getCurrentItem() >= mFragments.size() - 1) {
                    finish();
                    RoadActivity.startActivity(mActivity,
                            ChallengeResultFragment.newInstance(
                                    mQuestions, subjectId, true));
                } else {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    if (viewPager.getCurrentItem() >= mFragments.size() - 1) {
                        bNext.setText("完成");
                    }
                }
                break;
            case R.id.iv_back:
                //返回
                new MaterialDialog.Builder(mActivity)
                        .title("提示")
                        .content("确定要退出吗？")
                        .positiveText("确定")
                        .negativeText("取消")
                        .onPositive((dialog1, which) -> {
                            mActivity.finish();
                        })
                        .show();
                break;
            case R.id.l_bottom:
                // The sheet opens only once the number list has items.
                if (mQuestionNoListBean == null || mQuestionNoListBean.list.size() <= 0)
                    break;
                // The dialog is created on first open and then reused with the same view.
                if (bottomSheetView != null && dialog == null) {
                    dialog = new BottomSheetDialog(mActivity);
                    dialog.setContentView(bottomSheetView);
                }
                updateBottomView();
                dialog.show();
                break;
        }
    }

    @SuppressLint("CheckResult")
    private void reportIt() {
        // Nothing to report until a page has set mQuestion.
        if (mQuestion == null) {
            return;
        }
        new MaterialDialog.Builder(mActivity)
                .title("纠正错题")
                .input("请输入您的宝贵意见", "", false, (dialog, input) -> {
                    doReportIt(input.toString());
                })
                .positiveText("确定")
                .onPositive((dialog, which) -> {
                })
                .show();
    }

    @SuppressLint("CheckResult")
    private void doReportIt(String correction) {
        TipLoadDialog ld = getLoadingDlg("操作中...");
        ld.show();
        // Reports the current question by its server id along with the typed text.
        Api.getInstance().reportQuestion(MyApplication.getGlobalUserBean().item.id, mQuestion.serviceId, correction)
                .subscribe(baseBean -> {
                    ld.dismiss();
                    getSuccessDlg("您的宝贵意见已经提交成功.").show();
                }, new DefaultListErrorConsumer() {
                    @Override
                    public void error() {
                        ld.dismiss();
                    }
                });
    }

    @SuppressLint("CheckResult")
    private void collectIt() {
        if (mQuestion == null) {
            return;
        }
        boolean toCollect;
        // Toggles the current state: an uncollected question is collected and a collected one is
        // released.
        if (!mQuestion.collected)
            toCollect = true;
        else
            toCollect = false;
        TipLoadDialog ld = getLoadingDlg("操作中...");
        ld.show();
        Api.getInstance()
                .collectQuestion(
                        MyApplication.getGlobalUserBean().item.id, mQuestion.serviceId,
                        toCollect)
                .subscribe(baseBean -> {
                    ld.dismiss();
                    getSuccessDlg(toCollect ? "收藏成功." : "取消收藏成功!").show();
                    // The local flag and both icons change only after the server accepts the
                    // change. On failure the question keeps its old state.
                    mQuestion.collected = toCollect;
                    bCollect.setImageResource(mQuestion.collected ? R.mipmap.icon_collect : R.mipmap.icon_uncollect);
                    dlg_bCollect.setImageResource(mQuestion.collected ? R.mipmap.icon_collect : R.mipmap.icon_uncollect);
                }, new DefaultListErrorConsumer() {
                    @Override
                    public void error() {
                        ld.dismiss();
                        getTipInfoDlg("收藏失败.").show();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown when the screen is destroyed.
        if (d != null) d.dispose();
    }

    /**
     * Countdown length in seconds: 20*60 = 1200. currDown is the total number of seconds elapsed,
     * and lastDown is how many had elapsed before the current run.
     */
    long timeDown = 20 * 60;
    long currDown = 0;
    long lastDown = 0;
    private Disposable d;

    @Override
    protected void onResume() {
        super.onResume();
        // The countdown pauses when the screen leaves the foreground and restarts from lastDown
        // when it returns.
        if (canTimeDown) {
            startIt();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (canTimeDown) {
            pauseIt();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the elapsed seconds from the saved state so a recreated screen continues the
        // countdown.
        if (savedInstanceState != null) {
            if (canTimeDown) {
                lastDown = savedInstanceState.getLong("lastDown");
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (canTimeDown) {
            // Saves the elapsed seconds so a recreated screen can continue from them.
            lastDown = currDown;
            outState.putLong("lastDown",
                    lastDown);
        }
    }

    @SuppressLint("CheckResult")
    private void startTimeDown() {
        currDown = 0;
        // interval emits 0, 1, 2 and so on, once per second, and take limits the run to the
        // seconds remaining plus one tick. For example, with lastDown 300 it takes 901 ticks: tick
        // 0 shows 900 seconds left, and tick 900 shows 0 and then completes.
        d = Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(timeDown + 1 - lastDown)
                .map(aLong -> {
                    long curr = timeDown - lastDown - aLong;
                    if (curr >= 0) {
                        // Records the total elapsed seconds so pauseIt and onSaveInstanceState can
                        // resume from them.
                        currDown = aLong + lastDown;
                        return getTimeByLong(curr);
                    } else {
                        return "00:00";
                    }
                })
                .compose(RxUtils.switchSchedulers())
                .doOnComplete(() -> {
                    // When the countdown runs out, the session ends and the result screen opens
                    // with the loaded questions and the elapsed time.
                    finish();
                    RoadActivity.startActivity(mActivity,
                            ResultFragment2.newInstance("", mQuestions, subjectId, getTimeByLong(currDown), true));
                })
                .subscribe(s -> {
                    tvMenuTitle.setText("剩余刷题时间:" + s);
                }, new DefaultErrorConsumer());
    }

    public void pauseIt() {
        // Keeps the elapsed seconds and stops the tick stream. The next startIt begins a new
        // stream from there.
        lastDown = currDown;
        if (d != null)
            d.dispose();
    }

    /**
     * Starts a fresh interval. startTimeDown resets currDown, and the remaining time comes from
     * lastDown.
     */
    public void startIt() {
        startTimeDown();
    }

}
