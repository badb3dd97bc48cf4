/*
 * Shows a chapter tree for one subject, lets the user pick chapters, and starts a daily practice
 * exam from the picked chapters. initView builds the list and calls getData, which loads the
 * chapters, puts an all-chapters entry with an empty id at the top, and keeps the start button
 * disabled and grey until the request ends. Tapping start runs startIt, which checks the question
 * count and time fields, gathers picked chapters through getAllCheckedData and passes their ids as
 * JSON to QuestionActivity. The request subscription is kept in a field and disposed in onDestroy.
 */
package com.draletia.buildingexam.ui.home.day;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.hcg.myutilslibrary.widget.AlphaImageButton;
import com.hcg.myutilslibrary.widget.CommonShapeButton;
import com.draletia.buildingexam.MyApplication;
import com.draletia.buildingexam.R;
import com.draletia.buildingexam.adapter.ChapterMultiChooseAdapter;
import com.draletia.buildingexam.api.Api;
import com.draletia.buildingexam.api.DefaultListErrorConsumer;
import com.draletia.buildingexam.base.BaseFragment;
import com.draletia.buildingexam.bean.ChapterExeListBean;
import com.draletia.buildingexam.ui.home.quetion.QuestionActivity;
import com.draletia.buildingexam.utils.KeyboardUtils;
import com.draletia.buildingexam.utils.RxUtils;
import com.draletia.buildingexam.utils.ToastUtils;
import com.draletia.buildingexam.widget.MyLinearLayoutManager;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class DayExeFragment extends BaseFragment {

	@BindView(R.id.iv_back)
	ImageView ivBack;
	@BindView(R.id.tv_menu_title)
	TextView tvMenuTitle;
	@BindView(R.id.title_bar)
	RelativeLayout titleBar;
	@BindView(R.id.iv_filter)
	AlphaImageButton ivFilter;
	@BindView(R.id.rv_list)
	RecyclerView rvList;
	@BindView(R.id.tv_commit)
	TextView tvCommit;
	@BindView(R.id.et_num)
	EditText etNum;
	@BindView(R.id.et_time)
	EditText etTime;
	@BindView(R.id.b_start)
	CommonShapeButton bStart;
	/**
	 * Holds the top-level chapters; nested chapters are reached through each Chapter's children
	 * list.
	 */
	private BaseQuickAdapter<ChapterExeListBean.Chapter, BaseViewHolder> mChapterAdapter;
	private String subjectId;

	/**
	 * The subject id travels in the arguments bundle, and initData reads it back so that getData
	 * can send it with the request.
	 */
	public static DayExeFragment newInstance(String subjectId) {
		Bundle args = new Bundle();
		args.putSerializable("subjectId", subjectId);
		DayExeFragment fragment = new DayExeFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_day_exe;
	}

	@Override
	protected void initData() {
		this.subjectId = getArguments().getString("subjectId");
	}

	@Override
	protected void initView() {
		visible(ivBack);
		tvMenuTitle.setText("每日一练");
		initViewForRecycler(rvList);
		tvEmptyForEmptyView.setText("暂无相关章节.");
		rvList.setLayoutManager(new MyLinearLayoutManager(mActivity));
		mChapterAdapter = new ChapterMultiChooseAdapter(null);
		mChapterAdapter.bindToRecyclerView(rvList);
		getData();
	}

	@SuppressLint("CheckResult")
	private void getData() {
		bStart.setEnabled(false);
		bStart.setFillColorBg(0xff777777);
		mChapterAdapter.setEmptyView(progress_view);
		// The empty id marks this entry as "every chapter"; startIt turns an empty first id into
		// an empty filter.
		ChapterExeListBean.AllChapter allChapter = new ChapterExeListBean.AllChapter("", "所有章节", "", 0, true);
		disposable = Api.getInstance().getChapterListExe(subjectId, 0)
				       .compose(RxUtils.switchSchedulers())
				       .subscribe(chapterListBean -> {
					       bStart.setEnabled(true);
					       bStart.setFillColorBg(getResources().getColor(R.color.colorPrimary));
					       // The entry is only prepended while the adapter is empty, so a later
					       // load into a filled list does not add a second all-chapters row.
					       if (mChapterAdapter.getData().size() == 0) {
						       if (chapterListBean.list == null) {
							       chapterListBean.list = new ArrayList<>();
						       }
						       chapterListBean.list.add(0, allChapter);
					       }
					       showListData(mChapterAdapter, chapterListBean.getFormedMultiData());
				       }, new DefaultListErrorConsumer() {
					       @Override
					       public void error() {
						       // A failed load still re-enables start and leaves only the
						       // all-chapters entry, so an exam can begin with no chapter filter.
						       bStart.setEnabled(true);
						       bStart.setFillColorBg(getResources().getColor(R.color.colorPrimary));
						       List<ChapterExeListBean.Chapter> chapters = new ArrayList<>();
						       chapters.add(allChapter);
						       showListData(mChapterAdapter, chapters);
					       }
				       });
	}

	@OnClick({R.id.b_start, R.id.iv_back})
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.b_start:
				startIt();
				break;
			case R.id.iv_back:
				mActivity.onBackPressed();
				break;
		}
	}

	/**
	 * Kept so onDestroy can cancel the chapter request; otherwise its callbacks could touch views
	 * and resources after the fragment is gone.
	 */
	private Disposable disposable;

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (disposable != null) {
			disposable.dispose();
		}
	}

	private void startIt() {
		String num = etNum.getText().toString().trim();
		String time = etTime.getText().toString().trim();
		// The count is checked before the time, and the keyboard opens on the first empty field;
		// both values are passed on as unparsed strings.
		if (TextUtils.isEmpty(num)) {
			ToastUtils.showShort("请输入试卷题数");
			KeyboardUtils.showSoftInput(etNum);
		}
		else if (TextUtils.isEmpty(time)) {
			ToastUtils.showShort("请输入考试时间");
			KeyboardUtils.showSoftInput(etTime);
		}
		else {
			String ids = "";
			List<ChapterExeListBean.Chapter> allCheckedData = getAllCheckedData();
			if (allCheckedData.size() == 0) {
				ToastUtils.showShort("请选择章节.");
			}
			else {
				// The all-chapters entry is first in the adapter data, so when it is checked its
				// empty id comes first and ids stays empty even if other chapters are also
				// checked.
				List<String> chapterIds = new ArrayList<>();
				for (ChapterExeListBean.Chapter item : allCheckedData) {
					if (item.isChecked) {
						chapterIds.add(item.id);
					}
				}
				// an empty first id means "all chapters", sent as no filter
				if (chapterIds.size() > 0 && !TextUtils.isEmpty(chapterIds.get(0))) {
					ids = MyApplication.getGlobalGson().toJson(chapterIds);
				}
				QuestionActivity.startActivity(mActivity, QuestionActivity.TYPE_DAY_EXAM, subjectId, time, num, ids);
			}
		}
	}

	/**
	 * A checked chapter is taken whole and its children are skipped; an unchecked one is searched
	 * for checked descendants. For example, unchecked A with checked child A1 and unchecked child
	 * A2, where A2 has checked child A2a, gives [A1, A2a].
	 */
	private List<ChapterExeListBean.Chapter> getAllCheckedData() {
		List<ChapterExeListBean.Chapter> temp = new ArrayList<>();
		for (ChapterExeListBean.Chapter chapter : mChapterAdapter.getData()) {
			if (chapter.isChecked) {
				temp.add(chapter);
			}
			else {
				checkIt(temp, chapter);
			}
		}
		return temp;
	}

	/**
	 * Recurses once per tree level; a null children list ends that branch.
	 */
	private void checkIt(List<ChapterExeListBean.Chapter> temp, ChapterExeListBean.Chapter chapter) {
		if (chapter.children != null) {
			for (ChapterExeListBean.Chapter child : chapter.children) {
				if (child.isChecked) {
					temp.add(child);
				}
				else {
					checkIt(temp, child);
				}
			}
		}
	}


}
