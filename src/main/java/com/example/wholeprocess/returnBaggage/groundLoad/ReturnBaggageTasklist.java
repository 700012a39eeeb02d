/*
 * Lists return-baggage tasks for one flight date and keeps the list refreshed every 20 seconds
 * while the screen is in the foreground. onResume starts polling through pollingFunction(true),
 * which fetches once and then schedules a main-thread interval, and onPause clears the composite
 * disposable, which stops that timer. Picking a date in the picker triggers a single extra fetch,
 * and every fetch reads the date from the enterStart button text. setListData turns each
 * ReturnBagDbModel into a string map that feeds the SimpleAdapter, and a tapped row's map is
 * copied and sent to ReturnBaggageScan.
 */
package com.example.wholeprocess.returnBaggage.groundLoad;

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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.example.wholeprocess.R;
import com.example.wholeprocess.beanHttp.beanReturnBag.ReturnBagDbModel;
import com.example.wholeprocess.component.MyThrowableFunction;
import com.example.wholeprocess.net.Http_ReturnBag;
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

import retrofit2.Retrofit;

public class ReturnBaggageTasklist extends AppCompatActivity {
    private ListView lv1;
    /**
     * The adapter keeps this exact list, so it must be changed in place with clear and add, never
     * reassigned, or the ListView would stop seeing updates.
     */
    private List<Map<String, String>> mLists = new ArrayList<>();
    private SimpleAdapter adapter = null;
    private Button enterStart;
    private TimePickerView enterStartPicker;
    private Context mcontext;
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    /**
     * Null until the first onResume, and disposed after each onPause clear, which is how
     * pollingFunction knows it must start a new timer.
     */
    private Disposable disposable1 = null;//轮询用的observer

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_baggage_tasklist);
        initView();
        initTimePicker();
        initInput();
        // Assigned after the init calls because it is only read in the network error callback,
        // which runs after onCreate returns.
        mcontext=this;
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Called on every resume, and the guard in pollingFunction stops a second timer from
        // starting if one is still running.
        pollingFunction(true);
    }
    @Override
    protected void onPause() {
        // clear disposes every added subscription, including the polling timer, but leaves the
        // container usable, so the next onResume can add a new timer to it.
        if (!mCompositeDisposable.isDisposed()) {
            mCompositeDisposable.clear();
        }
        super.onPause();
    }

    private void initView() {
        lv1 = findViewById(R.id.sim_list);
        // Each key fills the view id at the same array position. The row maps also carry id,
        // flightDate, the raw times and loc, which are not shown but are passed on when a row is
        // tapped.
        adapter = new SimpleAdapter(this, mLists, R.layout.listview_return_baggage_tasklist,
                new String[]{"flight", "etd", "seat", "status"},
                new int[]{R.id.flight, R.id.etd, R.id.seat, R.id.status});
        lv1.setAdapter(adapter);
        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                @SuppressWarnings("unchecked")
                Map<String, String> item = (Map<String, String>) ((ListView) parent).getItemAtPosition(position);
                // Copies the twelve known keys into a new HashMap inside a one-element ArrayList,
                // and because both types are Serializable the cast below works. A key that is
                // missing from the row is copied as null.
                List<Map<String, String>> lstmap = new ArrayList<>();
                Map<String, String> tmp = new HashMap<>();
                tmp.put("id", item.get("id"));
                tmp.put("flight", item.get("flight"));
                tmp.put("flightDate", item.get("flightDate"));
                tmp.put("etd", item.get("etd"));
                tmp.put("seat", item.get("seat"));
                tmp.put("status", item.get("status"));
                tmp.put("fsdtd", item.get("fsdtd"));
                tmp.put("sendTime", item.get("sendTime"));
                tmp.put("recvTime", item.get("recvTime"));
                tmp.put("beginTime", item.get("beginTime"));
                tmp.put("endTime", item.get("endTime"));
                tmp.put("loc", item.get("loc"));
                lstmap.add(tmp);
                Intent toNext = new Intent(ReturnBaggageTasklist.this, ReturnBaggageScan.class);
                Bundle b = new Bundle();
                // The next screen receives the list under the key "detail".
                b.putSerializable("detail", (Serializable) lstmap);
                toNext.putExtras(b);
                startActivity(toNext);
            }
        });

        TimeListener l = new TimeListener();
        enterStart = findViewById(R.id.enterStart);

        Drawable up_down = getResources().getDrawable(R.drawable.picker_up_down);
        // setCompoundDrawables uses the drawable's own bounds, so the icon must be given a 50 by
        // 50 pixel size here or it would not appear.
        up_down.setBounds(0, 0, 50, 50);
        enterStart.setCompoundDrawables(null, null, up_down, null);
        // Tag 1 selects the case in TimeListener that opens the date picker.
        enterStart.setTag(1);
        enterStart.setOnClickListener(l);

        //初始化action bar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.action_bar_send_car_main);
            Button bt_back = actionBar.getCustomView().findViewById(R.id.back_arrow);
            Button bt_camera = actionBar.getCustomView().findViewById(R.id.camera);

            TextView tv_plane = findViewById(R.id.action_bar_text);
            tv_plane.setText("张三");
            TextView tv_work = actionBar.getCustomView().findViewById(R.id.action_bar_title);
            tv_work.setText("退运");

            bt_camera.setVisibility(View.GONE);

            bt_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionBarBack();
                }
            });
        } else
            Log.e("actionbar", "is null");
    }

    private void initTimePicker() {
        //时间选择器
        enterStartPicker = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                //显示选中的日期
                enterStart.setText(getTime(date));
                //刷新数据
                pollingFunction(false);
            }
        }).setTitleText("航班日期").setType(new boolean[]{true, true, true, false, false, false})
                .setItemVisibleCount(7).setLineSpacingMultiplier(2.0f)
                .isCyclic(true)
                .build();
    }

    private void initInput() {
        // Defaults the filter to today, in the same pattern that getTime uses, so the server gets
        // the same format whether or not the user picks a date.
        String strEnterStartDate = Calculation.getNowTimeFormat("yyyy-MM-dd");
        enterStart.setText(strEnterStartDate);//作为查询过滤条件
    }

    public class TimeListener implements View.OnClickListener {
        //时间选择器的点击监听事件
        @Override
        public void onClick(View v) {
            // Only enterStart uses this listener and its tag is 1, so any other tag does nothing.
            switch ((Integer) v.getTag()) {
                case 1: {
                    enterStartPicker.show();
                    break;
                }
            }
        }
    }

    private void actionBarBack() {
        finish();
    }

    //数据轮询
    private void pollingFunction(Boolean isPolling) {
        if (isPolling) {
            // interval emits its first tick only after 20 seconds, so the list is fetched at once
            // first. Resuming at 0 seconds fetches at 0, 20, 40 and so on.
            if (disposable1 == null || disposable1.isDisposed()) {
                setListData(isPolling);
                //定时刷新列表
                disposable1 = Observable.interval(20, TimeUnit.SECONDS//20秒刷新一次
                                , AndroidSchedulers.mainThread())//主线程调用
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                setListData(isPolling);
                            }
                        });
                // Added so that onPause's clear stops the timer.
                mCompositeDisposable.add(disposable1);
            }
        } else {
            setListData(isPolling);
        }
    }

    //根据条件获取任务列表并显示
    private void setListData(Boolean isPolling) {
        MyRetrofitUtils retrofitUtils = new MyRetrofitUtils();
        Retrofit retrofit = retrofitUtils.GetRetrofitReturnBag();
        Http_ReturnBag service = retrofit.create(Http_ReturnBag.class);

        HashMap<String, String> param = new HashMap<String, String>();
        // A comma-separated filter for the four task statuses.
        param.put("typeStr", "已发起,已接收,已开始,已结束");//一共四种状态 已发起、已接收、已开始、已结束,其中已发起和已接收两个状态合并了，其余两个状态显示不变
        param.put("flightDate", enterStart.getText().toString());
        // Errors go through RetryWithDelay before they reach onError. The request runs on the io
        // scheduler and results come back on the main thread because onNext changes the adapter's
        // list.
        service.GetReturnBagTaskMsg(param)
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<List<ReturnBagDbModel>>() {
                    @Override
                    public void onNext(List<ReturnBagDbModel> returnBagDbModels) {
                        //清空列表
                        mLists.clear();
                        if (returnBagDbModels.size() > 0) {
                            for (int i = 0; i < returnBagDbModels.size(); i++) {
                                Map<String, String> tempMap = new HashMap<>();
                                tempMap.put("id", Integer.toString(returnBagDbModels.get(i).getId()));//id
                                tempMap.put("flight", returnBagDbModels.get(i).getFlt());//flight
                                tempMap.put("flightDate", returnBagDbModels.get(i).getFlightDate());//flightDate
                                tempMap.put("fsdtd", returnBagDbModels.get(i).getFsdtd());//fsdtd
                                // etd is the time part of fsdtd, formatted as HH:mm by
                                // StringHelper.
                                tempMap.put("etd", StringHelper.getTimeString(returnBagDbModels.get(i).getFsdtd(), "HH:mm"));//etd
                                tempMap.put("seat", returnBagDbModels.get(i).getStand());//seat

                                //列表中的状态显示规则：
                                // 如果结束时间不为空且晚于开始时间则显示已结束，否则显示已开始；如果开始时间不为空显示已开始，如果接收时间不为空则显示已发起，如果发起时间不为空则显示已发起
                                if (returnBagDbModels.get(i).getEndTime() != null && !returnBagDbModels.get(i).getEndTime().equals(""))
                                    if (Calculation.compTimeStr1bigger2NotEqual(returnBagDbModels.get(i).getEndTime(), returnBagDbModels.get(i).getBeginTime())) {
                                        // Reached only when endTime is non-empty and
                                        // compTimeStr1bigger2NotEqual says it is strictly later
                                        // than beginTime.
                                        tempMap.put("status", "已结束");  //status
                                    } else {
                                        // An endTime that is not later than beginTime, for example
                                        // equal to it, counts as started, not ended.
                                        tempMap.put("status", "已开始");  //status
                                    }
                                else if (returnBagDbModels.get(i).getBeginTime() != null && !returnBagDbModels.get(i).getBeginTime().equals(""))
                                    tempMap.put("status", "已开始");  //status
                                else if (returnBagDbModels.get(i).getRecvTime() != null && !returnBagDbModels.get(i).getRecvTime().equals(""))
                                    tempMap.put("status", "已发起");  //status
                                else if (returnBagDbModels.get(i).getSendTime() != null && !returnBagDbModels.get(i).getSendTime().equals(""))
                                    tempMap.put("status", "已发起");  //status
                                else
                                    tempMap.put("status", "");  //status

                                // The status above is decided by the first non-null, non-empty
                                // time in the order end, begin, recv, send. For example, only
                                // sendTime set gives 已发起, and no times at all give an empty
                                // status. The raw times are also stored so the scan screen
                                // receives them.
                                tempMap.put("sendTime", returnBagDbModels.get(i).getSendTime());//sendTime
                                tempMap.put("recvTime", returnBagDbModels.get(i).getRecvTime());//recvTime
                                tempMap.put("beginTime", returnBagDbModels.get(i).getBeginTime());//beginTime
                                tempMap.put("endTime", returnBagDbModels.get(i).getEndTime());//endTime
                                tempMap.put("loc", returnBagDbModels.get(i).getLoc());//loc

                                mLists.add(tempMap);
                            }
                        }
                        // Called once after the list is rebuilt, so an empty response shows an
                        // empty list instead of the previous rows.
                        adapter.notifyDataSetChanged();
                    }
                    @Override
                    public void onError(Throwable e) {
                        // isPolling tells the toast helper whether this fetch came from the timer
                        // or from a date change.
                        MyThrowableFunction.wordsPollingToast(mcontext, e,isPolling);
                        onComplete();
                    }
                    @Override
                    public void onComplete() {
                    }
                });
    }

    private String getTime(Date date) {
        // Uses the same yyyy-MM-dd pattern as initInput, so a picked date reaches the server in
        // the same format as the default date.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

}
