/*
 * Runs the flight and baggage query screen: the filled filter fields, a date and a direction are
 * sent through Retrofit with RxJava, and the reply fills one shared ListView whose rows open a
 * detail screen. Hardware scans arrive through an anonymous MyScannerHelper. XL and TP scans look
 * up the closest baggage record and open its detail directly, and CK scans only fill the port
 * field. The handlingScan flag lets one scan run at a time and is cleared on every exit path.
 * Baggage detail screens use request code 1, so their result code 2 is passed up and this screen
 * closes.
 */
package com.example.wholeprocess.searching;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.example.wholeprocess.R;
import com.example.wholeprocess.bean.ScanResult;
import com.example.wholeprocess.beanHttp.beanBaseFunction.BagBaseQueryModel;
import com.example.wholeprocess.beanHttp.beanBaseFunction.FlightModel;
import com.example.wholeprocess.component.MyErrorHelper;
import com.example.wholeprocess.component.MyProgressBar;
import com.example.wholeprocess.component.MyProgressBarWithWords;
import com.example.wholeprocess.component.MyScannerHelper;
import com.example.wholeprocess.component.MyThrowableFunction;
import com.example.wholeprocess.net.Http_BaseFunction;
import com.example.wholeprocess.net.RetryWithDelay;
import com.example.wholeprocess.util.Calculation;
import com.example.wholeprocess.util.MyRetrofitUtils;
import com.example.wholeprocess.util.ScanAnalysis;
import com.example.wholeprocess.util.StringHelper;
import com.example.wholeprocess.widget.KeyboardStateObserver;
import com.example.wholeprocess.widget.UppercaseEdittext;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

/**
 * Holds the form widgets, the two row lists behind the shared ListView, and the scan-in-progress
 * flag. Every request observes on AndroidSchedulers.mainThread(), so the list and view updates
 * below run on the main thread.
 */
public class Searching extends AppCompatActivity {

    /**
     * Filter inputs. Flight and port are uppercased before sending, and bag code and stand go as
     * typed. An empty field is left out of the query map.
     */
    private EditText searchFlight,searchPort,searchBaggage,searchSeat;
    private LinearLayout searchList;
    private TimePickerView searchDatePicker;
    /**
     * searchDate shows only MM-dd. type sets the direction for the button-driven searches, and
     * flio sets it for the scan lookup in jumpToBaggageDetail.
     */
    private Button searchDate,type,flio;
    private Context mcontext;
    private LinearLayout flightListHeader,baggageListHeader;
    private OptionsPickerView pvOptions;
    /**
     * Direction labels. getOptionData must fill this before any direction click, because
     * ShowPickerListener reads item 0 without checking.
     */
    private ArrayList<String> options1Items = new ArrayList<>();
    /**
     * Year half of the query date, kept apart because searchDate shows only MM-dd. The queries
     * join it as hiddenYear + "-" + MM-dd to give a yyyy-MM-dd string.
     */
    private String hiddenYear = Integer.toString(Calendar.getInstance().get(Calendar.YEAR));
    /**
     * Row maps behind flightAdapter. The adapter was built on this same list, so it is cleared and
     * refilled in place; a new list would not reach the adapter.
     */
    private List<Map<String, String>> flightLists = new ArrayList<>();
    private SimpleAdapter flightAdapter = null;
    /**
     * Row maps behind baggageAdapter, refilled in place for the same reason as flightLists.
     */
    private List<Map<String, String>> baggageLists = new ArrayList<>();
    private SimpleAdapter baggageAdapter = null;
    /**
     * One ListView shared by both searches. Each reply swaps in its own adapter and item click
     * listener.
     */
    private ListView sim_list;
    private Button cScan=null, cEnable=null;
    public static final String startTxt = "查询行李";
    /**
     * True from the moment a scan is accepted until its handling ends. A scan that arrives
     * meanwhile only triggers the busy helper and is otherwise dropped.
     */
    private boolean handlingScan=false;
    private MyScannerHelper myScannerHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searching);

        mcontext=this;
        cScan=(Button) findViewById(R.id.my_scan_open);
        cEnable=(Button) findViewById(R.id.my_scan_switch);

        // Must be initialised before the scanner helper exists, since any scan calls
        // showProgressBar on this instance.
        MyProgressBarWithWords.getInstance().init(mcontext, (FrameLayout) findViewById(android.R.id.content));

        //初始化扫描工具
        myScannerHelper = new MyScannerHelper(this,getWindow()) {
            //进行扫描分析
            @Override
            public void scanAnalysis(String s, String method) {
                // A second scan during an unfinished one is rejected, so at most one lookup and
                // one detail screen start at a time.
                if(handlingScan){
                    MyErrorHelper.getInstance(mcontext).HandlingHelper();
                }else {
                    MyProgressBarWithWords.getInstance().showProgressBar(true,s);
                    MyErrorHelper.getInstance(mcontext).BeepHelper();
                    // Set before analysis. Every branch below clears it again, except XL and TP,
                    // whose network call clears it in onComplete.
                    handlingScan=true;
                    ScanResult tempResult;
                    // "analysed" is parsed the same way as "scan". An unknown method yields a
                    // failed ScanResult and falls into the invalid-content branch.
                    if(method.equals("scan")){
                        tempResult = ScanAnalysis.analyseScan(s);
                    }else if(method.equals("uhf")){
                        tempResult = ScanAnalysis.analyseUHF(s);
                    }else if(method.equals("analysed")){
                        tempResult = ScanAnalysis.analyseScan(s);
                    }else{
                        tempResult = new ScanResult(false);
                    }
                    if(tempResult.getCode()){
                        switch (tempResult.getScanDetail().getType()) {
                            case "XL":
                            case "TP":
                                // Leaves handlingScan set and the worded progress bar shown;
                                // jumpToBaggageDetail's onComplete undoes both.
                                jumpToBaggageDetail(tempResult.getScanDetail().getResult());
                                break;
                            case "AKE":
                                Toast.makeText(Searching.this, "该页无需扫描AKE", Toast.LENGTH_LONG).show();
                                handlingScan=false;
                                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                                break;
                            case "CD":
                                Toast.makeText(Searching.this, "该页无需扫描舱单", Toast.LENGTH_LONG).show();
                                handlingScan=false;
                                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                                break;
                            case "BX":
                                Toast.makeText(Searching.this, "该页无需扫描板箱", Toast.LENGTH_LONG).show();
                                handlingScan=false;
                                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                                break;
                            case "CK":
                                // A CK scan only fills the port field and clears the scan state.
                                // The search itself still has to be started from its button.
                                searchPort.setText(tempResult.getScanDetail().getResult());
                                handlingScan=false;
                                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                                break;
                            default:
                                Toast.makeText(Searching.this, "扫描内容无效", Toast.LENGTH_LONG).show();
                                handlingScan=false;
                                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                        }
                    }else{
                        Toast.makeText(Searching.this, "扫描内容无效", Toast.LENGTH_LONG).show();
                        handlingScan=false;
                        MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                    }
                }
            }

            @Override
            public void actionBarBack(){
                finish();
            }
        };
        myScannerHelper.initButtonText("查询行李",null);
        myScannerHelper.initView(cScan, cEnable, getSupportActionBar(),"行李查询");

        // Tells the scanner helper whether the soft keyboard is up, through its keyboardShowUp
        // field.
        KeyboardStateObserver.getKeyboardStateObserver(this).
                setKeyboardVisibilityListener(new KeyboardStateObserver.OnKeyboardVisibilityListener() {
                    @Override
                    public void onKeyboardShow() {
                        myScannerHelper.keyboardShowUp=true;
                    }

                    @Override
                    public void onKeyboardHide() {
                        // The flag is cleared only 500 ms after the keyboard hides, so for that
                        // window the helper still sees it as shown.
                        new Handler().postDelayed(new Runnable() {
                            @Override public void run() {
                                myScannerHelper.keyboardShowUp=false;
                            }
                        }, 500);
                    }
                });

        // Order matters here. initThisView finds the buttons that the pickers and initInput write
        // to, and getOptionData fills options1Items before any direction click can read it.
        initThisView();//初始化界面和监听
        initTimePicker();
        initOptionPicker();
        getOptionData();
        initInput();

        // This plain progress bar serves the button-driven searches; the worded one serves scans.
        MyProgressBar.getInstance().init(this,(FrameLayout) findViewById(android.R.id.content));
    }

    @Override
    protected void onResume() {
        super.onResume();
        myScannerHelper.addToOnResume();
        // Copies the manual direction onto flio on every resume. The scan lookup then uses the
        // same direction even while flio is hidden.
        flio.setText(type.getText().toString());
    }

    @Override
    protected void onPause() {
        // The helper's pause hook runs before the activity's own onPause; on resume it runs after
        // super.
        myScannerHelper.addToOnPause();
        super.onPause();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key events go to the scanner helper first and then through normal dispatch. The event is
        // never consumed here.
        myScannerHelper.addToDispatchKeyEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is used only for baggage detail screens. When one returns result code 2,
        // its data is passed on with the same code and this screen closes too; any other result is
        // ignored.
        if(requestCode==1 && resultCode==2) {
            setResult(2, data);
            finish();
        }
    }


    //----------------------其他功能----------------------//

    private void initThisView(){
        searchFlight=(EditText)findViewById(R.id.searchFlight);
        // A transformation method changes only the displayed text. That is why the query builders
        // call toUpperCase on the raw text again.
        searchFlight.setTransformationMethod(new UppercaseEdittext());
        searchPort=(EditText)findViewById(R.id.searchPort);
        searchPort.setTransformationMethod(new UppercaseEdittext());
        searchBaggage=(EditText)findViewById(R.id.searchBaggage);
        searchSeat=(EditText)findViewById(R.id.searchSeat);
        searchList=(LinearLayout)findViewById(R.id.searchList);
        flightListHeader=(LinearLayout)findViewById(R.id.flightListHeader);
        // Binds map keys to row views. Keys not listed here, such as flightPlanTime and
        // flightDate, stay in the row map only so the detail screen can receive them.
        flightAdapter=new SimpleAdapter(
                this,flightLists,
                R.layout.listview_searching_flight_list,
                new String[] {"flight","etd","seat","status"},
                new int[] {R.id.flight,R.id.etd,R.id.seat,R.id.status});
        baggageListHeader=(LinearLayout)findViewById(R.id.baggageListHeader);
        baggageAdapter=new SimpleAdapter(
                this,baggageLists,
                R.layout.listview_searching_baggage_list,
                new String[] {"baggage","flight","etd","status"},
                new int[] {R.id.baggage,R.id.flight,R.id.etd,R.id.status});
        sim_list= (ListView)findViewById(R.id.sim_list);


        TimeListener timelistener = new TimeListener();
        searchDate = (Button) findViewById(R.id.searchDate);
        // setCompoundDrawables draws nothing without bounds, so a 50 by 50 box is set once. The
        // same drawable is then shared by all three buttons.
        Drawable drawable = getResources().getDrawable(R.drawable.picker_up_down);
        drawable.setBounds(0, 0, 50,50);
        searchDate.setCompoundDrawables(null, null, drawable, null);
        searchDate.setOnClickListener(timelistener);

        type = (Button) findViewById(R.id.type);
        type.setCompoundDrawables(null, null, drawable, null);
        // type and flio share one listener, which steps both to the next direction instead of
        // opening pvOptions.
        ShowPickerListener showpicker=new ShowPickerListener();
        type.setOnClickListener(showpicker);

        flio=(Button) findViewById(R.id.flio);
        flio.setCompoundDrawables(null, null, drawable, null);
        flio.setOnClickListener(showpicker);

        // 初始化出发/到达
        SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(mcontext);
        // Defaults to true, so flio stays hidden unless the preference is saved as false. While
        // hidden, it only follows type through onResume and ShowPickerListener.
        boolean IS_External = mySharedPreferences.getBoolean("IS_EXTERNAL", true);
        if(IS_External && flio.getVisibility() != View.GONE) flio.setVisibility(View.GONE);
    }

    private void initOptionPicker() {
        // On confirm, writes the chosen label to type only; flio keeps its old value until the
        // next resume.
        pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                String tx = options1Items.get(options1);
                type.setText(tx);
            }
        })
                .setTitleText("进出港类型")
                .setContentTextSize(22)//设置滚轮文字大小
                .setDividerColor(getResources().getColor(R.color.gap_1px))//设置分割线的颜色
                .setSelectOptions(0, 1)//默认选中项
                .setSubmitColor(getResources().getColor(R.color.topic_blue))//确定按钮文字颜色
                .setCancelColor(getResources().getColor(R.color.tips_grey))//取消按钮文字颜色
                .isRestoreItem(false)//切换时是否还原，设置默认选中第一项。
                .isCenterLabel(true) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setOutSideColor(getResources().getColor(R.color.cover_black))
                .build();
        pvOptions.setPicker(options1Items);
    }

    private void getOptionData(){
        // Index 0 is departure and index 1 is arrival. The query builders map these exact strings
        // to D and A, so changing a label would drop the flio parameter from every query.
        options1Items.add("出港");
        options1Items.add("进港");
    }

    private void initTimePicker() {
        searchDatePicker = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // The button shows only MM-dd. The year of the same date is saved separately, so
                // the queries still get a full date.
                searchDate.setText(getTime(date));
                SimpleDateFormat sj=new SimpleDateFormat("yyyy");
                hiddenYear=sj.format(date);
            }
        })
                .setTitleText("搜索日期")
                .setType(new boolean[]{true, true, true, false, false, false})
                .setItemVisibleCount(7)//显示可见的item数
                .setLineSpacingMultiplier((float)2)
                .isCyclic(true)//是否循环滚动
                .build();
    }

    private void initInput(){
        // Resets today's month-day and the current year together, so the two halves of the query
        // date stay consistent.
        searchDate.setText(Calculation.getNowTimeFormat("MM-dd"));
        hiddenYear=Integer.toString(Calendar.getInstance().get(Calendar.YEAR));
        type.setText("出港");
        flio.setText("出港");
    }

    /**
     * Queries flights by the filled fields, the date and the direction, then shows them in the
     * shared list. A null view skips the progress bar, as when searchFlightAfterComp calls this
     * after its own check.
     */
    private void searchFlightDirectly(View view) {
        if(view!=null){
            MyProgressBar.getInstance().showProgressBar(view, true);
        }

        MyRetrofitUtils myRetrofitUtils= new MyRetrofitUtils();
        Http_BaseFunction service = myRetrofitUtils.GetRetrofitBaseFunction().create(Http_BaseFunction.class);

        HashMap<String,String> map = new HashMap<>();
        // Each filter is sent only when its field is non-empty; checkFlightEdittext has already
        // ensured that at least one of flight, port or stand is set.
        if(!searchFlight.getText().toString().toUpperCase().equals(""))
            map.put("flight", searchFlight.getText().toString().toUpperCase());
        if(!searchPort.getText().toString().toUpperCase().equals(""))
            map.put("chute", searchPort.getText().toString().toUpperCase());
        if(!searchSeat.getText().toString().equals(""))
            map.put("stand", searchSeat.getText().toString());
        // The date is always sent, joined from hiddenYear and the button text into yyyy-MM-dd.
        map.put("flightDate",hiddenYear+"-"+searchDate.getText().toString());
        // 需要转换中文
        switch (type.getText().toString()){
            case "出港":
                map.put("flio","D");
                break;
            case "进港":
                map.put("flio","A");
                break;
        }
        // The request is subscribed on an io thread and observed on the main thread, where
        // touching the adapter is allowed. retryWhen resubscribes on errors as RetryWithDelay
        // decides.
        service.GetFlight(map)
                .retryWhen(new RetryWithDelay())  // 遇到错误时，重试
                .subscribeOn(Schedulers.io())
                // 指定回调Subscriber在主线程，同时此转换方法是在subscriber线程执行
                .observeOn(AndroidSchedulers.mainThread()) //此方法之后的方法切换到 主线程
                .subscribe(new Observer<List<FlightModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        //Do nothing
                    }

                    @Override
                    public void onNext(List<FlightModel> modelLJ) {
                        // Cleared first, so an empty reply both empties the list and shows the
                        // no-match toast.
                        flightLists.clear();
                        if(modelLJ.size()<=0){
                            Toast.makeText(Searching.this,"无匹配航班信息",Toast.LENGTH_LONG).show();
                        }
                        //匹配数量多寡和全无情形
                        for (int i = 0; i < modelLJ.size(); i++) {
                            Map<String, String> map = new HashMap<>();
                            map.put("flight", modelLJ.get(i).getFlight());
                            map.put("flightPlanTime",modelLJ.get(i).getFlightPlanTime());
                            map.put("flightDate",modelLJ.get(i).getFlightDate());
                            // The etd column is the plan time reformatted to HH:mm; the untouched
                            // plan time is also kept in the row for the detail screen.
                            map.put("etd", StringHelper.getTimeString(modelLJ.get(i).getFlightPlanTime(),"HH:mm"));
                            map.put("seat",StringHelper.getStringArrLast(modelLJ.get(i).getStand()));
                            // Status is blank for every row, and the detail screen receives this
                            // empty value.
                            map.put("status", "");
                            flightLists.add(map);
                        }
                        // The adapter and click listener are reattached on every reply, because a
                        // baggage search may have replaced them on the shared ListView.
                        flightAdapter.notifyDataSetChanged();
                        sim_list.setAdapter(flightAdapter);
                        sim_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                ListView listView = (ListView) adapterView;
                                Map<String, String> map = (Map<String, String>) listView.getItemAtPosition(i);
                                List<Map<String,String>> list=new ArrayList<>();
                                Map<String,String> map0=new HashMap<>();
                                map0.put("flight", map.get("flight"));
                                map0.put("flightPlanTime",map.get("flightPlanTime"));
                                map0.put("flightDate",map.get("flightDate"));
                                map0.put("seat",map.get("seat"));
                                map0.put("status", map.get("status"));
                                // The direction is read from type when the row is tapped, not when
                                // the query ran, and is passed as its label text.
                                map0.put("flio",type.getText().toString());
                                list.add(map0);
                                // Flight detail is started without a request code, so
                                // onActivityResult never reacts to its result.
                                Intent intent1=new Intent(Searching.this, SearchingFlightDetail.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("detail",(Serializable) list);
                                intent1.putExtras(bundle);
                                startActivity(intent1);
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        // RxJava does not call onComplete after onError, so it is called by hand
                        // to hide the progress bar.
                        MyThrowableFunction.wordsToast(mcontext,e);
                        onComplete();
                    }
                    @Override
                    public void onComplete() {
                        if(view!=null){
                            MyProgressBar.getInstance().showProgressBar(view, false);
                        }
                    }
                });
    }

    /**
     * Checks that the bag code fits the other filters before searching flights. It queries baggage
     * with every filled field over the chosen date. If at least one record comes back, it runs
     * searchFlightDirectly, whose query has no bag code; otherwise it shows the mismatch toast.
     */
    private void searchFlightAfterComp(View view) {
        if(view!=null){
            MyProgressBar.getInstance().showProgressBar(view, true);
        }

        MyRetrofitUtils myRetrofitUtils= new MyRetrofitUtils();
        Http_BaseFunction service2 = myRetrofitUtils.GetRetrofitBaseFunction().create(Http_BaseFunction.class);
        HashMap<String,String> tempMapRecompose = new HashMap<>();
        // process some value into http
        if(!searchBaggage.getText().toString().equals(""))
            tempMapRecompose.put("bagCode", searchBaggage.getText().toString());
        if(!searchFlight.getText().toString().toUpperCase().equals(""))
            tempMapRecompose.put("flight", searchFlight.getText().toString().toUpperCase());
        if(!searchPort.getText().toString().toUpperCase().equals(""))
            tempMapRecompose.put("chute", searchPort.getText().toString().toUpperCase());
        if(!searchSeat.getText().toString().equals(""))
            tempMapRecompose.put("stand", searchSeat.getText().toString());

        // Derives startTime and endTime, in yyyy-MM-dd HH:mm:ss form, from the joined yyyy-MM-dd
        // string for the baggage query.
        Calculation.TwoTimeModel twoTimeModelCompose=Calculation.getCertainDatePeriodFormat(hiddenYear+"-"+searchDate.getText().toString(),"yyyy-MM-dd HH:mm:ss");
        tempMapRecompose.put("startTime",twoTimeModelCompose.start);
        tempMapRecompose.put("endTime",twoTimeModelCompose.end);

        // Asks for page 1 with a page size of 65535, so a single page can carry up to 65535
        // records.
        tempMapRecompose.put("page","1");
        tempMapRecompose.put("pageSize",Integer.toString(65535));
        switch (type.getText().toString()){
            case "出港":
                tempMapRecompose.put("flio","D");
                break;
            case "进港":
                tempMapRecompose.put("flio","A");
                break;
        }
        service2.GetBagBaseMsg(tempMapRecompose)
                .retryWhen(new RetryWithDelay())  // 遇到错误时，重试
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()) //此方法之后的方法切换到 主线程
                .subscribe(new Observer<List<BagBaseQueryModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        //Do nothing
                    }

                    @Override
                    public void onNext(List<BagBaseQueryModel> bagBaseQueryEntities) {
                        if(bagBaseQueryEntities.size()>=1){
                            // Passes null so the nested search shows no second progress bar; this
                            // call's own onComplete hides the bar it showed.
                            searchFlightDirectly(null);
                        }else{
                            Toast.makeText(Searching.this,"航班号与行李号不匹配，请检查",Toast.LENGTH_LONG).show();
                        }
                    }
                    @Override
                    public void onError(Throwable e) {
                        MyThrowableFunction.wordsToast(mcontext,e);
                        onComplete();
                    }
                    @Override
                    public void onComplete() {
                        if(view!=null){
                            MyProgressBar.getInstance().showProgressBar(view, false);
                        }
                    }
                });
    }

    /**
     * Shows the baggage header in place of the flight header. It then queries baggage with the
     * filled fields, the date period and the direction, and fills the shared list with one row per
     * record.
     */
    private void setBaggageListData(View view) {
        if(view!=null){
            MyProgressBar.getInstance().showProgressBar(view, true);
        }
        // Each visibility is changed only when it differs, so repeated searches leave the layout
        // as it is.
        if(searchList.getVisibility()!=View.VISIBLE){
            searchList.setVisibility(View.VISIBLE);
        }
        if(baggageListHeader.getVisibility()!=View.VISIBLE){
            baggageListHeader.setVisibility(View.VISIBLE);
        }
        if(flightListHeader.getVisibility()!=View.GONE){
            flightListHeader.setVisibility(View.GONE);
        }
        MyRetrofitUtils myRetrofitUtils= new MyRetrofitUtils();
        Http_BaseFunction service = myRetrofitUtils.GetRetrofitBaseFunction().create(Http_BaseFunction.class);

        HashMap<String,String> map = new HashMap<>();
        if(!searchBaggage.getText().toString().equals(""))
            map.put("bagCode", searchBaggage.getText().toString());
        if(!searchFlight.getText().toString().toUpperCase().equals(""))
            map.put("flight", searchFlight.getText().toString().toUpperCase());
        if(!searchPort.getText().toString().toUpperCase().equals(""))
            map.put("chute", searchPort.getText().toString().toUpperCase());
        if(!searchSeat.getText().toString().equals(""))
            map.put("stand", searchSeat.getText().toString());

        Calculation.TwoTimeModel twoTimeModel=Calculation.getCertainDatePeriodFormat(hiddenYear+"-"+searchDate.getText().toString(),"yyyy-MM-dd HH:mm:ss");
        map.put("startTime",twoTimeModel.start);
        map.put("endTime",twoTimeModel.end);

        map.put("page","1");
        map.put("pageSize",Integer.toString(65535));
        switch (type.getText().toString()){
            case "出港":
                map.put("flio","D");
                break;
            case "进港":
                map.put("flio","A");
                break;
        }
        service.GetBagBaseMsg(map)
            .retryWhen(new RetryWithDelay())  // 遇到错误时，重试
            .subscribeOn(Schedulers.io())
            // 指定回调Subscriber在主线程，同时此转换方法是在subscriber线程执行
            .observeOn(AndroidSchedulers.mainThread()) //此方法之后的方法切换到 主线程
            .subscribe(new Observer<List<BagBaseQueryModel>>() {
                @Override
                public void onSubscribe(Disposable d) {
                    //Do nothing
                }

                @Override
                public void onNext(List<BagBaseQueryModel> modelLJ) {
                    // Cleared first, so an empty reply empties the list along with the no-match
                    // toast.
                    baggageLists.clear();
                    if(modelLJ.size()<=0){
                        Toast.makeText(Searching.this,"无匹配行李信息",Toast.LENGTH_LONG).show();
                    }
                    //匹配数量多寡和全无情形
                    for (int i = 0; i < modelLJ.size(); i++) {
                        Map<String, String> map = new HashMap<>();
                        map.put("baggage", modelLJ.get(i).getBagCode());
                        map.put("flight",modelLJ.get(i).getFlight());
                        map.put("fsdtd",modelLJ.get(i).getFsdtd());
                        map.put("flightDate",modelLJ.get(i).getFlightDate());
                        // The etd column comes from fsdtd reformatted to HH:mm, and fsdtd itself
                        // also stays in the row for the detail screen.
                        map.put("etd", StringHelper.getTimeString(modelLJ.get(i).getFsdtd(),"HH:mm"));
                        map.put("status", "");
                        baggageLists.add(map);
                    }
                    baggageAdapter.notifyDataSetChanged();
                    // Reattached on every reply, since the flight search uses the same ListView
                    // with its own adapter.
                    sim_list.setAdapter(baggageAdapter);
                    sim_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            ListView listView = (ListView) adapterView;
                            Map<String, String> map = (Map<String, String>) listView.getItemAtPosition(i);
                            List<Map<String,String>> list=new ArrayList<>();
                            Map<String,String> map0=new HashMap<>();
                            map0.put("flight", map.get("flight"));
                            map0.put("fsdtd",map.get("fsdtd"));
                            map0.put("flightDate",map.get("flightDate"));
                            map0.put("baggage", map.get("baggage"));
                            map0.put("status", map.get("status"));
                            map0.put("flio",type.getText().toString());
                            list.add(map0);
                            Intent intent1=new Intent(Searching.this, SearchingBaggageDetail.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("detail",(Serializable) list);
                            intent1.putExtras(bundle);
                            // Started with request code 1, so a result code 2 from the detail
                            // screen also closes this screen through onActivityResult.
                            startActivityForResult(intent1,1);
                        }
                    });
                }

                @Override
                public void onError(Throwable e) {
                    MyThrowableFunction.wordsToast(mcontext,e);
                    onComplete();
                }
                @Override
                public void onComplete() {
                    if(view!=null){
                        MyProgressBar.getInstance().showProgressBar(view, false);
                    }
                }
            });
    }

    /**
     * Looks up the closest baggage record for a scanned code and opens its detail screen. The scan
     * flag and the worded progress bar set in scanAnalysis are cleared in onComplete on every
     * outcome.
     */
    public void jumpToBaggageDetail(String s) {
        MyRetrofitUtils myRetrofitUtils= new MyRetrofitUtils();
        Http_BaseFunction service = myRetrofitUtils.GetRetrofitBaseFunction().create(Http_BaseFunction.class);
        HashMap<String,String> map = new HashMap<>();
        map.put("code",s);
        // The direction comes from flio, not type. onResume and ShowPickerListener keep the two
        // equal, but the option picker changes only type.
        switch (flio.getText().toString()){
            case "出港":
                map.put("flio","D");
                break;
            case "进港":
                map.put("flio","A");
                break;
        }
        service.GetClosestBagBaseMsg(map)
                .retryWhen(new RetryWithDelay())  // 遇到错误时，重试
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()) //此方法之后的方法切换到 主线程
                .subscribe(new Observer<Response<BagBaseQueryModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        //Do nothing
                    }

                    @Override
                    public void onNext(Response<BagBaseQueryModel> response) {
                        // The raw Response is observed so the status code can be checked: 200
                        // opens the detail screen, 204 means no match, and any other code is shown
                        // in a toast.
                        int code=response.code();
                        if(code==200){
                            BagBaseQueryModel bagBaseQueryModel=response.body();
                            List<Map<String,String>> list=new ArrayList<>();
                            Map<String,String> map0=new HashMap<>();
                            map0.put("flight", bagBaseQueryModel.getFlight());
                            map0.put("fsdtd",bagBaseQueryModel.getFsdtd());

                            // A record without a flight date opens no detail screen. The
                            // Observable still completes after this onNext, so the scan state is
                            // still cleared.
                            if(bagBaseQueryModel.getFlightDate()==null){
                                Toast.makeText(Searching.this,"异常，行李无航班日期！",Toast.LENGTH_LONG).show();
                                return;
                            }
                            map0.put("flightDate",bagBaseQueryModel.getFlightDate());
                            map0.put("baggage", bagBaseQueryModel.getBagCode());
                            map0.put("status", "");
                            // A null direction becomes an empty string first, because a switch on
                            // a null String throws NullPointerException. Null and unknown codes
                            // both get the error label.
                            switch (bagBaseQueryModel.getFlio() == null ? "" : bagBaseQueryModel.getFlio()){
                                case "D":
                                    map0.put("flio","出港");
                                    break;
                                case "A":
                                    map0.put("flio","进港");
                                    break;
                                default:
                                    map0.put("flio","有误");
                                    break;
                            }
                            list.add(map0);
                            Intent intent1=new Intent(Searching.this, SearchingBaggageDetail.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("detail",
                                    (Serializable) list);
                            intent1.putExtras(bundle);
                            startActivityForResult(intent1,1);
                        }else if(code==204){
                            Toast.makeText(Searching.this,"无匹配行李信息",Toast.LENGTH_LONG).show();
                        }else{
                            Toast.makeText(mcontext,"HTTP状态码有误("+code+")",Toast.LENGTH_SHORT).show();
                        }
                    }
                    @Override
                    public void onError(Throwable e) {
                        // A NullPointerException is reported as no matching baggage; other errors
                        // go through the shared error toast.
                        if(e instanceof NullPointerException){
                            Toast.makeText(Searching.this,"无匹配行李信息",Toast.LENGTH_SHORT).show();
                        }else {
                            MyThrowableFunction.wordsToast(mcontext,e);
                        }
                        // Called by hand because onComplete does not follow onError; without it,
                        // handlingScan would stay true and block every later scan.
                        onComplete();
                    }
                    @Override
                    public void onComplete() {
                        // Runs on every outcome, and this is what lets the next scan through.
                        handlingScan=false;
                        MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                    }
                });
    }

    /**
     * Shows the flight header in place of the baggage header, then picks the search path by
     * whether a bag code is filled.
     */
    private void setFlightListData(View view) {
        if(searchList.getVisibility()!=View.VISIBLE){
            searchList.setVisibility(View.VISIBLE);
        }
        if(flightListHeader.getVisibility()!=View.VISIBLE){
            flightListHeader.setVisibility(View.VISIBLE);
        }
        if(baggageListHeader.getVisibility()!=View.GONE){
            baggageListHeader.setVisibility(View.GONE);
        }
        // With a bag code filled, the flight search runs only after the bag is confirmed to match
        // the other filters.
        if(searchBaggage.getText().toString().equals(""))
            searchFlightDirectly(view);
        else
            searchFlightAfterComp(view);
    }

    // 日期选择器
    public class TimeListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            searchDatePicker.show();
        }
    }
    /**
     * Formats only month and day; the year of the same date is stored in hiddenYear by the caller.
     */
    private String getTime(Date date) {
        DateFormat format=new SimpleDateFormat("MM-dd");
        return format.format(date);
    }
    private void hideKeyboard(){
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // With no focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if(getCurrentFocus()!=null){
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    /**
     * Takes the clicked view, which carries the progress bar. It hides the keyboard, rejects an
     * empty form, then runs the flight search.
     */
    public void goSearchFlight(View view){
        hideKeyboard();
        if(!checkFlightEdittext()) return;
        setFlightListData(view);
    }
    /**
     * Same pattern as goSearchFlight, but with the baggage check and the baggage search.
     */
    public void goSearchBaggage(View view){
        hideKeyboard();
        if(!checkBaggageEdittext()) return;
        setBaggageListData(view);
    }
    /**
     * A bag code alone does not pass this check: the flight search needs flight, port or stand.
     */
    private boolean checkFlightEdittext() {
        if((searchFlight.length()==0)
                && (searchPort.length()==0) && (searchSeat.length()==0)){
            Toast.makeText(this,"请至少输入一个条件",Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }
    /**
     * Any one of the four fields is enough for the baggage search.
     */
    private boolean checkBaggageEdittext() {
        if((searchFlight.length()==0)
                && (searchPort.length()==0) && (searchBaggage.length()==0)
                && (searchSeat.length()==0)){
            Toast.makeText(this,"请至少输入一个条件",Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }
    /**
     * Clears all four inputs, then restores the date, the year and both directions through
     * initInput.
     */
    public void clearEdittext(View view) {
        hideKeyboard();
        searchFlight.setText("");
        searchPort.setText("");
        searchBaggage.setText("");
        searchSeat.setText("");
        initInput();
    }
    /**
     * Steps both direction buttons to the option after the first one that matches type or flio,
     * wrapping to index 0. With the two labels, type 出港 matches at index 0, so index 1 sets 进港.
     * Type 进港 matches only at the last index, so the loop ends and both reset to 出港.
     */
    class ShowPickerListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            boolean sign=false;
            for(int i=0;i<options1Items.size();i++){
                if(sign){
                    type.setText(options1Items.get(i));
                    flio.setText(options1Items.get(i));
                    return;
                }
                if(options1Items.get(i).equals(type.getText().toString())
                        ||options1Items.get(i).equals(flio.getText().toString())){
                    sign=true;
                }
            }
            type.setText(options1Items.get(0));
            flio.setText(options1Items.get(0));
        }
    }
}
