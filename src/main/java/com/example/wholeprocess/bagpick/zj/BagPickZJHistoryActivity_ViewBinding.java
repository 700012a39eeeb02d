/*
 * Binds BagPickZJHistoryActivity's flight field, date text, history list and two query buttons,
 * and both buttons forward clicks to the activity's onClick. A lookup throws when an id is missing
 * or the view type does not match. unbind may run only once; it clears the three view fields and
 * removes both click listeners.
 */
package com.example.wholeprocess.bagpick.zj;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.example.wholeprocess.R;

public class BagPickZJHistoryActivity_ViewBinding implements Unbinder {
  private BagPickZJHistoryActivity target;

  private View btnQueryByFlight;
  private View btnQueryByDate;

  public BagPickZJHistoryActivity_ViewBinding(BagPickZJHistoryActivity target) {
    // Looks views up from the window's decor view, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  public BagPickZJHistoryActivity_ViewBinding(final BagPickZJHistoryActivity target, View source) {
    this.target = target;

    View view;
    target.editText_flight = Utils.findRequiredViewAsType(source, R.id.editText_bagpick_flight_baggage_flight, "field 'editText_flight'", EditText.class);
    // The date is bound as a TextView, not as an EditText like the flight field.
    target.textView_date = Utils.findRequiredViewAsType(source, R.id.textView_bagpick_flight_baggage_date, "field 'textView_date'", TextView.class);
    target.listview = Utils.findRequiredViewAsType(source, R.id.listview_bagpick_flight_baggage_history, "field 'listview'", ListView.class);
    view = Utils.findRequiredView(source, R.id.btn_bagpick_flight_baggage_query_by_flight, "method 'onClick'");
    btnQueryByFlight = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed through, so onClick can tell the flight query from the date
        // query.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_bagpick_flight_baggage_query_by_date, "method 'onClick'");
    btnQueryByDate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    BagPickZJHistoryActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a repeat call hits the exception above.
    this.target = null;

    target.editText_flight = null;
    target.textView_date = null;
    target.listview = null;

    btnQueryByFlight.setOnClickListener(null);
    btnQueryByFlight = null;
    btnQueryByDate.setOnClickListener(null);
    btnQueryByDate = null;
  }
}
