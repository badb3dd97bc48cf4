package com.draletia.buildingexam.ui.home.quetion;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.hcg.myutilslibrary.widget.AlphaImageButton;
import com.hcg.myutilslibrary.widget.CommonShapeButton;
import com.draletia.buildingexam.R;
import com.draletia.buildingexam.widget.MyRadioGroup;

/**
 * Holds the fragment only between construction and unbind.
 */
public class OptionFragment_ViewBinding implements Unbinder {
  private OptionFragment target;

  @UiThread
  public OptionFragment_ViewBinding(OptionFragment target, View source) {
    this.target = target;

    // Each lookup throws if the source has no view with this id, and the quoted field name goes
    // into that error message. titleBar is kept as a plain View, so it needs no type check.
    target.titleBar = Utils.findRequiredView(source, R.id.title_bar, "field 'titleBar'");
    // The AsType lookups also throw if the view found is not of the given class.
    target.tvMenuTitle = Utils.findRequiredViewAsType(source, R.id.tv_menu_title, "field 'tvMenuTitle'", TextView.class);
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", AlphaImageButton.class);
    target.rgGroup = Utils.findRequiredViewAsType(source, R.id.rg_group, "field 'rgGroup'", MyRadioGroup.class);
    target.llMultiChoose = Utils.findRequiredViewAsType(source, R.id.ll_multi_choose, "field 'llMultiChoose'", LinearLayout.class);
    target.llMultiRoot = Utils.findRequiredViewAsType(source, R.id.ll_multi_root, "field 'llMultiRoot'", LinearLayout.class);
    target.tvQuestionTitle = Utils.findRequiredViewAsType(source, R.id.tv_question_title, "field 'tvQuestionTitle'", TextView.class);
    target.bSure = Utils.findRequiredViewAsType(source, R.id.b_sure, "field 'bSure'", CommonShapeButton.class);
    target.cvAnswer = Utils.findRequiredViewAsType(source, R.id.cv_answer, "field 'cvAnswer'", CardView.class);
    target.tvAnswer = Utils.findRequiredViewAsType(source, R.id.tv_answer, "field 'tvAnswer'", TextView.class);
    target.tvDetail = Utils.findRequiredViewAsType(source, R.id.tv_detail, "field 'tvDetail'", TextView.class);
    target.bScan = Utils.findRequiredViewAsType(source, R.id.b_scan, "field 'bScan'", CommonShapeButton.class);
    target.llTitleImg = Utils.findRequiredViewAsType(source, R.id.ll_title_img, "field 'llTitleImg'", LinearLayout.class);
    target.llAnswerImg = Utils.findRequiredViewAsType(source, R.id.ll_answer_img, "field 'llAnswerImg'", LinearLayout.class);
    target.llQuestionTitle = Utils.findRequiredViewAsType(source, R.id.ll_question_title, "field 'llQuestionTitle'", LinearLayout.class);
    target.llDetail = Utils.findRequiredViewAsType(source, R.id.ll_detail, "field 'llDetail'", LinearLayout.class);
  }

  /**
   * Subclasses that override unbind must call through to this method.
   */
  @Override
  @CallSuper
  public void unbind() {
    OptionFragment target = this.target;
    // A second call to unbind finds target already null and throws, so each binding can be cleared
    // only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every bound field leaves the fragment with no references to these views once
    // unbound.
    target.titleBar = null;
    target.tvMenuTitle = null;
    target.ivBack = null;
    target.rgGroup = null;
    target.llMultiChoose = null;
    target.llMultiRoot = null;
    target.tvQuestionTitle = null;
    target.bSure = null;
    target.cvAnswer = null;
    target.tvAnswer = null;
    target.tvDetail = null;
    target.bScan = null;
    target.llTitleImg = null;
    target.llAnswerImg = null;
    target.llQuestionTitle = null;
    target.llDetail = null;
  }
}
