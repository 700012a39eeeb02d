/*
 * Shows the loss tags recorded between two chosen days and keeps that list fresh while the screen
 * is in front. onCreate wires the action bar, the list, the two date pickers and the default
 * range, in that order. onResume calls pollingFunction, which loads once and then every 20 seconds
 * through setListData. onPause clears the shared CompositeDisposable, which stops the timer. A
 * date pick either reloads once or opens the other picker until end is not before start. Tapping a
 * matched row opens UnlicensedBagAirMatchBag with its bag code and flight date.
 */
package com.example.wholeprocess.unlicensedBag.markThings;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.example.wholeprocess.R;
import com.example.wholeprocess.beanHttp.beanLossTag.LossTagNodeDbModel;
import com.example.wholeprocess.component.MyThrowableFunction;
import com.example.wholeprocess.net.Http_LossTag;
import com.example.wholeprocess.net.RetryWithDelay;
import com.example.wholeprocess.util.Calculation;
import com.example.wholeprocess.util.MyRetrofitUtils;
import com.example.wholeprocess.util.StringHelper;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

//脱牌行李时间段查询：列出所选日期段内的脱牌行李，点击已匹配的子项进入该行李的标记脱牌页
public class UnlicensedBagAirSearchPeriod extends AppCompatActivity {
    private ListView sim_list;
    private Context mcontext;
    /**
     * Rows backing the adapter. setListData clears and refills this same list object, so the
     * adapter never has to be rebuilt. Keys tag, time and status are displayed; bagCode and
     * flightDate are hidden and only read by the click handler.
     */
    private List<Map<String, String>> mLists = null;
    private SimpleAdapter adapter = null;
    private Button startTime, endTime;
    private TimePickerView startDatePicker, endDatePicker;

    /**
     * Holds only the polling timer. clear() disposes it but leaves the container usable, so the
     * next onResume can add a new timer to it.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    /**
     * After onPause clears the composite this is disposed, which is what lets the check in
     * pollingFunction start a new timer on resume.
     */
    private Disposable disposable1 = null; //定时刷新任务

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlicensed_bag_air_search_period);
        mcontext = this;
        // Order matters: initInput writes into the buttons that initThisView looks up, and the
        // picker listeners read those buttons when a date is chosen.
        initActionBar();
        initThisView();
        initTimePicker();
        initInput();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and again on every return to this page, so the first query uses the
        // today-to-tomorrow defaults.
        pollingFunction(true);
    }

    @Override
    protected void onPause() {
        // Stops the 20-second refresh while the page is hidden.
        if (!mCompositeDisposable.isDisposed()) mCompositeDisposable.clear();
        super.onPause();
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Showing only the custom view hides the default title and home button; the custom
            // layout supplies its own back button and title.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.action_bar_for_no_certain_parent);
            View actionBarView = actionBar.getCustomView();
            Button back = actionBarView.findViewById(R.id.back_arrow);
            TextView title = actionBarView.findViewById(R.id.action_bar_title);
            title.setText("脱牌行李");
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            Log.e("actionbar", "is null");
        }
    }

    //定时器刷新线程
    private void pollingFunction(Boolean isPolling) {
        // true comes from onResume for timed refreshes, false from a date pick for a single
        // reload; the flag is also handed to the error toast.
        if (isPolling) {
            //没有正在运行的定时任务时，立即刷新一次并开启每20秒一次的刷新
            if (null == disposable1 || disposable1.isDisposed()) {
                // Load immediately, because interval emits its first tick only after 20 seconds.
                setListData(isPolling);
                // Ticks arrive on the main thread, so setListData can read the button text
                // directly.
                disposable1 = Observable.interval(20, TimeUnit.SECONDS, AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        setListData(isPolling);
                    }
                });
                mCompositeDisposable.add(disposable1);
            }
        } else setListData(isPolling);
    }

    private void initThisView() {
        sim_list = findViewById(R.id.sim_list);
        mLists = new ArrayList<>();
        // Maps the tag, time and status keys to the three TextViews of each row; other keys in the
        // map are ignored by the adapter.
        adapter = new SimpleAdapter(this, mLists,
                R.layout.listview_unlicensed_bag_tasklist,
                new String[]{"tag", "time", "status"},
                new int[]{R.id.tag, R.id.time, R.id.status});
        sim_list.setAdapter(adapter);
        //子项点击：已匹配的脱牌行李带行李号与航班日期进入标记脱牌页
        sim_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items are the maps stored in mLists.
                Map<String, String> item = (Map<String, String>) ((ListView) parent).getItemAtPosition(position);
                // An empty or null bagCode is exactly the case shown as 未匹配, so there is no bag to
                // open.
                if (item.get("bagCode") == null || item.get("bagCode").equals("")) {
                    Toast.makeText(mcontext, "该脱牌行李尚未匹配行李", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Sent as a one-element list of maps under the key "detail"; ArrayList and HashMap
                // are both Serializable, which makes the cast valid.
                List<Map<String, Object>> detail = new ArrayList<>();
                Map<String, Object> map = new HashMap<>();
                map.put("bagCode", item.get("bagCode"));
                map.put("flightDate", item.get("flightDate"));
                detail.add(map);
                Intent intent = new Intent(UnlicensedBagAirSearchPeriod.this, UnlicensedBagAirMatchBag.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("detail", (Serializable) detail);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        //设置起始时间，中止时间
        TimeListener timeListener = new TimeListener();
        startTime = findViewById(R.id.startTime);
        // One drawable serves both buttons. setCompoundDrawables draws with the bounds already
        // set, so without setBounds the icon would not show at 50 by 50.
        Drawable drawable = getResources().getDrawable(R.drawable.picker_up_down);
        drawable.setBounds(0, 0, 50, 50);
        startTime.setCompoundDrawables(null, null, drawable, null);
        // Tags 1 and 2 let the shared TimeListener pick the matching picker.
        startTime.setTag(1);
        startTime.setOnClickListener(timeListener);
        endTime = findViewById(R.id.endTime);
        endTime.setCompoundDrawables(null, null, drawable, null);
        endTime.setTag(2);
        endTime.setOnClickListener(timeListener);
    }

    private void initTimePicker() {
        // yyyy-MM-dd strings sort like dates, so a plain string comparison checks the range. If
        // start is set to the 12th while end is the 10th, the end picker opens instead of
        // querying; otherwise one non-polling reload runs.
        startDatePicker = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                startTime.setText(getTime(date));
                // true when end equals or follows start, so a range of a single day is accepted.
                if (!Calculation.compTimeStr1bigger2(endTime.getText().toString(), startTime.getText().toString()))
                    endDatePicker.show();
                else pollingFunction(false);
            }
        })
                .setTitleText("记录开始日期")
                .setType(new boolean[]{true, true, true, false, false, false})
                .setItemVisibleCount(7)
                .setLineSpacingMultiplier(2f)
                .isCyclic(true)
                .build();
        endDatePicker = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                endTime.setText(getTime(date));
                // Same rule from the other side: an end before start reopens the start picker.
                if (!Calculation.compTimeStr1bigger2(endTime.getText().toString(), startTime.getText().toString()))
                    startDatePicker.show();
                else pollingFunction(false);
            }
        })
                .setTitleText("记录结束日期")
                .setType(new boolean[]{true, true, true, false, false, false})
                .setItemVisibleCount(7)
                .setLineSpacingMultiplier(2f)
                .isCyclic(true)
                .build();
    }

    private void initInput() {
        // Uses the same yyyy-MM-dd pattern as getTime, so the string comparison between the two
        // buttons stays valid.
        startTime.setText(Calculation.getNowTimeFormat("yyyy-MM-dd"));
        endTime.setText(Calculation.getTomorrowTimeFormat("yyyy-MM-dd"));
    }

    //获取时间段内的脱牌行李
    private void setListData(Boolean isPolling) {
        // Each call builds a new Retrofit against the loss-tag base URL.
        Http_LossTag http_lossTag = new MyRetrofitUtils().GetRetrofitLossTag().create(Http_LossTag.class);
        HashMap<String, Object> map = new HashMap<>();
        // The button text is sent as is, in yyyy-MM-dd form.
        map.put("startTime", startTime.getText().toString());
        map.put("endTime", endTime.getText().toString());
        http_lossTag.GetLossTagBag(map)
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<List<LossTagNodeDbModel>>() {
                    @Override
                    public void onNext(List<LossTagNodeDbModel> value) {
                        // Every response replaces the whole list; an empty response leaves the
                        // list empty.
                        mLists.clear();
                        for (int i = 0; i < value.size(); i++) {
                            Map<String, String> item = new HashMap<>();
                            item.put("tag", value.get(i).getLossTag());
                            // Only the hour and minute of the record time are shown, even when the
                            // range spans several days.
                            item.put("time", StringHelper.getTimeString(value.get(i).getT(), "HH:mm"));
                            // A null or empty match code is labelled 未匹配; anything else is 已匹配.
                            if (value.get(i).getMatchBagCode() != null && !value.get(i).getMatchBagCode().equals(""))
                                item.put("status", "已匹配");
                            else
                                item.put("status", "未匹配");
                            // Stores the raw code, which may be null; the click handler checks it
                            // again.
                            item.put("bagCode", value.get(i).getMatchBagCode());
                            item.put("flightDate", value.get(i).getMatchFlightDate());
                            mLists.add(item);
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On error the previous rows stay on screen; the message goes through
                        // MyThrowableFunction together with the polling flag.
                        MyThrowableFunction.wordsPollingToast(mcontext, e, isPolling);
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private String getTime(Date date) {
        // Produces the same pattern as the defaults, so the picked text compares correctly with
        // the other button.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    //时间监听
    public class TimeListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Tags come from initThisView; any other tag does nothing.
            switch ((int) v.getTag()) {
                case 1:
                    startDatePicker.show();
                    break;
                case 2:
                    endDatePicker.show();
                    break;
                default:
                    break;
            }
        }
    }
}
