/*
 * Runs one question session on screen: it loads a question list from the server for a mock exam, a
 * timed practice or the user's error book, then pages through one OptionFragment per question and
 * a ResultFragment2 as the last page. After the load, showSuccess hands the list to realShow,
 * which builds the pages and the answer card and jumps to the page saved under tagId. Each answer
 * comes back through a listener that may add the question to the error book, store it locally and
 * refresh the right/wrong counters in both the bottom bar and the bottom-sheet card. A countdown
 * driven by startIt and pauseIt keeps the elapsed seconds in lastDown across pauses and
 * recreation, and when it runs out it closes the page and opens the result.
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
import com.hcg.myutilslibrary.widget.TipLoadDialog;
import com.lzy.okgo.model.HttpParams;
import com.draletia.buildingexam.MyApplication;
import com.draletia.buildingexam.R;
import com.draletia.buildingexam.adapter.BaseFragmentPagerAdapter;
import com.draletia.buildingexam.adapter.BottomSheetAdapter;
import com.draletia.buildingexam.api.Api;
import com.draletia.buildingexam.api.DefaultErrorConsumer;
import com.draletia.buildingexam.api.DefaultListErrorConsumer;
import com.draletia.buildingexam.base.BaseActivity;
import com.draletia.buildingexam.base.BaseFragment;
import com.draletia.buildingexam.bean.QuestionBean;
import com.draletia.buildingexam.ui.RoadActivity;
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

public class QuestionActivity extends BaseActivity {

    /**
     * Values for the "type" extra; initData falls back to TYPE_IMITATE_EXAM when the extra is
     * absent.
     */
    public static final int TYPE_IMITATE_EXAM = 17;
    public static final int TYPE_DAY_EXAM = 18;
    public static final int TYPE_ERROR_EXAM = 19;

    @BindView(R.id.iv_back) ImageView ivBack;
    @BindView(R.id.tv_menu_title) TextView tvMenuTitle;
    @BindView(R.id.view_pager) NoScrollViewPager viewPager;
    @BindView(R.id.tv_correct) TextView tvCorrect;
    @BindView(R.id.tv_13) TextView tvError;
    @BindView(R.id.tv_sum) TextView tvSum;
    @BindView(R.id.b_del) AlphaImageButton bDel;

    @BindView(R.id.tv_empty) TextView tvEmpty;
    @BindView(R.id.l_view_pager) LinearLayout lViewPager;

    @BindView(R.id.l_bottom) RelativeLayout lBottom;
    @BindView(R.id.b_collect) AlphaImageButton bCollect;
    @BindView(R.id.tv_commit) TextView tvCommit;

    /**
     * Gates onResume, onPause and startIt; it is cleared in error-book mode and for good by
     * showResult.
     */
    private boolean canTimeDown = true;//是否可以倒计时

    /**
     * Built on the first tap of l_bottom around bottomSheetView, then reused for later taps.
     */
    private BottomSheetDialog dialog;
    private View bottomSheetView;
    private RecyclerView rvList;
    private TextView dlg_tvSum;
    private TextView dlg_tvError;
    private TextView dlg_tvCorrect;
    private AlphaImageButton dlg_bDel;
    private AlphaImageButton dlg_bCollect;
    private TextView dlg_tvCollect;
    private AlphaImageButton dlg_bReport;
    private TextView dlg_tvReport;

    private BaseFragmentPagerAdapter mPageAdapter;
    private BottomSheetAdapter bottomSheetAdapter;
    private int mType;

    /**
     * Replaced by the server list in showSuccess; index i here matches page i, and the result page
     * sits one past the last question, so mFragments ends up with one more entry than this list.
     */
    private List<QuestionBean.Question> mQuestions = new ArrayList<>();

    List<BaseFragment> mFragments;
    /**
     * The question on the current page, which collectIt and reportIt act on; it stays null until
     * the pager is built, and both methods return early while it is null.
     */
    private QuestionBean.Question mQuestion;

    //true则添加到数据库
    private boolean saveToDb = false;
    /**
     * Sent with every load request and handed to ResultFragment2.
     */
    private String subjectId;

    //数据库每一张表的名称
    private String tagId = "";

    /**
     * Puts no "typeId" extra, so getImitateExamData then reads a null chapterId.
     */
    public static void startActivity(Context context, String tagId, int type, String subjectId, String title) {
        context.startActivity(new Intent(context, QuestionActivity.class)
            .putExtra("type", type)
            .putExtra("subjectId", subjectId)
            .putExtra("tagId", tagId)
            .putExtra("title", title)
        );
    }

    /**
     * Same as the launcher above, but it also carries the chapter under the "typeId" key, which
     * getImitateExamData sends as chapterId.
     */
    public static void startActivity(Context context, String tagId, int type, String subjectId, String title, String chapterId) {
        context.startActivity(new Intent(context, QuestionActivity.class)
            .putExtra("type", type)
            .putExtra("title", title)
            .putExtra("tagId", tagId)
            .putExtra("typeId", chapterId)

            .putExtra("subjectId", subjectId)

        );
    }

    /**
     * Timed practice launcher: "time" must be a whole number of minutes as text, or
     * Integer.parseInt in getDayQuestion throws. No tagId is passed, so saveToDb stays false.
     */
    public static void startActivity(Context context,int type, String subjectId,String time,String num,String chapterIds) {
        context.startActivity(new Intent(context, QuestionActivity.class)
            .putExtra("type", type)
            .putExtra("subjectId", subjectId)

            .putExtra("time", time)
            .putExtra("num", num)
            .putExtra("chapterIds", chapterIds)
        );
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_question;
    }

    @Override
    protected void initData() {

        mType = getIntent().getIntExtra("type", TYPE_IMITATE_EXAM);
        subjectId = getIntent().getStringExtra("subjectId");

        tagId = getIntent().getStringExtra("tagId");

        String title = getIntent().getStringExtra("title");
        tvMenuTitle.setText(title);
        mFragments = new ArrayList<>();

        ivBack.setVisibility(View.VISIBLE);

        // Local storage and resume position apply only to sessions that came with a non-empty
        // tagId.
        if (TextUtils.isEmpty(tagId)) {
            saveToDb = false;
        } else {
            saveToDb = true;
        }

        // The three checks are separate; a type matching none of them starts no load and leaves
        // the page empty.
        if (mType == TYPE_IMITATE_EXAM) {
            getImitateExamData();
            tvCommit.setVisibility(View.VISIBLE);
        }
        if (mType == TYPE_DAY_EXAM) {
            tvMenuTitle.setText("练习");
            getDayQuestion();
        }
        if (mType == TYPE_ERROR_EXAM) {
            // The error book has no time limit; clearing the flag here keeps onResume and startIt
            // from starting the countdown.
            canTimeDown=false;
            getMyErrorQuestions();
        }

    }

    @Override
    protected void initView() {
        initBottomSheetView();

        // Runs alongside the listener added in initViewPager. Index size-2 is the last question
        // and size-1 is the result page; reaching the result page hands in the session and turns
        // off swiping, so the user cannot page back into the questions.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                if (i == mFragments.size() - 2) {
                    ToastUtils.showShort("真棒，这是最后一题啦!");
                }

                if (i == mFragments.size() - 1) {
                    showResult();

                    viewPager.setScroll(false);
                    ivBack.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    @OnClick({R.id.iv_back, R.id.b_collect, R.id.b_report, R.id.l_bottom, R.id.tv_commit, R.id.tv_collect, R.id.tv_report})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // The timer stops while the confirm dialog is open and resumes only if the user
                // cancels.
                pauseIt();
                new MaterialDialog.Builder(mActivity)
                    .title("提示")
                    .content("确定要退出吗？")
                    .positiveText("确定")
                    .negativeText("取消")
                    .onPositive((dialog1, which) -> {
                        mActivity.finish();
                    })
                    .onNegative((dialog1, which) -> {
                        startIt();
                    })
                    .show();
                break;

            case R.id.b_report:
            case R.id.tv_report:
                reportIt();
                break;

            case R.id.b_collect:
            case R.id.tv_collect:
                collectIt();
                break;

            case R.id.l_bottom:
                if (bottomSheetView != null && dialog == null) {
                    dialog = new BottomSheetDialog(mActivity);
                    dialog.setContentView(bottomSheetView);
                }
                dialog.show();
                // The card grid scrolls so the current pager index is in view.
                rvList.scrollToPosition(viewPager.getCurrentItem());
                break;

            case R.id.tv_commit:
                // Handing in goes through showResult, which stops the timer and moves to the
                // result page; cancelling resumes the timer.
                pauseIt();
                new MaterialDialog.Builder(mActivity)
                    .title("提示")
                    .content("确定要交卷吗？")
                    .positiveText("确定")
                    .negativeText("取消")
                    .onPositive((dialog1, which) -> {
                        showResult();
                    })
                    .onNegative((dialog1, which) -> {
                        startIt();
                    })
                    .show();
                break;
        }

    }

    @SuppressLint("CheckResult")
    private void getImitateExamData() {
        HttpParams params = new HttpParams();
        params.put("subjectId", subjectId);
        // Null when the activity was started without a "typeId" extra.
        params.put("chapterId", getIntent().getStringExtra("typeId"));
        Api.getInstance().getImitateData(params)
            .compose(RxUtils.switchSchedulers())
            .subscribe(questionBean -> {
                showSuccess(questionBean);
            }, new DefaultListErrorConsumer() {
                @Override
                public void error() {
                    showError();
                }
            });

    }


    /**
     * Total allowed seconds; only getDayQuestion changes the default, and startIt never runs the
     * countdown in mock-exam mode.
     */
    long timeDown = 1800;//倒计时，秒
    long currDown = 0;//当前倒计时的时间
    long lastDown = 0;//上一次倒计时的时间，页面销毁后用于恢复状态

    /**
     * 获取练习的题目，每日练习
     */
    @SuppressLint("CheckResult")
    private void getDayQuestion() {
        String time = getIntent().getStringExtra("time");
        // Minutes to seconds: a "time" of "20" gives 1200.
        timeDown = Integer.parseInt(time) * 60 * 1;//多少分钟
        String num = getIntent().getStringExtra("num");
        String chapterIds = getIntent().getStringExtra("chapterIds");

        HttpParams params = new HttpParams();
        params.put("subjectId", subjectId);
        params.put("num", num);
        params.put("chapterIds", chapterIds);

        // Timed practice uses the same endpoint as the mock exam, sending a question count and
        // chapter list instead of a single chapterId.
        Api.getInstance().getImitateData(params)
            .compose(RxUtils.switchSchedulers())
            .subscribe(questionBean -> {
                showSuccess(questionBean);
            }, new DefaultListErrorConsumer() {
                @Override
                public void error() {
                    showError();
                }
            });

    }

    /**
     * 获取错题
     */
    @SuppressLint("CheckResult")
    private void getMyErrorQuestions() {
        // Reads the id from the global user bean, so a logged-in user must be present when this
        // mode is opened.
        Api.getInstance().getMyErrorQuestions(MyApplication.getGlobalUserBean().item.id, subjectId)
            .compose(RxUtils.switchSchedulers())
            .subscribe(questionBean -> {
                showSuccess(questionBean);
            }, new DefaultListErrorConsumer() {
                @Override
                public void error() {
                    showError();
                }
            });
    }

    /**
     * Shared by all three loaders: it hides the pager and shows a network-error text instead.
     */
    private void showError() {
        try {
            lViewPager.setVisibility(View.INVISIBLE);
            tvEmpty.setVisibility(View.VISIBLE);
            tvEmpty.setText("网络错误.");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showSuccess(QuestionBean questionBean) {
        // The server list replaces the field outright, so later changes to it affect the same list
        // the result page and answer card hold.
        mQuestions = questionBean.list;
        realShow();
    }

    /**
     * 真实呈现
     * 这里要保存到对应的数据库
     */
    private void realShow() {
        // An empty list still falls through to the answer-card setup and counters below, which
        // then show 0/0.
        if (mQuestions.size() == 0) {
            lViewPager.setVisibility(View.INVISIBLE);
            tvEmpty.setVisibility(View.VISIBLE);
            tvEmpty.setText("暂无数据.");

        } else {

            if (saveToDb) {
                // The callback is empty, so the pages below are built at once from mQuestions
                // without waiting for this sync.
                DbQuestionUtils.synQuestionsFromDb(tagId, mQuestions, new DbQuestionUtils.SynQuestionCallBack() {

                    @Override
                    public void success(List<QuestionBean.Question> questions) {
                    }
                });
            }

            for (int i = 0; i < mQuestions.size(); i++) {
                // Each page gets its own question and index; the index comes back as pos in the
                // answer listener.
                OptionFragment optionFragment = OptionFragment.newInstance(mQuestions.get(i), i,true);
                mFragments.add(optionFragment);
                optionFragment.setOnAnswerListener((question1,pos) -> {

                    // Status 2 is a wrong answer (updateBottomView counts it as an error). Outside
                    // the error book, a wrong answer is sent to the error book, and
                    // addOrDelToError picks the question from the pager's current item, not from
                    // pos.
                    if (question1.answerStatus == 2) {
                        if (mType != TYPE_ERROR_EXAM) {
                            addOrDelToError(true);//加入错题本
                        }
                    }
                    if (saveToDb) {
                        DbQuestionUtils.saveQuestionsChangeToDb(tagId, question1);
                        // The answered index is the resume point read back in realShow, so
                        // reopening the same tagId lands on the last page answered.
                        SPUtils.getInstance().put(tagId, pos);
                    } else {
                        SPUtils.getInstance().put(tagId, -1);
                    }
                    updateBottomView();
                });
            }
            // The result page gets the elapsed time as it stands when the pages are built;
            // showResult later pushes the final time through setTime.
            mFragments.add(ResultFragment2.newInstance(tagId, mQuestions, subjectId, getTimeByLong(currDown), mType == QuestionActivity.TYPE_IMITATE_EXAM));
            initViewPager();

        }

        initBottomSheetView(mQuestions);
        updateBottomView();

        // Restores the saved page; a saved value at or past the page count falls back to 0, for
        // example 12 saved with 10 questions (11 pages). The check only catches values that are
        // too large.
        int position = SPUtils.getInstance().getInt(tagId, 0);
        if (position >= mFragments.size()) {
            position = 0;
        }
        viewPager.setCurrentItem(position);
    }

    /**
     * The second page listener keeps the answer card's highlighted cell, the counters and both
     * collect icons in step with the current page; the size check skips the result page, which has
     * no question.
     */
    private void initViewPager() {
        mPageAdapter = new BaseFragmentPagerAdapter(getSupportFragmentManager(), mFragments);
        viewPager.setAdapter(mPageAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                bottomSheetAdapter.setSelectedPos(i);
                bottomSheetAdapter.notifyDataSetChanged();
                updateBottomView();
                if (mQuestions.size() > i) {
                    mQuestion = mQuestions.get(i);
                    bCollect.setImageResource(mQuestion.collected ? R.mipmap.icon_collect : R.mipmap.icon_uncollect);
                    dlg_bCollect.setImageResource(!mQuestion.collected ? R.mipmap.icon_uncollect : R.mipmap.icon_collect);
                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        viewPager.setCurrentItem(0);
        // The first page's question and icons are set here directly. realShow calls this only for
        // a non-empty list, so index 0 exists.
        mQuestion = mQuestions.get(0);
        bCollect.setImageResource(mQuestion.collected ? R.mipmap.icon_collect : R.mipmap.icon_uncollect);
        dlg_bCollect.setImageResource(!mQuestion.collected ? R.mipmap.icon_uncollect : R.mipmap.icon_collect);
    }

    /**
     * Inflates the answer card once and wires its buttons; the delete button in the bottom bar and
     * the one in the card both remove the current question from the error book.
     */
    private void initBottomSheetView() {
        bottomSheetView = View.inflate(mActivity, R.layout.dialog_sheet, null);
        rvList = bottomSheetView.findViewById(R.id.rv_list);
        // Six question numbers per row.
        rvList.setLayoutManager(new GridLayoutManager(mActivity, 6));

        dlg_tvSum = bottomSheetView.findViewById(R.id.tv_sum);

        dlg_tvError = bottomSheetView.findViewById(R.id.tv_13);

        dlg_bDel = bottomSheetView.findViewById(R.id.b_del);
        dlg_bDel.setOnClickListener(v -> {
            addOrDelToError(false);

        });
        bDel.setOnClickListener(v -> {
            addOrDelToError(false);

        });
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
     * The adapter is given the same list as mQuestions, so a removal in addOrDelToError shows up
     * after notifyDataSetChanged. A cell tap jumps to its page without animation and closes the
     * card, which can only be tapped while the dialog from l_bottom is open.
     */
    private void initBottomSheetView(List<QuestionBean.Question> list) {

        bottomSheetAdapter = new BottomSheetAdapter(list);
        bottomSheetAdapter.bindToRecyclerView(rvList);

        bottomSheetAdapter.setOnItemClickListener((adapter, view, position) -> {
            viewPager.setCurrentItem(position, false);
            dialog.dismiss();

        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    public void updateBottomView() {
        // Delete buttons appear only in error-book mode; nothing here hides them again.
        if (mType == TYPE_ERROR_EXAM) {
            dlg_bDel.setVisibility(View.VISIBLE);
            bDel.setVisibility(View.VISIBLE);
        }

        // Shows a one-based position over the question count: pager index 4 with 10 questions
        // gives "5/10".
        dlg_tvSum.setText(String.format("%d/%d", viewPager.getCurrentItem() + 1, mQuestions.size()));
        tvSum.setText(String.format("%d/%d", viewPager.getCurrentItem() + 1, mQuestions.size()));


        // Counts are rebuilt from the whole list on every call; status 2 counts as an error, 1 as
        // correct, and any other value counts toward neither.
        int error = 0, correct = 0;
        for (QuestionBean.Question question : mQuestions) {
            if (question.answerStatus == 2) {
                error++;
            }
            if (question.answerStatus == 1) {
                correct++;
            }
        }
        dlg_tvError.setText(String.format("%d", error));
        tvError.setText(String.format("%d", error));

        dlg_tvCorrect.setText(String.format("%d", correct));
        tvCorrect.setText(String.format("%d", correct));

    }

    /**
     * 考题纠正
     */
    @SuppressLint("CheckResult")
    private void reportIt() {
        if (mQuestion == null) {

            return;
        }
        // The input dialog does not allow empty text, and the entered text is sent as soon as the
        // dialog confirms it.
        new MaterialDialog.Builder(mActivity)
            .title("纠正错题")
            .input("请输入您的宝贵意见", "", false, (dialog12, input) -> {
                doReportIt(input.toString());
            })
            .positiveText("确定")
            .onPositive((dialog1, which) -> {
            })
            .show();
    }

    /**
     * 这里上传纠正的选项，给后台处理
     */
    @SuppressLint("CheckResult")
    private void doReportIt(String correction) {
        // The loading dialog is closed on success and on failure alike.
        TipLoadDialog ld = getLoadingDlg("操作中...");
        ld.show();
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

    /**
     * 收藏或取消收藏该题目
     */
    @SuppressLint("CheckResult")
    private void collectIt() {
        if (mQuestion == null) {
            return;
        }
        // The target state is the reverse of the current one: an uncollected question is collected
        // and the reverse.
        boolean targetCollect = false;
        if (!mQuestion.collected) {
            targetCollect = true;
        }
        TipLoadDialog ld = getLoadingDlg("操作中...");
        ld.show();
        // A final copy is needed because the lambda below captures it.
        boolean finalIsCollect = targetCollect;
        Api.getInstance().collectQuestion(MyApplication.getGlobalUserBean().item.id, mQuestion.serviceId, targetCollect)
            .subscribe(baseBean -> {
                ld.dismiss();
                getSuccessDlg(finalIsCollect ? "收藏成功." : "取消收藏成功!").show();
                // Local state and icons change only after the server accepts the change, so a
                // failure leaves them as they were.
                mQuestion.collected = finalIsCollect;
                bCollect.setImageResource(mQuestion.collected ? R.mipmap.icon_collect : R.mipmap.icon_uncollect);
                dlg_bCollect.setImageResource(!mQuestion.collected ? R.mipmap.icon_uncollect : R.mipmap.icon_collect);

            }, new DefaultListErrorConsumer() {
                @Override
                public void error() {
                    ld.dismiss();
                    getTipInfoDlg("收藏失败.").show();
                }
            });
    }

    /**
     * 加入或移出错题本
     */
    @SuppressLint("CheckResult")
    private void addOrDelToError(boolean isAdd) {
        int position = viewPager.getCurrentItem();
        // The result page, or an empty error book, has no question to add or remove.
        if (position >= mQuestions.size()) {
            return;
        }
        // The server flag is "0" to add and "1" to remove. Adding changes nothing locally;
        // removing drops the question and its page at the same index so both lists stay aligned.
        // For example, removing index 2 of 5 leaves 4, and the former index 3 moves to page 2.
        Api.getInstance().updateError(MyApplication.getGlobalUserBean().item.id, mQuestions.get(position).serviceId, isAdd ? "0" : "1")
            .compose(RxUtils.switchSchedulers())
            .subscribe(baseBean -> {
                if (!isAdd) {
                    ToastUtils.showShort("已移出错题本.");
                    mQuestions.remove(position);
                    mPageAdapter.removeFragment(position);
                    // The page moved into place gets no page-selected call: its question becomes
                    // the current one here, and the answer card drops the removed number.
                    if (position < mQuestions.size()) {
                        mQuestion = mQuestions.get(position);
                        bCollect.setImageResource(mQuestion.collected ? R.mipmap.icon_collect : R.mipmap.icon_uncollect);
                        dlg_bCollect.setImageResource(!mQuestion.collected ? R.mipmap.icon_uncollect : R.mipmap.icon_collect);
                    }
                    bottomSheetAdapter.notifyDataSetChanged();
                    updateBottomView();
                }
            }, new DefaultErrorConsumer());
    }

    private void showResult() {
        // Stops the clock for good before reading currDown, so the time passed to the result page
        // no longer changes and onResume does not start it again.
        pauseIt();
        canTimeDown = false;
        tvCommit.setVisibility(View.GONE);
        tvMenuTitle.setText("考试结果");
        lBottom.setVisibility(View.GONE);

        // Jumps straight to the last page, the result page, and gives it the final elapsed time.
        viewPager.setCurrentItem(mFragments.size() - 1, false);
        ((ResultFragment2) mFragments.get(mFragments.size() - 1)).setTime(getTimeByLong(currDown));

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The countdown stops while the activity is in the background; lastDown keeps the elapsed
        // seconds so it goes on from the same point.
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
        if (savedInstanceState != null){
            // Restores the elapsed seconds so a recreated activity continues the countdown instead
            // of starting over.
            lastDown = savedInstanceState.getLong("lastDown");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the elapsed seconds of the running countdown.
        lastDown = currDown;
        outState.putLong("lastDown", lastDown);
    }

    /**
     * The running countdown's subscription; pauseIt disposes it and startTimeDown replaces it.
     */
    private Disposable d;
    @SuppressLint("CheckResult")
    private void startTimeDown() {
        currDown = 0;

        d = Observable.interval(0, 1, TimeUnit.SECONDS)
            .take(timeDown-lastDown+1)
            .map(aLong -> {
                // Seconds left for this tick; currDown, set just below, holds the seconds used so
                // far.
                long second = timeDown-lastDown-aLong;
                String time = "00:00";
                if (second >= 0) {
                    currDown = aLong+lastDown;
                    long min = second / 60;
                    long sec = second - (min * 60);

                    // Pads minutes and seconds to two digits: 545 seconds left gives min 9, sec 5,
                    // shown as "09:05".
                    time = (min < 10 ? ("0" + min) : min) + ":" + (sec < 10 ? ("0" + sec) : sec);
                }
                return time;
            })
            .compose(RxUtils.switchSchedulers())
            .doOnComplete(() -> {
                // Runs only when every tick has been emitted; a pause disposes the subscription
                // first, so pausing never triggers this.
                finish();
                RoadActivity.startActivity(mActivity, ResultFragment2.newInstance(tagId, mQuestions, subjectId, getTimeByLong(currDown), true));

            })
            .subscribe(time -> {
                tvMenuTitle.setText("考试时间:" + time);
            }, new DefaultErrorConsumer());
    }

    /**
     * 暂停计时
     */
    public void pauseIt() {
        // Keeps the elapsed seconds so the next startTimeDown goes on from here. It can be called
        // when no countdown exists, since d may be null.
        lastDown = currDown;
        if (d != null) {
            d.dispose();
        }
    }

    /**
     * 继续计时
     */
    public void startIt() {
        // Only non-imitate modes run the countdown, and only while canTimeDown holds (not in the
        // error book, not after hand-in). Imitate exams have no time limit and are handed in with
        // tv_commit.
        if (canTimeDown && mType != QuestionActivity.TYPE_IMITATE_EXAM) {
            startTimeDown();
        }
    }

}
