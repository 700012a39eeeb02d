/*
 * Shows a list of bags for one flight and one flight date, chosen by the bag category passed in
 * the launching Intent, and refreshes it every 20 seconds while the screen is in the foreground.
 * onResume starts the polling, each tick sends setPageData to one of three request methods, and
 * each request rebuilds the shared mLists rows in place and tells the SimpleAdapter to redraw.
 * onPause clears the CompositeDisposable, which stops the timer and any pending request together.
 * Tapping a row copies its hidden fields into a one-item list and opens SearchingBaggageDetail
 * with it.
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
import com.example.wholeprocess.beanHttp.beanBaseFunction.BagBaseQueryModel;
import com.example.wholeprocess.beanHttp.beanSpecificProcess.BagMarkPartViewModel;
import com.example.wholeprocess.beanHttp.beanSpecificProcess.BagMarkViewModel;
import com.example.wholeprocess.beanHttp.beanSpecificProcess.ImportantPassengerDbJoinModel;
import com.example.wholeprocess.component.MyThrowableFunction;
import com.example.wholeprocess.net.Http_BaseFunction;
import com.example.wholeprocess.net.Http_SpecificProcess;
import com.example.wholeprocess.net.RetryWithDelay;
import com.example.wholeprocess.searching.SearchingBaggageDetail;
import com.example.wholeprocess.util.Calculation;
import com.example.wholeprocess.util.MyRetrofitUtils;
import com.example.wholeprocess.util.ScanAnalysis;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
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

public class BaggageGeneralList extends AppCompatActivity {
    /**
     * Read once from the UserRepository singleton when the activity object is constructed, so a
     * later change of user is not picked up by this instance.
     */
    private String com_staff = UserRepository.getInstance().getUserName(); //工号
    private TextView actionBarTitle = null;

    private Context mcontext;
    private TextView tips;
    private ListView listview;

    /**
     * Row store shared with the adapter: the adapter keeps this same list reference, so the
     * request callbacks must clear and refill it rather than assign a new list, or the screen
     * would stop updating.
     */
    private List<Map<String, String>> mLists = new ArrayList<Map<String,String>>();
    private SimpleAdapter adapter = null;
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable(); //管理订阅者
    /**
     * Handle of the 20-second timer, also held in mCompositeDisposable so onPause stops it;
     * pollingFunction checks it to avoid starting a second timer.
     */
    private Disposable disposable1 = null;//通过该 Disposable 解除订阅关系

    /**
     * Stays null when the Intent has no "bagType" extra.
     */
    private GeneralType r_bagType;
    /**
     * Default to empty strings so request parameters never carry null when the extras are absent.
     */
    private String r_flight = "";
    private String r_flightDate = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baggage_general_list);
        mcontext = this;
        Intent intent = getIntent();
        if (intent.getStringExtra("flight") != null){
            r_flight = intent.getStringExtra("flight");
        }
        if (intent.getStringExtra("flightDate") != null){
            r_flightDate = intent.getStringExtra("flightDate");
        }
        if (intent.getStringExtra("bagType") != null){
            // valueOf needs the exact constant name ("Important", "Mark" or "Deleted") and throws
            // IllegalArgumentException for any other string.
            r_bagType = GeneralType.valueOf(intent.getStringExtra("bagType"));
        }
        initThisView();
    }

    private void initThisView(){

        tips = findViewById(R.id.tips);
        listview = findViewById(R.id.list_view);


        //指定要牢固的数据在哪，填充成什么样的UI
        adapter = new SimpleAdapter(this, mLists, R.layout.listview_baggage_list_item,
                new String[]{"baggage", "nodeInfo"}, new int[]{R.id.baggage, R.id.nodeInfo});
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is one of the maps in mLists, built by the request callbacks below.
                Map<String, String> ii = (Map<String, String>) ((ListView)parent).getItemAtPosition(position);
                // The detail screen takes a list of row maps, so a single-element list is built
                // here from the tapped row.
                List<Map<String, String>> detail = new ArrayList<>();
                Map<String, String> itemDetail = new HashMap<>();
                itemDetail.put("flight", ii.get("flight"));
                itemDetail.put("fsdtd", ii.get("fsdtd"));
                itemDetail.put("flightDate", ii.get("flightDate"));
                itemDetail.put("baggage", ii.get("baggage"));
                // Converts the direction code to the label shown on the detail screen: "A" gives
                // 入港, "D" gives 出港, and a null or any other value gives 有误; the null case becomes
                // "" first because switching on a null String throws.
                switch (ii.get("flio") == null ? "" : ii.get("flio")){
                    case "A":
                        itemDetail.put("flio", "入港");
                        break;
                    case "D":
                        itemDetail.put("flio", "出港");
                        break;
                    default:
                        itemDetail.put("flio", "有误");
                        break;
                }
                itemDetail.put("status", ii.get("status"));
                detail.add(itemDetail);
                Intent intent = new Intent(BaggageGeneralList.this, SearchingBaggageDetail.class);
                Bundle bundle = new Bundle();
                // ArrayList and HashMap are Serializable, so the cast holds for the list built
                // just above.
                bundle.putSerializable("detail", (Serializable) detail);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        ActionBar actionBar = getSupportActionBar();//找到自定义的actionBar
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.action_bar_for_no_certain_parent);//将自定义的布局嵌到ActionBar中
            Button actionBarBack = actionBar.getCustomView().findViewById(R.id.back_arrow);
            actionBarTitle = findViewById(R.id.action_bar_title);
            // The title text tells the user which of the three categories is on screen.
            switch (r_bagType){
                case Important:
                    actionBarTitle.setText("优先行李列表");
                    break;
                case Mark:
                    actionBarTitle.setText("标记行李列表");
                    break;
                case Deleted:
                    actionBarTitle.setText("删除报文的行李列表");
                    break;
                default:
                    actionBarTitle.setText("行李列表");
                    break;
            }
            actionBarBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionBarBack();
                }
            });
        } else {
            Log.e("actionbar", "is null");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground; since onPause disposed the previous timer, a new
        // one is started each time.
        pollingFunction(true);
    }

    /**
     * onPause() - 解除订阅关系*/
    @Override
    protected void onPause() {
        // clear() rather than dispose() keeps the container usable, so the next onResume can add
        // the new timer and requests to it.
        if (!mCompositeDisposable.isDisposed()) {
            mCompositeDisposable.clear();
        }
        super.onPause();
    }

    private void pollingFunction(Boolean isPolling){
        if (isPolling) {
            // A fresh load happens immediately, because interval first fires only after 20
            // seconds; e.g. resuming at t=0 loads at 0, 20, 40 seconds.
            if (disposable1 == null || disposable1.isDisposed()){
                setPageData(isPolling);
                // Ticks are delivered on the main thread, so setPageData can touch views directly;
                // the heavy work moves to io inside each request method.
                disposable1 = Observable.interval(20, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                setPageData(isPolling);
                            }
                        });
                mCompositeDisposable.add(disposable1);
            }
        }
        else {
            setPageData(isPolling);
        }
    }

    /**
     * Picks the request by category; each call adds its own request disposable to
     * mCompositeDisposable, so requests still running when onPause clears it are cancelled and
     * their callbacks never touch the views.
     */
    private void setPageData(Boolean isPolling){
        switch (r_bagType){
            case Important:
                getImportanList(isPolling);
                break;
            case Mark:
                getMarkList(isPolling);
                break;
            case Deleted:
                getDeletedList(isPolling);
                break;
            default:
                // Shows the empty-state tip instead of the list.
                if (tips.getVisibility() != View.VISIBLE) tips.setVisibility(View.VISIBLE); //显示提示
                if (listview.getVisibility() != View.GONE) listview.setVisibility(View.GONE); //隐藏列表
                break;
        }
    }

    /**
     * 删除报文的 数据
     * @param isPolling 控制 toast
     */
    private void getDeletedList(Boolean isPolling){
        Http_BaseFunction http_baseFunction = new MyRetrofitUtils().GetRetrofitBaseFunction().create(Http_BaseFunction.class);
        HashMap<String, String> m_param = new HashMap<>();
        // The start and end of the query window come from Calculation for the given flight date,
        // formatted as yyyy-MM-dd HH:mm:ss.
        Calculation.TwoTimeModel otm = Calculation.getCertainDatePeriodFormat(r_flightDate, "yyyy-MM-dd HH:mm:ss");
        m_param.put("startTime", otm.start);
        m_param.put("endTime", otm.end);
        m_param.put("flight", r_flight);
        m_param.put("deleteBag", "true");
        // Asks for page 1 with 65535 rows per page; no further pages are requested.
        m_param.put("page", "1");
        m_param.put("pageSize", Integer.toString(65535));
        // retryWhen wraps the request before the thread switches; subscribeOn applies to the whole
        // chain wherever it is placed, while observeOn moves only the callbacks below it to the
        // main thread.
        mCompositeDisposable.add(http_baseFunction.GetBagBaseMsg(m_param)
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())//step-2: 被观察者执行在io线程（关键）
                .observeOn(AndroidSchedulers.mainThread())//step-3: 观察者执行在主线程
                .subscribeWith(new DisposableObserver<List<BagBaseQueryModel>>() {
                    @Override
                    public void onNext(@NonNull List<BagBaseQueryModel> value){
                        // Old rows are removed first so each poll replaces the list rather than
                        // appending to it.
                        mLists.clear();
                        if (value.size() > 0) {
                            for (int i = 0; i < value.size(); i++) {
                                Map<String, String> itemMap = new HashMap<String, String>();
                                // Empty status keeps the key present for the detail screen.
                                itemMap.put("status", "");
                                itemMap.put("flio", value.get(i).getFlio());
                                itemMap.put("fsdtd", value.get(i).getFsdtd());
                                itemMap.put("flight", value.get(i).getFlight());
                                itemMap.put("baggage", value.get(i).getBagCode());
                                itemMap.put("flightDate", value.get(i).getFlightDate());
                                // Uses the traveler name, or 无 when it is null or empty; e.g. a
                                // traveler "Li" gives 旅客：Li.
                                itemMap.put("nodeInfo", "旅客："+(value.get(i).getTraveler()!=null && !value.get(i).getTraveler().equals("")?value.get(i).getTraveler():"无"));
                                mLists.add(itemMap);
                            }
                            if (tips.getVisibility() != View.GONE) tips.setVisibility(View.GONE); //隐藏提示
                            if (listview.getVisibility() != View.VISIBLE) listview.setVisibility(View.VISIBLE);
                        }
                        else {
                            if (tips.getVisibility() != View.VISIBLE) tips.setVisibility(View.VISIBLE); //显示提示
                            if (listview.getVisibility() != View.GONE) listview.setVisibility(View.GONE); //隐藏列表
                        }
                        // Needed after the in-place change to mLists, otherwise the ListView keeps
                        // showing the old rows.
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(@NonNull Throwable e){
                        // isPolling is forwarded so the helper decides how to report the error for
                        // a polled request.
                        MyThrowableFunction.wordsPollingToast(mcontext, e, isPolling);
                        // Any failure that reaches here replaces the list with the tip; the rows
                        // in mLists are left untouched.
                        if (tips.getVisibility() != View.VISIBLE) tips.setVisibility(View.VISIBLE); //显示提示
                        if (listview.getVisibility() != View.GONE) listview.setVisibility(View.GONE); //隐藏列表
                    }

                    @Override
                    public void onComplete(){
                    }
                }));
    }

    /**
     * Loads marked bags for the flight over the whole flight day, from 00:00:00 to 23:59:59 of
     * r_flightDate.
     */
    private void getMarkList(Boolean isPolling){
        Http_SpecificProcess http_specificProcess = new MyRetrofitUtils().GetRetrofitSpecificProcess().create(Http_SpecificProcess.class);
        HashMap<String, String> mm_param = new HashMap<>();
        mm_param.put("startTime", r_flightDate + " 00:00:00");
        mm_param.put("endTime", r_flightDate + " 23:59:59");
        mm_param.put("flight", r_flight);
        mCompositeDisposable.add(http_specificProcess.GetMarkBagMsg(mm_param)
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())//step-2: 被观察者执行在io线程（关键）
                .observeOn(AndroidSchedulers.mainThread())//step-3: 观察者执行在主线程
                .subscribeWith(new DisposableObserver<List<BagMarkViewModel>>() {
                    @Override
                    public void onNext(@NonNull List<BagMarkViewModel> value){
                        mLists.clear();
                        if (value.size() > 0) {
                            for (int i = 0; i < value.size(); i++) {
                                Map<String, String> itemMap = new HashMap<String, String>();
                                itemMap.put("status", "");
                                // Every marked bag is shown as departing, so the detail screen
                                // always reads 出港 for these rows.
                                itemMap.put("flio", "D");
                                // The flight date fills the fsdtd field here, since this model
                                // supplies no separate value for it.
                                itemMap.put("fsdtd", value.get(i).getFlightDate());
                                itemMap.put("flight", value.get(i).getFlt());
                                itemMap.put("baggage", value.get(i).getBagCode());
                                itemMap.put("flightDate", value.get(i).getFlightDate());
                                String partStr = "";
                                // Joins the non-empty mark types with "|" and skips null or empty
                                // ones; e.g. types "x", "", "y" give "x|y", and no marks give an
                                // empty line.
                                if (value.get(i).getMarkDetail() != null && value.get(i).getMarkDetail().size() > 0){
                                    for (int j = 0; j < value.get(i).getMarkDetail().size(); j++) {
                                        // The first accepted type starts the string with no
                                        // leading separator; later ones are appended after "|".
                                        if (partStr.equals("")){
                                            if (((BagMarkPartViewModel) value.get(i).getMarkDetail().get(j)).getType() != null && !((BagMarkPartViewModel) value.get(i).getMarkDetail().get(j)).getType().equals(""))
                                                partStr = ((BagMarkPartViewModel) value.get(i).getMarkDetail().get(j)).getType();
                                        } else {
                                            if (((BagMarkPartViewModel) value.get(i).getMarkDetail().get(j)).getType() != null && !((BagMarkPartViewModel) value.get(i).getMarkDetail().get(j)).getType().equals(""))
                                                partStr = partStr + "|" + ((BagMarkPartViewModel) value.get(i).getMarkDetail().get(j)).getType();
                                        }
                                    }
                                }
                                itemMap.put("nodeInfo", partStr);
                                mLists.add(itemMap);
                            }
                            if (tips.getVisibility() != View.GONE) tips.setVisibility(View.GONE); //隐藏提示
                            if (listview.getVisibility() != View.VISIBLE) listview.setVisibility(View.VISIBLE);
                        }
                        else {
                            if (tips.getVisibility() != View.VISIBLE) tips.setVisibility(View.VISIBLE); //显示提示
                            if (listview.getVisibility() != View.GONE) listview.setVisibility(View.GONE); //隐藏列表
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(@NonNull Throwable e){
                        MyThrowableFunction.wordsPollingToast(mcontext, e, isPolling);
                        if (tips.getVisibility() != View.VISIBLE) tips.setVisibility(View.VISIBLE); //显示提示
                        if (listview.getVisibility() != View.GONE) listview.setVisibility(View.GONE); //隐藏列表
                    }

                    @Override
                    public void onComplete(){
                    }
                }));
    }

    /**
     * The request filters only by date window and handleStatus, not by flight, so the flight match
     * is done on the client below.
     */
    private void getImportanList(Boolean isPolling){
        Http_SpecificProcess http_specificProcess = new MyRetrofitUtils().GetRetrofitSpecificProcess().create(Http_SpecificProcess.class);
        HashMap<String, String> iop_param = new HashMap<>();
        iop_param.put("startTime", r_flightDate + " 00:00:00");
        iop_param.put("endTime", r_flightDate + " 23:59:59");
        // Sent as one comma-separated value.
        iop_param.put("handleStatus", "0,1,2");
        mCompositeDisposable.add(http_specificProcess.GetImportantPassengerBagMsg(iop_param)
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())//step-2: 被观察者执行在io线程（关键）
                .observeOn(AndroidSchedulers.mainThread())//step-3: 观察者执行在主线程
                .subscribeWith(new DisposableObserver<List<ImportantPassengerDbJoinModel>>() {
                    @Override
                    public void onNext(@NonNull List<ImportantPassengerDbJoinModel> value){
                        mLists.clear();
                        if (value.size() > 0) {
                            for (int i = 0; i < value.size(); i++) {
                                // Keeps only records whose flight equals r_flight; a null flight
                                // never matches.
                                if (value.get(i).getFlt() != null && value.get(i).getFlt().equals(r_flight)) {
                                    Map<String, String> itemMap = new HashMap<String, String>();
                                    itemMap.put("status", "");
                                    itemMap.put("flio", "D");
                                    itemMap.put("fsdtd", value.get(i).getFsdtd());
                                    itemMap.put("flight", value.get(i).getFlt());
                                    itemMap.put("baggage", value.get(i).getBagCode());
                                    itemMap.put("flightDate", value.get(i).getFlightDate());
                                    String partStr = "";
                                    // The location line is built first so the status tag can be
                                    // put in front of it.
                                    if (value.get(i).getLoc() != null && !value.get(i).getLoc().equals("")) {
                                        partStr = "标记位置 : " + value.get(i).getLoc();
                                    }
                                    // A non-empty result from analyseIsCounter picks a tag from
                                    // the timestamps, checked from latest step back: placeTime
                                    // gives [已放置], else recvTime gives [已接收], else sendTime gives
                                    // [已添加], and none leaves the location text alone; an empty
                                    // result gives [分拣线].
                                    if (!ScanAnalysis.analyseIsCounter(value.get(i).getCounter()).equals("")) {
                                        if (value.get(i).getPlaceTime() != null) {
                                            // e.g. placeTime and recvTime both set with location
                                            // "A1" gives "[已放置] 标记位置 : A1", because placeTime is
                                            // checked first.
                                            partStr = "[已放置] " + partStr;
                                        } else if (value.get(i).getRecvTime() != null) {
                                            partStr = "[已接收] " + partStr;
                                        } else if (value.get(i).getSendTime() != null) {
                                            partStr = "[已添加] " + partStr;
                                        }
                                    } else {
                                        partStr = "[分拣线] " + partStr;
                                    }
                                    itemMap.put("nodeInfo", partStr);
                                    mLists.add(itemMap);
                                }
                            }
                            if (tips.getVisibility() != View.GONE) tips.setVisibility(View.GONE); //隐藏提示
                            if (listview.getVisibility() != View.VISIBLE) listview.setVisibility(View.VISIBLE);
                        }
                        else {
                            if (tips.getVisibility() != View.VISIBLE) tips.setVisibility(View.VISIBLE); //显示提示
                            if (listview.getVisibility() != View.GONE) listview.setVisibility(View.GONE); //隐藏列表
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(@NonNull Throwable e){
                        MyThrowableFunction.wordsPollingToast(mcontext, e, isPolling);
                        if (tips.getVisibility() != View.VISIBLE) tips.setVisibility(View.VISIBLE); //显示提示
                        if (listview.getVisibility() != View.GONE) listview.setVisibility(View.GONE); //隐藏列表
                    }

                    @Override
                    public void onComplete(){
                    }
                }));
    }

    /**
     * Closes this screen and returns to the one that launched it.
     */
    private void actionBarBack(){
        finish();
    }

    /**
     * Constant names are the exact strings expected in the "bagType" Intent extra.
     */
    public enum GeneralType{
        Important,
        Mark,
        Deleted
    }
}
