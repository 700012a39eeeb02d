/*
 * Shows the bags of one flight, date and bag type passed in by Intent extras, and refreshes the
 * list from the base-function service every 20 seconds while the screen is in the foreground.
 * onResume starts polling, which loads at once and then on each timer tick; onPause clears the
 * shared CompositeDisposable, stopping both the timer and any request in flight. Each response
 * rebuilds the row maps, picks one stage label per bag, and toggles between the list and the
 * empty-state tips. Tapping a row packs that bag's fields into a Serializable list and opens
 * SearchingBaggageDetail.
 */
package com.example.wholeprocess.baggageList;

import android.content.Context;
import android.content.Intent;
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

import com.example.wholeprocess.Login.UserRepository;
import com.example.wholeprocess.R;
import com.example.wholeprocess.beanHttp.beanBaseFunction.DepartBagNodeViewModel;
import com.example.wholeprocess.component.MyThrowableFunction;
import com.example.wholeprocess.net.Http_BaseFunction;
import com.example.wholeprocess.net.RetryWithDelay;
import com.example.wholeprocess.searching.SearchingBaggageDetail;
import com.example.wholeprocess.util.MyRetrofitUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class BaggageList extends AppCompatActivity {

    private String com_staff = UserRepository.getInstance().getUserName();
    private TextView actionBarTitle = null;

    /**
     * One map per bag, cleared and refilled on every response; the adapter shows only "baggage"
     * and "nodeInfo", and the other keys are carried for the row click handler.
     */
    private List<Map<String, String>> mLists = new ArrayList<>();
    private ListView listview;
    private SimpleAdapter adapter = null;

    /**
     * Holds the polling timer and every request; onPause uses clear(), which disposes the contents
     * but leaves the container usable, so the next onResume can add to it again.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    /**
     * The polling timer; once onPause clears the container it reports disposed, and that is what
     * lets pollingFunction start a new timer on return.
     */
    private Disposable disposable1 = null;

    private TextView tips;
    private Context mcontext;

    /**
     * These default to empty strings, so a missing extra sends "" to the server and leaves the
     * title with no prefix.
     */
    private String r_flight = "";
    private String r_flightDate = "";
    private String r_bagType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baggage_list);
        mcontext = this;

        // 获取传递参数
        Intent intent = getIntent();
        // Each extra is only copied when present, keeping the empty-string default otherwise.
        if (intent.getStringExtra("flight") != null) {
            r_flight = intent.getStringExtra("flight");
        }
        if (intent.getStringExtra("flightDate") != null) {
            r_flightDate = intent.getStringExtra("flightDate");
        }
        if (intent.getStringExtra("bagType") != null) {
            r_bagType = intent.getStringExtra("bagType");
        }

        tips = findViewById(R.id.tips);
        listview = findViewById(R.id.list_view);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.action_bar_for_no_certain_parent);

            // Get the Custom View from the action bar, and set a click listener
            Button backButton = actionBar.getCustomView().findViewById(R.id.back_arrow);
            actionBarTitle = findViewById(R.id.action_bar_title);
            // The bag type prefixes the title, e.g. a bagType of "X" gives "X行李列表".
            actionBarTitle.setText(r_bagType+"行李列表");

            // 设置 actionBar 后退按钮监听
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionBarBack();
                }
            });
        } else {
            // Without an action bar there is no title or back button, but the list still loads in
            // onResume.
            Log.e("actionbar", "is null");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume always asks for polling, so the single-request branch of pollingFunction is not
        // taken from here.
        final Boolean isPolling = true;
        pollingFunction(isPolling);
    }

    @Override
    protected void onPause() {

        // Clearing here cancels the 20-second timer and any pending request so no response updates
        // the views while paused.
        if(!mCompositeDisposable.isDisposed()){
            mCompositeDisposable.clear();
        }
        super.onPause();
    }

    private void pollingFunction(final Boolean isPolling){
        if(isPolling){
            //轮询
            //如果是轮询请求,初次必须执行,切换页面返回才能继续轮询
            if (disposable1 == null || disposable1.isDisposed()) {
                // The interval's first tick comes only after 20 seconds, so the first load is made
                // directly here.
                setPageData(isPolling);
                // Runs on the main thread; each tick starts an independent request rather than
                // waiting for the previous one to finish.
                Disposable disposable = disposable1 = Observable
                        .interval(20, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                //轮询事件
                                setPageData(isPolling);
                            }
                        });
                // Adding the timer to the container is what lets onPause stop it along with the
                // requests.
                mCompositeDisposable.add(disposable);
            }
        }else{
            //单次请求,每次都要执行,否则不能刷新
            setPageData(isPolling);
        }
    }

    /**
     * Fetches the full bag list for the current flight, date and type and redraws the screen;
     * isPolling is only passed on to the error toast.
     */
    private void setPageData(final Boolean isPolling){

        // A new Retrofit service is built on every call, including every polling tick.
        Http_BaseFunction httpRequestInterface = new MyRetrofitUtils().GetRetrofitBaseFunction().create(Http_BaseFunction.class);

        Map<String, Object> params = new HashMap<>();
        params.put("flight", r_flight);
        params.put("flightDate", r_flightDate);
        params.put("bagType", r_bagType);
        // Only page 1 is asked for, with a pageSize of 65535, and no further pages are requested.
        params.put("page", 1);
        params.put("pageSize", 65535);

        Observable<List<DepartBagNodeViewModel>> departBagNode = httpRequestInterface.GetDepartBagNodeLogList(params);
        // Network work runs on the io scheduler and results come back on the main thread so onNext
        // can touch views; failures pass through RetryWithDelay before reaching onError.
        mCompositeDisposable.add(departBagNode.retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<List<DepartBagNodeViewModel>>() {
                    @Override
                    public void onNext(List<DepartBagNodeViewModel> response) {

                        // Clearing first makes each poll replace the rows rather than append to
                        // them.
                        mLists.clear(); //清除数据
                        if(response.size() >0){
                            Log.i("ajax", "size:" + response.size());

                            for(int i=0; i<response.size(); i++){
                                Map<String, String> map = new HashMap<>();

                                map.put("status","");
                                map.put("flio",response.get(i).getFlio());
                                map.put("fsdtd",response.get(i).getFlightDate());
                                map.put("flight",response.get(i).getFlight());
                                map.put("baggage",response.get(i).getBagCode());


                                // The first non-empty stage in this order wins: aircraft load,
                                // transport, reconfirm, sort, security check, check-in; e.g. a
                                // null load node with transport time "10:05" gives "运输 : 10:05".
                                if(response.get(i).getAircraftLoadNode()!=null&&!response.get(i).getAircraftLoadNode().equals("")){
                                    map.put("nodeInfo","装机 : "+response.get(i).getAircraftLoadNode());
                                }else  if(response.get(i).getTransportStarTime()!=null&&!response.get(i).getTransportStarTime().equals("")){
                                    map.put("nodeInfo","运输 : "+response.get(i).getTransportStarTime());
                                }else if(response.get(i).getReconfirmNodeTime()!=null&&!response.get(i).getReconfirmNodeTime().equals("")){
                                    map.put("nodeInfo","装车 : "+response.get(i).getReconfirmNodeTime());
                                }else if(response.get(i).getSortCompleteNodeTime()!=null&&!response.get(i).getSortCompleteNodeTime().equals("")){
                                    map.put("nodeInfo","分拣 : "+response.get(i).getSortCompleteNodeTime());
                                }else if(response.get(i).getSecurityCheckNodeTime()!=null&&!response.get(i).getSecurityCheckNodeTime().equals("")){
                                    map.put("nodeInfo","安检 : "+response.get(i).getSecurityCheckNodeTime());
                                }else if(response.get(i).getCheckInNodeTime()!=null&&!response.get(i).getCheckInNodeTime().equals("")){
                                    map.put("nodeInfo","值机 : "+response.get(i).getCheckInNodeTime());
                                }else{
                                    map.put("nodeInfo","");
                                }


                                // Stored under both "fsdtd" and "flightDate" from the same getter;
                                // the detail screen receives both keys.
                                map.put("flightDate",response.get(i).getFlightDate());

                                mLists.add(map);
                            }

                            // A new adapter is built on each response over the refilled mLists.
                            adapter = new SimpleAdapter(
                                    BaggageList.this,
                                    mLists,
                                    R.layout.listview_baggage_list_item,
                                    new String[]{"baggage","nodeInfo"}, //显示的数据名(mLists中的key值)
                                    new int[]{R.id.baggage,R.id.nodeInfo});
                            listview.setAdapter(adapter);
                            // A non-empty response hides the tips and shows the list; the empty
                            // branch below does the reverse.
                            if(tips.getVisibility() !=View.GONE ){
                                tips.setVisibility(View.GONE);
                            }
                            if(listview.getVisibility() !=View.VISIBLE ){
                                listview.setVisibility(View.VISIBLE);
                            }
                            //为ListView绑定监听器，监听每一项被选择的事件
                            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                @Override
                                public void onItemClick(AdapterView<?> parent, View view,
                                                        int position, long id) {
                                    ListView listView = (ListView) parent;
                                    //获取选中项的值
                                    Map<String, String> item = (Map<String, String>) listView.getItemAtPosition(position);

                                    List <HashMap<String, String>> list=new ArrayList<HashMap<String, String>>();

                                    HashMap<String, String> detail = new HashMap<>();

                                    detail.put ("flight",item.get("flight"));
                                    detail.put ("fsdtd",item.get("fsdtd"));
                                    detail.put ("flightDate",item.get("flightDate"));
                                    detail.put ("baggage",item.get("baggage"));
                                    // A null flio is treated as "", so "A" maps to 入港, "D" to 出港,
                                    // and anything else, null included, to 有误.
                                    switch (item.get("flio") == null ? "" : item.get("flio")){
                                        case "A":{
                                            detail.put ("flio","入港");

                                        }break;
                                        case "D":{
                                            detail.put ("flio","出港");
                                        }break;
                                        default:{
                                            detail.put ("flio","有误");
                                        }
                                    }
                                    // Always "" here, since each row sets "status" to an empty
                                    // string.
                                    detail.put ("status",item.get("status"));
                                    list.add(detail);

                                    Intent intent = new Intent(BaggageList.this, SearchingBaggageDetail.class);
                                    Bundle bundle = new Bundle();
                                    // Passed as a one-element ArrayList of HashMap, which the
                                    // Serializable cast relies on.
                                    bundle.putSerializable("detail", (Serializable) list);
                                    intent.putExtras(bundle);

                                    startActivity(intent);
                                }
                            });
                        }else {
                            // On an empty response mLists is already cleared but the old adapter
                            // stays set; the list is only hidden behind the tips.
                            if(tips.getVisibility() !=View.VISIBLE ){
                                tips.setVisibility(View.VISIBLE);
                            }
                            if(listview.getVisibility() !=View.GONE ){
                                listview.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The toast helper also gets isPolling; onComplete does nothing, so the
                        // request simply ends and the timer keeps ticking.
                        MyThrowableFunction.wordsPollingToast(mcontext,e,isPolling);
                        onComplete();
                    }

                    @Override
                    public void onComplete() {

                    }
                }));

    }

    private void actionBarBack(){
        // Finishing triggers onPause, which clears the timer and any pending request.
        this.finish();
    }

}
