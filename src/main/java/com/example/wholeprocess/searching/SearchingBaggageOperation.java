/*
 * Lets an operator act on one piece of baggage handed over in the launching intent, and lets them
 * look up another bag by scanning it. onCreate reads the first map of the "detail" extra into the
 * r_* fields, builds the permission-filtered tag list, and wires the views in a fixed order.
 * Tapping a tag, or scanning a tag or barcode, ends the activity with a result intent: code 2 with
 * a module name for a tag, code 1 with a new detail list for a scan. The handlingScan flag spans
 * from a scan to the end of its network request, so only one lookup runs at a time.
 */
package com.example.wholeprocess.searching;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.example.wholeprocess.Login.UserRepository;
import com.example.wholeprocess.R;
import com.example.wholeprocess.bean.ScanResult;
import com.example.wholeprocess.beanHttp.beanBaseFunction.BagBaseQueryModel;
import com.example.wholeprocess.changedBaggage.ChangedBaggageOperation;
import com.example.wholeprocess.component.MyErrorHelper;
import com.example.wholeprocess.component.MyProgressBar;
import com.example.wholeprocess.component.MyProgressBarWithWords;
import com.example.wholeprocess.component.MyScannerHelper;
import com.example.wholeprocess.component.MyThrowableFunction;
import com.example.wholeprocess.net.Http_BaseFunction;
import com.example.wholeprocess.net.RetryWithDelay;
import com.example.wholeprocess.util.MyRetrofitUtils;
import com.example.wholeprocess.util.ScanAnalysis;
import com.example.wholeprocess.vipBaggage.airService.VipBaggageAirList;
import com.example.wholeprocess.widget.KeyboardStateObserver;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

/**
 * Activity whose result intents carry either a baggage code plus module name (result 2) or a
 * serialized detail list shaped like the one it was launched with (result 1).
 */
public class SearchingBaggageOperation extends AppCompatActivity {

    private Context mcontext;
    /**
     * Flight and bag fields taken from the first detail map; they start as empty strings so they
     * still hold values when the activity is launched without extras.
     */
    private String r_flight = "", r_fsdtd = "", r_flightDate = "", r_baggage = "", r_flio = "", r_status = "";
    private EditText remark, warningMin;
    private Button goSubmitRemark, flio;
    private OptionsPickerView pvOptions;
    /**
     * Direction choices in cycling order: index 0 is 出港 and index 1 is 进港, used by both
     * ShowPickerListener and initOptionPicker.
     */
    private ArrayList<String> options1Items = new ArrayList<>();
    private TagFlowLayout tagFlowLayout;
    private FlowTagAdapter flowTagAdapter;
    private ArrayList<String> datas;
    private Button cScan = null, cEnable = null;

    /**
     * True from the moment a scan is accepted until it is rejected or its lookup request
     * completes; while set, further scans only trigger the helper's busy feedback.
     */
    private boolean handlingScan = false;

    private MyScannerHelper myScannerHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searching_baggage_operation);
        mcontext = this;

        cScan=findViewById(R.id.my_scan_open);
        cEnable=findViewById(R.id.my_scan_switch);

        // Must be initialised before the scan callback below, which shows and hides this progress
        // bar on every scan.
        MyProgressBarWithWords.getInstance().init(mcontext, findViewById(android.R.id.content));

        // The scan callback marks itself busy and shows a progress bar with the scanned content.
        // It then classifies the content and either rejects it or starts a lookup.
        myScannerHelper= new MyScannerHelper(this, this.getWindow()) {
            @Override
            public void scanAnalysis(String content, String mode) {
                // A second scan arriving while a lookup is in flight is refused here without
                // changing state.
                if (handlingScan) {
                    MyErrorHelper.getInstance(mcontext).HandlingHelper();
                    return;
                }
                MyProgressBarWithWords.getInstance().showProgressBar(true, content);
                MyErrorHelper.getInstance(mcontext).BeepHelper();
                // Set before classification so that every branch below owns the job of clearing it
                // again.
                handlingScan = true;

                // Both "scan" and "analysed" go through analyseScan and "uhf" through analyseUHF;
                // any other mode becomes a failed ScanResult and falls into the invalid-content
                // branch.
                ScanResult type;
                if (mode.equals("scan")) {
                    type= ScanAnalysis.analyseScan(content);
                } else if (mode.equals("uhf")) {
                    type = ScanAnalysis.analyseUHF(content);
                } else if (mode.equals("analysed")) {
                    type = ScanAnalysis.analyseScan(content);
                } else {
                    type = new ScanResult(false);
                }
                // Each rejected type clears handlingScan and hides the progress bar at once. TP
                // and XL leave both set, because jumpToBaggageDetail clears them in its
                // onComplete.
                if (type.getCode()) {
                    switch (type.getScanDetail().getType()) {
                        case "CD":
                            Toast.makeText(SearchingBaggageOperation.this, "该页无需扫描舱单", Toast.LENGTH_LONG).show();
                            handlingScan = false;
                            MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                            break;
                        case "CK":
                            Toast.makeText(SearchingBaggageOperation.this, "该页无需扫描槽口", Toast.LENGTH_LONG).show();
                            handlingScan = false;
                            MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                            break;
                        // TP and XL are the only accepted types on this page; their parsed result
                        // is used as the bag code for the server lookup.
                        case "TP":
                        case "XL":
                            jumpToBaggageDetail(type.getScanDetail().getResult());
                            break;
                        case "BX":
                            Toast.makeText(SearchingBaggageOperation.this, "该页无需扫描板箱", Toast.LENGTH_LONG).show();
                            handlingScan = false;
                            MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                            break;
                        case "AKE":
                            Toast.makeText(SearchingBaggageOperation.this, "该页无需扫描AKE", Toast.LENGTH_LONG).show();
                            handlingScan = false;
                            MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                            break;
                        default:
                            Toast.makeText(SearchingBaggageOperation.this, "扫描内容无效", Toast.LENGTH_LONG).show();
                            handlingScan = false;
                            MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                            break;
                    }
                } else {
                    Toast.makeText(SearchingBaggageOperation.this, "扫描内容无效", Toast.LENGTH_LONG).show();
                    handlingScan = false;
                    MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                }
            }

            @Override
            public void actionBarBack() {
                finish();
            }
        };
        // Configures the shared scanner helper with this page's button text and action bar title,
        // using the two scan buttons found above.
        myScannerHelper.initButtonText("查询行李",null);
        myScannerHelper.initView(cScan,cEnable,getSupportActionBar(),"行李操作");

        //监听键盘事件
        KeyboardStateObserver.getKeyboardStateObserver(this).
                setKeyboardVisibilityListener(new KeyboardStateObserver.OnKeyboardVisibilityListener() {
                    @Override
                    public void onKeyboardShow() {
                        // keyboardShowUp is a field on the helper instance; it is set as soon as
                        // the keyboard appears, while clearing it waits for the delayed runnable
                        // below.
                        myScannerHelper.keyboardShowUp = true;
                    }

                    @Override
                    public void onKeyboardHide() {
                        // 延迟500ms后再标记键盘已收起
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                myScannerHelper.keyboardShowUp = false;
                            }
                        },500);
                    }
                });

        MyProgressBar.getInstance().init(this, findViewById(android.R.id.content));

        Intent intent = getIntent();
        List<Map<String, String>> detail = new ArrayList<Map<String, String>>();
        Bundle bundle = intent.getExtras();
        // Only the first map of the serialized list is read, and without extras the r_* fields
        // keep their empty defaults.
        if (bundle != null) {
            detail = (List<Map<String, String>>) bundle.getSerializable("detail");
            r_flight = detail.get(0).get("flight");
            r_fsdtd = detail.get(0).get("fsdtd");
            r_flightDate = detail.get(0).get("flightDate");
            r_baggage = detail.get(0).get("baggage");
            r_flio = detail.get(0).get("flio");
            r_status = detail.get(0).get("status");
        }



        // Order matters: datas must be filled before initThisView hands it to the adapter, and
        // initThisView assigns remark and flio before setRemarkData and initData use them.
        initFlowTagData();
        initThisView();
        setRemarkData();
        getOptionData();
        initData();

    }

    /**
     * Helper hook runs after super.onResume. checkIsExternal runs on every resume, so a changed
     * IS_EXTERNAL preference takes effect when the user returns to this page.
     */
    @Override
    protected void onResume() {
        super.onResume();
        myScannerHelper.addToOnResume();
        checkIsExternal();
    }

    /**
     * When IS_EXTERNAL is true, or has never been stored, the tag list and the remark submit
     * button are hidden, leaving the scan path as the only way out of the page.
     */
    private void checkIsExternal() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        boolean is_external = pref.getBoolean("IS_EXTERNAL", true);
        if(is_external) {
            TagFlowLayout flowLayout = (TagFlowLayout) findViewById(R.id.id_flowlayout);
            if(flowLayout.getVisibility() != View.GONE ) {
                flowLayout.setVisibility(View.GONE);
            }

            Button button = (Button) findViewById(R.id.goSubmitRemark);
            if(button.getVisibility() != View.GONE ) {
                button.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Helper pause hook runs before super.onPause, mirroring onResume where it runs after super.
     */
    @Override
    protected void onPause() {
        myScannerHelper.addToOnPause();
        super.onPause();
    }

    /**
     * Every key event goes to the scanner helper first and is then still handled normally, since
     * the return value comes from super.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        myScannerHelper.addToDispatchKeyEvent(event);
        return super.dispatchKeyEvent(event);
    }


    /**
     * Builds the tag labels as a union over the user's claims, using contains checks so no label
     * appears twice and earlier blocks fix the order. Example: with APP_GROUND_BAG and
     * APP_AIR_SERVICE_ZHIJI the list is 滞留行李, 中转行李, 破损行李, 追加行李, 晚出, 优先, 速运.
     */
    private void initFlowTagData() {
        datas = new ArrayList<>();

        if (UserRepository.getInstance().getClaim("APP_GROUND_BAG")) {
            if(!datas.contains("滞留行李")) { datas.add("滞留行李"); }
            if(!datas.contains("中转行李")) { datas.add("中转行李"); }
            if(!datas.contains("破损行李")) { datas.add("破损行李"); }
            if(!datas.contains("追加行李")) { datas.add("追加行李"); }
        }

        if (UserRepository.getInstance().getClaim("APP_GROUND_LOAD")) {
            if(!datas.contains("滞留行李")) { datas.add("滞留行李"); }
            if(!datas.contains("中转行李")) { datas.add("中转行李"); }
            if(!datas.contains("破损行李")) { datas.add("破损行李"); }
        }

        if (UserRepository.getInstance().getClaim("APP_AIR_SERVICE_XINGCHA")) {
            if(!datas.contains("破损行李")) { datas.add("破损行李"); }
            if(!datas.contains("多收少收")) { datas.add("多收少收"); }
            if(!datas.contains("滞留行李")) { datas.add("滞留行李"); }
            if(!datas.contains("中转行李")) { datas.add("中转行李"); }
        }

        if (UserRepository.getInstance().getClaim("APP_AIR_SERVICE_ZHIJI")) {
            if(!datas.contains("晚出")) { datas.add("晚出"); }
            if(!datas.contains("优先")) { datas.add("优先"); }
            // The short labels 破损 and 滞留 are added only when the long form is not already present;
            // handleModuleJump routes both forms to the same module.
            if(!datas.contains("破损行李") && !datas.contains("破损")) { datas.add("破损"); }
            if(!datas.contains("滞留行李") && !datas.contains("滞留")) { datas.add("滞留"); }
            if(!datas.contains("速运")) { datas.add("速运"); }
        }

        // The full set applies only when APP_AIR_SERVICE is held without any of the XINGCHA, ZHIJI
        // or PUTONG sub-claims; any one sub-claim switches to its own narrower block instead.
        if (UserRepository.getInstance().getClaim("APP_AIR_SERVICE") &&
                !UserRepository.getInstance().getClaim("APP_AIR_SERVICE_XINGCHA") &&
                !UserRepository.getInstance().getClaim("APP_AIR_SERVICE_ZHIJI") &&
                !UserRepository.getInstance().getClaim("APP_AIR_SERVICE_PUTONG")) {
            if(!datas.contains("破损行李")) { datas.add("破损行李"); }
            if(!datas.contains("多收少收")) { datas.add("多收少收"); }
            if(!datas.contains("滞留行李")) { datas.add("滞留行李"); }
            if(!datas.contains("中转行李")) { datas.add("中转行李"); }
            if(!datas.contains("晚出")) { datas.add("晚出"); }
            if(!datas.contains("优先")) { datas.add("优先"); }
            if(!datas.contains("破损行李") && !datas.contains("破损")) { datas.add("破损"); }
            if(!datas.contains("滞留行李") && !datas.contains("滞留")) { datas.add("滞留"); }
            if(!datas.contains("速运")) { datas.add("速运"); }
        }
    }


    /**
     * Looks up and wires the tag list, warning-minute field, remark controls and direction button.
     * flio and remark are assigned here and are required by initData, setRemarkData and the click
     * listeners.
     */
    private void initThisView() {
        tagFlowLayout = findViewById(R.id.id_flowlayout);
        // The adapter keeps the same list instance as datas, so a tag's position indexes datas
        // directly in handleModuleJump.
        flowTagAdapter = new FlowTagAdapter(SearchingBaggageOperation.this, datas);
        tagFlowLayout.setAdapter(flowTagAdapter);

        tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                handleModuleJump(position, view);
                return false;
            }
        });


        warningMin = (EditText) findViewById(R.id.warningMin);
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // The field is filled only when the stored value differs from 40, the default used when
        // nothing is saved; otherwise the layout's own content stays.
        if (pref.getInt("WARNING_MINUTE", 40) != 40) {
            warningMin.setText(Integer.toString(pref.getInt("WARNING_MINUTE", 40)));
        }

        remark = (EditText) findViewById(R.id.remark);
        goSubmitRemark = (Button) findViewById(R.id.goSubmitRemark);
        SubmitRemarkListener submitRemarkListener = new SubmitRemarkListener();
        goSubmitRemark.setOnClickListener(submitRemarkListener);

        // The arrow icon is placed at the end of the direction button; a 50 by 50 pixel bound is
        // set because setCompoundDrawables draws nothing without bounds.
        final Drawable drawable = getResources().getDrawable(R.drawable.picker_up_down);
        drawable.setBounds(0, 0, 50, 50); // 必须设置，才能显示
        flio = (Button) findViewById(R.id.flio);
        flio.setCompoundDrawables(null, null, drawable, null);
        ShowPickerListener showPickerListener = new ShowPickerListener();
        flio.setOnClickListener(showPickerListener);

        // Same IS_EXTERNAL test as checkIsExternal, but applied only once, when the views are
        // created.
        if (pref.getBoolean("IS_EXTERNAL", true)) {
            if (flio.getVisibility() != View.GONE) {
                flio.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Shows the incoming direction on the button; any value other than 进港, including the empty
     * default, shows 出港.
     */
    private void initData() {

        switch (r_flio) {
            case "进港":
                flio.setText("进港");
                break;
            case "出港":
                flio.setText("出港");
                break;
            default:
                flio.setText("出港");
                break;
        }

    }


    /**
     * Builds a single-column picker over options1Items; the chosen entry's text becomes the flio
     * button label, which jumpToBaggageDetail later maps to A or D.
     */
    private void initOptionPicker() {

        pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx = options1Items.get(options1);
                flio.setText(tx);
            }
        })
                .setTitleText("进出港类型")
                .setContentTextSize(22)//设置滚轮文字大小
                .setDividerColor(getResources().getColor(R.color.gap_1px)) //设置分割线的颜色
                .setSelectOptions(0, 1)//设置默认选中的位置
                .setSubmitColor(getResources().getColor(R.color.topic_blue))//确定按钮文字颜色
                .setCancelColor(getResources().getColor(R.color.tips_grey))//取消按钮文字颜色
                .isRestoreItem(false)//切换时是否还原，设置默认选中第一项。
                .isCenterLabel(true)
                .setOutSideColor(getResources().getColor(R.color.cover_black))//设置外部遮罩颜色
                .build();

        pvOptions.setPicker(options1Items);//一级选择器

    }

    /**
     * Must run before the direction button is used, because ShowPickerListener reads
     * options1Items.get(0) as its fallback.
     */
    private void getOptionData() {

        //选项1
        options1Items.add("出港");
        options1Items.add("进港");

    }



    /**
     * Gives the remark field a default hint only when the layout leaves its hint empty.
     */
    private void setRemarkData() {

        CharSequence tempHint = remark.getHint();
        if (tempHint.equals("")) {
            remark.setHint("可为行李添加备注信息");
        }

    }



    /**
     * Saves the typed warning minutes under WARNING_MINUTE, the same key initThisView reads with
     * default 40.
     */
    public void editWarningMin(View view) {
        hideKeyboard();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        try {
            // Empty or non-numeric text throws NumberFormatException. It is only logged, and
            // apply() still commits the editor with nothing put, so the stored value stays as it
            // was.
            editor.putInt("WARNING_MINUTE", Integer.valueOf(warningMin.getText().toString()));
        } catch (NumberFormatException e) {
            Log.i("ajax", "设置报警数值错误");
        }
        editor.apply();
    }


    /**
     * Maps the tapped label to a module name and returns it with result code 2 and the current bag
     * code, then closes the page. The intent's target class differs by label, and only the extras
     * and result code reach the caller through setResult.
     */
    public void handleModuleJump(int position, View view) {
        // Labels are matched by text rather than position, so the same module is reached whatever
        // order initFlowTagData produced.
        switch (datas.get(position)) {
            case "滞留行李":
            case "滞留":
                Intent intent1 = new Intent(SearchingBaggageOperation.this, SearchingBaggageDetail.class);
                intent1.putExtra("baggage", r_baggage);
                intent1.putExtra("module", "delay");
                setResult(2, intent1);
                finish();
                break;
            case "中转行李":
                Intent intent2 = new Intent(SearchingBaggageOperation.this, SearchingBaggageDetail.class);
                intent2.putExtra("baggage", r_baggage);
                intent2.putExtra("module", "transfer");
                setResult(2, intent2);
                finish();
                break;
            case "多收少收":
                Intent intent3 = new Intent(SearchingBaggageOperation.this, SearchingBaggageDetail.class);
                intent3.putExtra("baggage", r_baggage);
                intent3.putExtra("module", "unexpected");
                setResult(2, intent3);
                finish();
                break;
            case "晚出":
                Intent intent4 = new Intent(SearchingBaggageOperation.this, SearchingBaggageDetail.class);
                intent4.putExtra("baggage", r_baggage);
                intent4.putExtra("module", "late");
                setResult(2, intent4);
                finish();
                break;
            // 动物 and 特殊, like any label not listed here, only show the failure toast and leave the
            // page open.
            case "动物":
            case "特殊":
                Toast.makeText(SearchingBaggageOperation.this, "跳转模块失败", Toast.LENGTH_LONG).show();
                break;
            // 速运 and 优先 name different target classes from the other tags but use the same result
            // code 2.
            case "速运":
                Intent intent8 = new Intent(SearchingBaggageOperation.this, ChangedBaggageOperation.class);
                intent8.putExtra("baggage", r_baggage);
                intent8.putExtra("module", "quick");
                setResult(2, intent8);
                finish();
                break;
            case "优先":
                Intent intent9 = new Intent(SearchingBaggageOperation.this, VipBaggageAirList.class);
                intent9.putExtra("baggage", r_baggage);
                intent9.putExtra("module", "vip");
                setResult(2, intent9);
                finish();
                break;
            case "破损行李":
            case "破损":
                Intent intent11 = new Intent(SearchingBaggageOperation.this, SearchingBaggageDetail.class);
                intent11.putExtra("baggage", r_baggage);
                intent11.putExtra("module", "broken");
                setResult(2, intent11);
                finish();
                break;
            case "追加行李":
                Intent intent12 = new Intent(SearchingBaggageOperation.this, SearchingBaggageDetail.class);
                intent12.putExtra("baggage", r_baggage);
                intent12.putExtra("module", "extra");
                setResult(2, intent12);
                finish();
                break;
            default:
                Toast.makeText(SearchingBaggageOperation.this, "跳转模块失败", Toast.LENGTH_LONG).show();
                break;
        }
    }



    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /**
     * Renders each label in datalist as an inflated TextView whose colour and padding depend on
     * the label text.
     */
    public class FlowTagAdapter extends TagAdapter {

        private Context context;
        private ArrayList<String> datalist;

        /**
         * datalist is the caller's list itself, so getView and getCount follow whatever datas
         * holds.
         */
        public FlowTagAdapter(Context context, ArrayList datalist) {
            super(datalist);
            this.context = context;
            this.datalist = datalist;
        }

        @Override
        public View getView(FlowLayout parent, int position, Object o) {
            TextView tv = (TextView) View.inflate(context, R.layout.flowtag_searching_baggage_operation, null);
            tv.setText(datalist.get(position));
            // 优先, 动物 and 特殊 are drawn in red; every other label keeps the layout's text colour.
            if (datalist.get(position).equals("优先") || datalist.get(position).equals("动物") || datalist.get(position).equals("特殊")) {
                tv.setTextColor(context.getResources().getColor(R.color.text_red));
            }
            //需要单独处理padding
            if (datalist.get(position) == null) {
                tv.setPadding(context.getResources().getDimensionPixelSize(R.dimen.flowtag_two_padding),
                        context.getResources().getDimensionPixelSize(R.dimen.flowtag_padding_vertical),
                        context.getResources().getDimensionPixelSize(R.dimen.flowtag_two_padding),
                        context.getResources().getDimensionPixelSize(R.dimen.flowtag_padding_vertical));
            } else if (datalist.get(position).length() == 4) {
                // Four-character labels such as 滞留行李 use flowtag_two_padding on both sides; labels
                // of any other length except two fall into the same padding below.
                tv.setPadding(context.getResources().getDimensionPixelSize(R.dimen.flowtag_two_padding),
                        context.getResources().getDimensionPixelSize(R.dimen.flowtag_padding_vertical),
                        context.getResources().getDimensionPixelSize(R.dimen.flowtag_two_padding),
                        context.getResources().getDimensionPixelSize(R.dimen.flowtag_padding_vertical));
            } else if (datalist.get(position).length() == 2) {
                // Two-character labels such as 晚出 or 优先 are the only ones given
                // flowtag_three_padding horizontally.
                tv.setPadding(context.getResources().getDimensionPixelSize(R.dimen.flowtag_three_padding),
                        context.getResources().getDimensionPixelSize(R.dimen.flowtag_padding_vertical),
                        context.getResources().getDimensionPixelSize(R.dimen.flowtag_three_padding),
                        context.getResources().getDimensionPixelSize(R.dimen.flowtag_padding_vertical));
            } else {
                tv.setPadding(context.getResources().getDimensionPixelSize(R.dimen.flowtag_two_padding),
                        context.getResources().getDimensionPixelSize(R.dimen.flowtag_padding_vertical),
                        context.getResources().getDimensionPixelSize(R.dimen.flowtag_two_padding),
                        context.getResources().getDimensionPixelSize(R.dimen.flowtag_padding_vertical));
            }

            return tv;
        }

        @Override
        public int getCount() {
            return datalist.size();
        }

        @Override
        public void onSelected(int position, View view) {
            super.onSelected(position, view);
        }

        @Override
        public void unSelected(int position, View view) {
            super.unSelected(position, view);
        }
    }




    /**
     * With text present, the remark becomes the field's hint and the field is cleared, so the last
     * remark stays visible as the placeholder. With an empty field, a confirmation dialog is shown
     * instead.
     */
    public class SubmitRemarkListener implements View.OnClickListener {

        public void onClick(View v) {
            hideKeyboard();

            // A null view skips the progress bar but still updates the hint and shows the toast.
            if (remark.getText().toString().length() > 0) {

                if (v != null) {
                    MyProgressBar.getInstance().showProgressBar(v, true);
                }
                Log.i("input", "备注提交：" + remark.getText());
                remark.setHint(remark.getText());
                remark.setText("");
                Toast.makeText(SearchingBaggageOperation.this, "备注已更新", Toast.LENGTH_LONG).show();
                if (v != null) {
                    MyProgressBar.getInstance().showProgressBar(v, false);
                }

            } else {
                // Choosing 是的 shows a toast and closes the dialog, and 不是 only closes it; neither
                // branch changes the remark field.
                AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
                builder.setTitle("提醒：");
                builder.setMessage("确定要清空该行李的备注信息吗?");
                builder.setIcon(R.mipmap.ic_launcher_round);
                builder.setCancelable(true);
                builder.setPositiveButton("是的", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(SearchingBaggageOperation.this, "备注已清空", Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("不是", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }

        }
    }

    /**
     * Cycles the button through options1Items. For 出港 (index 0) the match sets whattodo, and the
     * next iteration writes 进港. For 进港, the match is the last entry, so the loop ends and the
     * fallback writes 出港.
     */
    class ShowPickerListener implements View.OnClickListener {
        public void onClick(View v) {
            // 切换到当前选项的下一项，末项之后回到第一项
            boolean whattodo = false;
            for (int i = 0; i < options1Items.size(); i++) {
                if (whattodo) {
                    flio.setText(options1Items.get(i));
                    return;
                }
                if (options1Items.get(i).equals(flio.getText().toString())) {
                    whattodo = true;
                }
            }
            // Reached when the current text is the last option or matches none, so unknown text
            // also resets to the first entry.
            flio.setText(options1Items.get(0));
        }
    }


    //跳转行李详情
    public void jumpToBaggageDetail(String input) {
        // Looks up a scanned bag code on the server and, on success, returns its flight details to
        // the caller with result code 1.
        MyRetrofitUtils retrofit = new MyRetrofitUtils();
        Http_BaseFunction airService = retrofit.GetRetrofitBaseFunction().create(Http_BaseFunction.class);
        Map<String, String> data = new HashMap<String, String>();
        data.put("code", input);


        // The button text becomes flio A or D. Since initData, the picker and ShowPickerListener
        // only write 进港 or 出港, one of these two branches is taken in practice.
        switch (flio.getText().toString()) {
            case "进港":
                data.put("flio", "A");
                break;
            case "出港":
                data.put("flio", "D");
                break;
            default:
                break;
        }

        // The request runs on the io scheduler and its results arrive on the main thread, so the
        // callbacks below can touch views and call finish directly.
        airService.GetClosestBagBaseMsg(data)
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<BagBaseQueryModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Response<BagBaseQueryModel> response) {
                        // Only 200 leaves the page; 204 and every other status show a toast and
                        // keep the page open for another scan.
                        int responsecode = response.code();
                        switch (responsecode) {
                            case 200:
                                BagBaseQueryModel resultModel = response.body();

                                // A record without a flight date is refused here, because
                                // SearchingBaggageDetail-bound data needs the flightDate key
                                // filled.
                                if (resultModel.getFlightDate() == null) {
                                    Toast.makeText(SearchingBaggageOperation.this, "查询失败，该行李无航班时间！", Toast.LENGTH_LONG).show();
                                    break;
                                }

                                // Rebuilds the same one-element list of maps, with the same keys,
                                // that onCreate reads from its own extras, so the result can be
                                // passed on unchanged; status is left empty.
                                Intent intent = new Intent(SearchingBaggageOperation.this, SearchingBaggageDetail.class);
                                List<Map<String, String>> data = new ArrayList<Map<String, String>>();
                                Map<String, String> temp = new HashMap<String, String>();
                                temp.put("flight", resultModel.getFlight());
                                temp.put("fsdtd", resultModel.getFsdtd());
                                temp.put("flightDate", resultModel.getFlightDate());
                                temp.put("baggage", resultModel.getBagCode());
                                temp.put("status", "");

                                // Server codes are translated back to labels: A becomes 进港, D
                                // becomes 出港, and a null or other value becomes 有误.
                                switch (resultModel.getFlio() == null ? "" : resultModel.getFlio()) {
                                    case "A":
                                        temp.put("flio", "进港");
                                        break;
                                    case "D":
                                        temp.put("flio", "出港");
                                        break;
                                    default:
                                        temp.put("flio", "有误");
                                        break;
                                }

                                data.add(temp);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("detail", (Serializable) data);
                                intent.putExtras(bundle);
                                // Result code 1 marks a scan lookup, distinct from the code 2 used
                                // by handleModuleJump.
                                setResult(1, intent);
                                finish();
                                break;
                            case 204:
                                Toast.makeText(SearchingBaggageOperation.this, "无匹配行李信息", Toast.LENGTH_LONG).show();
                                break;
                            // Any other status shows its number in a short toast; for example, a
                            // 500 response shows (500).
                            default:
                                Toast.makeText(mcontext, "HTTP状态码有误(" + responsecode + ")", Toast.LENGTH_SHORT).show();
                        }
                    }

                    // Errors arrive here only after RetryWithDelay stops retrying; a
                    // NullPointerException is reported as no matching bag, and any other error
                    // goes to the shared error toast.
                    @Override
                    public void onError(Throwable throwable) {
                        // 网络请求错误
                        if (throwable instanceof NullPointerException) {
                            Toast.makeText(SearchingBaggageOperation.this, "无匹配行李信息", Toast.LENGTH_SHORT).show();
                        } else {
                            MyThrowableFunction.wordsToast(mcontext, throwable);
                        }
                        // Called explicitly so that the busy flag and progress bar are cleared
                        // after a failure too.
                        onComplete();
                    }

                    // Ends the scan begun in scanAnalysis: clearing handlingScan here lets the
                    // next scan through.
                    @Override
                    public void onComplete() {
                        // 网络请求结束
                        handlingScan = false;
                        MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                    }

                });
    }
}
