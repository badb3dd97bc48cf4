/*
 * Shows the chapter list of one subject for the question category given by the "type" extra. Type
 * 1 is titled "真题·模拟", type 2 "考前押题", and anything else "普通题目". getData sends the subject id and
 * type, then shows the reply as multi-type rows. Tapping a chapter row asks checkContinue whether
 * to resume, clears old progress if not, and starts QuestionActivity in imitate-exam mode. That
 * progress is keyed by a tag built from the subject id plus the chapter id.
 */
package com.draletia.buildingexam.ui.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.hcg.myutilslibrary.widget.AlphaImageButton;
import com.hcg.myutilslibrary.widget.TipLoadDialog;
import com.lzy.okgo.model.HttpParams;
import com.draletia.buildingexam.R;
import com.draletia.buildingexam.adapter.QuestionTypeMultiAdapter;
import com.draletia.buildingexam.api.Api;
import com.draletia.buildingexam.api.DefaultListErrorConsumer;
import com.draletia.buildingexam.base.BaseActivity;
import com.draletia.buildingexam.bean.ChapterListBean;
import com.draletia.buildingexam.ui.home.quetion.QuestionActivity;
import com.draletia.buildingexam.utils.DbQuestionUtils;
import com.draletia.buildingexam.utils.RxUtils;
import com.draletia.buildingexam.utils.SPUtils;
import com.draletia.buildingexam.widget.MyLinearLayoutManager;

/**
 * 选择题型（包括普通题目、考前押题、历年真题）
 */
public class QuestionTypeActivity extends BaseActivity {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_menu_title)
    TextView tvMenuTitle;
    @BindView(R.id.iv_filter)
    AlphaImageButton ivFilter;
    @BindView(R.id.title_bar)
    RelativeLayout titleBar;
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.tv_commit)
    TextView tvCommit;
    /**
     * Built once in initData and reused; each getData call overwrites its "type" entry.
     */
    HttpParams mParams;
    private String subjectId;
    private int mType;
    QuestionTypeMultiAdapter mAdapter;

    public static void startActivity(Context context, String subjectId, int type) {
        Intent intent = new Intent(context, QuestionTypeActivity.class);
        intent.putExtra("subjectId", subjectId);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_old_new;
    }

    @Override
    protected void initData() {
        subjectId = getIntent().getStringExtra("subjectId");
        // A missing extra defaults to 0, which falls into the "普通题目" title case.
        mType = getIntent().getIntExtra("type", 0);

        mParams = new HttpParams();
        mParams.put("subjectId", subjectId);
    }

    @Override
    protected void initView() {
        visible(tvMenuTitle, ivBack);
        ivBack.setOnClickListener(v -> finish());
        tvMenuTitle.setText(mType == 1 ? "真题·模拟" : (mType == 2 ? "考前押题" : "普通题目"));

        initViewForRecycler(rvList);
        // Tapping the image of the error view retries the load with the same type.
        error_view.findViewById(R.id.ivEmptyView)
                .setOnClickListener(v -> getData(mType));
        rvList.setLayoutManager(new MyLinearLayoutManager(mActivity));

        mAdapter = new QuestionTypeMultiAdapter(null);
        mAdapter.bindToRecyclerView(rvList);

        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            ChapterListBean.Chapter item = (ChapterListBean.Chapter) mAdapter.getItem(position);

            //只处理章节条目
            if (item.getItemType() == 4098) {
                //章节标记：科目id拼接章节id
                String tagId = subjectId + item.id;
                checkContinue(tagId, (isContinue) -> {
                    //不继续，则清空历史
                    if (!isContinue) {
                        // Choosing not to continue sets the stored progress to -1 and deletes the
                        // saved questions for this tag before the new session starts.
                        SPUtils.getInstance().put(tagId, -1);
                        DbQuestionUtils.delQuestionsFromDbByTagId(tagId);
                    }

                    QuestionActivity.startActivity(mActivity, tagId, QuestionActivity.TYPE_IMITATE_EXAM,
                            subjectId, item.title, item.id);
                });
            }
        });

        getData(mType);
    }


    @SuppressLint("CheckResult")
    private void getData(int type) {
        //加载中...
        TipLoadDialog ld = getLoadingDlg("加载中...");
        ld.show();

        mParams.put("type", type);
        Api.getInstance().getChapterList(mParams)
                .compose(RxUtils.switchSchedulers())
                .subscribe(chapterListBean -> {
                    ld.dismiss();
                    // getFormedMultiData turns the chapter reply into the mixed row list the
                    // multi-type adapter expects; on error, null gives the empty state.
                    showListData(mAdapter, chapterListBean.getFormedMultiData());
                }, new DefaultListErrorConsumer() {
                    @Override
                    public void error() {
                        ld.dismiss();
                        showListData(mAdapter, null);
                    }
                });
    }

}
