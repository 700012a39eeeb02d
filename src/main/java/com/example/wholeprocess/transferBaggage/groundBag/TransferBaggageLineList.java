/*
 * An Android screen that lists transfer baggage fetched from the server, filtered by two
 * picker-driven buttons: message status and transfer type. onCreate builds the list, adapter and
 * two option pickers. onResume starts a 20-second polling loop, and onPause clears it. Picking an
 * option only rewrites a button's text. Each request in setListData reads that text back to build
 * its query map, so the button labels are the shared state between pickers and requests. Each
 * response replaces the rows in mLists, which backs the SimpleAdapter, and toggles between the
 * empty-tip view and the list.
 */
package com.example.wholeprocess.transferBaggage.groundBag;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.example.wholeprocess.Login.UserRepository;
import com.example.wholeprocess.R;
import com.example.wholeprocess.beanHttp.beanAircraftUnload.TransferBagUnloadNodeModel;
import com.example.wholeprocess.component.MyProgressBar;
import com.example.wholeprocess.component.MyThrowableFunction;
import com.example.wholeprocess.net.Http_AircraftUnload;
import com.example.wholeprocess.net.RetryWithDelay;
import com.example.wholeprocess.util.MyRetrofitUtils;
import com.example.wholeprocess.util.StringHelper;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 中转行李列表展示页面
 */
public class TransferBaggageLineList extends AppCompatActivity {

    /**
     * Picker for message status; opened when a clicked view carries tag 1, and its selection is
     * written into bsmType.
     */
    private OptionsPickerView pvOptions1;
    private Button bsmType;
    private Button transferType;
    private SimpleAdapter adapter;
    private TextView tips;
    private Context mcontext;
    private ListView lv1;
    /**
     * Backing list handed to the adapter; onNext clears and refills this same instance, so
     * replacing the reference would leave the adapter showing stale data.
     */
    private List<Map<String,String>> mLists;
    private String com_staff;
    /**
     * Rows of pvOptions1 in this order; the index returned by the picker is looked up in this
     * list, so order and contents must match what the picker was given.
     */
    private ArrayList<String> options1Items1 = new ArrayList<>();
    private ArrayList<String> options1Items2 = new ArrayList<>();
    /**
     * These labels double as filter keys: setListData switches on the button text, so a picker
     * item that differs from these constants falls into the default branches.
     */
    private final String all = "不限报文";
    private final String haveBsm = "有报文";
    private final String noBsm = "无报文";
    private final String type1 = "机坪中转";
    private final String type2 = "地库中转";
    private final String type3 = "转盘中转";
    private final String type4 = "全部中转";
    private final String type5 = "航服中转";
    private final String type6 = "南航中转";
    /**
     * Picker for transfer type; opened for tag 2, and its selection is written into transferType.
     */
    private OptionsPickerView pvOptions2;
    //暂停时清除轮询订阅，避免内存泄露
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    /**
     * Current 20-second interval subscription, also held in mCompositeDisposable; pollingFunction
     * starts a new one only when this is null or already disposed.
     */
    private Disposable disposable1 = null;

    public TransferBaggageLineList(){
        // The user name is read when the activity object is constructed, before onCreate runs.
        com_staff = UserRepository.getInstance().getUserName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_baggage_line_list);

        // Kept for the error callback in setListData, which needs a Context for its toast.
        mcontext = this;
        initThisView();
        initOptionPicker();
        getOptionData();

        // The progress overlay attaches to the activity's root content FrameLayout.
        MyProgressBar.getInstance().init(this,(FrameLayout)findViewById(android.R.id.content));
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Each resume runs an immediate refresh and restarts the interval, because onPause cleared
        // the previous one.
        pollingFunction(true);
        checkIsExternal();
    }

    /**
     * 判断是否是外部用户，外部用户隐藏底部布局
     */
    private void checkIsExternal() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to true, so the bottom layout is hidden when the preference was never stored.
        Boolean ise = prefs.getBoolean("IS_EXTERNAL", true);

        if (ise){
            LinearLayout ly =(LinearLayout) findViewById(R.id.bottom_layout);
            if (ly.getVisibility() != View.GONE){
                ly.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onPause() {
        // clear() disposes disposable1 but keeps the composite usable, so the next onResume can
        // add a new interval; after clearing, disposable1.isDisposed() is true, which lets
        // pollingFunction restart.
        if (!mCompositeDisposable.isDisposed()) {
            mCompositeDisposable.clear();
        }
        super.onPause();
    }

    private void initThisView() {
        tips = findViewById(R.id.tips);
        // Start state: tip shown and list hidden until a response with at least one row arrives.
        if (tips.getVisibility() != View.VISIBLE){
            tips.setVisibility(View.VISIBLE);
        }

        lv1 = findViewById(R.id.sim_list);
        if (lv1.getVisibility() != View.GONE){
            lv1.setVisibility(View.GONE);
        }

        //列表数据源
        mLists = new ArrayList<Map<String,String>>();

        // The seven keys map one-to-one, in order, to the row view IDs; onNext must put these same
        // keys into each row map.
        adapter = new SimpleAdapter(this,mLists,
                R.layout.listview_transfer_baggage_line_list,
                new String[]{"type","bag","haveBSM","comeFLT","comeDate","goFLT","goDate"},
                new int[]{R.id.type,R.id.bag, R.id.haveBSM,R.id.comeFLT,R.id.comeDate,R.id.goFLT,R.id.goDate}
        );

        lv1.setAdapter(adapter);

        Drawable drawable= getResources().getDrawable(R.drawable.picker_up_down);
        // setCompoundDrawables draws using the drawable's own bounds, so they must be set; here
        // 50x50 px.
        drawable.setBounds(0, 0, 50, 50);

        ShowPickerListener listener = new ShowPickerListener();
        bsmType = findViewById(R.id.bsmType);
        bsmType.setCompoundDrawables(null,null,drawable,null);
        // The tag selects which picker ShowPickerListener opens: 1 opens pvOptions1 and 2 opens
        // pvOptions2.
        bsmType.setTag(1);
        bsmType.setOnClickListener(listener);
        // Initial labels all and type4 mean the first request omits isBsmData and asks for the
        // four combined transfer types.
        bsmType.setText(all);

        transferType = findViewById(R.id.transferType);
        transferType.setCompoundDrawables(null,null,drawable,null);
        transferType.setTag(2);
        transferType.setOnClickListener(listener);
        transferType.setText(type4);
    }

    private void initOptionPicker(){
        pvOptions1 = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx = options1Items1.get(options1);
                // Only the label changes here; no request is made, so the new filter takes effect
                // on the next poll tick or goSearch.
                bsmType.setText(tx);
            }
        })
                .setTitleText("报文情况")
                .setContentTextSize(22)
                .setDividerColor(getResources().getColor(R.color.gap_1px))
                .setSelectOptions(0)
                .setSubmitColor(getResources().getColor(R.color.topic_blue))
                .setCancelColor(getResources().getColor(R.color.tips_grey))
                .isRestoreItem(false)
                .isCenterLabel(true)
                .setOutSideColor(getResources().getColor(R.color.cover_black))
                .build();
        pvOptions1.setPicker(options1Items1);//一级选择器

        pvOptions2 = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx = options1Items2.get(options1);
                transferType.setText(tx);
            }
        })
                .setTitleText("全部中转包含机坪、地库、转盘、航服中转")
                .setTitleSize(16)
                .setContentTextSize(22)
                .setDividerColor(getResources().getColor(R.color.gap_1px))
                .setSelectOptions(0)
                .setSubmitColor(getResources().getColor(R.color.topic_blue))
                .setCancelColor(getResources().getColor(R.color.tips_grey))
                .isRestoreItem(false)
                .isCenterLabel(true)
                .setOutSideColor(getResources().getColor(R.color.cover_black))
                .build();
        pvOptions2.setPicker(options1Items2);//一级选择器
    }

    private void getOptionData() {
        // Picker row order: haveBsm at index 0, noBsm at 1, all at 2.
        options1Items1.add(haveBsm);
        options1Items1.add(noBsm);
        options1Items1.add(all);

        options1Items2.add(type1);
        options1Items2.add(type2);
        options1Items2.add(type3);
        options1Items2.add(type4);
        options1Items2.add(type5);
        options1Items2.add(type6);
    }
    /**
     * 轮询功能：每20秒刷新一次列表
     * isPolling：是否为轮询请求
     */
    private void pollingFunction(Boolean isPolling){
        if (isPolling){
            // Guard against stacking intervals: a live subscription from an earlier call is left
            // running.
            if (disposable1 == null || disposable1.isDisposed()) {
                //刷新数据
                refreshTypeList(isPolling);

                //轮询函数
                disposable1 = Observable.interval(20, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>(){
                            @Override
                            public void accept(Long aLong) throws Exception {
                                refreshTypeList(isPolling);
                            }
                        });
                // Registered so onPause can stop polling through the composite.
                mCompositeDisposable.add(disposable1);
            }
        }else{
            //刷新数据
            refreshTypeList(isPolling);
        }


    }

    /**
     * 刷新中转行李列表
     */
    private void refreshTypeList(Boolean isPolling) {
        // A null view means no progress bar is shown, so polled refreshes stay silent.
        setListData(isPolling,null);
    }

    public void goSearch(View view){
        // The clicked view is passed so the progress bar shows on it for the duration of the
        // request.
        setListData(false,view);
    }

    /**
     * 请求数据并赋值
     * view：是指哪个button包括的view
     */
    private void setListData(Boolean isPolling , View view) {
        if (view != null){
            MyProgressBar.getInstance().showProgressBar(view,true);
        }

        MyRetrofitUtils myRetrofitUtil = new MyRetrofitUtils();
        // A fresh Retrofit service is built for every request.
        Http_AircraftUnload http_returnBaggage = myRetrofitUtil.GetRetrofitAircraftUnload().create(Http_AircraftUnload.class);

        Map<String,Object> map = new HashMap<>();
        map.put("isRecv",false);
        // For example, the text haveBsm sets isBsmData true, noBsm sets it false, and all leaves
        // the key out entirely; unrecognised text also sends false.
        switch (bsmType.getText().toString()){
            case haveBsm:
                map.put("isBsmData",true);
                break;
            case noBsm:
                map.put("isBsmData",false);
                break;
            case all:
                break;
            default:
                map.put("isBsmData",false);
                break;
        }

        // For example, type4 sends the comma-joined string of four types (ramp, basement,
        // carousel, ground service), which does not include the type6 value; unrecognised text
        // falls back to the type1 value.
        switch (transferType.getText().toString()){
            case type1:
                map.put("transferType","机坪中转");
                break;
            case type2:
                map.put("transferType","地库中转");
                break;
            case type3:
                map.put("transferType","转盘中转");
                break;
            case type4:
                map.put("transferType","机坪中转,地库中转,转盘中转,航服中转");
                break;
            case type5:
                map.put("transferType","航服中转");
                break;
            case type6:
                map.put("transferType","南航中转");
                break;
            default:
                map.put("transferType","机坪中转");
                break;
        }

        //请求中转行李数据

        http_returnBaggage.GetBagTransferMsg(map)
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<List<TransferBagUnloadNodeModel>>() {
                    @Override
                    public void onNext(List<TransferBagUnloadNodeModel> value) {
                        // Cleared before branching so an empty response also empties the list, not
                        // just the visible state.
                        mLists.clear();
                        // A zero-length result shows the tip and hides the list; otherwise the
                        // reverse.
                        if (value.size() <= 0){
                            if (tips.getVisibility() != View.VISIBLE){
                                tips.setVisibility(View.VISIBLE);
                            }
                            if (lv1.getVisibility() != View.GONE){
                                lv1.setVisibility(View.GONE);
                            }
                        }else{
                            if (tips.getVisibility() != View.GONE){
                                tips.setVisibility(View.GONE);
                            }

                            if (lv1.getVisibility() != View.VISIBLE){
                                lv1.setVisibility(View.VISIBLE);
                            }

                            for (int i = 0;i < value.size();i++){
                                Map<String,String> m1 = new HashMap<>();

                                // Type column falls back in order: type, then loc, then an empty
                                // string. For example, type "" and loc "A1" display A1.
                                if (value.get(i).getType() == null || value.get(i).getType().equals("")){
                                    if (value.get(i).getLoc() == null || value.get(i).getLoc().equals("")){
                                        m1.put("type","");
                                    }else{
                                        m1.put("type",value.get(i).getLoc());
                                    }

                                }else{
                                    m1.put("type",value.get(i).getType());
                                }

                                m1.put("bag",value.get(i).getBagCode());

                                // The BSM column shows the haveBsm or noBsm label, depending on
                                // the row's flag.
                                if (value.get(i).getIsBsm()){
                                    m1.put("haveBSM","有报文");
                                }else{
                                    m1.put("haveBSM","无报文");
                                }


                                m1.put("comeFLT",value.get(i).getFlt());
                                // Both flight dates are formatted as month-day through
                                // StringHelper.
                                m1.put("comeDate", StringHelper.getTimeString(value.get(i).getFlightDate(),"MM-dd"));
                                m1.put("goFLT", value.get(i).getTransferFlight());
                                m1.put("goDate", StringHelper.getTimeString(value.get(i).getTransferDate(),"MM-dd"));
                                mLists.add(m1);
                            }
                        }


                        // Notified once, after all rows are in place, so the list redraws a single
                        // time.
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        //判断网络连接问题
                        MyThrowableFunction.objPollingToast(mcontext,e,isPolling);
                        // onComplete is called by hand because Rx does not call it after onError;
                        // this still hides the progress bar on failure.
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                        if (view != null){
                            MyProgressBar.getInstance().showProgressBar(view,false);
                        }
                    }
                });
    }

    public void jumpToPick(View view){
        // Opens TransferBaggageLinePick as a new screen on top of this one.
        Intent intent = new Intent(this, TransferBaggageLinePick.class);
        startActivity(intent);
    }

    /**
     * 选项触发事件
     */
    class  ShowPickerListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // The tag is cast to Integer; only bsmType (1) and transferType (2) register this
            // listener, and any other value does nothing.
            switch ((Integer) v.getTag()) {
                case 1:
                    pvOptions1.show();
                    break;
                case 2:
                    pvOptions2.show();
                    break;
                default:
                    break;
            }
        }
    }


}
