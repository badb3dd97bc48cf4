package com.draletia.buildingexam.ui.home.quetion;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.hcg.myutilslibrary.widget.CommonShapeButton;
import com.draletia.buildingexam.R;
import com.draletia.buildingexam.widget.ScoreResultView;

/**
 * Binds ResultFragment2's view fields and the commit click by id; unbind releases them.
 */
public class ResultFragment2_ViewBinding implements Unbinder {
  private ResultFragment2 target;

  private View view2131230775;

  @UiThread
  public ResultFragment2_ViewBinding(final ResultFragment2 target, View source) {
    this.target = target;

    View view;
    // Throws if the layout lacks an id or the view has another type, so fragment_result2 must hold
    // all five views.
    target.tvExeTime = Utils.findRequiredViewAsType(source, R.id.tv_exe_time, "field 'tvExeTime'", TextView.class);
    target.tvResult = Utils.findRequiredViewAsType(source, R.id.tv_result, "field 'tvResult'", TextView.class);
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
    target.rvResult = Utils.findRequiredViewAsType(source, R.id.rv_result, "field 'rvResult'", RecyclerView.class);
    target.scoreResultView = Utils.findRequiredViewAsType(source, R.id.score_result_view, "field 'scoreResultView'", ScoreResultView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ResultFragment2 target = this.target;
    // A second unbind is an error rather than a no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind fail at the check above.
    this.target = null;

    target.tvExeTime = null;
    target.tvResult = null;
    target.bCommit = null;
    target.rvResult = null;
    target.scoreResultView = null;

    view2131230775.setOnClickListener(null);
    view2131230775 = null;
  }
}
