/*
 * An Android screen where staff search return-baggage tasks by flight, stand and flight date, open
 * one task in a detail panel, and then launch or receive a return for it. goSearch calls
 * setDataList, which fills mLists from the server. Tapping a row calls setDetailInfo, which
 * chooses a layout from the row's status, fetches bag counts and stores the selected task in
 * r_flight, r_fligthDate and r_id. SubmitListener uses that flight and date to launch a return and
 * stores the returned id in r_id, and ReceiveListener needs r_id plus a location.
 * CloseDetailListener clears the selection and reloads the list only when the changed flag says a
 * send or receive succeeded.
 */
package com.example.wholeprocess.returnBaggage.airService;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.example.wholeprocess.Login.UserRepository;
import com.example.wholeprocess.R;
import com.example.wholeprocess.beanHttp.beanBaseFunction.FlightDepartBagCountStatisticsModel;
import com.example.wholeprocess.beanHttp.beanResult.HttpResultObjWords;
import com.example.wholeprocess.beanHttp.beanResult.JSONTOBean;
import com.example.wholeprocess.beanHttp.beanReturnBag.RecvReturnBagTaskRequestModel;
import com.example.wholeprocess.beanHttp.beanReturnBag.ReturnBagDbModel;
import com.example.wholeprocess.beanHttp.beanReturnBag.SendReturnBagTaskRequestModel;
import com.example.wholeprocess.component.MyProgressBar;
import com.example.wholeprocess.component.MyThrowableFunction;
import com.example.wholeprocess.net.Http_BaseFunction;
import com.example.wholeprocess.net.Http_ReturnBag;
import com.example.wholeprocess.net.RetryWithDelay;
import com.example.wholeprocess.util.Calculation;
import com.example.wholeprocess.util.MyRetrofitUtils;
import com.example.wholeprocess.util.StringHelper;
import com.example.wholeprocess.widget.UppercaseEdittext;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

/**
 * The list panel (infoContainer) and the detail panel (detailContainer) share the screen. The item
 * click and the detailBack listener switch between them so that only one is shown at a time.
 */
public class ReturnBaggageLaunch extends AppCompatActivity {

    // 任务信息集
    private EditText searchFlight;
    private EditText searchSeat;
    private LinearLayout infoContainer;
    private ListView lv1;
    /**
     * Backing data for the adapter, which holds this same list. It must be cleared and refilled in
     * place and then followed by notifyDataSetChanged, not reassigned. Each map carries id,
     * flight, flightDate, etd, seat, status, sendTime, recvTime, beginTime, endTime and loc. Only
     * flight, etd, seat and status are bound to row views; the rest are passed to setDetailInfo.
     */
    private List<Map<String,String>> mLists = new ArrayList<>();
    SimpleAdapter adapter = null;

    // 任务详情
    private RelativeLayout detailContainer;
    private TextView flight;
    private TextView etd;
    private TextView startTime;
    private TextView endTime;
    private TextView bagNumber;
    private TextView loadedCar;
    private TextView loadedPlane;
    private TextView weight;
    private TextView loc;

    // 发起、接收按钮
    private LinearLayout bottom;
    private LinearLayout bottomRecv;
    private Button startReturnBtn;
    private Button recvBtn;
    private LinearLayout detailBack;

    private LinearLayout locTextview;
    private LinearLayout locEdittext;
    private EditText enterLoc;

    private LinearLayout showStart;
    private LinearLayout showEnd;

    /**
     * Read once when the activity object is built, then sent as the staff value in both the launch
     * and the receive request.
     */
    private String com_staff = UserRepository.getInstance().getUserName();
    private String r_flight = "";
    private String r_fligthDate = "";
    /**
     * "-1" marks that no task id is known. ReceiveListener refuses to send while it holds this
     * value, and CloseDetailListener puts it back.
     */
    private String r_id = "-1";
    /**
     * Set true only after a successful launch or receive. CloseDetailListener reloads the list
     * only when it is true and then clears it.
     */
    private Boolean changed = false;

    /**
     * Assigned at the end of onCreate and used as the context for error toasts in the Rx
     * callbacks.
     */
    private Context mcontext;

    /**
     * Chooses the action from the clicked view's tag, which must be an Integer because the cast
     * unboxes it. Tag 1 is set on enterStart in initView and opens the date picker; any other tag
     * does nothing.
     */
    public class TimeListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int type = (int) v.getTag();
            switch (type) {
                case 1:
                    enterStartPicker.show();
                    break;
                default:
                    break;
            }
        }

    }
    private TimePickerView enterStartPicker;
    private Button enterStart;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_baggage_launch);
        initView();
        // Must run after initView, because the picker callback writes into enterStart. initInput
        // also needs enterStart to exist.
        initTimePicker();
        initInput();

        // Binds the shared progress bar to this activity's content frame. This must happen before
        // any showProgressBar call from the listeners.
        MyProgressBar.getInstance().init(this, (FrameLayout) findViewById(android.R.id.content));

        mcontext = this;
    }

    private void initView() {
        searchFlight = findViewById(R.id.searchFlight);
        // 大写
        searchFlight.setTransformationMethod(new UppercaseEdittext());
        searchSeat = findViewById(R.id.searchSeat);
        infoContainer = findViewById(R.id.infoContainer);
        lv1 = findViewById(R.id.sim_list);
        adapter = new SimpleAdapter(this, mLists,
                R.layout.listview_return_baggage_tasklist,
                new String[]{"flight", "etd", "seat", "status"},
                new int[]{R.id.flight, R.id.etd, R.id.seat, R.id.status});
        lv1.setAdapter(adapter);
        // Each list item is one of the maps from mLists, so the detail panel gets every field of
        // the row, including the ones not displayed.
        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListView listView = (ListView) parent;
                Map<String, String> data = (Map<String, String>) listView.getItemAtPosition(position);

                // 任务详情
                if (detailContainer.getVisibility() != View.VISIBLE) {
                    detailContainer.setVisibility(View.VISIBLE);
                    setDetailInfo(data);
                    changed = false;
                }

                // 任务列表隐藏
                infoContainer.setVisibility(View.GONE);
            }
        });

        detailContainer = findViewById(R.id.detailContainer);
        flight = findViewById(R.id.flight);
        etd = findViewById(R.id.etd);
        startTime =  findViewById(R.id.startTime);
        endTime = findViewById(R.id.endTime);
        bagNumber = findViewById(R.id.bagNumber);
        loadedCar = findViewById(R.id.loadedCar);
        loadedPlane = findViewById(R.id.loadedPlane);
        weight = findViewById(R.id.weight);
        loc = findViewById(R.id.loc);

        locTextview = findViewById(R.id.locTextview);
        locEdittext = findViewById(R.id.locEdittext);
        enterLoc = findViewById(R.id.enterLoc);

        showStart = findViewById(R.id.showStart);
        showEnd = findViewById(R.id.showEnd);

        bottom = findViewById(R.id.bottom);
        bottomRecv = findViewById(R.id.bottomRecv);
        recvBtn = findViewById(R.id.recvBtn);
        ReceiveListener myListenerRecv = new ReceiveListener();
        recvBtn.setOnClickListener(myListenerRecv);
        startReturnBtn = findViewById(R.id.startReturnBtn);
        SubmitListener mylistener = new SubmitListener();
        startReturnBtn.setOnClickListener(mylistener);
        detailBack = findViewById(R.id.detailBack);
        CloseDetailListener myListenerDeatilBack = new CloseDetailListener();
        detailBack.setOnClickListener(myListenerDeatilBack);

        // 时间弹窗
        TimeListener mlistener = new TimeListener();
        enterStart = findViewById(R.id.enterStart);
        Drawable drawableDown = getResources().getDrawable(R.drawable.picker_up_down);
        drawableDown.setBounds(0, 0, 50, 50);//必须设置图片大小，否则不显示
        enterStart.setCompoundDrawables(null, null, drawableDown, null);
        // Tag 1 makes TimeListener open enterStartPicker when this button is clicked.
        enterStart.setTag(1);
        enterStart.setOnClickListener(mlistener);
    }

    private void initTimePicker() {
        // The chosen date is written back through getTime in yyyy-MM-dd form, the same format
        // initInput uses. The flightDate search condition therefore always has one format.
        enterStartPicker = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                enterStart.setText(getTime(date));
            }
        })
                .setTitleText("航班日期")
                .setType(new boolean[]{true, true, true, false, false, false})
                .setItemVisibleCount(7)
                .setLineSpacingMultiplier(2.0f)
                .isCyclic(true)
                .build();
    }

    private void initInput(){
        // The default flight date is today's date.
        enterStart.setText(Calculation.getNowTimeFormat("yyyy-MM-dd"));
    }

    // 点击搜寻之后
    private void setDataList(View v) {

        // 加载点
        if (v != null) {
            MyProgressBar.getInstance().showProgressBar(v, true);
        }

        Http_ReturnBag apiServer = new MyRetrofitUtils().GetRetrofitReturnBag().create(Http_ReturnBag.class);

        HashMap<String, String> condition = new HashMap<>();
        // The flight is uppercased here, because the uppercase transformation on searchFlight
        // affects only what is displayed.
        condition.put("flight", searchFlight.getText().toString().toUpperCase());
        condition.put("stand", searchSeat.getText().toString());
        condition.put("flightDate", enterStart.getText().toString());

        // retryWhen with RetryWithDelay resubscribes after errors under that class's policy. The
        // request runs on the io scheduler, and results arrive on the main thread, where the views
        // and the adapter can be touched.
        apiServer.GetReturnBagTaskMsg(condition)
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<List<ReturnBagDbModel>>() {
                    @Override
                    public void onNext(List<ReturnBagDbModel> result) {
                        // The list is cleared before the size check, so an empty reply both shows
                        // the toast and empties the visible list.
                        mLists.clear();

                        if (result.size() <= 0){
                            Toast.makeText(ReturnBaggageLaunch.this, "无匹配航班", Toast.LENGTH_LONG).show();
                        } else {

                            for (int i = 0; i < result.size(); i++) {
                                Map<String, String> map = new HashMap<>();
                                map.put("id", Integer.toString(result.get(i).getId()));
                                map.put("flight", result.get(i).getFlt());
                                map.put("flightDate", result.get(i).getFlightDate());
                                // The scheduled departure value is reduced to hours and minutes
                                // for the row's etd column.
                                map.put("etd", StringHelper.getTimeString(result.get(i).getFsdtd(), "HH:mm"));
                                map.put("seat", result.get(i).getStand());


                                // 本地前台根据时间动态获取状态
                                if (result.get(i).getEndTime() != null && !result.get(i).getEndTime().equals("")) {
                                    if (Calculation.compTimeStr1bigger2NotEqual(result.get(i).getEndTime(), result.get(i).getBeginTime())) {
                                        map.put("status", "已结束");
                                    } else {
                                        map.put("status", "已开始");
                                    }
                                } else if (result.get(i).getBeginTime() != null && !result.get(i).getBeginTime().equals("")) {
                                    map.put("status", "已开始");
                                } else if (result.get(i).getRecvTime() != null && !result.get(i).getRecvTime().equals("")) {
                                    map.put("status", "已发起");
                                } else if (result.get(i).getSendTime() != null && !result.get(i).getSendTime().equals("")) {
                                    map.put("status", "已发起");
                                } else {
                                    map.put("status", "");
                                }

                                map.put("sendTime", result.get(i).getSendTime());
                                map.put("recvTime", result.get(i).getRecvTime());
                                map.put("beginTime", result.get(i).getBeginTime());
                                map.put("endTime", result.get(i).getEndTime());
                                map.put("loc", result.get(i).getLoc());
                                mLists.add(map);
                            }
                        }

                        // The adapter is notified on both branches, so the cleared list is redrawn
                        // even when no flight matched.
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // RxJava does not call onComplete after onError, so it is called here by
                        // hand to hide the spinner after the error toast.
                        MyThrowableFunction.wordsToast(mcontext, e);
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                        if (v != null) {
                            MyProgressBar.getInstance().showProgressBar(v, false);
                        }

                    }
                });
    }

    /**
     * Fills the detail panel from a row map and picks one of three layouts from its status. An
     * empty status shows the launch button. "已发起" shows the editable location and the receive
     * button. Any other status shows the read-only location with the start and end times and no
     * buttons. It then asks the server for the flight's bag counts.
     */
    private void setDetailInfo(Map<String, String> data) {

        flight.setText(data.get("flight"));        // 航班
        etd.setText(data.get("etd"));        // 预计起飞时间

        startTime.setText(data.get("beginTime"));        // 开始时间
        endTime.setText(data.get("endTime"));       // 结束时间

        loc.setText(data.get("loc"));       // 坐标

        // These three fields record which task is open, for use by SubmitListener, ReceiveListener
        // and CloseDetailListener.
        r_flight = data.get("flight");
        r_fligthDate = data.get("flightDate");
        r_id = data.get("id");



        // 判断状态
        if (data.get("status") != null && !data.get("status").equals("")) {

            // 已发起
            if (data.get("status").equals("已发起")) {

                if (locTextview.getVisibility() != View.GONE) {
                    locTextview.setVisibility(View.GONE);
                }
                if (locEdittext.getVisibility() != View.VISIBLE) {
                    locEdittext.setVisibility(View.VISIBLE);
                }
                // In the launched state the location moves from the read-only text into enterLoc,
                // so it can be edited before receiving.
                loc.setText("");
                enterLoc.setText(data.get("loc"));
                if (showStart.getVisibility() != View.GONE) {
                    showStart.setVisibility(View.GONE);
                }
                if (showEnd.getVisibility() != View.GONE) {
                    showEnd.setVisibility(View.GONE);
                }
                if (bottom.getVisibility() != View.GONE) {
                    bottom.setVisibility(View.GONE);
                }
                if (bottomRecv.getVisibility() != View.VISIBLE) {
                    bottomRecv.setVisibility(View.VISIBLE);
                }
                // Re-enabled here because a successful receive or launch on an earlier task
                // disables the button and leaves it disabled.
                recvBtn.setEnabled(true);
            } else {
                if (locTextview.getVisibility() != View.VISIBLE) {
                    locTextview.setVisibility(View.VISIBLE);
                }
                if (locEdittext.getVisibility() != View.GONE) {
                    locEdittext.setVisibility(View.GONE);
                }
                if (showStart.getVisibility() != View.VISIBLE) {
                    showStart.setVisibility(View.VISIBLE);
                }
                if (showEnd.getVisibility() != View.VISIBLE) {
                    showEnd.setVisibility(View.VISIBLE);
                }
                if (bottom.getVisibility() != View.GONE) {
                    bottom.setVisibility(View.GONE);
                }
                if (bottomRecv.getVisibility() != View.GONE) {
                    bottomRecv.setVisibility(View.GONE);
                }
            }



            // 未发起
        } else {
            if (locTextview.getVisibility() != View.GONE) {
                locTextview.setVisibility(View.GONE);
            }
            if (locEdittext.getVisibility() != View.GONE) {
                locEdittext.setVisibility(View.GONE);
            }
            if (showStart.getVisibility() != View.GONE) {
                showStart.setVisibility(View.GONE);
            }
            if (showEnd.getVisibility() != View.GONE) {
                showEnd.setVisibility(View.GONE);
            }
            if (bottom.getVisibility() != View.VISIBLE) {
                bottom.setVisibility(View.VISIBLE);
            }
            // Re-enabled for the same reason, since a successful launch disables startReturnBtn.
            startReturnBtn.setEnabled(true);
            if (bottomRecv.getVisibility() != View.GONE) {
                bottomRecv.setVisibility(View.GONE);
            }
        }


        // Bag statistics are requested each time a detail is opened. onError and onComplete are
        // empty, so a failed request leaves the count fields as they were.
        Http_BaseFunction apiSer = new MyRetrofitUtils().GetRetrofitBaseFunction().create(Http_BaseFunction.class);

        HashMap<String, String> obj = new HashMap<>();
        obj.put("flight", data.get("flight"));
        obj.put("flightDate", data.get("flightDate"));


        Observable<FlightDepartBagCountStatisticsModel> observable = apiSer.GetDepartFlightBagCountStatistics(obj);

        observable.retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<FlightDepartBagCountStatisticsModel>() {
                    @Override
                    public void onNext(FlightDepartBagCountStatisticsModel value) {
                        // The total bag count, the reconfirmed count shown as loaded on the
                        // vehicle, and the aircraft load count fill the three count fields. The
                        // weight field is emptied.
                        bagNumber.setText(Integer.toString(value.getBagCount()));
                        loadedCar.setText(Integer.toString(value.getReconfirmCountWithAll()));
                        loadedPlane.setText(Integer.toString(value.getAircraftLoadCount()));
                        weight.setText("");
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Builds a new formatter on each call using the default locale and time zone. The result is
     * date only, as yyyy-MM-dd.
     */
    private String getTime(Date date) {//可根据需要自行截取数据显示
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    private void hideKeyboard() {
        //隐藏软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token comes from the currently focused view, so nothing is hidden when no
        // view has focus.
        if (this.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Sends a receive request for the open task with r_id, the entered location and the staff
     * name. The spinner is shown first, so each early return must hide it again.
     */
    class ReceiveListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v != null) {
                MyProgressBar.getInstance().showProgressBar(v, true);
            }

            // An empty location is rejected before any request is sent.
            if (enterLoc.length() == 0) {
                Toast.makeText(ReturnBaggageLaunch.this, "请输入退运位置！", Toast.LENGTH_LONG).show();

                if (v != null) {
                    MyProgressBar.getInstance().showProgressBar(v, false);
                }
                return;
            }

            // r_id is "-1" when no task id is known. A task launched on this screen gets its id
            // from SubmitListener, and an opened row gets it from setDetailInfo.
            if (r_id.equals("-1")) {
                Toast.makeText(ReturnBaggageLaunch.this, "请关闭航班详情再重试", Toast.LENGTH_LONG).show();

                if (v != null) {
                    MyProgressBar.getInstance().showProgressBar(v, false);
                }
                return;
            }

            Http_ReturnBag apiServer = new MyRetrofitUtils().GetRetrofitReturnBag().create(Http_ReturnBag.class);


            Observable<ResponseBody> observable = apiServer.RecvReturnBagTask(
                    new RecvReturnBagTaskRequestModel(
                            r_id,
                            enterLoc.getText().toString(),
                            com_staff
                    ));

            observable.retryWhen(new RetryWithDelay())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DisposableObserver<ResponseBody>() {
                        @Override
                        public void onNext(ResponseBody responseBody) {

                            Toast.makeText(ReturnBaggageLaunch.this, "成功接收退运！", Toast.LENGTH_LONG).show();
                            // Disabling the button stops a second receive for the same task. The
                            // panel then switches to the read-only location, and neither button
                            // row is shown.
                            recvBtn.setEnabled(false);

                            if (locTextview.getVisibility() != View.VISIBLE) {
                                locTextview.setVisibility(View.VISIBLE);
                                // The entered location is copied into the read-only field only
                                // when that field was hidden, which is the case in the receive
                                // layout.
                                loc.setText(enterLoc.getText().toString());
                            }
                            if (locEdittext.getVisibility() != View.GONE) {
                                locEdittext.setVisibility(View.GONE);
                            }
                            if (bottom.getVisibility() != View.GONE) {
                                bottom.setVisibility(View.GONE);
                            }
                            if (bottomRecv.getVisibility() != View.GONE) {
                                bottomRecv.setVisibility(View.GONE);
                            }

                            // Marks the list as out of date, so closing the detail panel reloads
                            // it.
                            changed = true;
                        }

                        @Override
                        public void onError(Throwable e) {
                            MyThrowableFunction.wordsToast(mcontext, e);
                            onComplete();
                        }

                        @Override
                        public void onComplete() {
                            if (v != null) {
                                MyProgressBar.getInstance().showProgressBar(v, false);
                            }
                        }
                    });

        }
    }

    /**
     * Launches a return for the open flight and date. The reply is parsed into HttpResultObjWords,
     * and its resultObj becomes r_id, so the receive step can follow without reopening the task.
     * Example: a resultObj of 42 makes r_id "42".
     */
    class SubmitListener implements View.OnClickListener{
         @Override
         public void onClick(View v) {
             if (v != null) {
                 MyProgressBar.getInstance().showProgressBar(v, true);
             }

             Http_ReturnBag apiServer = new MyRetrofitUtils().GetRetrofitReturnBag().create(Http_ReturnBag.class);
             Observable<ResponseBody> observable = apiServer.SendOutReturnBagTask(
                     new SendReturnBagTaskRequestModel(
                             r_flight,
                             r_fligthDate,
                             com_staff
                     )
             );

             observable.retryWhen(new RetryWithDelay())
                     .subscribeOn(Schedulers.io())
                     .observeOn(AndroidSchedulers.mainThread())
                     .subscribe(new DisposableObserver<ResponseBody>() {
                         @Override
                         public void onNext(ResponseBody responseBody) {


                             HttpResultObjWords msg = (HttpResultObjWords) JSONTOBean.getInstance().JSONTOBean(responseBody, HttpResultObjWords.class);
                             r_id = String.valueOf(msg.getResultObj());
                             Log.d("ajax", "id: " + r_id);

                             Toast.makeText(ReturnBaggageLaunch.this, "成功发起退运", Toast.LENGTH_LONG).show();
                             // The launch button is disabled and the panel switches to the same
                             // layout setDetailInfo uses for "已发起", with an empty location field
                             // ready for input.
                             startReturnBtn.setEnabled(false);

                             if (locTextview.getVisibility() != View.GONE) {
                                 locTextview.setVisibility(View.GONE);
                             }
                             if (locEdittext.getVisibility() != View.VISIBLE) {
                                 locEdittext.setVisibility(View.VISIBLE);
                             }
                             enterLoc.setText("");
                             if (showStart.getVisibility() != View.GONE) {
                                 showStart.setVisibility(View.GONE);
                             }
                             if (showEnd.getVisibility() != View.GONE) {
                                 showEnd.setVisibility(View.GONE);
                             }
                             if (bottom.getVisibility() != View.GONE) {
                                 bottom.setVisibility(View.GONE);
                             }
                             if (bottomRecv.getVisibility() != View.VISIBLE) {
                                 bottomRecv.setVisibility(View.VISIBLE);
                             }
                             recvBtn.setEnabled(true);

                             // Marks the list as out of date, so CloseDetailListener refreshes it.
                             changed = true;
                         }

                         @Override
                         public void onError(Throwable e) {
                             MyThrowableFunction.wordsToast(mcontext, e);
                             onComplete();
                         }

                         @Override
                         public void onComplete() {
                             if (v != null) {
                                 MyProgressBar.getInstance().showProgressBar(v, false);
                             }
                         }
                     });

         }
     }

    /**
     * Returns to the task list and forgets the selected task by resetting r_id to "-1". Passing
     * null to setDataList reloads the list without a spinner, because there is no view to anchor
     * it to.
     */
    class CloseDetailListener implements View.OnClickListener{
         @Override
         public void onClick(View v) {
            // 任务列表开
             if (infoContainer.getVisibility() != View.VISIBLE) {
                 infoContainer.setVisibility(View.VISIBLE);
             }
             detailContainer.setVisibility(View.GONE);

             r_flight = "";
             r_fligthDate = "";
             r_id = "-1";

             if (changed) {
                 setDataList(null);
             }
             // Cleared after the possible reload, so closing the panel again without a new change
             // does not query the server.
             changed = false;
         }
     }

    /**
     * Requires a flight or a stand before searching. A flight date on its own is not enough, even
     * though the date is always sent.
     */
    public void goSearch(View view) {

        hideKeyboard();

        if (searchFlight.length() == 0 && searchSeat.length() == 0) {
            Toast.makeText(ReturnBaggageLaunch.this, "请输入搜索条件", Toast.LENGTH_LONG).show();
            return;
        }

        setDataList(view);

    }

    /**
     * Empties both search fields and sets the flight date back to today through initInput.
     */
    public void clearEdittext(View view) {
        hideKeyboard();
        searchFlight.setText("");
        searchSeat.setText("");
        initInput();
    }
}
