/*
 * Runs the same scan flow as the main page, with a busy flag and a progress overlay so only one
 * scan is handled at a time. An accepted scan sets the flag, shows the overlay with the scanned
 * text and beeps. A valid result then keeps the flag and overlay for 3000 ms before a Handler
 * clears them, while an invalid one clears them at once and shows a toast. Scans that arrive while
 * the flag is set are dropped, not queued.
 */
package com.example.wholeprocess.extraction;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.wholeprocess.R;
import com.example.wholeprocess.bean.ScanResult;
import com.example.wholeprocess.component.MyErrorHelper;
import com.example.wholeprocess.component.MyProgressBarWithWords;
import com.example.wholeprocess.component.MyScannerHelper;
import com.example.wholeprocess.util.ScanAnalysis;

public class ExtractionScanByClassSub extends AppCompatActivity {
    private Button cScan = null;
    private Button cEnable = null;
    private EditText cResult = null;
    private Context mcontext;
    private MyScannerHelper myScannerHelper;
    /**
     * Stays true from the moment a scan is accepted until it is released, either by the delayed
     * runnable or by the invalid branch.
     */
    private boolean handlingScan=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extraction_scan_by_class_sub);
        mcontext=this;
        cResult=findViewById(R.id.my_scan_result);
        cScan=findViewById(R.id.my_scan_open);
        cEnable=findViewById(R.id.my_scan_switch);
        myScannerHelper=new MyScannerHelper(this,getWindow()){
            @Override
            public void scanAnalysis(String ScanData,String type) {
                // While busy, the scan is neither parsed nor queued, and only the helper's busy
                // notice runs.
                if(handlingScan){
                    MyErrorHelper.getInstance(mcontext).HandlingHelper();
                    return;
                }
                // The overlay, beep and flag come before parsing, so the flag is already set when
                // the result is handled.
                MyProgressBarWithWords.getInstance().showProgressBar(true,ScanData);
                MyErrorHelper.getInstance(mcontext).BeepHelper();
                handlingScan = true;
                ScanResult cr;
                if(type.equals("scan")) {
                    cr = ScanAnalysis.analyseScan(ScanData);
                }else if(type.equals("uhf")){
                    cr = ScanAnalysis.analyseUHF(ScanData);
                }else if(type.equals("analysed")){
                    cr = ScanAnalysis.analyseScan(ScanData);
                }else{
                    cr = new ScanResult(false);
                }
                if(cr.getCode()){
                    switch(cr.getScanDetail().getType()) {
                        case "BX":
                            cResult.setText(cr.getScanDetail().getResult());
                            break;
                        case "XL":
                            cResult.setText(cr.getScanDetail().getResult());
                            break;
                        case "CK":
                            cResult.setText(cr.getScanDetail().getResult());
                            break;
                        case "TP":
                            cResult.setText(cr.getScanDetail().getResult());
                            break;
                        case "CD":
                            cResult.setText(cr.getScanDetail().getResult());
                            break;
                        case "AKE":
                            cResult.setText(cr.getScanDetail().getResult());
                            break;
                        default:
                            break;
                    }
                    // The no-argument Handler posts to the looper of the thread calling
                    // scanAnalysis. For example, a valid scan at 0 s sets the flag, a scan at 1 s
                    // is rejected, the runnable clears the flag at 3 s, and a scan at 3.1 s is
                    // accepted.
                    Handler mHandler = new Handler();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            handlingScan = false;
                            MyProgressBarWithWords.getInstance().showProgressBar(false,null);
                        }
                    }, 3000); //延迟3000 毫秒执行
                }else{
                    // An invalid scan releases the flag immediately, so the user can rescan
                    // without waiting.
                    Toast.makeText(mcontext,"扫描内容无效", Toast.LENGTH_LONG).show();
                    handlingScan = false;
                    MyProgressBarWithWords.getInstance().showProgressBar(false,null);
                }

            }

            @Override
            public void actionBarBack() {
                ExtractionScanByClassSub.this.finish();
            }
        };
        myScannerHelper.initView(cScan,cEnable, getSupportActionBar(),"子页");
        //屏幕进度条显示操作
        FrameLayout frameLayout = (FrameLayout) findViewById(android.R.id.content);
        MyProgressBarWithWords.getInstance().init(ExtractionScanByClassSub.this,frameLayout);
    }

    @Override
    protected void onResume(){
        super.onResume();
        myScannerHelper.addToOnResume();
    }

    @Override
    protected void onPause(){
        // The pause and resume order matches the main page: the helper pauses before the activity
        // and resumes after it.
        myScannerHelper.addToOnPause();
        super.onPause();
    }

    @Override
    public boolean dispatchKeyEvent (KeyEvent event){
        // Key events reach the helper before normal dispatch, and that dispatch still happens.
        myScannerHelper.addToDispatchKeyEvent(event);
        return super.dispatchKeyEvent(event);
    }
}
