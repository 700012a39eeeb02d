/*
 * Scan screen for the bag-pick flow that inherits its scanning behaviour from extraction_scan and
 * adds only the return path. When the user leaves by the action-bar back arrow or the system back
 * key, the text in the my_scan_result field is sent back as the "result" extra with
 * BAG_PICK_RESULT_CODE.
 */
package com.example.wholeprocess.bagpick.zx;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;

import com.example.wholeprocess.R;
import com.example.wholeprocess.extraction.extraction_scan;

public class BagPickScan extends extraction_scan {
    /**
     * Must equal the code BagPickForZXActivity.onActivityResult checks for; it is the only result
     * code this class sets.
     */
    public static int BAG_PICK_RESULT_CODE=38725;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar=getSupportActionBar();
        if (actionBar!=null){
            View actionbarView=actionBar.getCustomView();
            Button btn_return=actionbarView.findViewById(R.id.back_arrow);
            btn_return.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // setResult has to happen before finish(), otherwise the caller receives no
                    // result data.
                    actionReturnResult();
                    finish();
                }
            });
        }else{
            Log.e("actionbar","is null");
        }
    }

    @Override
    public void onBackPressed() {
        actionReturnResult();
        super.onBackPressed();
    }

    private void actionReturnResult() {
        // The field is read even when it is empty; the caller ignores an empty result.
        EditText editText=findViewById(R.id.my_scan_result);

        Intent intent=new Intent();
        intent.putExtra("result",editText.getText().toString());
        setResult(BAG_PICK_RESULT_CODE,intent);
    }
}
