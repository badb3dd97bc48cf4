/*
 * Shows one exam question and lets the user answer it, then reveals the answer and its
 * explanation. Arguments from a factory become the question and its position in initData. initView
 * builds the title, the images and one row per option, placed either in a radio group for single
 * answers or in a plain list for several answers. Answering writes myAnswer and answerStatus into
 * the question object, colours and disables the rows, and passes the question and its index to the
 * listener. onResume repeats the colours and the answer card for a question already answered.
 */
package com.draletia.buildingexam.ui.home.quetion;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.hcg.myutilslibrary.dialog.RxDialogScaleView;
import com.hcg.myutilslibrary.widget.AlphaImageButton;
import com.hcg.myutilslibrary.widget.CommonShapeButton;
import com.draletia.buildingexam.GlideApp;
import com.draletia.buildingexam.R;
import com.draletia.buildingexam.base.BaseFragment;
import com.draletia.buildingexam.bean.QuestionBean;
import com.draletia.buildingexam.utils.SizeUtils;
import com.draletia.buildingexam.utils.SpanUtils;
import com.draletia.buildingexam.utils.StringUtils;
import com.draletia.buildingexam.widget.MyLinearLayout;
import com.draletia.buildingexam.widget.MyRadioGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 选项
 */
public class OptionFragment extends BaseFragment {

    /**
     * Prefix joined to each image name, src path and option image before loading, so those values
     * are relative names.
     */
    private static final String QUESTION_IMG_URL = "http://exam-files.example:8080/UploadFile/Question/";

    @BindView(R.id.tv_menu_title)
    TextView tvMenuTitle;
    @BindView(R.id.iv_back)
    AlphaImageButton ivBack;
    @BindView(R.id.title_bar)
    View titleBar;
    @BindView(R.id.ll_title_img)
    LinearLayout llTitleImg;
    @BindView(R.id.tv_question_title)
    TextView tvQuestionTitle;
    @BindView(R.id.ll_question_title)
    LinearLayout llQuestionTitle;
    @BindView(R.id.ll_multi_choose)
    LinearLayout llMultiChoose;
    @BindView(R.id.b_sure)
    CommonShapeButton bSure;
    @BindView(R.id.ll_multi_root)
    LinearLayout llMultiRoot;
    @BindView(R.id.b_scan)
    CommonShapeButton bScan;
    @BindView(R.id.rg_group)
    MyRadioGroup rgGroup;
    @BindView(R.id.tv_answer)
    TextView tvAnswer;
    @BindView(R.id.ll_answer_img)
    LinearLayout llAnswerImg;
    @BindView(R.id.tv_detail)
    TextView tvDetail;
    @BindView(R.id.ll_detail)
    LinearLayout llDetail;
    @BindView(R.id.cv_answer)
    CardView cvAnswer;
    /**
     * Read from the arguments; its myAnswer and answerStatus are changed in place, and this same
     * object is what the listener receives.
     */
    private QuestionBean.Question mQuestion;
    /**
     * Position passed back unchanged to the listener.
     */
    private int index;
    /**
     * Images whose type is not 0, sorted by no in initView and drawn by initAnswerExplain, so
     * initView must run before any answer is shown.
     */
    private List<QuestionBean.Question.QuestionImg> answerImages;
    private boolean isExam;

    /**
     * Called once a question is answered, or for type 3 once its answer is opened, with the
     * changed question and its index.
     */
    public interface OnAnswerQuestionListener {
        void onAnswer(QuestionBean.Question question, int index);
    }

    /**
     * Optional; every call site checks it for null.
     */
    private OnAnswerQuestionListener listener;

    /**
     * Leaves showBar out, so initData reads it as false and the title bar keeps its defaults.
     */
    public static OptionFragment newInstance(QuestionBean.Question question, int index, boolean isExam) {
        Bundle args = new Bundle();
        args.putSerializable("question", question);
        args.putInt("index", index);
        args.putBoolean("isExam", isExam);
        OptionFragment fragment = new OptionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the other factory but with showBar; true sets the title and shows a back button
     * wired to the activity's back press.
     */
    public static OptionFragment newInstance(boolean showBar, QuestionBean.Question question, int index, boolean isExam) {
        Bundle args = new Bundle();
        args.putSerializable("question", question);
        args.putBoolean("showBar", showBar);
        args.putInt("index", index);
        args.putBoolean("isExam", isExam);
        OptionFragment fragment = new OptionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_option;
    }

    @Override
    protected void initData() {
        // initView reads mQuestion, so this must run before it.
        mQuestion = (QuestionBean.Question) getArguments().getSerializable("question");
        index = getArguments().getInt("index");
        isExam = getArguments().getBoolean("isExam");
        if (getArguments().getBoolean("showBar", false)) {
            tvMenuTitle.setText("题目");
            visible(ivBack);
            ivBack.setOnClickListener(v -> mActivity.onBackPressed());
        }
    }

    @SuppressLint("CheckResult")
    @Override
    protected void initView() {
        //图片数据处理
        List<QuestionBean.Question.QuestionImg> titleImages = new ArrayList<>();
        answerImages = new ArrayList<>();
        // Images with type 0 go above the options; every other type is kept for the explanation.
        for (QuestionBean.Question.QuestionImg image : mQuestion.images) {
            if (image.type == 0) {
                titleImages.add(image);
            } else {
                answerImages.add(image);
            }
        }
        // Ascending by no; for example images numbered 3, 1, 2 are shown as 1, 2, 3.
        Collections.sort(titleImages, (o1, o2) -> o1.no - o2.no);
        Collections.sort(answerImages, (o1, o2) -> o1.no - o2.no);

        // With no title images the container is hidden; otherwise each image is added in sorted
        // order.
        if (titleImages.size() == 0) {
            llTitleImg.setVisibility(View.GONE);
        }
        for (QuestionBean.Question.QuestionImg titleImage : titleImages) {
            llTitleImg.addView(getImg(QUESTION_IMG_URL + titleImage.imgName));
        }
        // isMultiChoose picks which container is shown, and the option loop below fills only that
        // one.
        llMultiRoot.setVisibility(mQuestion.isMultiChoose() ? View.VISIBLE : View.GONE);
        rgGroup.setVisibility(mQuestion.isMultiChoose() ? View.GONE : View.VISIBLE);
        initQuestionTitleView();
        //简答
        if (mQuestion.type == 3) { //简答
            // Short-answer questions have no options to pick, so both containers are hidden and
            // the scan button reveals the explanation instead.
            llMultiChoose.setVisibility(View.GONE);
            rgGroup.setVisibility(View.GONE);
            bScan.setVisibility(View.VISIBLE);
            bScan.setOnClickListener(v -> {
                // Only the first tap counts: status becomes 1 and the card shows only the
                // explanation, since tvAnswer is hidden; later taps do nothing, so the explanation
                // images are not added twice.
                if (mQuestion.answerStatus != 1) {
                    mQuestion.answerStatus = 1;
                    cvAnswer.setVisibility(View.VISIBLE);
                    tvAnswer.setVisibility(View.GONE);
                    initAnswerExplain();
                    if (listener != null)
                        listener.onAnswer(mQuestion, index);
                }
            });
        }
        //动态创建每个选项
        char A = 65;
        // Letters count from 'A' (65): option 0 gets "A" and option 2 gets "C"; the row's child
        // position in its container is the same index used in the answer strings.
        for (int i = 0; i < mQuestion.getOptions().size(); i++) {
            char optionA = (char) (A + i);
            if (mQuestion.isMultiChoose()) {
                llMultiChoose.addView(getOptionLL("" + optionA, mQuestion.getOptions().get(i)));
            } else {
                rgGroup.addView(getOptionLL("" + optionA, mQuestion.getOptions().get(i)));
            }
        }
    }

    @Override
    public void onResume() {
        // 刷新数据后，做一些默认设置，保证数据正确性
        String myAnswer = mQuestion.myAnswer;
        // Replays colours for an answered question when the page is shown again; nothing happens
        // while answerStatus is 0 or myAnswer is empty.
        if (!TextUtils.isEmpty(myAnswer) && mQuestion.answerStatus != 0) {
            //单选
            if (!mQuestion.isMultiChoose()) {
                // The wrong pick is painted red first and the correct option blue second, so when
                // both are the same index blue wins.
                changeViewColor(Integer.parseInt(mQuestion.myAnswer), R.color.color_red);
                changeViewColor(Integer.parseInt(mQuestion.answer), R.color.color_blue);
            } else {
                //多选
                List<String> splitMyAnswer = new ArrayList<>(Arrays.asList(mQuestion.myAnswer.split(",")));
                List<String> splitAnswer = new ArrayList<>(Arrays.asList(mQuestion.answer.split(",")));
                changeViewColor(splitAnswer, R.color.color_blue);
                // For myAnswer "0,1,3" and answer "0,2": 0 and 2 turn blue, then 1 and 3 remain
                // and turn red; 2, missing from the user's picks, still shows blue.
                splitMyAnswer.removeAll(splitAnswer);
                //自己答案中多出的部分
                changeViewColor(splitMyAnswer, R.color.red);
            }
        }
        // The answer part is built once per view: an answered view shown again keeps it.
        if (mQuestion.answerStatus != 0 && cvAnswer.getVisibility() != View.VISIBLE) {
            showAnswer();
        }
        super.onResume();
    }

    /**
     * Builds the title: a coloured type label plus the text up to the first <img goes into
     * tvQuestionTitle, and the rest is split into alternating text views and images in
     * llQuestionTitle.
     */
    private void initQuestionTitleView() {
        SpanUtils spanUtils = new SpanUtils()
                .append(String.format(" %s ", getTextByQuestionType(mQuestion.type)))
                .setFontSize(13, true)
                .setForegroundColor(getResources().getColor(R.color.colorPrimary));
        String title = mQuestion.title;
        // This local index hides the field of the same name; the listener calls elsewhere still
        // use the field.
        int index = title.indexOf("<img");
        if (index == -1) { //如果没有找到，那么直接设置文本
            tvQuestionTitle.setText(spanUtils.append(title).create());
        } else {
            tvQuestionTitle.setText(spanUtils.append(title.substring(0, index)).create());
            title = title.substring(index, title.length());
            // Any exception, such as a src value with no closing quote before the '>', ends the
            // parsing; views already added stay and the remaining text is not shown.
            try {
                while (true) {
                    index = title.indexOf("<img");
                    if (index != -1) {
                        if (title.indexOf(">", index) != -1) { //确认找到
                            // For "a<img src=\"p.png\">b" the tag text is <img src="p.png, the
                            // path is p.png, and a text view for the text before the tag, here
                            // empty, is added ahead of the image.
                            String imgStr = title.substring(index, title.indexOf(">", index));
                            String imgPath = imgStr.substring(imgStr.indexOf("src=\"") + "src=\"".length(), imgStr.length());
                            imgPath = imgPath.substring(0, imgPath.indexOf("\""));
                            String text = title.substring(0, index);
                            TextView tv = getTv(text);
                            llQuestionTitle.addView(tv);
                            llQuestionTitle.addView(getImg(QUESTION_IMG_URL + imgPath));
                            // Continues after the first '>' of the tag, which closes the tag just handled.
                            title = title.substring(title.indexOf(">", index) + 1, title.length());
                        } else {
                            // An unclosed tag: the rest is shown as text.
                            break;
                        }
                    } else {
                        break;
                    }
                }
                // Text after the last tag, or from an unclosed tag onward, gets its own view.
                if (!TextUtils.isEmpty(title)) {
                    TextView tv = getTv(title);
                    llQuestionTitle.addView(tv);
                }
            } catch (Exception e) {
            }

        }
    }

    @NonNull
    private TextView getTv(String text) {
        // Plain 16sp dark grey text filling the width, used for the title and explanation segments
        // between images.
        TextView tv = new TextView(mActivity);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(lp);
        tv.setLineSpacing(1, 1.2f);
        tv.setTextColor(Color.parseColor("#333333"));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setText(text);
        return tv;
    }

    /**
     * Images load asynchronously through Glide; with a 100dp maximum height and adjusted bounds, a
     * large image scales down keeping its aspect ratio.
     */
    private ImageView getImg(String imgUrl) {
        ImageView iv = new ImageView(mActivity);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = SizeUtils.dp2px(6);
        lp.bottomMargin = SizeUtils.dp2px(6);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        iv.setLayoutParams(lp);
        iv.setMaxHeight(SizeUtils.dp2px(100));
        iv.setAdjustViewBounds(true);
        GlideApp.with(mActivity)
                .load(imgUrl)
                .into(iv);
        iv.setOnClickListener(v -> {
            // 图片还没加载好时不放大
            if (!(iv.getDrawable() instanceof BitmapDrawable)) {
                return;
            }
            RxDialogScaleView dlg = new RxDialogScaleView(mActivity);
            dlg.setImage(((BitmapDrawable) iv.getDrawable()).getBitmap());
            dlg.show();
        });
        return iv;
    }

    /**
     * Label for the four type codes: 0 single choice, 1 true/false, 2 multiple choice, 3 short
     * answer; any other code gives an empty label.
     */
    private String getTextByQuestionType(int type) {
        String text = "";
        switch (type) {
            case 0:
                text = "(单选题)";
                break;
            case 1:
                text = "(判断题)";
                break;
            case 2:
                text = "(多选题)";
                break;
            case 3:
                text = "(简答题)";
                break;
        }
        return text;
    }

    @SuppressLint("ClickableViewAccessibility")
    private LinearLayout getOptionLL(String optionA, QuestionBean.Question.OptionContent option) {
        LinearLayout ll = getMyLinearLayout();
        TextView tv = getMyTextView(optionA, option);
        RadioButton rb = getMyRadioButton(option);
        ll.addView(tv);
        ll.addView(rb);
        // Both children are disabled; the button's checked state is changed only by code, through
        // the row's click listener.
        tv.setEnabled(false);
        rb.setEnabled(false);
        rb.setChecked(false);
        // 本题如果已经答了题，无论是单选/多选都不能点击了
        // The row is not in its group yet, so it is disabled itself.
        if (mQuestion.answerStatus != 0) {
            ll.setEnabled(false);
        }
        //点击给按钮设置选中
        ll.setOnClickListener(v -> {
            // Position among the multiple-answer rows; checking colours the row blue, clearing it
            // restores the default colour.
            int answer = llMultiChoose.indexOfChild(ll);
            if (!rb.isChecked()) {
                // In single-answer mode this check fires the button's listener below, which
                // records and grades the pick.
                rb.setChecked(true);
                List<String> list = new ArrayList<>();
                list.add("" + answer);
                changeViewColor(list, R.color.color_blue);
            } else {
                rb.setChecked(false);
                List<String> list = new ArrayList<>();
                list.add("" + answer);
                changeViewColor(list, R.color.color_3);
            }
        });

        // 点击确定按钮
        mRootView.findViewById(R.id.b_sure).setOnClickListener(v -> {
            // Only grades multiple-answer questions not answered yet, so a second tap does
            // nothing.
            if (mQuestion.isMultiChoose() && mQuestion.answerStatus == 0) {
                List<Integer> integers = getAllCheckedRadio();
                // Checked indexes ascend, so rows 0 and 2 give "0,2".
                String indexs = "";
                for (Integer integer : integers) {
                    indexs += integer + ",";
                }
                if (indexs.contains(",")) {
                    indexs = indexs.substring(0, indexs.lastIndexOf(","));
                }
                mQuestion.myAnswer = indexs;
                // Grading is an exact string match, so the answer must use the same ascending,
                // comma-only form: "0,2" matches "0,2" but not "2,0" or "0, 2".
                if (mQuestion.myAnswer.equals(mQuestion.answer)) {
                    mQuestion.answerStatus = 1;
                } else {
                    mQuestion.answerStatus = 2;
                    List<String> splitMyAnswer = new ArrayList<>(Arrays.asList(mQuestion.myAnswer.split(",")));
                    List<String> splitAnswer = new ArrayList<>(Arrays.asList(mQuestion.answer.split(",")));
                    // The wrong picks, painted blue when checked, turn red.
                    splitMyAnswer.removeAll(splitAnswer);
                    changeViewColor(splitMyAnswer, R.color.red);
                }
                // answerStatus is set before showAnswer because the answer text colour depends on
                // it.
                showAnswer();
                // Disabling the rows stops further toggles after grading.
                unableChoose(true);
                if (listener != null)
                    listener.onAnswer(mQuestion, index);
            }
        });

        //点击给按钮设置选中(单选)
        rb.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Fires for every check, including the setChecked from the row click; unchecking is
            // ignored.
            if (isChecked && !mQuestion.isMultiChoose()) {
                // The button's parent is the row, so its position in rgGroup is the picked option
                // index.
                int result = rgGroup.indexOfChild((View) rb.getParent());
                mQuestion.myAnswer = "" + result;
                // The single-answer branch of showAnswer does not read answerStatus, so setting
                // the status afterwards gives the same result.
                showAnswer();
                // For a single-answer question the answer must be a plain integer index, or
                // parsing throws.
                int rightAnswer = Integer.parseInt(mQuestion.answer);
                if (result == rightAnswer) {
                    mQuestion.answerStatus = 1;
                    changeViewColor(rightAnswer, R.color.color_blue);
                } else {
                    mQuestion.answerStatus = 2;
                    changeViewColor(Integer.parseInt(mQuestion.myAnswer), R.color.color_red);
                    changeViewColor(rightAnswer, R.color.color_blue);
                }
                unableChoose(false);
                if (listener != null)
                    listener.onAnswer(mQuestion, index);
            }
        });
        return ll;
    }

    // 给对的RadioButton文字改变颜色
    private void changeViewColor(int rightAnswer, int colorRes) {
        try {
            RadioButton rbRight = (RadioButton) ((LinearLayout) rgGroup.getChildAt(rightAnswer)).getChildAt(1);
            rbRight.setTextColor(getResources().getColor(colorRes));
            TextView tvRight = (TextView) ((LinearLayout) rgGroup.getChildAt(rightAnswer)).getChildAt(0);
            tvRight.setTextColor(getResources().getColor(colorRes));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 给对的RadioButton文字改变颜色
    private void changeViewColor(List<String> list, int colorRes) {
        // Same for llMultiChoose, with each entry parsed from a string index; a bad entry is
        // logged and the loop moves on to the next.
        for (int i = 0; i < list.size(); i++) {
            try {
                RadioButton rbTemp = (RadioButton) ((LinearLayout) llMultiChoose.getChildAt(Integer.parseInt(list.get(i)))).getChildAt(1);
                TextView tvTemp = (TextView) ((LinearLayout) llMultiChoose.getChildAt(Integer.parseInt(list.get(i)))).getChildAt(0);
                rbTemp.setTextColor(getResources().getColor(colorRes));
                tvTemp.setTextColor(getResources().getColor(colorRes));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 本题单选/多选后不可点击（单选点一个选项，多选点一个确定按钮）
    private void unableChoose(boolean isMultiChoose) {
        if (isMultiChoose) {
            for (int i = 0; i < llMultiChoose.getChildCount(); i++) {
                llMultiChoose.getChildAt(i).setEnabled(false);
            }
        } else {
            for (int i = 0; i < rgGroup.getChildCount(); i++) {
                rgGroup.getChildAt(i).setEnabled(false);
            }
        }
    }


    // 展示答案部分（答对答错都展示）
    private void showAnswer() {
        // Reveals the card and fills the answer text; the explanation is appended on each call, so
        // callers show it once, as onResume does by checking the card's visibility.
        cvAnswer.setVisibility(View.VISIBLE);
        //显示答案
        if (mQuestion.isMultiChoose()) {
            String[] split = mQuestion.answer.split(",");
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < split.length; i++) {
                // Each index becomes a letter, so answer "0,2" prints "A,C"; the break skips the
                // comma after the last letter.
                sb.append((char) ((Integer.parseInt(split[i])) + 65));
                if (split.length - 1 == i)
                    break;
                sb.append(",");
            }
            // Dark text when the picks were right, red otherwise.
            tvAnswer.setTextColor(Color.parseColor(mQuestion.answerStatus == 1 ? "#333333" : "#ff0000"));
            tvAnswer.setText(String.format("答案：%s", sb.toString()));
        } else {
            // An empty answer leaves the answer text as it was.
            if (!TextUtils.isEmpty(mQuestion.answer)) {
                tvAnswer.setText(String.format("答案：%s", (char) (Integer.parseInt(mQuestion.answer) + 65)));
            }
        }
        initAnswerExplain();
    }

    /**
     * Adds every answer image, hiding the container when there are none, then parses the
     * explanation for <img tags the same way as the title, with the text before the first tag
     * shown after a grey label.
     */
    private void initAnswerExplain() {
        // 答案的图片
        if (answerImages.size() == 0) {
            llAnswerImg.setVisibility(View.GONE);
        }
        for (QuestionBean.Question.QuestionImg answerImage : answerImages) {
            llAnswerImg.addView(getImg(QUESTION_IMG_URL + answerImage.imgName));
        }
        SpanUtils spanUtils = new SpanUtils()
                .append("解析：")
                .setForegroundColor(Color.parseColor("#707070"));
        String title = mQuestion.explain;
        int index = title.indexOf("<img");
        if (index == -1) { //如果没有找到，那么直接设置文本
            tvDetail.setText(spanUtils.append(title).create());
        } else {
            tvDetail.setText(spanUtils.append(title.substring(0, index)).create());
            title = title.substring(index, title.length());
            // As in the title, an exception stops parsing and keeps the views already added.
            try {
                while (true) {
                    index = title.indexOf("<img");
                    if (index != -1) {
                        if (title.indexOf(">", index) != -1) { //确认找到
                            String imgStr = title.substring(index, title.indexOf(">", index));
                            String imgPath = imgStr.substring(imgStr.indexOf("src=\"") + "src=\"".length(), imgStr.length());
                            imgPath = imgPath.substring(0, imgPath.indexOf("\""));
                            String text = title.substring(0, index);
                            TextView tv = getTv(text);
                            llDetail.addView(tv);
                            llDetail.addView(getImg(QUESTION_IMG_URL + imgPath));
                            title = title.substring(title.indexOf(">", index) + 1, title.length());
                        } else {
                            break;
                        }
                    } else {
                        break;
                    }
                }
                if (!TextUtils.isEmpty(title)) {
                    TextView tv = getTv(title);
                    llDetail.addView(tv);
                }
            } catch (Exception e) {
            }

        }
    }

    /**
     * Row container; RadioGroup.LayoutParams extends LinearLayout.LayoutParams, so the same row
     * fits in both rgGroup and llMultiChoose.
     */
    private LinearLayout getMyLinearLayout() {
        LinearLayout myll = new MyLinearLayout(mActivity);
        RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        myll.setLayoutParams(layoutParams);
        myll.setOrientation(LinearLayout.HORIZONTAL);
        myll.setGravity(Gravity.CENTER_VERTICAL);
        myll.setPadding(SizeUtils.dp2px(30), SizeUtils.dp2px(6), SizeUtils.dp2px(30), SizeUtils.dp2px(6));
        myll.setBackgroundDrawable(getResources().getDrawable(R.drawable.qmui_s_list_item_bg_with_border_none));
        return myll;
    }

    private TextView getMyTextView(String text, QuestionBean.Question.OptionContent option) {
        TextView textView = new TextView(mActivity);
        // The letter badge is shown only when the option has no name text; options with a name
        // hide it.
        if (TextUtils.isEmpty(option.optionName)) {
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(SizeUtils.dp2px(25), SizeUtils.dp2px(25));
        textView.setLayoutParams(layoutParams1);
        textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_option_bg));
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(getResources().getColor(R.color.color_3));
        textView.setText(text);
        return textView;
    }

    private RadioButton getMyRadioButton(QuestionBean.Question.OptionContent optionContent) {
        RadioButton radioButton = new RadioButton(mActivity);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams2.leftMargin = SizeUtils.dp2px(6);
        radioButton.setLayoutParams(layoutParams2);
        radioButton.setTextColor(getResources().getColor(R.color.color_3));
        // An option image is fetched as a bitmap; the button has no text until it arrives, then
        // shows the name followed by the image.
        if (!TextUtils.isEmpty(optionContent.optionImg)) {
            GlideApp.with(mActivity)
                    .asBitmap()
                    .load(QUESTION_IMG_URL + optionContent.optionImg)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            radioButton.setText(new SpanUtils().append(StringUtils.toString(optionContent.optionName)).appendImage(resource).create()); // 设置图片
                        }
                    });
        } else {
            radioButton.setText(optionContent.optionName); // 老老实实设置文字
        }
        radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        return radioButton;
    }

    /**
     * Returns the positions of checked rows in ascending order, reading the radio button at child
     * 1 of each row.
     */
    public List<Integer> getAllCheckedRadio() {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < llMultiChoose.getChildCount(); i++) {
            RadioButton rb = (RadioButton) ((LinearLayout) llMultiChoose.getChildAt(i)).getChildAt(1);
            if (rb.isChecked()) {
                list.add(i);
            }
        }
        return list;
    }

    /**
     * Replaces any earlier listener; passing null stops the notifications.
     */
    public void setOnAnswerListener(OnAnswerQuestionListener listener) {
        this.listener = listener;
    }
}
