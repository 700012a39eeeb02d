/*
 * Shows a list of unlicensed bag records fetched from the loss-tag service for a date range picked
 * with two buttons, and opens a matching screen for a tapped row. Each fetch clears the shared
 * mLists and refills it with string maps that the SimpleAdapter binds to the row layout. Polling
 * starts in onResume: one fetch right away, then another every 20 seconds. onPause clears the
 * composite to stop the timer. Picking a start or end date triggers one extra fetch once the two
 * dates pass the comparison check; otherwise the other picker is reopened.
 */
package com.example.wholeprocess.unlicensedBag.airService;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.example.wholeprocess.Login.UserRepository;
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

//无牌行李任务列表，点击子项进入匹配
public class UnlicensedBagAirTasklist extends AppCompatActivity {
    private String com_staff = UserRepository.getInstance().getUserName(); // 登录用户工号
    private ListView sim_list;
    private Context mcontext;
    private List<Map<String, String>> mLists = null;
    private SimpleAdapter adapter = null;
    private Button startTime, endTime;
    private com.bigkoo.pickerview.view.TimePickerView startDatePicker, endDatePicker;

    private int currentRetryCount1 = 0; //当前重试次数
    /**
     * Holds only the polling timer. onPause calls clear rather than dispose, so the composite can
     * still accept the new timer added on the next onResume.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    /**
     * Checked in pollingFunction so a second timer is not started while one is live; clearing the
     * composite disposes it, which lets onResume start a new one.
     */
    private Disposable disposable1 = null; //定时刷新任务


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlicensed_bag_air_tasklist);
        initThisView();
        initTimePicker();
        initInput();
        // Assigned before onResume runs, so the error toast in setListData already has a context
        // on the first request.
        mcontext = this;
    }

    protected void onResume() {
        super.onResume();
        pollingFunction(true);
    }

    @Override
    protected void onPause() {
        if (!mCompositeDisposable.isDisposed()) mCompositeDisposable.clear();
        super.onPause();
    }

    //定时器刷新线程
    private void pollingFunction(Boolean isPolling) {
        // With true, a timer is started only if none is running; with false, the list is fetched
        // once and any running timer is left as it is.
        if (isPolling) {
            //没有正在运行的定时任务时，立即刷新一次并开启每20秒一次的刷新
            if (null == disposable1 || disposable1.isDisposed()) {
                setListData(isPolling);
                // interval emits its first tick only after 20 seconds, which is why setListData is
                // called just before it; ticks arrive on the main thread because the Android main
                // scheduler is passed.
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
        //初始化
        mLists = new ArrayList<>();
        // The adapter is bound to the field mLists itself, so setListData must clear and refill
        // this same list instance and then notify, not replace it.
        adapter = new SimpleAdapter(this, mLists, //数据来源
                R.layout.listview_unlicensed_bag_tasklist,
                new String[]{"tag", "time", "status"},
                new int[]{R.id.tag, R.id.time, R.id.status});
        //绑定
        sim_list.setAdapter(adapter);
        //列表子项点击事件
        sim_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //将点击的子项数据全部赋予给 list
                Map<String, String> item = (Map<String, String>) ((ListView) parent).getItemAtPosition(position);
                // A new local list shadows the field, so building the extra here leaves the
                // adapter's data untouched; the extra always holds exactly one map.
                List<Map<String, String>> mLists = new ArrayList<>();
                Map<String, String> map = new HashMap<String, String>();
                map.put("id", item.get("id"));//序号
                map.put("tag", item.get("tag"));//包裹编号
                map.put("status", item.get("status"));
                // Here the raw "t" value is passed through getTimeString with a full date-time
                // pattern, while the row's "time" column uses only HH:mm.
                map.put("t", StringHelper.getTimeString(item.get("t"), "yyyy-MM-dd HH:mm:ss")); //安检时间
                map.put("matchFlt", item.get("matchFlt"));
                map.put("matchFlightDate", item.get("matchFlightDate"));
                map.put("matchFsdtd", item.get("matchFsdtd"));
                map.put("matchFlid", item.get("matchFlid"));
                map.put("matchBagCode", item.get("matchBagCode"));
                map.put("matchTime", item.get("matchTime"));
                map.put("colorType", item.get("colorType")); // 颜色
                map.put("bagType", item.get("bagType"));
                map.put("description", item.get("description"));
                map.put("picId", item.get("picId"));
                map.put("staff", item.get("staff"));
                map.put("createStaff", item.get("createStaff"));
                map.put("editStaff", item.get("editStaff"));
                map.put("editTime", item.get("editTime"));
                mLists.add(map);
                Intent intent = new Intent(UnlicensedBagAirTasklist.this, UnlicensedBagAirMatching.class);
                Bundle bundle = new Bundle();
                // ArrayList is Serializable, so the cast succeeds; the next screen reads the list
                // back under the key "detail".
                bundle.putSerializable("detail", (Serializable) mLists);//序列化,注意这里转为Serializable类型，不是String类型，这里不需要try/catch
                intent.putExtras(bundle);//发送数据
                startActivity(intent);
            }
        });
        //设置起始时间，中止时间
        TimeListener timeListener = new TimeListener();
        startTime = (Button) findViewById(R.id.startTime);
        Drawable drawableLeft = getResources().getDrawable(R.drawable.picker_up_down);
        // setCompoundDrawables draws a drawable using its own bounds, so they are set to 50 by 50
        // here. The end button reuses the same drawable object, so it gets the same bounds.
        drawableLeft.setBounds(0, 0, 50, 50);
        startTime.setCompoundDrawables(null, null, drawableLeft, null);
        // Tags 1 and 2 are what TimeListener switches on to decide which picker to open.
        startTime.setTag(1);
        startTime.setOnClickListener(timeListener);
        endTime = (Button) findViewById(R.id.endTime);
        endTime.setCompoundDrawables(null, null, drawableLeft, null);
        endTime.setTag(2);
        endTime.setOnClickListener(timeListener);
    }

    private void initTimePicker() {
        //时间选择器
        startDatePicker = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // After the start is set, the end and start texts are passed, in that order, to
                // compTimeStr1bigger2. If it returns false, the end picker is opened so the user
                // picks again; if it returns true, the list is fetched once without polling.
                startTime.setText(getTime(date));
                if (endTime.getText() != null) {
                    if (!Calculation.compTimeStr1bigger2(endTime.getText().toString(), startTime.getText().toString()))
                        endDatePicker.show();
                    else pollingFunction(false);
                } else
                    endDatePicker.show();
            }
        })
                .setTitleText("\u8bb0\u5f55\u5f00\u59cb\u65e5\u671f")
                .setType(new boolean[]{true, true, true, false, false, false})
                .setItemVisibleCount(7)// 单屏显示行数
                .setLineSpacingMultiplier(2f) // 设置条目间距倍数
                .isCyclic(true)// 循环
                .build();
        endDatePicker = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // Same check as the start picker, with the same argument order, but on failure the
                // start picker is reopened instead.
                endTime.setText(getTime(date));
                if (startTime.getText() != null) {
                    if (!Calculation.compTimeStr1bigger2(endTime.getText().toString(), startTime.getText().toString()))
                        startDatePicker.show();
                    else pollingFunction(false);
                } else
                    startDatePicker.show();
            }
        })
                .setTitleText("\u8bb0\u5f55\u7ed3\u675f\u65e5\u671f")
                .setType(new boolean[]{true, true, true, false, false, false})
                .setItemVisibleCount(7)// 单屏显示行数
                .setLineSpacingMultiplier(2f) // 设置条目间距倍数
                .isCyclic(true)// 循环
                .build();

    }

    private void initInput() {
        //时间赋值
        startTime.setText(Calculation.getNowTimeFormat("yyyy-MM-dd"));
        endTime.setText(Calculation.getTomorrowTimeFormat("yyyy-MM-dd"));
    }

    /**
     * Each call builds a new Retrofit service and sends the two button texts as startTime and
     * endTime, so the current text of the buttons decides the range.
     */
    private void setListData(Boolean isPolling) {
        MyRetrofitUtils myRetrofitUtils = new MyRetrofitUtils();
        Http_LossTag http_lossTag = myRetrofitUtils.GetRetrofitLossTag().create(Http_LossTag.class);
        HashMap<String, Object> map = new HashMap<>();
        map.put("startTime", startTime.getText().toString());
        map.put("endTime", endTime.getText().toString());
        //开始执行方法请求
        currentRetryCount1 = 0;
        // The request runs on the IO scheduler, and results are handled on the main thread because
        // mLists and the adapter belong to the UI.
        http_lossTag.GetLossTagBag(map)
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<List<LossTagNodeDbModel>>() {
                    @Override
                    public void onNext(List<LossTagNodeDbModel> value) {
                        // On every result the old rows are dropped first, so an empty response
                        // leaves an empty list on screen.
                        mLists.clear();
                        if (value.size() > 0) {
                            for (int i = 0; i < value.size(); i++) {
                                Map<String, String> item = new HashMap<>();
                                item.put("tag", value.get(i).getLossTag());//包裹编号
                                item.put("time", StringHelper.getTimeString(value.get(i).getT(), "HH:mm"));
                                // The status column gets one of two labels, depending on
                                // matchBagCode. For example, null or "" gives the second label,
                                // and any other text gives the first.
                                if (value.get(i).getMatchBagCode() != null && !value.get(i).getMatchBagCode().equals(""))
                                    item.put("status", "\u5df2\u5339\u914d");
                                else
                                    item.put("status", "\u672a\u5339\u914d");
                                // Besides the three shown columns, every field is stored as a
                                // string so the click handler can copy the whole row into the
                                // extra.
                                item.put("id", Integer.toString(value.get(i).getId()));
                                item.put("t", value.get(i).getT());
                                item.put("matchFlt", value.get(i).getMatchFlt()); // 航班号
                                item.put("matchFlightDate", value.get(i).getMatchFlightDate());
                                item.put("matchFsdtd", value.get(i).getMatchFsdtd()); // 出发目的地
                                item.put("matchFlid", value.get(i).getMatchFlid());
                                item.put("matchBagCode", value.get(i).getMatchBagCode()); // 行李编号
                                item.put("matchTime", value.get(i).getMatchTime()); // 匹配时间
                                item.put("colorType", value.get(i).getColorType()); // 颜色
                                item.put("bagType", value.get(i).getBagType());
                                item.put("description", value.get(i).getDescription());
                                item.put("picId", value.get(i).getPicId());
                                item.put("staff", value.get(i).getStaff());//员工编号
                                item.put("createStaff", value.get(i).getCreateStaff());
                                item.put("editStaff", value.get(i).getEditStaff());//上一个修改人的员工编号
                                item.put("editTime", value.get(i).getEditTime());// 后台上一次修改时间
                                mLists.add(item);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // isPolling tells the toast helper whether the failed request came from
                        // the timer (true) or from a date pick (false).
                        MyThrowableFunction.wordsPollingToast(mcontext, e, isPolling);
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Formats only the calendar date as yyyy-MM-dd and drops the time of day, which is the form
     * the buttons, the comparison and the request all use.
     */
    private String getTime(Date date) {//可根据需要自行截取数据显示
        // 小时 : HH
        // 秒  : ss
        // 分  : mm
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    //时间监听
    public class TimeListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The tag was stored as an Integer in initThisView, so it unboxes to 1 or 2; any other
            // value does nothing.
            int tag = (int) v.getTag();
            switch (tag) {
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
