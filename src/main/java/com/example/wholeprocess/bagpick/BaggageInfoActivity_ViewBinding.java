/*
 * Connects BaggageInfoActivity's fields to views in its layout and routes both button clicks to
 * the activity's onClick. The constructor looks up every view by id, failing if one is missing or
 * of the wrong type, and attaches debounced click listeners to the action and cancel buttons.
 * unbind reverses this: it nulls every field, detaches both listeners, and may be called only
 * once.
 */
package com.example.wholeprocess.bagpick;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.example.wholeprocess.R;

public class BaggageInfoActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the bindings as already cleared.
   */
  private BaggageInfoActivity target;

  /**
   * Kept so unbind can remove the click listeners it attached.
   */
  private View actionButtonView;
  private View cancelButtonView;

  public BaggageInfoActivity_ViewBinding(BaggageInfoActivity target) {
    // Binds against the activity's whole window, so every id must be found somewhere in its
    // content.
    this(target, target.getWindow().getDecorView());
  }

  public BaggageInfoActivity_ViewBinding(final BaggageInfoActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not of the given class, naming the
    // field in the message.
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView_baggage_info, "field 'scrollView'", ScrollView.class);
    target.editText_flight = Utils.findRequiredViewAsType(source, R.id.editText_baggage_info_fltnr, "field 'editText_flight'", EditText.class);
    target.editText_etd = Utils.findRequiredViewAsType(source, R.id.editText_baggage_info_etd, "field 'editText_etd'", EditText.class);
    target.editText_passenger_name = Utils.findRequiredViewAsType(source, R.id.editText_psrname, "field 'editText_passenger_name'", EditText.class);
    target.editText_arrival = Utils.findRequiredViewAsType(source, R.id.editText_baggage_info_arvcd, "field 'editText_arrival'", EditText.class);
    target.editText_status = Utils.findRequiredViewAsType(source, R.id.editText_status, "field 'editText_status'", EditText.class);
    target.editText_board = Utils.findRequiredViewAsType(source, R.id.editText_board, "field 'editText_board'", EditText.class);
    target.editText_msg_send_time = Utils.findRequiredViewAsType(source, R.id.editText_baggage_info_msg_send_time, "field 'editText_msg_send_time'", EditText.class);
    target.editText_first_rcv_time = Utils.findRequiredViewAsType(source, R.id.editText_baggage_first_rcv_time, "field 'editText_first_rcv_time'", EditText.class);
    target.editText_bag_found_time = Utils.findRequiredViewAsType(source, R.id.editText_baggage_info_bag_found_time, "field 'editText_bag_found_time'", EditText.class);
    target.textView_hf_time = Utils.findRequiredViewAsType(source, R.id.textView_baggage_info_hftime, "field 'textView_hf_time'", TextView.class);
    target.editText_job_done_time = Utils.findRequiredViewAsType(source, R.id.editText_baggage_info_job_done_time, "field 'editText_job_done_time'", EditText.class);
    target.textView_gqcz_time = Utils.findRequiredViewAsType(source, R.id.textView_baggage_info_gqcztime, "field 'textView_gqcz_time'", TextView.class);
    target.editText_cancel_job_req_send_time = Utils.findRequiredViewAsType(source, R.id.editText_baggage_info_cancel_job_req_send_time, "field 'editText_cancel_job_req_send_time'", EditText.class);
    target.editText_cancel_job_req_process_time = Utils.findRequiredViewAsType(source, R.id.editText_baggage_info_cancel_job_req_process_time, "field 'editText_cancel_job_req_process_time'", EditText.class);
    target.textView_pic_title = Utils.findRequiredViewAsType(source, R.id.textView_baggage_info_pic_title, "field 'textView_pic_title'", TextView.class);
    View view;
    // Both buttons share the activity's onClick, which must tell them apart by the clicked view's
    // id.
    view = Utils.findRequiredView(source, R.id.btn_baggage_info_action, "field 'btn_action' and method 'onClick'");
    target.btn_action = Utils.castView(view, R.id.btn_baggage_info_action, "field 'btn_action'", Button.class);
    actionButtonView = view;
    // The debouncing listener ignores a further click that arrives before the previous one has
    // been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_baggage_info_cancel, "field 'btn_cancel' and method 'onClick'");
    target.btn_cancel = Utils.castView(view, R.id.btn_baggage_info_cancel, "field 'btn_cancel'", Button.class);
    cancelButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.textView_hf_remark = Utils.findRequiredViewAsType(source, R.id.textView_hf_remark, "field 'textView_hf_remark'", TextView.class);
    target.edit_text_hf_remark = Utils.findRequiredViewAsType(source, R.id.edit_text_hf_remark, "field 'edit_text_hf_remark'", EditText.class);
    target.textView_zx_remark = Utils.findRequiredViewAsType(source, R.id.textView_zx_remark, "field 'textView_zx_remark'", TextView.class);
    target.edit_text_zx_remark = Utils.findRequiredViewAsType(source, R.id.edit_text_zx_remark, "field 'edit_text_zx_remark'", EditText.class);
  }

  @Override
  public void unbind() {
    BaggageInfoActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so a failure partway still marks the binding as used.
    this.target = null;

    target.scrollView = null;
    target.editText_flight = null;
    target.editText_etd = null;
    target.editText_passenger_name = null;
    target.editText_arrival = null;
    target.editText_status = null;
    target.editText_board = null;
    target.editText_msg_send_time = null;
    target.editText_first_rcv_time = null;
    target.editText_bag_found_time = null;
    target.textView_hf_time = null;
    target.editText_job_done_time = null;
    target.textView_gqcz_time = null;
    target.editText_cancel_job_req_send_time = null;
    target.editText_cancel_job_req_process_time = null;
    target.textView_pic_title = null;
    target.btn_action = null;
    target.btn_cancel = null;
    target.textView_hf_remark = null;
    target.edit_text_hf_remark = null;
    target.textView_zx_remark = null;
    target.edit_text_zx_remark = null;

    // Detaching the listeners stops the buttons from holding a reference to the activity after
    // unbind.
    actionButtonView.setOnClickListener(null);
    actionButtonView = null;
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
  }
}
