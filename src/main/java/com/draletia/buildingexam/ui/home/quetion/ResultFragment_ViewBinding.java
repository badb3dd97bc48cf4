package com.draletia.buildingexam.ui.home.quetion;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.hcg.myutilslibrary.widget.CommonShapeButton;
import com.draletia.buildingexam.R;

/**
 * Binds ResultFragment's view fields and the commit click by id; unbind releases them.
 */
public class ResultFragment_ViewBinding implements Unbinder {
  private ResultFragment target;

  private View view2131230775;

  @UiThread
  public ResultFragment_ViewBinding(final ResultFragment target, View source) {
    this.target = target;

    View view;
    // Throws if the layout lacks an id or the view has another type, so fragment_result must hold
    // all six views.
    target.tvQSum = Utils.findRequiredViewAsType(source, R.id.tv_q_sum, "field 'tvQSum'", TextView.class);
    target.tvQRight = Utils.findRequiredViewAsType(source, R.id.tv_q_right, "field 'tvQRight'", TextView.class);
    target.tvQError = Utils.findRequiredViewAsType(source, R.id.tv_q_error, "field 'tvQError'", TextView.class);
    target.tvQun = Utils.findRequiredViewAsType(source, R.id.tv_q_un, "field 'tvQun'", TextView.class);
    view = Utils.findRequiredView(source, R.id.b_commit, "field 'bCommit' and method 'onClick'");
    target.bCommit = Utils.castView(view, R.id.b_commit, "field 'bCommit'", CommonShapeButton.class);
    // Kept so unbind can detach the click listener from this same view.
    view2131230775 = view;
    // Taps in quick succession are dropped, so one burst of taps starts one commit.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    target.tvRate = Utils.findRequiredViewAsType(source, R.id.tv_rate, "field 'tvRate'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ResultFragment target = this.target;
    // A second unbind is an error rather than a no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvQSum = null;
    target.tvQRight = null;
    target.tvQError = null;
    target.tvQun = null;
    target.bCommit = null;
    target.tvRate = null;

    // Detaching the listener stops the button from calling into a released fragment.
    view2131230775.setOnClickListener(null);
    view2131230775 = null;
  }
}
