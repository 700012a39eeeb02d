/*
 * Lists delayed-baggage records fetched from a remote service and opens a receive screen for one
 * of them. Searches combine flight text, bag code and a start/end date pair. The dates are kept
 * twice: as MM-dd on the two buttons, and as yyyy-MM-dd in search_start/search_end, which is what
 * the request sends. setBaggageListData fills baggageLists, the backing list of the SimpleAdapter,
 * and runs on every onResume as well as from the search button. Scans from the scanner helper, or
 * a bag code passed in as the searchBag extra, go through scanJump, which opens the receive screen
 * only when exactly one record matches; handlingScan guards against overlapping scans meanwhile.
 */
package com.example.wholeprocess.delayBaggage.airService;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.example.wholeprocess.R;
import com.example.wholeprocess.bean.ScanResult;
import com.example.wholeprocess.beanHttp.beanDelayBag.DelayBagDbModel;
import com.example.wholeprocess.component.MyErrorHelper;
import com.example.wholeprocess.component.MyProgressBar;
import com.example.wholeprocess.component.MyProgressBarWithWords;
import com.example.wholeprocess.component.MyScannerHelper;
import com.example.wholeprocess.component.MyThrowableFunction;
import com.example.wholeprocess.delayBaggage.DelayBaggageSearch;
import com.example.wholeprocess.net.Http_DelayBag;
import com.example.wholeprocess.net.RetryWithDelay;
import com.example.wholeprocess.util.Calculation;
import com.example.wholeprocess.util.MyRetrofitUtils;
import com.example.wholeprocess.util.ScanAnalysis;
import com.example.wholeprocess.util.StringHelper;
import com.example.wholeprocess.widget.KeyboardStateObserver;
import com.example.wholeprocess.widget.UppercaseEdittext;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DelayBaggageAirList extends AppCompatActivity {
    private Context mcontext;
    private EditText searchFlight,searchBaggage;
    private Button searchStart,searchEnd;
    private ListView sim_list;
    private TimePickerView startDatePicker,endDatePicker;   //航班日期滚轮选择器
    /**
     * search_start and search_end hold the yyyy-MM-dd strings sent as flightDateStart and
     * flightDateEnd; the buttons only show MM-dd, so these fields are what the query actually
     * uses.
     */
    private String search_start="",search_end="";

    /**
     * Backing list of baggageAdapter: each map holds the four displayed keys plus fsdtd, t,
     * comment and recvComment, which are not shown but are copied into the detail passed on a row
     * tap. It is cleared and refilled in place so the adapter keeps the same list reference.
     */
    private List<Map<String,String>> baggageLists= new ArrayList<>();
    private SimpleAdapter baggageAdapter=null;
    private Button cScan=null;
    private Button cEnable=null;
    /**
     * True from the start of a scan until the scan is rejected or scanJump's request finishes;
     * while true, further scans only trigger the error helper's busy signal.
     */
    private boolean handlingScan=false;

    //    智能扫描盒有关
    private MyScannerHelper myScannerHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delay_baggage_air_list);

//        智能盒相关
        mcontext=this;
        cScan = (Button) findViewById(R.id.my_scan_open);
        cEnable = (Button) findViewById(R.id.my_scan_switch);
        // Must be initialised before the scanner callback and the searchBag path below call
        // showProgressBar on it.
        MyProgressBarWithWords.getInstance().init(mcontext,findViewById(android.R.id.content));
        myScannerHelper=new MyScannerHelper(this,this.getWindow()) {
            @Override
            public void scanAnalysis(String scanResult, String tag) {
                if(handlingScan){
                    MyErrorHelper.getInstance(mcontext).HandlingHelper();
                }else {
                    MyProgressBarWithWords.getInstance().showProgressBar(true,scanResult);
                    MyErrorHelper.getInstance(mcontext).BeepHelper();
                    handlingScan=true;
                    ScanResult scanResultObj;
                    // Tags "scan" and "analysed" both parse with analyseScan, and "uhf" parses
                    // with analyseUHF; any other tag yields a failed result and ends in the
                    // invalid-content toast.
                    if(tag.equals("scan")){scanResultObj= ScanAnalysis.analyseScan(scanResult);}
                    else if(tag.equals("uhf")){scanResultObj= ScanAnalysis.analyseUHF(scanResult);}
                    else if(tag.equals("analysed")){scanResultObj= ScanAnalysis.analyseScan(scanResult);}
                    else{scanResultObj= new ScanResult(false);}
                    if (scanResultObj.getCode()) {
                        // Only TP and XL results start a lookup. The other listed types are
                        // rejected with a toast, and each rejection clears handlingScan and the
                        // overlay itself, because no request will do it.
                        switch (scanResultObj.getScanDetail().getType()) {
                            case "BX":
                                Toast.makeText(DelayBaggageAirList.this,"该页不需要扫描板箱",Toast.LENGTH_SHORT).show();
                                handlingScan=false;
                                MyProgressBarWithWords.getInstance().showProgressBar(false,null);
                                break;
                            case "CD":
                                Toast.makeText(DelayBaggageAirList.this,"该页不需要扫描舱单",Toast.LENGTH_SHORT).show();
                                handlingScan=false;
                                MyProgressBarWithWords.getInstance().showProgressBar(false,null);
                                break;
                            case "CK":
                                Toast.makeText(DelayBaggageAirList.this,"该页不需要扫描槽口",Toast.LENGTH_SHORT).show();
                                handlingScan=false;
                                MyProgressBarWithWords.getInstance().showProgressBar(false,null);
                                break;
                            case "TP":
                                // handlingScan stays true here; scanJump's onComplete clears it
                                // once the lookup ends.
                                scanJump(scanResultObj.getScanDetail().getResult());
                                break;
                            case "XL":
                                scanJump(scanResultObj.getScanDetail().getResult());
                                break;
                            case "AKE":
                                Toast.makeText(DelayBaggageAirList.this,"该页无需扫描AKE",Toast.LENGTH_SHORT).show();
                                handlingScan=false;
                                MyProgressBarWithWords.getInstance().showProgressBar(false,null);
                                break;
                        }
                    }else{
                        Toast.makeText(DelayBaggageAirList.this,"扫描内容无效",Toast.LENGTH_SHORT).show();
                        handlingScan=false;
                        MyProgressBarWithWords.getInstance().showProgressBar(false,null);
                    }
                }
            }

            @Override
            public void actionBarBack() {
                finish();
            }
        };
        myScannerHelper.initView(cScan,cEnable,getSupportActionBar(),"滞留行李");
        KeyboardStateObserver.getKeyboardStateObserver(DelayBaggageAirList.this).
                setKeyboardVisibilityListener(new KeyboardStateObserver.OnKeyboardVisibilityListener() {
                    @Override
                    public void onKeyboardShow() {
                        // keyboardShowUp is a flag read by the scanner helper; it is set as soon
                        // as the keyboard appears.
                        myScannerHelper.keyboardShowUp=true;
                    }

                    @Override
                    public void onKeyboardHide() {
                        //延迟500ms再复位键盘状态
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                myScannerHelper.keyboardShowUp=false;
                            }
                        }, 500);

                    }
                });
        // Initialised before any list query, since setBaggageListData shows this bar whenever it
        // is called with a view.
        MyProgressBar.getInstance().init(this,findViewById(android.R.id.content));

//        界面相关
        //获取控件
        initThisView();
        //日期选择器初始化
        initTimePicker();
        //初始化为第一次进入页面需要得数据
        initInput();

        //判读是否有intent携带过来行李条码
        Intent get_intent = getIntent();
        String temp=get_intent.getStringExtra("searchBag");
        // A bag code passed in by the starting screen is treated like a scan: the same busy flag
        // and overlay are set, and scanJump clears them when its request ends.
        if(temp!=null){
            handlingScan=true;
            MyProgressBarWithWords.getInstance().showProgressBar(true,get_intent.getStringExtra("searchBag"));
            scanJump(get_intent.getStringExtra("searchBag"));
        }

    }

    @Override
    protected void onResume(){
        super.onResume();
        myScannerHelper.addToOnResume();

        // This also runs on first start, since onResume follows onCreate, so the list loads with
        // the default date range; on return from the receive screen it reloads with the current
        // filters. Passing null as the view skips the progress bar.
        if (checkEdittext()){
            setBaggageListData(searchFlight.getText().toString().toUpperCase(),searchBaggage.getText().toString(),
                    search_start,search_end,null);
        }

    }
    @Override
    protected void onPause(){
        myScannerHelper.addToOnPause();
        super.onPause();
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent my_event){
        // The helper's return value is ignored, so every key event still reaches the normal
        // dispatch after the helper has seen it.
        myScannerHelper.addToDispatchKeyEvent(my_event);
        return super.dispatchKeyEvent(my_event);
    }

    private void initThisView(){
        searchFlight=(EditText)findViewById(R.id.searchFlight) ;
        // A transformation method only changes what is displayed; the stored text stays as typed,
        // which is why callers uppercase it again before querying.
        searchFlight.setTransformationMethod(new UppercaseEdittext());
        searchBaggage=(EditText)findViewById(R.id.searchBaggage);
        TimeListener timeListener = new TimeListener();

        searchStart=(Button)findViewById(R.id.searchStart);
        Drawable drawable = getResources().getDrawable(R.drawable.picker_up_down);
        // setCompoundDrawables uses the drawable's own bounds, so they must be set first (50x50
        // px). The same drawable instance is shared by both buttons.
        drawable.setBounds( 0, 0, 50, 50);
        searchStart.setCompoundDrawables(null, null, drawable, null);
        // Tags 1 and 2 are read by TimeListener to choose which picker to open.
        searchStart.setTag(1);
        searchStart.setOnClickListener(timeListener);
        searchEnd=(Button)findViewById(R.id.searchEnd);
        searchEnd.setCompoundDrawables(null, null, drawable, null);
        searchEnd.setTag(2);
        searchEnd.setOnClickListener(timeListener);


        //创建适配器（列表）
        sim_list=(ListView)findViewById(R.id.sim_list);
        // Keys and view IDs pair by position: baggage, flight, etd and status each fill the
        // matching view in a row.
        baggageAdapter =new SimpleAdapter(this, baggageLists,
                R.layout.listview_delay_baggage_air_search,
                new String[]{"baggage","flight","etd","status"},
                new int[]{R.id.baggage,R.id.flight,R.id.etd,R.id.status} );
        sim_list.setAdapter(baggageAdapter);
        sim_list.setOnItemClickListener(new AdapterView.OnItemClickListener () {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is the map from baggageLists at that position. The fields the receive
                // screen uses are copied into a fresh one-row list; etd is not among them.
                Map<String,String> clickData=(Map<String,String>)((ListView) parent).getItemAtPosition(position);

                List<Map<String,String>> delayBaggageDetail= new ArrayList<Map<String,String>>();
                Map<String,String> detail_row=new HashMap<String,String>();
                detail_row.put("flight",clickData.get("flight"));
                detail_row.put("fsdtd",clickData.get("fsdtd"));
                detail_row.put("baggage",clickData.get("baggage"));
                detail_row.put("t",clickData.get("t"));
                detail_row.put("recvComment",clickData.get("recvComment"));
                detail_row.put("comment",clickData.get("comment"));
                delayBaggageDetail.add(detail_row);

                //键值对集合Intent,传递参数
                Intent intent = new Intent(DelayBaggageAirList.this,DelayBaggageAirReceive.class);
                Bundle bundle = new Bundle();
                // The list goes in as a Serializable under "detail"; ArrayList and HashMap are
                // both serializable, so the cast holds for these instances.
                bundle.putSerializable("detail",(Serializable) delayBaggageDetail);
                intent.putExtras(bundle);
                startActivity(intent);
            }});
    }
    private void initTimePicker() {
//        时间选择器初始化
        startDatePicker = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // The button shows MM-dd while search_start keeps yyyy-MM-dd for the request.
                searchStart.setText(new SimpleDateFormat("MM-dd").format(date));
                search_start=getTime(date);
                if(searchEnd.getText()!=null){
                    // When comparing the end text with the new start text returns false, the end
                    // picker opens straight away so the other bound can be picked again.
                    if(!Calculation.compTimeStr1bigger2(searchEnd.getText().toString(),searchStart.getText().toString())){
                        endDatePicker.show();
                    }
                }else {
                    endDatePicker.show();
                }
            }
        }).setTitleText("航班开始日期")
                .setType(new boolean[]{true, true, true, false, false, false})
                .setItemVisibleCount(7)
                .setLineSpacingMultiplier(2)
                .isCyclic(true)
                .build();
        endDatePicker = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                searchEnd.setText(new SimpleDateFormat("MM-dd").format(date));
                search_end=getTime(date);
                if(searchStart.getText()!=null){
                    // Mirror of the start picker: the same comparison returning false here reopens
                    // the start picker.
                    if(!Calculation.compTimeStr1bigger2(searchEnd.getText().toString(),searchStart.getText().toString())){
                        startDatePicker.show();
                    }
                }else {
                    startDatePicker.show();
                }
            }
        }).setTitleText("航班结束日期")
                .setType(new boolean[]{true, true, true, false, false, false})
                .setItemVisibleCount(7)
                .setLineSpacingMultiplier(2)
                .isCyclic(true)
                .build();
    }

    private void initInput(){
        // Defaults give a two-day window, with today as start and tomorrow as end, each stored in
        // both formats, and blank flight and bag filters.
        searchStart.setText(Calculation.getNowTimeFormat("MM-dd"));
        search_start =Calculation.getNowTimeFormat("yyyy-MM-dd");
        searchEnd.setText(Calculation.getTomorrowTimeFormat("MM-dd"));
        search_end =Calculation.getTomorrowTimeFormat("yyyy-MM-dd");
        searchFlight.setText("");
        searchBaggage.setText("");
    }

    /**
     * v is the clicked view when called from the search button, or null from onResume; it only
     * decides whether the progress bar is shown and later hidden.
     */
    private void setBaggageListData(final String flight,final String bagCode,final String flightDateStart,final String flightDateEnd, View v){
        if(v!=null){
            MyProgressBar.getInstance().showProgressBar(v,true);
        }
        Http_DelayBag requestPostData = new MyRetrofitUtils().GetRetrofitDelayBag().create(Http_DelayBag.class);

        HashMap<String,String> requestId=new HashMap<>();
        requestId.put("flight",flight);
        requestId.put("bagCode",bagCode);
        requestId.put("flightDateStart",flightDateStart);
        requestId.put("flightDateEnd",flightDateEnd);
        Observable<List<DelayBagDbModel>> observable = requestPostData.GetDelayBagMsg(requestId);
        // retryWhen resubscribes on error as RetryWithDelay decides. The request runs on the io
        // scheduler and results arrive on the main thread, where the list and adapter are touched.
        observable.retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())   /* 被观察者线程 */
                .observeOn(AndroidSchedulers.mainThread()) /* 观察者线程*/
                .subscribe(new DisposableObserver<List<DelayBagDbModel>>() {
                    @Override
                    public void onNext(@NonNull List<DelayBagDbModel> resultMsg) {
                        // Old rows are cleared before the size check, so an empty result empties
                        // the list as well as showing the toast.
                        baggageLists.clear();
                        if(resultMsg.size()>0){
                            for(int i=0;i<resultMsg.size();i++){
                                Map<String,String> item=new HashMap<String,String>();
                                item.put("baggage",resultMsg.get(i).getBagCode());
                                item.put("flight",resultMsg.get(i).getFlt());
                                // etd is the HH:mm form of fsdtd; the full fsdtd is stored
                                // separately for the receive screen.
                                item.put("etd", StringHelper.getTimeString(resultMsg.get(i).getFsdtd(),"HH:mm"));
                                item.put("fsdtd",resultMsg.get(i).getFsdtd());
                                item.put("t",resultMsg.get(i).getT());
                                item.put("comment",resultMsg.get(i).getComment());
                                item.put("recvComment",resultMsg.get(i).getRecvComment());
                                // status is blank when recvTime is null or "", and 已接收 otherwise;
                                // for example, any non-empty recvTime marks the row as received.
                                if(null==resultMsg.get(i).getRecvTime()||(resultMsg.get(i).getRecvTime()).equals("")){
                                    item.put("status","");
                                }else {
                                    item.put("status","已接收");
                                }
                                baggageLists.add(item);
                            }
                        }else {
                            Toast.makeText(DelayBaggageAirList.this,"无匹配滞留行李", Toast.LENGTH_LONG).show();
                        }
                        // Notified in both branches, so the view also refreshes when the result
                        // emptied the list.
                        baggageAdapter.notifyDataSetChanged();
                    }
                    @Override
                    public void onError(@NonNull Throwable e) {
                        MyThrowableFunction.wordsToast(mcontext, e);
                        // RxJava delivers no onComplete after onError, so it is called by hand to
                        // hide the progress bar.
                        onComplete();
                    }
                    @Override
                    public void onComplete() {
                        if(v!=null){
                            MyProgressBar.getInstance().showProgressBar(v,false);
                        }
                    }
                });
    }

    /**
     * Looks up one bag code on its own, with no flight or date filter, using the same request as
     * the list search.
     */
    private void scanJump(String scanResult) {
        Http_DelayBag requestPostData = new MyRetrofitUtils().GetRetrofitDelayBag().create(Http_DelayBag.class);

        HashMap<String,String> requestId=new HashMap<>();
        requestId.put("bagCode",scanResult);
        Observable<List<DelayBagDbModel>> observable = requestPostData.GetDelayBagMsg(requestId);
        observable.retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())   /* 被观察者线程 */
                .observeOn(AndroidSchedulers.mainThread()) /* 观察者线程*/
                .subscribe(new DisposableObserver<List<DelayBagDbModel>>() {
                    @Override
                    public void onNext(@NonNull List<DelayBagDbModel> resultMsg) {
                        // Exactly one match opens the receive screen directly with a one-row
                        // detail list. More than one match, or none, only shows a toast naming the
                        // code, and the user stays on this list.
                        if(resultMsg.size()==1){
                            List<Map<String,String>> delayBaggageDetail= new ArrayList<Map<String,String>>();
                            Map<String,String> detail_row=new HashMap<String,String>();
                            detail_row.put("baggage",resultMsg.get(0).getBagCode());
                            detail_row.put("flight",resultMsg.get(0).getFlt());
                            detail_row.put("etd", StringHelper.getTimeString(resultMsg.get(0).getFsdtd(),"HH:mm"));
                            detail_row.put("fsdtd",resultMsg.get(0).getFsdtd());
                            detail_row.put("t",resultMsg.get(0).getT());
                            detail_row.put("comment",resultMsg.get(0).getComment());
                            detail_row.put("recvComment",resultMsg.get(0).getRecvComment());
                            delayBaggageDetail.add(detail_row);

                            //键值对集合Intent,传递参数
                            Intent intent = new Intent(DelayBaggageAirList.this,DelayBaggageAirReceive.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("detail",(Serializable) delayBaggageDetail);
                            intent.putExtras(bundle);
                            startActivity(intent);

                        }else if(resultMsg.size()>1) {
                            Toast.makeText(DelayBaggageAirList.this,"该滞留行李存在重复("+scanResult+")",Toast.LENGTH_LONG).show();
                        }else{
                            Toast.makeText(DelayBaggageAirList.this,"无该滞留行李信息("+scanResult+")",Toast.LENGTH_LONG).show();
                        }

                    }
                    @Override
                    public void onError(@NonNull Throwable e) {
                        MyThrowableFunction.wordsToast(mcontext, e);
                        // Called by hand because RxJava skips onComplete after onError; without it
                        // handlingScan would stay true and every later scan would be refused.
                        onComplete();
                    }
                    @Override
                    public void onComplete() {
                        handlingScan=false;
                        MyProgressBarWithWords.getInstance().showProgressBar(false,null);
                    }
                });
    }
    //重置按钮
    public void clearEdittext(View obj) {
        // Resets the filters to their defaults but does not rerun the query; the list keeps its
        // rows until the next search or resume.
        hideKeyboard();
        initInput();
    }
    //增加按钮
    public void goAddDelayBaggage(View obj) {
        Intent intent = new Intent(DelayBaggageAirList.this, DelayBaggageSearch.class);
        // The receive-side search screen is opened with the extra "from" set to "air".
        intent.putExtra("from","air");
        startActivity(intent);
    }
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The window token comes from the focused view, so nothing is hidden when no view has
        // focus.
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void goSearchBaggage(View obj) {
        hideKeyboard();
        // The flight text is uppercased here because the field's transformation only affects
        // display.
        if (!checkEdittext()) {return;}
        setBaggageListData(searchFlight.getText().toString().toUpperCase(),searchBaggage.getText().toString(),
                search_start,search_end,obj);
    }
    private boolean checkEdittext() {
        // Fails only when all four conditions are empty; any one of them being set, such as a date
        // string alone, is enough to search.
        if(searchFlight.length()==0&&searchBaggage.length()==0&&search_start.equals("")&&search_end.equals("")){
            Toast.makeText(DelayBaggageAirList.this,"请至少输入一个条件",Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }
    private String getTime(Date date) {
        // Same yyyy-MM-dd pattern that initInput stores, so picked and default dates reach the
        // request in one format.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }
    private void scanAnalysis(String scanResult, String tag) {}
    //编辑日期触发事件
    public class TimeListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Only the two date buttons carry integer tags; any other tag value matches no case
            // and does nothing.
            int tag=(int)view.getTag();
            switch(tag){
                case 1:
                    //航班开始日期
                    startDatePicker.show();
                    break;
                case 2:
                    //航班结束日期
                    endDatePicker.show();
                    break;
            }
        }
    }

}
