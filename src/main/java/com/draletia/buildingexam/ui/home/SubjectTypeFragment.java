/*
 * Builds a subject's home page: an advert banner, a row to resume the last unfinished chapter, and
 * a chapter list, all keyed by the subjectId passed through newInstance. The banner and chapter
 * list each come from one Api request run through RxUtils.switchSchedulers; the results go to
 * showBannerData and showChapterData. Every shortcut click first checks for a logged-in user, then
 * opens a practice, question or RoadActivity-hosted screen for the same subject. Progress is keyed
 * by tag strings built from subjectId or a chapter id, and checkContinue may clear them in SPUtils
 * and the question database before a screen opens. onResume re-reads the resume row and refreshes
 * the chapter list each time the fragment returns.
 */
package com.draletia.buildingexam.ui.home;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.hcg.myutilslibrary.widget.CommonShapeButton;
import com.hcg.myutilslibrary.widget.TipLoadDialog;
import com.draletia.buildingexam.GlideApp;
import com.draletia.buildingexam.MyApplication;
import com.draletia.buildingexam.R;
import com.draletia.buildingexam.adapter.HomeChapterAdapter;
import com.draletia.buildingexam.api.Api;
import com.draletia.buildingexam.api.DefaultErrorConsumer;
import com.draletia.buildingexam.api.DefaultListErrorConsumer;
import com.draletia.buildingexam.base.BaseFragment;
import com.draletia.buildingexam.bean.AdvertListBean;
import com.draletia.buildingexam.bean.ChapterListBean;
import com.draletia.buildingexam.bean.ParamListBean;
import com.draletia.buildingexam.ui.RoadActivity;
import com.draletia.buildingexam.ui.home.challenge.BrushProblemFragment;
import com.draletia.buildingexam.ui.home.day.DayExeFragment;
import com.draletia.buildingexam.ui.home.quetion.PracticeActivity;
import com.draletia.buildingexam.ui.home.quetion.QuestionActivity;
import com.draletia.buildingexam.ui.other.WebActivity;
import com.draletia.buildingexam.utils.DbQuestionUtils;
import com.draletia.buildingexam.utils.RxUtils;
import com.draletia.buildingexam.utils.SPUtils;
import com.draletia.buildingexam.utils.SpanUtils;
import com.draletia.buildingexam.utils.SysParamsUtils;
import com.draletia.buildingexam.utils.ToastUtils;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class SubjectTypeFragment extends BaseFragment {
    @BindView(R.id.banner)
    Banner banner;
    @BindView(R.id.tv_11)
    TextView tvImitate;
    @BindView(R.id.tv_12)
    TextView tvOrderExe;
    @BindView(R.id.tv_13)
    TextView tvError;
    @BindView(R.id.tv_14)
    TextView tvStatistics;
    @BindView(R.id.ll_top)
    LinearLayout llTop;
    @BindView(R.id.ll_last_chapter)
    View llLastChapter;
    @BindView(R.id.tv_last_chapter)
    TextView tvLastChapter;
    @BindView(R.id.b_last_start)
    CommonShapeButton bLastStart;
    @BindView(R.id.rv_chapter)
    RecyclerView rvChapter;
    @BindView(R.id.b_chat)
    CommonShapeButton bChat;
    @BindView(R.id.ll_scroll)
    LinearLayout llScroll;
    /**
     * Read from the arguments in initData; the banner request, the chapter request and every tag
     * key below are built from it.
     */
    private String subjectId;
    /**
     * Kept so the banner click listener can map a clicked page position back to its advert, in the
     * same order as the image list.
     */
    private List<AdvertListBean.Advert> mAdvert;
    /**
     * Placeholder views for the chapter list, inflated by initViewForRecyclerChapter; they are
     * null until that method runs.
     */
    private View progress_view3;
    private View empty_view3;
    private View error_view3;
    private HomeChapterAdapter mHomeChapter;
    /**
     * Holds the chapter-list subscription so onDestroy can dispose it and the callback no longer
     * touches the adapter.
     */
    private Disposable d;

    /**
     * The subject id travels in the fragment arguments, so it is available again when initData
     * runs.
     */
    public static SubjectTypeFragment newInstance(String subjectId) {

        Bundle args = new Bundle();
        args.putString("subjectId", subjectId);
        SubjectTypeFragment fragment = new SubjectTypeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_subject_type;
    }

    @Override
    protected void initData() {
        // initView relies on subjectId being set here, since both requests send it.
        subjectId = getArguments().getString("subjectId");
    }

    @Override
    protected void initView() {
        getBannerList();

        initChapter();
    }

    private void initChapter() {
        checkToShowChapter();

        // Must run before setEmptyView below, or progress_view3 would still be null.
        initViewForRecyclerChapter(rvChapter);
        rvChapter.setLayoutManager(new LinearLayoutManager(mActivity));
        // Starts with no data, so the progress view shows until the request answers through
        // showChapterData.
        mHomeChapter = new HomeChapterAdapter(null);
        mHomeChapter.bindToRecyclerView(rvChapter);
        mHomeChapter.setEmptyView(progress_view3);//进度view
        mHomeChapter.setOnItemClickListener((adapter, view, position) -> {
            ChapterListBean.Chapter chapter = mHomeChapter.getItem(position);

            // For chapter id 12 the tag is "lastNo12", the same key the resume button builds, so
            // both paths share one progress record.
            String tagId = "lastNo" + chapter.id;
            // Only items of type 4098 open practice; clicks on any other item type do nothing.
            if (chapter.getItemType() == 4098) {
                checkContinue(tagId, isContinue -> {
                    if (!isContinue) {
                        // When the user does not continue, the stored marker for the tag is set to
                        // -1 and the cached questions for it are deleted, so practice starts over.
                        SPUtils.getInstance().put(tagId, -1);
                        DbQuestionUtils.delQuestionsFromDbByTagId(tagId);
                    }
                    PracticeActivity.startActivity(mActivity, tagId, subjectId, chapter, PracticeActivity.TYPE_CHAPTER);
                });
            }
        });
        mHomeChapter.setOnHeaderClickListener(item -> {
        });

        // Requests chapters for the subject with 0 as the second argument; an error goes to
        // showChapterData with null, which shows the error view.
        d = Api.getInstance().getChapterList(subjectId, 0)
                .compose(RxUtils.switchSchedulers())
                .subscribe(chapterListBean -> {
                    // Each call passes the whole formed list, which showChapterData treats as the
                    // first page while the adapter is empty.
                    showChapterData(mHomeChapter, chapterListBean.getFormedMultiData());
                }, new DefaultListErrorConsumer() {
                    @Override
                    public void error() {
                        showChapterData(mHomeChapter, null);
                    }
                });
    }

    private void checkToShowChapter() {
        // For subjectId "7" the key is "7lastChapter"; it holds the last unfinished chapter as
        // JSON.
        String chapter_tag_id = subjectId + "lastChapter";
        String json = SPUtils.getInstance().getString(chapter_tag_id, "");

        // With Gson, the empty default string gives null, so a subject with no saved chapter hides
        // the resume row.
        ChapterListBean.Chapter lastChapter = MyApplication.getGlobalGson().fromJson(json, ChapterListBean.Chapter.class);
        if (lastChapter == null) {
            llLastChapter.setVisibility(View.GONE);
        } else {
            llLastChapter.setVisibility(View.VISIBLE);
            tvLastChapter.setText(new SpanUtils()
                    .append("上一次未完成：")
                    .append(lastChapter.title)
                    .setForegroundColor(Color.parseColor("#9b9b9b"))
                    .create()
            );
            // A fresh listener is set on each call, so it always resumes the chapter read most
            // recently.
            bLastStart.setOnClickListener(view -> {
                if (MyApplication.getGlobalUserBean() == null) goToLogin(mActivity);
                else {
                    // Goes straight to practice without checkContinue, so saved progress under
                    // this tag is kept.
                    PracticeActivity.startActivity(mActivity, "lastNo" + lastChapter.id, subjectId, lastChapter, PracticeActivity.TYPE_CHAPTER);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (d != null) d.dispose();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reading here keeps the resume row in step with any chapter saved while the user was
        // away.
        checkToShowChapter();
        if (mHomeChapter != null) {
            mHomeChapter.notifyDataSetChanged();
            // An "itemIndex" of -1 means no expanded item was saved.
            int pos = SPUtils.getInstance().getInt("itemIndex", -1);
            if (pos >= 0) {//说明有保存的索引
                // Collapsing first and then expanding rebuilds the expanded item's children, so
                // they are redrawn with current data.
                mHomeChapter.collapse(pos);
                mHomeChapter.expand(pos);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @OnClick({R.id.tv_11, R.id.tv_12, R.id.tv_13, R.id.tv_14, R.id.tv_21, R.id.tv_22, R.id.tv_23, R.id.tv_24, R.id.b_chat})
    public void onClick(View view) {
        // Every listed button needs a logged-in user; without one, only the login path runs.
        if (MyApplication.getGlobalUserBean() == null) goToLogin(mActivity);
        else {
            switch (view.getId()) {
                case R.id.b_chat://QQ聊天
                    toChat();
                    break;
                case R.id.tv_11:
                    QuestionTypeActivity.startActivity(mActivity, subjectId, 1);
                    break;
                case R.id.tv_12:
                    RoadActivity.startActivity(mActivity, ContactFragment.newInstance(subjectId));
                    break;
                case R.id.tv_13://每日一题
                    RoadActivity.startActivity(mActivity, DayExeFragment.newInstance(subjectId));
                    break;
                case R.id.tv_14:
                    QuestionTypeActivity.startActivity(mActivity, subjectId, 2);
                    break;

                case R.id.tv_21://我的错题
                    // For subjectId "7" the tag is "7_error"; the collection case below uses
                    // "7_collection".
                    String tagId = subjectId + "_error";
                    checkContinue(tagId, isContinue -> {
                        if (!isContinue) {
                            SPUtils.getInstance().put(tagId, -1);
                            DbQuestionUtils.delQuestionsFromDbByTagId(tagId);
                        }
                        QuestionActivity.startActivity(mActivity, tagId, QuestionActivity.TYPE_ERROR_EXAM, subjectId, "错题集");
                    });
                    break;
                case R.id.tv_22://我的收藏
                    String ctagId = subjectId + "_collection";
                    checkContinue(ctagId, isContinue -> {
                        if (!isContinue) {
                            SPUtils.getInstance().put(ctagId, -1);
                            DbQuestionUtils.delQuestionsFromDbByTagId(ctagId);
                        }
                        PracticeActivity.startActivity(mActivity, ctagId,subjectId, PracticeActivity.TYPE_COLLECT);
                    });
                    break;
                case R.id.tv_23:
                    RoadActivity.startActivity(mActivity, NoticeFragment.newInstance(subjectId));
                    break;
                case R.id.tv_24://刷题记录
                    RoadActivity.startActivity(mActivity, BrushProblemFragment.newInstance(subjectId));
                    break;
            }
        }
    }

    private void toChat() {
        // The dialog stays up until the delayed runnable in the success callback dismisses it.
        TipLoadDialog ld = getLoadingDlg("加载中...");
        ld.show();
        SysParamsUtils.getParamList(new SysParamsUtils.OnParamListLoadListener() {
            @Override
            public void paramListLoadSuccess(ParamListBean paramListBean) {
                // The 200 ms delay runs on the button's view, so the dismissal and launch happen
                // on the main thread.
                bChat.postDelayed(() -> {
                    ld.dismiss();
                    // Chooses "group" or "wpa" as the chat type from the loaded parameters and
                    // adds the number from getQQ.
                    String url = "mqqwpa://im/chat?chat_type=" + (paramListBean.isGroup() ? "group" : "wpa") + "&uin=" + paramListBean.getQQ() + "&version=1";
                    // If no installed app can handle the URI, starting it throws and a short toast
                    // shows instead.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        ToastUtils.showShort("未安装手Q或安装的版本不支持");
                    }
                },200);
            }
        });
    }

    @SuppressLint("CheckResult")
    public void getBannerList() {
        // A failed request goes to DefaultErrorConsumer, and the banner stays without images.
        Api.getInstance().getAdvertList(subjectId)
                .compose(RxUtils.switchSchedulers())
                .subscribe(advertListBean -> {
                    // A failure while filling the banner is only printed, so it cannot reach the
                    // stream's error path.
                    try {
                        showBannerData(advertListBean.list);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, new DefaultErrorConsumer());
    }

    private void showBannerData(List<AdvertListBean.Advert> list) {
        mAdvert = list;
        List<String> imgUrls = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        for (AdvertListBean.Advert advert : list) {
            // Image address and title are added at the same index, so page n shows advert n's
            // image with advert n's title.
            imgUrls.add("http://files.example:8080/UploadFile/advert/" + advert.id + "/" + advert.imgName);
            titles.add(advert.title);
        }

        banner.setOnBannerListener(position -> {//0-网页，3-外部url
            // The banner position indexes mAdvert, which holds the same list used to build
            // imgUrls, so the two stay aligned.
            AdvertListBean.Advert advert = mAdvert.get(position);
            if (advert.refType == 0) {
                // Type 0 opens the advert's own HTML page, named after its id, in the in-app web
                // screen.
                String webUrl = "http://files.example:8080/UploadFile/advert/" + advert.id + "/" + advert.id + ".html";
                WebActivity.startActivity(mActivity, webUrl, list.get(position).title);
            } else if (advert.refType == 1) {

            } else if (advert.refType == 2) {

            } else if (advert.refType == 3) {
                // Type 3 hands the advert's url to any app that handles ACTION_VIEW; with none
                // installed, the exception is only printed.
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse(advert.url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        // Pages change every 3000 ms; the images and titles lists must be the same length and
        // order.
        banner.setImages(imgUrls)
                .setBannerTitles(titles)
                .setDelayTime(3000)
                .setBannerStyle(5)
                .setImageLoader(new ImageLoader() {
                    @Override
                    public void displayImage(Context context, Object path, ImageView imageView) {
                        // The light grey drawable shows while each image loads.
                        GlideApp.with(mActivity).load(path).placeholder(new ColorDrawable(Color.parseColor("#f6f6f6"))).into(imageView);
                    }
                }).start();
    }

    /**
     * The list argument carries one page of results, and null means the request failed.
     */
    protected void showChapterData(BaseQuickAdapter adapter, List list) {
        if (list == null) {
            // Failure with nothing shown yet swaps in the error view; failure after data already
            // loaded only marks the load-more as failed.
            if (adapter.getData().size() < 1) {
                adapter.setEmptyView(error_view3);//错误view
                adapter.notifyDataSetChanged();
            } else adapter.loadMoreFail();
        } else {
            // An empty result with nothing loaded shows the empty view.
            if (list.size() == 0 && adapter.getData().size() == 0) {
                adapter.setEmptyView(empty_view3);//空view
                adapter.notifyDataSetChanged();
            } else if (adapter.getData().size() == 0) {
                adapter.setNewData(list);
                adapter.disableLoadMoreIfNotFullPage();
            } else {
                // On later pages an empty result ends load-more, while a non-empty one is appended
                // and the load is marked complete.
                if (list.size() == 0) adapter.loadMoreEnd();
                else {
                    adapter.addData(list);
                    adapter.loadMoreComplete();
                }
            }
        }
    }

    public void initViewForRecyclerChapter(RecyclerView recyclerView) {
        // Each view is inflated against the list's parent without being attached, so its layout
        // parameters fit but the adapter decides when it shows.
        progress_view3 = mActivity.getLayoutInflater().inflate(R.layout.view_progress, (ViewGroup) recyclerView.getParent(), false);
        empty_view3 = mActivity.getLayoutInflater().inflate(R.layout.view_empty, (ViewGroup) recyclerView.getParent(), false);
        error_view3 = mActivity.getLayoutInflater().inflate(R.layout.view_error, (ViewGroup) recyclerView.getParent(), false);
    }

}
