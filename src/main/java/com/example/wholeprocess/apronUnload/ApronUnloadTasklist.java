/*
 * Lists arrival flights matching the search boxes and opens the unload detail screen for a tapped
 * row. goGetSearching turns the flight, stand and hours boxes into a query map and sends it
 * through GetFlight on an IO thread. Each returned FlightModel becomes a row map in mLists, which
 * the SimpleAdapter displays directly. The list reloads with the current box contents on every
 * onResume and on each goSearch, and tapping a row passes its flight and flightDate on to
 * ApronUnloadWhole.
 */
package com.example.wholeprocess.apronUnload;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.example.wholeprocess.R;
import com.example.wholeprocess.beanHttp.beanBaseFunction.FlightModel;
import com.example.wholeprocess.component.MyProgressBar;
import com.example.wholeprocess.component.MyThrowableFunction;
import com.example.wholeprocess.net.Http_BaseFunction;
import com.example.wholeprocess.net.RetryWithDelay;
import com.example.wholeprocess.util.Calculation;
import com.example.wholeprocess.util.MyRetrofitUtils;
import com.example.wholeprocess.util.StringHelper;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApronUnloadTasklist extends AppCompatActivity {
    private Context mcontext;
    private ListView lv1;
    private EditText searchFlight, searchSeat, searchDiff;
    private SimpleAdapter adapter;
    /**
     * The adapter holds this same list object, so code changes it in place and then calls
     * notifyDataSetChanged instead of replacing it.
     */
    private List<Map<String, String>> mLists;//获取航班信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apron_unload_tasklist);

        // Views and the adapter must exist before onResume reads the search boxes and clears
        // mLists; onCreate runs first, so they are ready by then.
        this.initThisView();//初始化页面
        //初始化加载动画
        MyProgressBar.getInstance().init(this,
                (FrameLayout) findViewById(android.R.id.content));
        // Read later by the request error handler to show its toast.
        mcontext = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        //启动之后向接口请求数据
        String flightNo = searchFlight.getText().toString();
        String stand = searchSeat.getText().toString();
        String diff = searchDiff.getText().toString();
        // A null view means no progress bar is shown for the automatic reload on resume.
        goGetSearching(flightNo, stand, diff, null);
    }

    //初始化控件和listview适配器
    private void initThisView() {
        //设置listview
        lv1 = findViewById(R.id.sim_list);
        searchDiff = findViewById(R.id.searchDiff);
        searchFlight = findViewById(R.id.searchFlight);
        searchSeat = findViewById(R.id.searchSeat);
        //列表数据
        mLists = new ArrayList<>();

        // Only these three keys are bound to row views; flightDate stays in each row map without
        // being shown, so the click handler can still read it.
        String[] from = {"flight","etd","seat"};
        int[] to = {R.id.flight, R.id.etd, R.id.seat};
        this.adapter = new SimpleAdapter(this, mLists, R.layout.listview_apron_unload_task, from, to);
        lv1.setAdapter(adapter);

        //加一个点击事件，点击之后进入后续的流程，需要passdata

        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListView lv = (ListView) parent;
                // The item is the row map built in onNext, so its keys match the ones put there.
                Map<String, String> map = (Map<String, String>) lv.getItemAtPosition(position);
                // 传递航班号和航班日期
                List<Map<String, String>> passData = new ArrayList<>();

                Map<String, String> d = new HashMap<>();
                d.put("flight", map.get("flight"));
                d.put("flightDate", map.get("flightDate"));
                passData.add(d);

                Intent it = new Intent(ApronUnloadTasklist.this, ApronUnloadWhole.class);
                Bundle pd = new Bundle();
                // ApronUnloadWhole reads the detail key and takes element 0 of this list, so the
                // single map must come first.
                pd.putSerializable("detail", (Serializable) passData);

                it.putExtras(pd);
                startActivity(it);
            }
        });
    }


    public void goSearch(View view) {
        //搜索功能
        //获取搜索框的里面的值，请求到达的航班接口，将信息填入listview
        this.hideKeyboard();
        String flightNo = searchFlight.getText().toString();
        String stand = searchSeat.getText().toString();
        String diff = searchDiff.getText().toString();
        // Unlike onResume, this passes the clicked view on, so the progress bar is shown on it and
        // hidden again in onComplete.
        goGetSearching(flightNo, stand, diff, view);
    }

    private void goGetSearching(String flightNo, String stand, String diff,View view) {
        Http_BaseFunction api = new MyRetrofitUtils().GetRetrofitBaseFunction()
                .create(Http_BaseFunction.class);
        // Emptying the list before the request means old rows are not shown while the new query
        // loads, nor left in place if it fails.
        mLists.clear();
        adapter.notifyDataSetChanged();
        if (view != null) {
            MyProgressBar.getInstance().showProgressBar(view, true);
        }

        HashMap<String, String> sendData = new HashMap<>();

        // An empty box just leaves its key out of the query map.
        if(flightNo != null && !flightNo.equals("")){sendData.put("flight", flightNo);}
        if(stand != null && !stand.equals("")){sendData.put("stand", stand);}
        // The time window is always sent: Calculation.calPeriodNowByHours gets the entered text,
        // or 1 when the box is empty, and its start and end become startTime and endTime.
        if(diff != null && !diff.equals("")){
            Calculation.TwoTimeModel p = Calculation.calPeriodNowByHours(diff);
            sendData.put("startTime", p.start);
            sendData.put("endTime", p.end);
        } else {
            Calculation.TwoTimeModel p = Calculation.calPeriodNowByHours(1);
            sendData.put("startTime", p.start);
            sendData.put("endTime", p.end);
        }
        //限制为到达
        sendData.put("flio", "A");

        // retryWhen resubscribes on failure under RetryWithDelay's policy; results are observed on
        // the main thread, where changing mLists and the adapter is allowed.
        api.GetFlight(sendData).retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<List<FlightModel>>() {
                    @Override
                    public void onNext(@NonNull List<FlightModel> flightModels) {
                        // Cleared again so that a repeated emission replaces the rows rather than
                        // adding to them.
                        mLists.clear();
                        if (flightModels.size() > 0) {
                            for (int p = 0; p < flightModels.size(); p++) {
                                Map<String, String> map = new HashMap<String,String>();
                                map.put("flight", flightModels.get(p).getFlight());

                                map.put("etd",
                                        StringHelper.getTimeString(flightModels.get(p).getFlightPlanTime(), "MM-dd HH:mm"));
                                map.put("flightDate", flightModels.get(p).getFlightDate());
                                map.put("seat", StringHelper.getStringArrLast(flightModels.get(p).getStand()));
                                mLists.add(map);
                            }
                        } else {
                            Toast.makeText(ApronUnloadTasklist.this, "没有相符的到达航班", Toast.LENGTH_LONG).show();
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        MyThrowableFunction.wordsToast(mcontext, e);
                        // RxJava calls only one of onError and onComplete, so routing through
                        // onComplete hides the progress bar on failure too.
                        this.onComplete();
                    }

                    @Override
                    public void onComplete() {
                        if (view != null) {
                            MyProgressBar.getInstance().showProgressBar(view, false);
                        }
                    }
                });
    }

    /**
     * Only empties the boxes; the list keeps its rows until the next search or resume.
     */
    public void clearEdittext(View view) {
        hideKeyboard();
        searchDiff.setText("");
        searchFlight.setText("");
        searchSeat.setText("");
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                INPUT_METHOD_SERVICE);

        // With no focused view there is no window token to pass, so the keyboard is left alone.
        if (getCurrentFocus() != null){
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
