/*
 * Connects a DataCollectionFragment to its inflated layout. The constructor looks up each view by
 * id and stores it in the fragment's field; for six of them it also forwards clicks to the
 * fragment's single onClick through a debouncing listener. The clickable views are kept here as
 * well, so unbind can detach their listeners. unbind then nulls the fragment's fields, and it can
 * run only once.
 */
package com.example.wholeprocess.dataCollection.ui.datacollection;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.example.wholeprocess.R;

public class DataCollectionFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a second unbind finds it null and throws.
   */
  private DataCollectionFragment target;

  /**
   * Held only so unbind can remove the click listeners installed by the constructor.
   */
  private View beginTimeView;
  private View endTimeView;
  private View carView;
  private View uploadButtonView;
  private View editBeginButtonView;
  private View editEndButtonView;

  public DataCollectionFragment_ViewBinding(final DataCollectionFragment target, View source) {
    this.target = target;

    View view;
    // Fails with the given description in its message when the id is absent from the layout, so a
    // missing view stops binding at once instead of leaving a null field.
    view = Utils.findRequiredView(source, R.id.edit_beginTime, "field 'edit_beginTime' and method 'onClick'");
    target.edit_beginTime = Utils.castView(view, R.id.edit_beginTime, "field 'edit_beginTime'", EditText.class);
    beginTimeView = view;
    // Every listener calls the same onClick, so the fragment tells the clicked view apart by the
    // view it receives.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_endTime, "field 'edit_endTime' and method 'onClick'");
    target.edit_endTime = Utils.castView(view, R.id.edit_endTime, "field 'edit_endTime'", EditText.class);
    endTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_car, "field 'edit_car' and method 'onClick'");
    target.edit_car = Utils.castView(view, R.id.edit_car, "field 'edit_car'", EditText.class);
    carView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // These two inputs get no click handler, so they are looked up and cast in one step and no
    // view reference is kept.
    target.edit_amount = Utils.findRequiredViewAsType(source, R.id.edit_amount, "field 'edit_amount'", EditText.class);
    target.edit_remark = Utils.findRequiredViewAsType(source, R.id.edit_remark, "field 'edit_remark'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_upload, "field 'btn_upload' and method 'onClick'");
    target.btn_upload = Utils.castView(view, R.id.btn_upload, "field 'btn_upload'", Button.class);
    uploadButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_edit_begin, "field 'btn_edit_begin' and method 'onClick'");
    target.btn_edit_begin = Utils.castView(view, R.id.btn_edit_begin, "field 'btn_edit_begin'", Button.class);
    editBeginButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_edit_end, "field 'btn_edit_end' and method 'onClick'");
    target.btn_edit_end = Utils.castView(view, R.id.btn_edit_end, "field 'btn_edit_end'", Button.class);
    editEndButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Copies target to a local before clearing the field, so the rest of unbind can still reach
    // the fragment.
    DataCollectionFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edit_beginTime = null;
    target.edit_endTime = null;
    target.edit_car = null;
    target.edit_amount = null;
    target.edit_remark = null;
    target.btn_upload = null;
    target.btn_edit_begin = null;
    target.btn_edit_end = null;

    // Removing each listener drops its reference to the fragment, so the views no longer hold the
    // fragment through it.
    beginTimeView.setOnClickListener(null);
    beginTimeView = null;
    endTimeView.setOnClickListener(null);
    endTimeView = null;
    carView.setOnClickListener(null);
    carView = null;
    uploadButtonView.setOnClickListener(null);
    uploadButtonView = null;
    editBeginButtonView.setOnClickListener(null);
    editBeginButtonView = null;
    editEndButtonView.setOnClickListener(null);
    editEndButtonView = null;
  }
}
