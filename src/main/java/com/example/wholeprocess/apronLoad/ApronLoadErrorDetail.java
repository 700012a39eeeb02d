/*
 * Shows one wrongly loaded item passed in through the launching Intent and lets the user confirm
 * that it has been picked out by scanning it. Each scan goes through MyScannerHelper's
 * scanAnalysis callback, which parses the code. When the parsed value equals the expected item
 * code, goCancelSubmit sends a cancel-load request. The handlingScan flag, shared between the
 * callback and the request observer, blocks overlapping scans until the current one has finished.
 * On success the scanner is hidden and the screen closes two seconds later.
 */
package com.example.wholeprocess.apronLoad;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.wholeprocess.Login.UserRepository;
import com.example.wholeprocess.R;
import com.example.wholeprocess.bean.ScanResult;
import com.example.wholeprocess.beanHttp.beanAircraftLoad.CancelAircraftLoadModel;
import com.example.wholeprocess.component.MyErrorHelper;
import com.example.wholeprocess.component.MyProgressBarWithWords;
import com.example.wholeprocess.component.MyScannerHelper;
import com.example.wholeprocess.component.MyThrowableFunction;
import com.example.wholeprocess.net.Http_AircraftLoad;
import com.example.wholeprocess.net.RetryWithDelay;
import com.example.wholeprocess.util.MyRetrofitUtils;
import com.example.wholeprocess.util.ScanAnalysis;
import com.example.wholeprocess.widget.KeyboardStateObserver;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

public class ApronLoadErrorDetail extends AppCompatActivity {

    /**
     * Read once when the activity object is built and sent as the staff name in the cancel
     * request.
     */
    private String com_staff = UserRepository.getInstance().getUserName();
    private Context mcontext;
    /**
     * Static, so it holds the first detail map from the last launch and can be read without a
     * reference to this activity.
     */
    public static Map<String, Object> data;
    /**
     * Expected item code: a parsed scan must equal it exactly before a cancel is submitted.
     */
    private String theOne = "";
    private String theManifest = "";
    private String theCodeType = "";
    private TextView code = null;
    private TextView codeType = null;
    private TextView scanDone = null;
    private LinearLayout scanTips = null;
    private TextView scanDoneResult = null;
    private Button startPick = null;
    private boolean scanClose = false;
    private boolean scanOpen = false;
    private Button cScan = null;
    private Button cEnable = null;
    /**
     * True from the moment a scan is accepted until its parse or network request finishes; while
     * set, further scans are rejected.
     */
    private boolean handlingScan = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apron_load_error_detail);
        mcontext = ApronLoadErrorDetail.this;

        FrameLayout frameLayout = findViewById(android.R.id.content);

        cScan = findViewById(R.id.my_scan_open);
        cEnable = findViewById(R.id.my_scan_switch);
        startPick = findViewById(R.id.startPick);

        // The progress overlay is attached to the content frame before any scan callback can try
        // to show it.
        MyProgressBarWithWords.getInstance().init(mcontext, frameLayout);

        myScannerHelper = new MyScannerHelper(this, getWindow()) {
            //===================子类重载他父类的方法============================================//

            @Override
            public void scanAnalysis(String code, String type) {
                //核心方法，扫描后的回调
                if (handlingScan) {
                    // A scan that arrives while another is still in progress only triggers the
                    // helper's busy signal and is not parsed.
                    MyErrorHelper.getInstance(mcontext).HandlingHelper();
                    return;
                }
                MyProgressBarWithWords.getInstance().showProgressBar(true, code);
                MyErrorHelper.getInstance(mcontext).BeepHelper();
                // Set before parsing, so every branch below must either clear it or hand it to
                // goCancelSubmit, whose observer clears it.
                handlingScan = true;
                ScanResult scanResult;
                // "scan" and "analysed" both use analyseScan, "uhf" uses analyseUHF, and any other
                // source builds ScanResult(false) instead of parsing.
                if(type.equals("scan")){
                    scanResult = ScanAnalysis.analyseScan(code);
                } else if(type.equals("uhf")) {
                    scanResult = ScanAnalysis.analyseUHF(code);
                } else if(type.equals("analysed")) {
                    scanResult = ScanAnalysis.analyseScan(code);
                } else {
                    scanResult = new ScanResult(false);
                }
                if (scanResult.getCode()) {
                    // Only these six parsed types can trigger a cancel; any other valid type just
                    // displays its value.
                    switch (scanResult.getScanDetail().getType()) {
                        case "BX":
                        case "TP":
                        case "XL":
                        case "CK":
                        case "AKE":
                        case "CD":
                            scanDoneResult.setText(scanResult.getScanDetail().getResult());
                            // For example, if theOne is C1, scanning C1 submits the cancel, while
                            // scanning C2 shows the red failure banner and frees the scanner for
                            // another try.
                            if (theOne.equals(scanResult.getScanDetail().getResult())) {
                                goCancelSubmit();
                            } else {
                                showFeedback(false, null);
                                handlingScan = false;
                                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                            }
                            break;
                        default:
                            // The value is shown but neither success nor failure feedback is
                            // given, and scanning is re-enabled at once.
                            scanDoneResult.setText(scanResult.getScanDetail().getResult());
                            handlingScan = false;
                            MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                            break;
                    }
                } else {
                    Toast.makeText(ApronLoadErrorDetail.this, "扫描内容无效", Toast.LENGTH_SHORT).show();
                    handlingScan = false;
                    MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                }
            }

            @Override
            public void actionBarBack() {
                ApronLoadErrorDetail.this.finish();
            }

        };

        // Wires the scan-open and scan-switch buttons and the action bar title to the helper.
        myScannerHelper.initView(cScan, cEnable, getSupportActionBar(), "错装行李挑出");

        // Keeps the helper's keyboardShowUp flag in step with the soft keyboard.
        KeyboardStateObserver.getKeyboardStateObserver(this).setKeyboardVisibilityListener(new KeyboardStateObserver.OnKeyboardVisibilityListener() {
            @Override
            public void onKeyboardShow() {
                myScannerHelper.keyboardShowUp = true;
            }

            @Override
            public void onKeyboardHide() {
                // keyboardShowUp stays true for 500 ms after the keyboard hides.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        myScannerHelper.keyboardShowUp = false;
                    }
                }, 500);
            }
        });

        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        Intent Intent_ULDWeightList = getIntent();
        Bundle mDetail = Intent_ULDWeightList.getExtras();
        if (mDetail != null) {
            // Only the first map of the "detail" list is used; it supplies code, manifest and
            // codeType, and it also fills the views.
            List<Map<String, Object>> List_Detail = (List<Map<String, Object>>) mDetail.getSerializable("detail");
            ApronLoadErrorDetail.data = List_Detail.get(0);
            theOne = (String) List_Detail.get(0).get("code");
            theManifest = (String) List_Detail.get(0).get("manifest");
            theCodeType = (String) List_Detail.get(0).get("codeType");
            initThisView(List_Detail.get(0));
        } else {
            Toast.makeText(ApronLoadErrorDetail.this, "页面传值出错", Toast.LENGTH_SHORT).show();
        }
        // Opens the scanner without a button press using false; the start button's listener opens
        // it with true.
        startPickFunction(false);

    }

    private MyScannerHelper myScannerHelper;

    @Override
    protected void onResume() {
        super.onResume();
        myScannerHelper.addToOnResume();
    }

    @Override
    protected void onPause() {
        myScannerHelper.addToOnPause();
        super.onPause();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event goes to the helper first and is then still passed on to normal dispatch.
        myScannerHelper.addToDispatchKeyEvent(event);

        return super.dispatchKeyEvent(event);
    }


    /**
     * Fills the code and type labels and keeps the result banner and tips hidden until the first
     * feedback.
     */
    private void initThisView(Map<String, Object> data) {
        code = findViewById(R.id.code);
        code.setText((CharSequence) data.get("code"));
        codeType = findViewById(R.id.codeType);
        codeType.setText((CharSequence) data.get("codeType"));
        startPick = findViewById(R.id.startPick);
        startPick.setOnClickListener(new StartPickListener());
        scanDone = findViewById(R.id.scanDone);
        scanDone.setVisibility(View.INVISIBLE);
        scanTips = findViewById(R.id.scanTips);
        scanDoneResult = findViewById(R.id.scanDoneResult);
        scanTips.setVisibility(View.INVISIBLE);
    }

    class StartPickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            startPickFunction(true);
        }
    }

    /**
     * Hides the start button and asks the helper to show the scanner, passing bOpen through.
     */
    private void startPickFunction(Boolean bOpen) {
        scanOpen = true;
        startPick.setVisibility(View.GONE);
        myScannerHelper.showScanner(bOpen);
    }

    public void hideScanner() {
        myScannerHelper.hideScanner();
        scanClose = true;
    }

    /**
     * Reveals the banner and tips on first use; success turns the banner green and hides the
     * scanner, failure turns it red and leaves scanning available.
     */
    public void showFeedback(boolean isSuccess, String info) {
        if (scanDone.getVisibility() != View.VISIBLE) {
            scanDone.setVisibility(View.VISIBLE);
        }
        if (scanTips.getVisibility() != View.VISIBLE) {
            scanTips.setVisibility(View.VISIBLE);
        }
        if (isSuccess) {
            scanDone.setText("已成功挑出");
            scanDone.setBackgroundColor(getResources().getColor(R.color.correct_green));
            hideScanner();
        } else {
            scanDone.setText("挑出错误");
            scanDone.setBackgroundColor(getResources().getColor(R.color.error_red));
        }
        // Non-null info replaces the default banner text but keeps the colour chosen above.
        if (info != null) {
            scanDone.setText(info);
        }
    }

    private void goCancelSubmit() {
        Http_AircraftLoad httpInterface_Base = new MyRetrofitUtils().GetRetrofitAircraftLoad().create(Http_AircraftLoad.class);
        // Flight and date come from ApronLoadWhole.data; for a 板箱 item with manifest M and code C
        // the request carries 舱单 and M, while for any other type it carries codeType and C.
        CancelAircraftLoadModel bean = new CancelAircraftLoadModel(ApronLoadWhole.data.get("flight").toString(), ApronLoadWhole.data.get("flightDate").toString(),theCodeType.equals("板箱")?"舱单":theCodeType, theCodeType.equals("板箱")?theManifest:theOne,com_staff);
        // Failed calls are resubscribed according to RetryWithDelay; the request runs on the IO
        // scheduler and results are handled on the main thread so the views can be updated.
        httpInterface_Base.CancelAircraftLoad(bean).retryWhen(new RetryWithDelay()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DisposableObserver<ResponseBody>() {
            @Override
            public void onNext(ResponseBody responseBody) {
                Toast.makeText(ApronLoadErrorDetail.this, "挑出成功！", Toast.LENGTH_SHORT).show();
                // handlingScan is not cleared here; it is cleared in onComplete, and the activity
                // finishes two seconds later.
                showFeedback(true, null);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 2000);
            }

            @Override
            public void onError(Throwable e) {
                MyThrowableFunction.wordsToast(mcontext, e);
                showFeedback(false,"请重扫");
                // In RxJava onError ends the stream without calling onComplete, so it is called by
                // hand to clear the flag and hide the progress overlay for a rescan.
                onComplete();
            }

            @Override
            public void onComplete() {
                // Shared reset for both the success and the error paths.
                handlingScan = false;
                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
            }
        });
    }

}
