/*
 * Shows a scan page whose scanner handling is delegated to an anonymous MyScannerHelper subclass.
 * The activity passes its buttons and action bar to the helper, forwards resume, pause and key
 * events to it, and gets each scanned string back through scanAnalysis. That callback picks a
 * ScanAnalysis parser from the type string, writes a valid result into the result field, and shows
 * a toast for an invalid one. jumpToSubPage opens ExtractionScanByClassSub.
 */
package com.example.wholeprocess.extraction;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.wholeprocess.R;
import com.example.wholeprocess.bean.ScanResult;
import com.example.wholeprocess.component.MyScannerHelper;
import com.example.wholeprocess.util.ScanAnalysis;

public class ExtractionScanByClass extends AppCompatActivity {
    private Button cScan = null;
    private Button cEnable = null;
    private EditText cResult = null;
    /**
     * Inside the anonymous helper, "this" is the helper rather than the activity, so this field
     * gives Toast the activity context.
     */
    private Context mcontext;
    private MyScannerHelper myScannerHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extraction_scan_by_class);
        mcontext=this;
        cResult=findViewById(R.id.my_scan_result);
        cScan=findViewById(R.id.my_scan_open);
        cEnable=findViewById(R.id.my_scan_switch);
        // The helper gets the activity and its window, and overrides the two callbacks it calls
        // back into.
        myScannerHelper=new MyScannerHelper(this,getWindow()){
            @Override
            public void scanAnalysis(String ScanData,String type) {
                ScanResult cr;
                // type must be non-null, or equals throws. "scan" and "analysed" both go through
                // analyseScan, and any other type yields a failed ScanResult that ends in the
                // toast.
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
                    // Only these six detail types write the result text. A successful result with
                    // any other type leaves the field unchanged and shows no message.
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
                }else{
                    Toast.makeText(mcontext,"扫描内容无效", Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void actionBarBack() {
                ExtractionScanByClass.this.finish();
            }
        };
        // initView runs only after the helper exists, so the buttons and action bar are bound to
        // the overridden callbacks.
        myScannerHelper.initView(cScan,cEnable, getSupportActionBar(),"主页");
    }

    @Override
    protected void onResume(){
        super.onResume();
        myScannerHelper.addToOnResume();
    }

    @Override
    protected void onPause(){
        // The helper pauses before super.onPause and resumes after super.onResume, so its work
        // stays inside the activity's resumed span.
        myScannerHelper.addToOnPause();
        super.onPause();
    }

    @Override
    public boolean dispatchKeyEvent (KeyEvent event){
        // The helper sees every key event first, but its outcome is not used, so the event still
        // goes through normal dispatch.
        myScannerHelper.addToDispatchKeyEvent(event);
        return super.dispatchKeyEvent(event);
    }

    /**
     * The View argument is unused, and the sub page is started with no extras.
     */
    public void jumpToSubPage(View view) {
        Intent intent = new Intent(ExtractionScanByClass.this,ExtractionScanByClassSub.class);
        startActivity(intent);
    }
}
