/*
 * Binds BagPickNormalActivity's views and click handlers. The constructor looks up twelve views
 * and writes them into the activity's fields, then hooks the clear and confirm buttons to the
 * activity's onClick. Each lookup throws if the id is missing or the view has the wrong type, so a
 * layout change shows up at bind time rather than as a later null field. unbind undoes all of it
 * once, clearing the fields and listeners so the binding no longer points at the views.
 */
package com.example.wholeprocess.bagpick.zj;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextSwitcher;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.example.wholeprocess.R;
import com.example.wholeprocess.widget.ExpandLayout;

public class BagPickNormalActivity_ViewBinding implements Unbinder {
  private BagPickNormalActivity target;

  /**
   * Kept only so unbind can detach the listeners set on these two buttons.
   */
  private View btnClear;
  private View btnConfirm;

  public BagPickNormalActivity_ViewBinding(BagPickNormalActivity target) {
    // Uses the window's decor view as the search root, so any view in the activity's window can be
    // found; setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  public BagPickNormalActivity_ViewBinding(final BagPickNormalActivity target, View source) {
    this.target = target;

    View view;
    target.listview_bagpick_result = Utils.findRequiredViewAsType(source, R.id.listview_bagpick_result, "field 'listview_bagpick_result'", ListView.class);
    target.bag_pick_searchBar = Utils.findRequiredViewAsType(source, R.id.bag_pick_searchBar, "field 'bag_pick_searchBar'", LinearLayout.class);
    // The field name differs from the id it binds, which ends in _selectsp; renaming either one
    // must keep this pairing.
    target.layout_bagpick_search_edit = Utils.findRequiredViewAsType(source, R.id.layout_bagpick_search_edit_selectsp, "field 'layout_bagpick_search_edit'", LinearLayout.class);
    target.expandLayout_bag_pick = Utils.findRequiredViewAsType(source, R.id.expandLayout_bag_pick, "field 'expandLayout_bag_pick'", ExpandLayout.class);
    target.bag_pick_search_title = Utils.findRequiredViewAsType(source, R.id.bag_pick_search_title, "field 'bag_pick_search_title'", TextSwitcher.class);
    target.editText_BeginTime = Utils.findRequiredViewAsType(source, R.id.editText_bagpick_search_edit_BeginTimeFilter, "field 'editText_BeginTime'", EditText.class);
    target.editText_EndTime = Utils.findRequiredViewAsType(source, R.id.editText_bagpick_search_edit_EndTimeFilter, "field 'editText_EndTime'", EditText.class);
    target.editText_flight = Utils.findRequiredViewAsType(source, R.id.editText_bagpick_search_edit_flight, "field 'editText_flight'", EditText.class);
    // The view under this id is bound as an EditText, so it must be an EditText or a subclass of
    // it.
    target.editText_destination = Utils.findRequiredViewAsType(source, R.id.autotv_bagpick_search_edit_destination, "field 'editText_destination'", EditText.class);
    target.editText_bagcode = Utils.findRequiredViewAsType(source, R.id.editText_bagpick_search_edit_bagcode, "field 'editText_bagcode'", EditText.class);
    target.editText_psrname = Utils.findRequiredViewAsType(source, R.id.editText_bagpick_search_edit_psrname, "field 'editText_psrname'", EditText.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.bagpick_search_progressBar, "field 'progressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.btn_bagpick_search_edit_clear, "method 'onClick'");
    btnClear = view;
    // The debouncing listener ignores clicks that follow too closely on one already handled, so a
    // quick double tap does not run onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Both buttons call the same onClick with the clicked view, which is how the activity can
        // tell them apart.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_bagpick_search_edit_confirm, "method 'onClick'");
    btnConfirm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    BagPickNormalActivity target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listview_bagpick_result = null;
    target.bag_pick_searchBar = null;
    target.layout_bagpick_search_edit = null;
    target.expandLayout_bag_pick = null;
    target.bag_pick_search_title = null;
    target.editText_BeginTime = null;
    target.editText_EndTime = null;
    target.editText_flight = null;
    target.editText_destination = null;
    target.editText_bagcode = null;
    target.editText_psrname = null;
    target.progressBar = null;

    // Removing the listeners drops the anonymous classes' hold on target along with the button
    // references.
    btnClear.setOnClickListener(null);
    btnClear = null;
    btnConfirm.setOnClickListener(null);
    btnConfirm = null;
  }
}
