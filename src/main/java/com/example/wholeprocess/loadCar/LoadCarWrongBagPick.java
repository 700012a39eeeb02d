/*
 * Confirms that one bag has been picked out by having the user scan it. onCreate reads the bag
 * code, code type and flight date from the intent, wires MyScannerHelper, and opens the scanner
 * straight away. Each scan is parsed by ScanAnalysis. A result of one of six listed types that
 * equals the page's bag code triggers a CancelReconfirm request; a result of one of those types
 * that does not match shows error feedback. handlingScan blocks new scans from the moment a scan
 * is accepted until its handling ends. On success the page shows green feedback, hides the scanner
 * and closes after 2 seconds.
 */
package com.example.wholeprocess.loadCar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.wholeprocess.Login.UserRepository;
import com.example.wholeprocess.R;
import com.example.wholeprocess.bean.ScanResult;
import com.example.wholeprocess.beanHttp.beanDepartReconfirm.CancelReconfirmRequestModel;
import com.example.wholeprocess.component.MyErrorHelper;
import com.example.wholeprocess.component.MyProgressBarWithWords;
import com.example.wholeprocess.component.MyScannerHelper;
import com.example.wholeprocess.component.MyThrowableFunction;
import com.example.wholeprocess.net.Http_Reconfirm;
import com.example.wholeprocess.net.RetryWithDelay;
import com.example.wholeprocess.util.MyRetrofitUtils;
import com.example.wholeprocess.util.ScanAnalysis;
import com.example.wholeprocess.widget.KeyboardStateObserver;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.ResponseBody;

public class LoadCarWrongBagPick extends AppCompatActivity {

    private String com_staff= UserRepository.getInstance().getUserName();
    private Context mcontext;
    public static Map<String ,Object> data;
    private MyScannerHelper myScannerHelper;

    /**
     * Compared by exact string equality with the scanned result.
     */
    private String theOne="";//该页面的单号
    private String r_flightDate="";
    private String theCodeType="";


    //组件
    private TextView code=null;//<单号>
    private TextView codeType=null;//<单号类型>
    private TextView scanDone=null;//扫描任务完成>
    private TextView scannerGap=null;//填充>
    private LinearLayout scanTips=null;//扫描反馈提示view>
    private TextView scanDoneResult=null;// 具体扫描结果提示view<
    private Button startPick=null;// 开始扫描[开启扫描组件]按钮<


    //通用变量
    private boolean scanClose= false;//扫描关闭最上层判断<
    private boolean scanOpen= false;//扫描是否开启（用来判断是否能确认回车）<
    private Button cScan=null;//扫描立即开启按钮<
    private Button cEnable= null;//扫码是否启用按钮<
    /**
     * Set to true when a scan is accepted. It is reset when the code does not match, when the type
     * is not listed, when the scan is invalid, and in the request's onComplete, which onError also
     * calls.
     */
    private boolean handlingScan=false;//是否正在处理扫码请求，不允许连续扫描<


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_load_car_wrong_bag_pick);

        mcontext=this;

        cScan = findViewById(R.id.my_scan_open);
        cEnable = findViewById(R.id.my_scan_switch);

        //region 进度条提示
        MyProgressBarWithWords.getInstance().init(mcontext,findViewById(android.R.id.content));
        //endregion


        //region 扫码组件初始化*****
        myScannerHelper=new MyScannerHelper(this, getWindow()) {
            @Override
            public void scanAnalysis(String code, String type) {
                // While a scan is still being handled, a new scan only triggers HandlingHelper and
                // is otherwise dropped.
                if (!handlingScan){

                    MyProgressBarWithWords.getInstance().showProgressBar(true,code);

                    MyErrorHelper.getInstance(mcontext).BeepHelper();

                    handlingScan=true;

                    ScanResult scanResult;

                    // "analysed" input is parsed the same way as "scan". Any other type becomes a
                    // failed ScanResult and ends in the invalid-scan toast.
                    if (type.equals("scan")) {
                        scanResult= ScanAnalysis.analyseScan(code);
                    }else if (type.equals("uhf")){
                        scanResult=ScanAnalysis.analyseUHF(code);
                    }else if (type.equals("analysed")) {
                        scanResult= ScanAnalysis.analyseScan(code);
                    } else {
                        scanResult=new ScanResult(false);
                    }

                    if (scanResult.getCode()){
                        switch (scanResult.getScanDetail().getType()){
                            // Only these six types are matched against the bag code. Other valid
                            // types just show their result text and release the scan lock.
                            case "TP": case "AKE": case "XL": case "CK": case "BX": case "CD":

                                scanDoneResult.setText(scanResult.getScanDetail().getResult());

                                if (theOne.equals(scanResult.getScanDetail().getResult())){
                                    goCancelSubmit();
                                }else {
                                    showFeedback(false,null);
                                    handlingScan=false;
                                    MyProgressBarWithWords.getInstance().showProgressBar(false,null);
                                }


                                break;
                            default:
                                scanDoneResult.setText(scanResult.getScanDetail().getResult());
                                handlingScan=false;
                                MyProgressBarWithWords.getInstance().showProgressBar(false,null);
                                break;
                        }
                    }else{

                        Toast.makeText(LoadCarWrongBagPick.this,"扫描内容无效",Toast.LENGTH_SHORT).show();
                        handlingScan=false;
                        MyProgressBarWithWords.getInstance().showProgressBar(false,null);
                    }

                }else{
                    MyErrorHelper.getInstance(mcontext).HandlingHelper();
                }
            }

            @Override
            public void actionBarBack() {
                LoadCarWrongBagPick.this.finish();
            }
        };
        myScannerHelper.initView(cScan,cEnable,getSupportActionBar(),"行李挑出");

        //键盘收起事件监听
        KeyboardStateObserver
                .getKeyboardStateObserver(this)
                .setKeyboardVisibilityListener(new KeyboardStateObserver.OnKeyboardVisibilityListener() {
                    @Override
                    public void onKeyboardShow() {
                        // keyboardShowUp goes false 500 ms after the keyboard hides, not at once.
                        myScannerHelper.keyboardShowUp=true;
                    }

                    @Override
                    public void onKeyboardHide() {
                        new Handler().postDelayed(
                                new Runnable() { public void run() {myScannerHelper.keyboardShowUp=false;}},
                                500);
                    }
                });
        //endregion end






        //region 获取intent传来的数据，并进行页面初始化
        new ArrayList<>();
        Intent intentHere=getIntent();
        theOne=intentHere.getStringExtra("bagCode");
        theCodeType=intentHere.getStringExtra("theCodeType");
        r_flightDate=intentHere.getStringExtra("flightDate");
        //根据获取的数据初始化对应页面内容
        initThisView();

        //自动开启或不开启扫描
        startPickFunction(false);
        //endregion end

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the lifecycle to the scanner helper so it can start and stop scanning with the
        // page.
        this.myScannerHelper.addToOnResume();
    }

    @Override
    protected void onPause() {

        this.myScannerHelper.addToOnPause();

        super.onPause();

    }

    /**
     * 重写dispatchKeyEvent方法，将按键事件交给扫码组件处理
     * @param event
     * @return
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        this.myScannerHelper.addToDispatchKeyEvent(event);
        // The event is also passed to super, so the scanner helper sees keys without consuming
        // them.
        return super.dispatchKeyEvent(event);
    }

    /**
     * 初始化页面组件
     */
    private void initThisView(){

        code=(TextView) findViewById(R.id.code);
        code.setText(this.theOne);

        codeType=(TextView) findViewById(R.id.codeType);
        codeType.setText(this.theCodeType);

        startPick=(Button) findViewById(R.id.startPick);
        startPick.setOnClickListener(new StartPickListener());

        scanDone=findViewById(R.id.scanDone);
        scanDone.setVisibility(View.INVISIBLE);

        scanTips=findViewById(R.id.scanTips);
        scanDoneResult=findViewById(R.id.scanDoneResult);

        scanTips.setVisibility(View.INVISIBLE);


    }


    private void startPickFunction(Boolean vibration){
        // scanOpen is set and the start button is hidden before the scanner is shown, so the
        // button cannot be pressed again.
        this.scanOpen=true;
        this.startPick.setVisibility(View.GONE);

        //开启扫描组件
        this.myScannerHelper.showScanner(vibration);
    }

    public void hideScanner(){
        this.myScannerHelper.hideScanner();
        this.scanClose=true;
    }


    /**
     * Shows both feedback views. res picks the text and colour, and success also hides the
     * scanner. A non-null msg replaces the text but keeps the colour: the onError path passes a
     * retry message, which appears on red.
     */
    public void showFeedback(boolean res , String msg){
        if (this.scanDone.getVisibility()!=View.VISIBLE){
            this.scanDone.setVisibility(View.VISIBLE);
        }
        if (this.scanTips.getVisibility()!=View.VISIBLE){
            this.scanTips.setVisibility(View.VISIBLE);
        }

        if (res){
            this.scanDone.setText("已成功挑出");
            this.scanDone.setBackgroundColor(getResources().getColor(R.color.correct_green));
            this.hideScanner();
        }else{
            this.scanDone.setText("挑出错误");
            this.scanDone.setBackgroundColor(getResources().getColor(R.color.error_red));
        }

        if (msg!=null){
            this.scanDone.setText(msg);
        }
    }



    private void goCancelSubmit(){
        Http_Reconfirm http_reconfirm=new MyRetrofitUtils().GetRetrofitReconfirm().create(Http_Reconfirm.class);

        // Only the bag code and the flight date are sent; the last two fields are null.
        CancelReconfirmRequestModel cancelReconfirmRequestModel=new CancelReconfirmRequestModel(theOne,r_flightDate,null,null);

        http_reconfirm.CancelReconfirm(cancelReconfirmRequestModel)
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody resp) {
                        Toast.makeText(LoadCarWrongBagPick.this, "挑出成功！", Toast.LENGTH_SHORT).show();

                        showFeedback(true,null);

                        // Closing waits 2000 ms so the green success feedback stays visible.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                LoadCarWrongBagPick.this.finish();
                            }
                        }, 2000);
                    }

                    @Override
                    public void onError(Throwable e) {
                        MyThrowableFunction.wordsToast(mcontext,e);

                        showFeedback(false,"请重扫");

                        // RxJava does not call onComplete after onError, so it is called here to
                        // release handlingScan and hide the progress bar; without this, every
                        // later scan would be refused.
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                        handlingScan=false;
                        MyProgressBarWithWords.getInstance().showProgressBar(false,null);
                    }
                });

    }

    //region 按钮监听事件start

    // 开始挑出按钮的点击事件监听<
    class StartPickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A manual start passes true, so it vibrates, unlike the automatic start in onCreate.
            startPickFunction(true);
        }
    }

    //endregion

}
