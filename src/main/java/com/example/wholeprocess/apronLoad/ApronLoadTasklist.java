/*
 * Shows a filterable list of flights merged with their aircraft load tasks, and opens
 * ApronLoadWhole for a tapped flight. onResume and goSearch call goGetSearching, which fetches
 * flights (flio fixed to "D") into mSearchLists. When that list is non-empty, setListData fetches
 * load tasks grouped by flight and builds one display row per flight in mLists. A flight with
 * matching task data gets its status, handover types and manifest and bag counts; one without gets
 * a waiting row. mLists is the adapter's backing list, so it is cleared and refilled in place and
 * then the adapter is notified.
 */
package com.example.wholeprocess.apronLoad;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.wholeprocess.Login.UserRepository;
import com.example.wholeprocess.R;
import com.example.wholeprocess.beanHttp.beanAircraftLoad.AircraftLoadTaskDataGroupByFlightModel;
import com.example.wholeprocess.beanHttp.beanBaseFunction.FlightModel;
import com.example.wholeprocess.component.MyProgressBar;
import com.example.wholeprocess.component.MyThrowableFunction;
import com.example.wholeprocess.net.Http_AircraftLoad;
import com.example.wholeprocess.net.Http_BaseFunction;
import com.example.wholeprocess.net.RetryWithDelay;
import com.example.wholeprocess.util.Calculation;
import com.example.wholeprocess.util.MyRetrofitUtils;
import com.example.wholeprocess.util.StringHelper;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ApronLoadTasklist extends AppCompatActivity {

    private ListView lv1;
    private EditText searchDiff,searchFlight,searchSeat;
    /**
     * Backing list of the SimpleAdapter; it must be changed with clear/add, not reassigned,
     * because the adapter keeps this exact reference.
     */
    private List<Map<String,String>> mLists;
    /**
     * Flights from the last non-empty GetFlight response; setListData walks it to decide which
     * rows appear and in what order.
     */
    private List<FlightModel> mSearchLists;
    private Context mcontext;
    private SimpleAdapter adapter;
    private String com_staff= UserRepository.getInstance().getUserName();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apron_load_tasklist);
        mcontext=this;
        initThisView();
        // Runs after setContentView so the progress bar can attach to the content FrameLayout.
        MyProgressBar.getInstance().init(this, (FrameLayout) findViewById(android.R.id.content));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Null view means no progress bar; because this runs on every resume, the list also
        // refreshes when returning from ApronLoadWhole.
        goGetSearching(searchFlight.getText().toString(),searchSeat.getText().toString(),searchDiff.getText().toString(),null);
    }

    //初始化页面
    private void initThisView(){
        searchDiff=(EditText)findViewById(R.id.searchDiff);
        searchFlight=(EditText)findViewById(R.id.searchFlight);
        searchSeat=(EditText)findViewById(R.id.searchSeat);
        mLists=new ArrayList<>();
        mSearchLists=new ArrayList<>();
        // Keys and view ids pair up by index, e.g. "etd" fills R.id.etd; "flightDate" is kept in
        // each row map but not shown, so the click handler can read it.
        adapter=new SimpleAdapter(this,
                mLists,
                R.layout.listview_apron_load_task,
                new String[]{"flight","etd","diff","seat","status","type","manifestCount","bagCount"},
                new int[]{R.id.flight,R.id.etd,R.id.diff,R.id.seat,R.id.status,R.id.type,R.id.manifestCount,R.id.bagCount});
        lv1=(ListView)findViewById(R.id.sim_list);
        lv1.setAdapter(adapter);
        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {//设置单条点击事件
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only flight and flightDate are forwarded, as a one-element list under "detail";
                // ArrayList and HashMap are Serializable, so the cast holds.
                Map<String, String> map = (Map<String, String>) parent.getItemAtPosition(position);
                List<Map<String,String>> mList=new ArrayList<>();
                HashMap<String, String> map2=new HashMap<>();
                map2.put("flight",map.get("flight"));
                map2.put("flightDate",map.get("flightDate"));
                mList.add(map2);
                Intent intent=new Intent(ApronLoadTasklist.this, ApronLoadWhole.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("detail",(Serializable) mList);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    //查询请求方法
    public void goSearch(View view){
        hideKeyboard();
        // Passing the clicked view enables the progress bar for this search.
        goGetSearching(searchFlight.getText().toString(),searchSeat.getText().toString(),searchDiff.getText().toString(),view);
    }

    private void goGetSearching(String flight,String seat,String hours,View view){
        // Stale flights are dropped before the request.
        mSearchLists.clear();
        Http_BaseFunction http=new MyRetrofitUtils().GetRetrofitBaseFunction().create(Http_BaseFunction.class);

        // The bar is tied to the view that started the search, so onResume searches run without
        // it.
        if (view!=null){
            MyProgressBar.getInstance().showProgressBar(view,true);
        }

        //准备传参
        HashMap<String, String> params=new HashMap<String, String>();//接口参数

        // Empty fields are left out of the request rather than sent blank.
        if (flight!=null&&!flight.equals(""))
            params.put("flight",flight);
        if (seat!=null&&!seat.equals(""))
            params.put("stand",seat);

        // Typed hours go to the String overload of calPeriodNowByHours; an empty field falls back
        // to the int overload with 1, so a time window is always sent.
        if (hours!=null&&!hours.equals("")){
            Calculation.TwoTimeModel model=Calculation.calPeriodNowByHours(hours);
            params.put("startTime",model.start);
            params.put("endTime",model.end);
        }else {
            Calculation.TwoTimeModel model=Calculation.calPeriodNowByHours(1);
            params.put("startTime",model.start);
            params.put("endTime",model.end);
        }
        params.put("flio","D");
        // RetryWithDelay decides resubscription on errors; the network call runs on the io
        // scheduler and results arrive on the main thread, where the adapter and toasts are
        // touched.
        http.GetFlight(params)
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<List<FlightModel>>() {
                    @Override
                    public void onNext(@NonNull List<FlightModel> flightModels) {
                        // A non-empty result replaces mSearchLists and starts the second request;
                        // rows appear only when that request completes, after this observer has
                        // already hidden the bar.
                        if (flightModels.size()>0){
                            mSearchLists=flightModels;
                            setListData();
                        } else {
                            // With no flights, old rows are cleared and shown as empty at once.
                            mLists.clear();
                            adapter.notifyDataSetChanged();
                            Toast.makeText(ApronLoadTasklist.this,"没有相符的到达航班",Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // RxJava does not call onComplete after onError, so it is called here to
                        // hide the progress bar on failure too.
                        MyThrowableFunction.wordsToast(mcontext,e);
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                        if (view!=null)
                            MyProgressBar.getInstance().showProgressBar(view,false);
                    }
                });
    }


    /*清除编辑框按钮*/
    public void clearEdittext(View view){
        // Only empties the fields; the list keeps its rows until the next search.
        hideKeyboard();
        searchDiff.setText("");
        searchFlight.setText("");
        searchSeat.setText("");
    }

    //设置list中的数据
    private void setListData(){
        Http_AircraftLoad http=(new MyRetrofitUtils().GetRetrofitAircraftLoad()).create(Http_AircraftLoad.class);//初始化具体连接方式

        HashMap<String,String> params=new HashMap<>();//接口参数
        // flight, flightDate and status are sent empty, so only the time window limits the tasks;
        // matching to flights happens locally below.
        params.put("flight","");
        params.put("flightDate","");
        // Reads the hours field again at this moment, so the window can differ from the one used
        // for GetFlight if the field was edited in between.
        if (searchDiff.getText().toString()!=null&&!searchDiff.getText().toString().equals("")){
            Calculation.TwoTimeModel model=Calculation.calPeriodNowByHours(searchDiff.getText().toString());
            params.put("startTime",model.start);
            params.put("endTime",model.end);
        }else {
            Calculation.TwoTimeModel model=Calculation.calPeriodNowByHours(1);
            params.put("startTime",model.start);
            params.put("endTime",model.end);
        }
        params.put("status","");

        Log.i("zxc",params.toString());


        http.GetAircraftLoadTaskByFlight(params)
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<List<AircraftLoadTaskDataGroupByFlightModel>>() {
                    @Override
                    public void onNext(@NonNull List<AircraftLoadTaskDataGroupByFlightModel> aircraftLoadTaskDataGroupByFlightModels) {
                        // Rows are rebuilt from scratch, but the adapter is notified only in
                        // onComplete.
                        mLists.clear();
                        if (aircraftLoadTaskDataGroupByFlightModels.size() >= 0) {
                            // One row per fetched flight, in GetFlight order; task groups matching
                            // no fetched flight are not shown.
                            for (int i = 0; i < mSearchLists.size(); i++) {
                                int state = -1;
                                Integer bagCount=0;
                                Integer manifestCount=0;
                                Set<String> typeAll=new HashSet<>();
                                for (int j = 0; j < aircraftLoadTaskDataGroupByFlightModels.size(); j++) {
                                    // A group matches when both flight and flightDate are equal;
                                    // the break keeps the first matching group.
                                    Boolean b1=aircraftLoadTaskDataGroupByFlightModels.get(j).getFlight().equals(mSearchLists.get(i).getFlight());
                                    Boolean b2=aircraftLoadTaskDataGroupByFlightModels.get(j).getFlightDate().equals(mSearchLists.get(i).getFlightDate());
                                    if (b1&&b2){
                                        state = j;
                                        break;
                                    }
                                }
                                if (state != -1) {/*如果和未完成航班做匹对是匹配的*/
                                    Map<String, String> map = new HashMap<>();
                                    bagCount=0;
                                    manifestCount=0;
                                    typeAll.clear();
                                    boolean isInterrupt = false;
                                    // Starts as handover and may change to loading-in-progress or
                                    // loading-complete below.
                                    String status = "交接";

                                    for (int m=0;m<aircraftLoadTaskDataGroupByFlightModels.get(state).getTaskData().size();m++){
                                        // Each task counts once: source type "舱单" adds to
                                        // manifestCount, anything else to bagCount, e.g. two "舱单"
                                        // tasks and one other give 2 and 1.
                                        if (aircraftLoadTaskDataGroupByFlightModels.get(state).getTaskData().get(m).getSourceType().equals("舱单"))
                                            manifestCount++;
                                        else
                                            bagCount++;

                                        // "普通交接" is shown as "交接"; other handover types are kept
                                        // as given, and the set removes duplicates.
                                        if (aircraftLoadTaskDataGroupByFlightModels.get(state).getTaskData().get(m).getHandOverType().equals("普通交接"))
                                            typeAll.add("交接");
                                        else
                                            typeAll.add(aircraftLoadTaskDataGroupByFlightModels.get(state).getTaskData().get(m).getHandOverType());

                                        // Once any task is "正在装机" the status stays that for the
                                        // rest of the loop.
                                        if (status.equals("正在装机")||(aircraftLoadTaskDataGroupByFlightModels.get(state).getTaskData().get(m).getStatus()!=null&&aircraftLoadTaskDataGroupByFlightModels.get(state).getTaskData().get(m).getStatus().equals("正在装机")))
                                            status="正在装机";

                                        // isInterrupt turns true at the first task whose status is
                                        // "交接" or "正在装机"; null statuses are skipped.
                                        if (!isInterrupt) {
                                            if (aircraftLoadTaskDataGroupByFlightModels.get(state).getTaskData().get(m).getStatus() != null && aircraftLoadTaskDataGroupByFlightModels.get(state).getTaskData().get(m).getStatus().equals("交接"))
                                                isInterrupt=true;
                                            else if (aircraftLoadTaskDataGroupByFlightModels.get(state).getTaskData().get(m).getStatus() != null && aircraftLoadTaskDataGroupByFlightModels.get(state).getTaskData().get(m).getStatus().equals("正在装机"))
                                                isInterrupt = true;
                                        }
                                    }
                                    // With no task in either state, including a group with zero
                                    // tasks, the row reads "已完成装机", e.g. statuses [null, "交接"]
                                    // keep "交接", while [null] gives completion.
                                    if (!isInterrupt)
                                        status = "已完成装机";

                                    map.put("flight", aircraftLoadTaskDataGroupByFlightModels.get(state).getFlight());
                                    map.put("flightDate", aircraftLoadTaskDataGroupByFlightModels.get(state).getFlightDate());
                                    // Departure time is the group's fsdtd formatted as HH:mm.
                                    map.put("etd", StringHelper.getTimeString(aircraftLoadTaskDataGroupByFlightModels.get(state).getFsdtd(),"HH:mm"));
                                    // The sign comes from isPositive and the magnitude from diff;
                                    // a null fsdtd leaves the column blank.
                                    if (Calculation.calDateDifferent(aircraftLoadTaskDataGroupByFlightModels.get(state).getFsdtd(), Calculation.getNowTime()).isPositive)
                                        map.put("diff", aircraftLoadTaskDataGroupByFlightModels.get(state).getFsdtd() == null ? "" : "+" + Calculation.calDateDifferent(aircraftLoadTaskDataGroupByFlightModels.get(state).getFsdtd(), Calculation.getNowTime()).diff);
                                    else
                                        map.put("diff", aircraftLoadTaskDataGroupByFlightModels.get(state).getFsdtd() == null ? "" : "-" + Calculation.calDateDifferent(aircraftLoadTaskDataGroupByFlightModels.get(state).getFsdtd(), Calculation.getNowTime()).diff);
                                    map.put("seat", aircraftLoadTaskDataGroupByFlightModels.get(state).getStand());
                                    map.put("status", status);

                                    // Set.toString gives bracketed text such as "[交接]", or "[]"
                                    // for no tasks.
                                    map.put("type",typeAll.toString());
                                    map.put("manifestCount", Integer.toString(manifestCount));
                                    map.put("bagCount", Integer.toString(bagCount));
                                    mLists.add(map);
                                } else {
                                    // Without task data, the row comes from the flight itself with
                                    // waiting status, "-" as type and blank counts.
                                    Map<String, String> map = new HashMap<>();
                                    map.put("flight", mSearchLists.get(i).getFlight());
                                    // Here flightDate is reformatted as yyyy-MM-dd, while the
                                    // matched branch stores the group's value unchanged; either is
                                    // what a click forwards.
                                    map.put("flightDate", StringHelper.getTimeString(mSearchLists.get(i).getFlightDate(),"yyyy-MM-dd"));
                                    map.put("etd", StringHelper.getTimeString(mSearchLists.get(i).getFlightPlanTime(),"HH:mm"));
                                    if (Calculation.calDateDifferent(mSearchLists.get(i).getFlightPlanTime(), Calculation.getNowTime()).isPositive)
                                        map.put("diff", mSearchLists.get(i).getFlightPlanTime() == null ? "" : "+" + Calculation.calDateDifferent(mSearchLists.get(i).getFlightPlanTime(), Calculation.getNowTime()).diff);
                                    else
                                        map.put("diff", mSearchLists.get(i).getFlightPlanTime() == null ? "" : "-" + Calculation.calDateDifferent(mSearchLists.get(i).getFlightPlanTime(), Calculation.getNowTime()).diff);
                                    // stand is an array and the last entry is shown; null or empty
                                    // gives "".
                                    map.put("seat", (mSearchLists.get(i).getStand()!=null&&mSearchLists.get(i).getStand().length!=0)?mSearchLists.get(i).getStand()[mSearchLists.get(i).getStand().length-1]:"");
                                    map.put("status", "等待");
                                    map.put("type","-");
                                    map.put("manifestCount", "");
                                    map.put("bagCount", "");

                                    mLists.add(map);
                                }
                            }

                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Errors leave mLists as it was, since it is cleared only in onNext.
                        MyThrowableFunction.wordsToast(mcontext,e);
                    }

                    @Override
                    public void onComplete() {
                        // A single refresh after all rows are built.
                        adapter.notifyDataSetChanged();
                    }
                });

    }



    /*收起键盘函数*/
    private void hideKeyboard(){
        InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        // Only hides the keyboard when some view has focus, since the window token comes from that
        // view.
        if (getCurrentFocus()!=null){imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);}
    }

}
