/*
 * Android screen that lists the manifests of one flight, refreshes that list every 20 seconds
 * while visible, and opens the scan screen for a chosen manifest. The flight fields r_flight,
 * r_fsdtd and r_flightDate come from the incoming Intent, and every request or next screen is
 * built from them. onResume starts the polling interval and onPause clears it through the shared
 * CompositeDisposable, so at most one interval runs at a time. A long press deletes a manifest,
 * first unloading its baggage when it has any, and the add button creates a manifest on the server
 * and then opens its detail screen. Results come back through onActivityResult under request codes
 * 1 and 10.
 */
package com.example.wholeprocess.loadCar;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.example.wholeprocess.R;
import com.example.wholeprocess.beanHttp.beanDepartReconfirm.AddManifestModel;
import com.example.wholeprocess.beanHttp.beanDepartReconfirm.CancelReconfirmWithManifestModel;
import com.example.wholeprocess.beanHttp.beanDepartReconfirm.DelManifestModel;
import com.example.wholeprocess.beanHttp.beanDepartReconfirm.ManifestViewModel;
import com.example.wholeprocess.component.MyProgressBar;
import com.example.wholeprocess.component.MyThrowableFunction;
import com.example.wholeprocess.net.Http_Reconfirm;
import com.example.wholeprocess.net.RetryWithDelay;
import com.example.wholeprocess.util.MyRetrofitUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

/**
 * The manifest list is a SimpleAdapter over manifestLists; each row is a Map of string fields
 * filled by setListData.
 */
public class LoadCarPickManifest extends AppCompatActivity {

    /**
     * Hidden by checkIsExternal whenever the IS_EXTERNAL preference is on.
     */
    private LinearLayout bottom_layout;

    private ListView sim_list;//要绑定的ListVeiw组件对象
    /**
     * The adapter holds this same list instance, so setListData must clear and refill it in place;
     * assigning a new list here would leave the ListView bound to the old one.
     */
    private List<Map<String, String>> manifestLists = new ArrayList<>();//要绑定的数据源，集合的每一项是一个Map，Map放的是组件key-内容的键值对
    private SimpleAdapter manifestAdapter =null;//适配器
    /**
     * These stay empty when the Intent carries no extras, and setListData then logs and sends no
     * request because flight has length 0.
     */
    private String r_flight = "", r_fsdtd = "", r_flightDate = "";//记录上一个页面传递过来的flight，fsdtd，flightDate
    /**
     * Once true it is never reset, so every polling tick skips the list request for the life of
     * this activity.
     */
    private boolean quickJump =false;//是否是快速跳转，即直接进入扫描舱单页面
    /**
     * Holds only the polling interval; clear() in onPause disposes it but leaves the container
     * usable for the next add().
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    /**
     * Handle to the current interval; onPause's clear() disposes it, and its disposed state is
     * what lets pollingFunction start a new one.
     */
    private Disposable disposable1 = null;
    private Context mcontext;
    /**
     * Reads the flag and detail extras. Both "stop" and "jump" take the flight fields from the
     * first map of detail, and "jump" also opens the scan screen at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_car_pick_manifest);
        mcontext =this;
        // The progress bar helper is attached to the content FrameLayout here so goAddManifest can
        // show and hide it later.
        MyProgressBar.getInstance().init(this, (FrameLayout) findViewById(android.R.id.content));
        List<Map<String, String>> mapClassListTemp = new ArrayList<>();
        Intent intent = getIntent();//得到跳转时带的Intent对象
        Bundle bundle = intent.getExtras();//得到上面的intent对象的data对象
        if (bundle != null) {
            String flag = intent.getStringExtra("flag");
            // For "stop" only the first map in detail is read; the screen then just waits for
            // onResume to load the list.
            if(flag.equals("stop")){//正常执行
                mapClassListTemp = (List<Map<String, String>>) bundle.getSerializable("detail");
                r_flight = mapClassListTemp.get(0).get("flight").toString();
                r_fsdtd = mapClassListTemp.get(0).get("fsdtd").toString();
                r_flightDate = mapClassListTemp.get(0).get("flightDate").toString();
            }else if(flag.equals("jump")){//快速跳转，直接到扫描单子页面
                quickJump=true;
                mapClassListTemp = (List<Map<String, String>>) bundle.getSerializable("detail");
                r_flight = mapClassListTemp.get(0).get("flight").toString();
                r_fsdtd = mapClassListTemp.get(0).get("fsdtd").toString();
                r_flightDate = mapClassListTemp.get(0).get("flightDate").toString();
                Map<String, String> scanObject = new HashMap<>();
                scanObject.put("flight", r_flight);
                scanObject.put("fsdtd", r_fsdtd);
                scanObject.put("flightDate", r_flightDate);
                scanObject.put("manifest",mapClassListTemp.get(0).get("manifest").toString());
                // The new map is appended to the same received list, so LoadManifest gets the
                // original first entry plus this copy, which carries the manifest from that entry.
                mapClassListTemp.add(scanObject);
                Intent intent_scan_manifest = new Intent(LoadCarPickManifest.this, LoadManifest.class);
                Bundle bundle_scan_manifest = new Bundle();
                bundle_scan_manifest.putSerializable("detail", (Serializable) mapClassListTemp);
                intent_scan_manifest.putExtras(bundle_scan_manifest);
                // The answer is handled under requestCode 1 in onActivityResult and forwarded to
                // the caller.
                startActivityForResult(intent_scan_manifest,1);//需要接收扫描页面的返回数据
            }else{
                Log.i("ajax","来自LoadCarSearchFlight的跳转类型有误");
            }
        }
        // Runs after the jump branch has launched the scan screen, so the views and adapter exist
        // when the user returns here.
        initThisView();
    }

    /**
     * Runs on first start and on every return from another screen; pollingFunction creates no
     * second interval if one is still live.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //当前航班信息轮训
        pollingFunction(true,r_flight, r_fsdtd, r_flightDate);
        // Checked on each resume, so a preference changed on another screen takes effect when the
        // user comes back.
        checkIsExternal();
    }
    /**
     * Only hides the bar and never shows it again, so once IS_EXTERNAL has been true the bar stays
     * gone for this activity.
     */
    private void checkIsExternal(){
        //获取设置源
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        //判断是否有外部源，有则隐藏底部栏
        boolean isExternal = sharedPreferences.getBoolean("IS_EXTERNAL", true);
        if (isExternal) {
            if(bottom_layout.getVisibility() != View.GONE) {
                bottom_layout.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Stops polling while the screen is not visible. Because clear() disposes disposable1, the
     * null-or-disposed check in pollingFunction lets onResume restart it.
     */
    @Override
    protected void onPause() {
        //当前页面回收轮训
        if (!mCompositeDisposable.isDisposed()) {
            mCompositeDisposable.clear();
        }
        super.onPause();
    }

    /**
     * Android calls this before onResume on return, so flight fields updated here are the ones the
     * restarted polling uses.
     */
    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 is the scan screen opened by the jump branch of onCreate.
        if (requestCode == 1 && resultCode == 1){
            //快捷跳转的扫描单子页面返回
            setResult(1,data);//将单子扫描页面返回的结果再次返回到上一层页面
            Bundle bundle = data.getExtras();//得到新Intent对象的data对象
            if (bundle != null) {
                List<Map<String, String>> mapClassListTemp = new ArrayList<>();
                // The flight fields are re-read from the returned detail list, again from its
                // first map.
                mapClassListTemp = (List<Map<String,String>>) bundle.getSerializable("detail");
                r_flight = mapClassListTemp.get(0).get("flight").toString();
                r_fsdtd = mapClassListTemp.get(0).get("fsdtd").toString();
                r_flightDate = mapClassListTemp.get(0).get("flightDate").toString();
            }
        }else if(requestCode == 10 && resultCode == 1){
            //新增单子界面返回的result，跳转到该舱单的扫描页面
            List<Map<String, String>> mapClassListTemp_manifest = new ArrayList<>();
            // Code 10 is LoadCarManifestDetail opened by goAddManifest; its "manifest" extra is
            // the code of the new manifest, which is combined with the current flight fields.
            Map<String, String> manifestObject = new HashMap<>();
            manifestObject.put("manifest", data.getStringExtra("manifest"));
            manifestObject.put("flight", r_flight);
            manifestObject.put("fsdtd", r_fsdtd);
            manifestObject.put("flightDate", r_flightDate);
            mapClassListTemp_manifest.add(manifestObject);
            Intent intent_to_manifest_detail = new Intent(LoadCarPickManifest.this, LoadManifest.class);
            Bundle bundle_manifest_detail = new Bundle();
            bundle_manifest_detail.putSerializable("detail", (Serializable) mapClassListTemp_manifest);
            intent_to_manifest_detail.putExtras(bundle_manifest_detail);
            // Started without a result code, so nothing comes back to onActivityResult from this
            // screen.
            startActivity(intent_to_manifest_detail);
        }
    }
    /**
     * Binds manifestLists to the row layout and sets up tap to scan and long press to delete.
     */
    private void initThisView() {
        bottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);
        sim_list = (ListView) findViewById(R.id.sim_list);// 获得ListView组件对象
        //为id为sim_list的ListVeiw组件绑定数据源，自定义填充的数据及其样式
        manifestAdapter = new SimpleAdapter(//新建一个适配器，定义要绑定的数据、要绑定到哪个组件以及它的样式
                this,
                manifestLists,//我们所定义的要绑定的数据
                R.layout.listview_load_car_pick_manifest_list,//样式定义
                new String[]{"manifest","reconfirmNumber","flight","destType","storeLoc","port","loadArea","board","boardNo"},//数据源中要绑定的key
                new int[]{R.id.manifest,R.id.reconfirmNumber,R.id.flight,R.id.destType,R.id.storeLoc,R.id.port,R.id.loadArea,R.id.board,R.id.boardNo}//绑定得到的数据需要与这里的这些Id绑定到一起，2个数组是一一对应的
        );
        // The from-keys and view ids pair by position, so a key added to one array needs its id at
        // the same index in the other; "id", "fsdtd" and "flightDate" are stored in each row but
        // not shown.
        sim_list.setAdapter(manifestAdapter);//绑定列表与数据源
        // A tap opens LoadManifest for the tapped row with a one-entry detail list, the same shape
        // as in onActivityResult.
        sim_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {//给适配器定义点击item的方法
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //getItemAtPosition：获取相应索引值上的数据
                Map<String, String> value = (Map<String, String>) ((ListView) parent).getItemAtPosition(position);//取得当前位置的具体的数据

                List<Map<String, String>> mapClassListTemp = new ArrayList<>();//新建一个list集合对象
                Map<String, String> manifestObject = new HashMap<>();//新建一个map键值对对象
                // fsdtd and flightDate are read from the row map, which setListData fills from the
                // server response rather than from the r_ fields.
                manifestObject.put("manifest", value.get("manifest"));
                manifestObject.put("flight", value.get("flight"));
                manifestObject.put("fsdtd", value.get("fsdtd"));
                manifestObject.put("flightDate", value.get("flightDate"));

                mapClassListTemp.add(manifestObject);//将key-value的键值对插入数组
                Intent intent_to_manifest_detail = new Intent(LoadCarPickManifest.this, LoadManifest.class);//创建一个意图对象
                Bundle bundle_manifest_detail = new Bundle();//新建一个包对象，放要带到下个界面的数据
                bundle_manifest_detail.putSerializable("detail", (Serializable) mapClassListTemp);//以键值对的方式绑定字段数据
                intent_to_manifest_detail.putExtras(bundle_manifest_detail);//将数据包绑定到意图对象
                // Plain startActivity, so this scan screen returns no result here.
                startActivity(intent_to_manifest_detail);//启动intent对象并跳转
            }
        });
        // Long press offers deletion. Returning true in every branch consumes the event, so no
        // click follows the long press.
        sim_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {//定义长按的操作
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, String> item = (Map<String, String>) ((ListView) parent).getItemAtPosition(position);
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(LoadCarPickManifest.this.mcontext);
                // Same preference and default as checkIsExternal; when external, the press is
                // swallowed and no dialog appears.
                boolean isExternal = sharedPreferences.getBoolean("IS_EXTERNAL", true);
                //判断是否有外部源
                if (isExternal) {
                    return true;
                }
                // reconfirmNumber is always written by Integer.toString in setListData, so it
                // parses; for example "0" takes the plain delete path and "3" takes unload and
                // delete with the message showing 3 items.
                if (Integer.valueOf(item.get("reconfirmNumber")) <= 0) {//舱单上没有行李时直接删除舱单，否则先卸载行李再删除舱单
                    AlertDialog.Builder deleteDialog = new AlertDialog.Builder(LoadCarPickManifest.this);
                    deleteDialog.setTitle("删除舱单");
                    deleteDialog.setMessage("是否删除舱单" + item.get("manifest") + "?");
                    deleteDialog.setCancelable(true);
                    deleteDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MyRetrofitUtils retrofitDataUtils = new MyRetrofitUtils();
                            Http_Reconfirm requestServer = retrofitDataUtils.GetRetrofitReconfirm().create(Http_Reconfirm.class);
                            // This subscription is not added to mCompositeDisposable, so onPause
                            // does not cancel a delete already in flight.
                            requestServer
                                    .DelManifest(new DelManifestModel(
                                            item.get("manifest")))
                                    .retryWhen(new RetryWithDelay())
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new DisposableObserver<ResponseBody>() {//调用请求到的值
                                        @Override
                                        public void onNext(ResponseBody responseBody) {
                                            Toast.makeText(LoadCarPickManifest.this, "舱单已删除！", Toast.LENGTH_SHORT).show();
                                            // A false flag triggers one immediate reload and
                                            // leaves the 20-second interval as it is.
                                            pollingFunction(false,r_flight, r_fsdtd, r_flightDate);
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            MyThrowableFunction.wordsToast(LoadCarPickManifest.this.mcontext,e);
                                            // Calling onComplete from onError makes the dialog
                                            // close on failure as well as on success.
                                            onComplete();
                                        }

                                        @Override
                                        public void onComplete() {
                                            dialog.dismiss();
                                        }
                                    });
                        }
                    });
                    deleteDialog.setNeutralButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    deleteDialog.create().show();
                } else {
                    // With baggage on the manifest, the baggage is cancelled first and the
                    // manifest deleted second.
                    AlertDialog.Builder deleteDialog = new AlertDialog.Builder(LoadCarPickManifest.this);
                    deleteDialog.setTitle("删除舱单并卸载其行李");
                    deleteDialog.setMessage("是否卸载舱单上的" + item.get("reconfirmNumber") + "件行李，并删除舱单" + item.get("manifest") + "?");
                    deleteDialog.setCancelable(true);
                    deleteDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MyRetrofitUtils retrofitDataUtils = new MyRetrofitUtils();
                            Http_Reconfirm retrofitClient = retrofitDataUtils.GetRetrofitReconfirm().create(Http_Reconfirm.class);
                            // flatMap starts DelManifest only after CancelReconfirmWithManifest
                            // emits a response; if the cancel errors, the delete is never sent and
                            // onError shows the message.
                            retrofitClient
                                    .CancelReconfirmWithManifest(new CancelReconfirmWithManifestModel(
                                            item.get("manifest")))
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .flatMap(new Function<ResponseBody, Observable<ResponseBody>>() {
                                        @Override
                                        public Observable<ResponseBody> apply(ResponseBody s) throws Exception {
                                            // A new DelManifestModel is built from the same row's
                                            // manifest code, captured from the long-pressed item.
                                            DelManifestModel delManifestModel = new DelManifestModel(
                                                    item.get("manifest"));
                                            return retrofitClient.DelManifest(delManifestModel);
                                        }
                                    })
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Observer<ResponseBody>() {

                                        @Override
                                        public void onSubscribe(@NonNull Disposable d) {

                                        }

                                        @Override
                                        public void onNext(@NonNull ResponseBody responseBody) {
                                            Toast.makeText(LoadCarPickManifest.this, "舱单已卸载并删除！", Toast.LENGTH_SHORT).show();
                                            // Same single refresh as the plain delete path, so the
                                            // removed row disappears at once.
                                            pollingFunction(false,r_flight, r_fsdtd, r_flightDate);
                                        }

                                        @Override
                                        public void onError(@NonNull Throwable e) {
                                            MyThrowableFunction.wordsToast(LoadCarPickManifest.this.mcontext,e);
                                            // Routed to onComplete so the dialog is dismissed
                                            // after an error too.
                                            onComplete();
                                        }

                                        @Override
                                        public void onComplete() {
                                            dialog.dismiss();
                                        }
                                    });
                        }
                    });
                    deleteDialog.setNeutralButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    deleteDialog.create().show();
                }
                return true;
            }
        });
    }

    /**
     * With isPolling true it loads once right away, unless quickJump, and then starts a 20-second
     * interval if none is live; with false it does a single load.
     */
    private void pollingFunction(Boolean isPolling,String flight, String fsdtd, String flightDate){
        if(isPolling){
            // An interval is live only while disposable1 is non-null and not disposed, which keeps
            // repeated onResume calls from stacking timers.
            if(disposable1 == null || disposable1.isDisposed()){
                if(!quickJump) {//只有不是快捷跳转的才获取单子数据
                    setListData(isPolling, flight, fsdtd, flightDate);
                }
                // The first tick comes 20 seconds after subscription, on the main thread. The
                // flight arguments are captured now, so later changes to the r_ fields reach
                // polling only after onPause and onResume restart it.
                disposable1 = Observable.interval(20, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                if(!quickJump) {//快捷跳转不需要重复请求数据
                                    setListData(isPolling, flight, fsdtd, flightDate);
                                }
                            }
                        });
                // Registered so onPause's clear() can stop it; the interval is created even when
                // quickJump, but its ticks then do nothing.
                mCompositeDisposable.add(disposable1);
            }
        }else{
            // Used after deletes, outside the interval and without changing it.
            setListData(isPolling,flight, fsdtd, flightDate);
        }
    }

    /**
     * Fetches the flight's manifests and rebuilds the adapter rows. isPolling is only passed on to
     * the error helper.
     */
    private void setListData(Boolean isPolling,String flight, String fsdtd, String flightDate){
        MyRetrofitUtils retrofitDataUtils = new MyRetrofitUtils();
        Http_Reconfirm requestServer = retrofitDataUtils.GetRetrofitReconfirm().create(Http_Reconfirm.class);
        HashMap<String, String> parm = new HashMap<>();
        // With an empty flight, or an empty fsdtd in the nested check, it logs and sends nothing.
        if (flight.length() > 0) {
            parm.put("flight",flight);
            if (fsdtd.length() > 0 ) {
                // The check is on fsdtd, but the query map carries only flight and flightDate.
                parm.put("flightDate",flightDate);
                // The request's subscription is not stored, so a load already running is not
                // cancelled by onPause.
                requestServer.GetManifest(parm)
                        .retryWhen(new RetryWithDelay())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new DisposableObserver<List<ManifestViewModel>>() {//调用请求到的值
                            @Override
                            public void onNext(List<ManifestViewModel> value) {//拿到请求到的数据
                                // Cleared before refilling, so an empty server response leaves the
                                // list empty instead of showing stale rows.
                                manifestLists.clear();//清空所有的数据源
                                if (value.size()>0) {//value.size()>0表示检查到了list
                                    for (int i = 0,vlength=value.size(); i < vlength; i++) {//对list中的每一个对象进行循环，根据它的值组装要绑定的数据源
                                        Map<String, String> manifestObject = new HashMap<>();
                                        manifestObject.put("id", Integer.toString(value.get(i).getId()));
                                        manifestObject.put("manifest", value.get(i).getManifestCode());
                                        manifestObject.put("reconfirmNumber", Integer.toString(value.get(i).getReconfirmedCount()));
                                        manifestObject.put("flight", value.get(i).getFlt());
                                        manifestObject.put("destType", value.get(i).getDestType());
                                        manifestObject.put("fsdtd", value.get(i).getFsdtd());
                                        manifestObject.put("flightDate", value.get(i).getFlightDate());
                                        manifestObject.put("storeLoc", value.get(i).getStoreLoc());
                                        // A missing chute is stored as a null value, which
                                        // SimpleAdapter shows as empty text in the port view.
                                        if (value.get(i).getChute() != null) {
                                            manifestObject.put("port", value.get(i).getChute());
                                        } else {
                                            manifestObject.put("port", null);
                                        }
                                        manifestObject.put("loadArea", value.get(i).getLoadArea());
                                        manifestObject.put("boardNo", value.get(i).getBoardNo());
                                        manifestObject.put("board", value.get(i).getBoard());
                                        manifestLists.add(manifestObject);//将每个索引对象增加到要绑定的数组中
                                    }
                                }
                                // Needed because the list was changed in place; without it the
                                // ListView keeps showing the old rows.
                                manifestAdapter.notifyDataSetChanged();//通知数据变更；
                            }

                            @Override
                            public void onError(Throwable e) {
                                // The same isPolling flag given to pollingFunction is passed to
                                // the shared error helper.
                                MyThrowableFunction.wordsPollingToast(LoadCarPickManifest.this.mcontext,e,isPolling);
                                onComplete();
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            } else {
                Log.i("ajax", "获取舱单时未传值航班日期");
            }
        } else {
            Log.i("ajax", "获取舱单时未传值航班号");
        }
    }
    /*新增舱单相关*/
    //免扫条码功能
    public void goAddManifest(View view) {
        // Public with a View parameter, so it can serve as a layout click handler. It asks the
        // server to add a manifest for r_flight and r_fsdtd and opens LoadCarManifestDetail with
        // the first returned code. A null view just skips the progress bar.
        if (view != null) {
            MyProgressBar.getInstance().showProgressBar(view, true);
        }
        MyRetrofitUtils retrofitDataUtils = new MyRetrofitUtils();
        Http_Reconfirm requestServer = retrofitDataUtils.GetRetrofitReconfirm().create(Http_Reconfirm.class);
        // The third AddManifestModel argument is fixed at 1 here.
        requestServer
                .AddManifest(new AddManifestModel(
                        r_flight,
                        r_fsdtd,
                        1))
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<String[]>() {//调用请求到的值

                    @Override
                    public void onNext(@NonNull String[] strings) {
                        // With an empty array no screen opens, and onComplete still hides the
                        // progress bar.
                        if (strings.length > 0) {
                            Intent it = new Intent(LoadCarPickManifest.this, LoadCarManifestDetail.class);
                            List<Map<String, String>> mapClassListTemp = new ArrayList<>();
                            Map<String, String> scanObject = new HashMap<>();
                            // This screen uses the key "manifestCode", while the LoadManifest
                            // extras built elsewhere in this file use "manifest".
                            scanObject.put("manifestCode", strings[0]);
                            scanObject.put("flight", r_flight);
                            scanObject.put("fsdtd", r_fsdtd);
                            scanObject.put("flightDate", r_flightDate);
                            // fromPage tells LoadCarManifestDetail which screen launched it.
                            scanObject.put("fromPage", "LoadCarPickManifest");
                            mapClassListTemp.add(scanObject);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("detail", (Serializable) mapClassListTemp);
                            it.putExtras(bundle);
                            // Request code 10 sends the returned manifest to the scan screen in
                            // onActivityResult.
                            LoadCarPickManifest.this.startActivityForResult(it,10);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        MyThrowableFunction.wordsToast(LoadCarPickManifest.this.mcontext,e);
                        // Calling onComplete here hides the progress bar on failure as well.
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                        // Mirrors the null check at the start, so the bar is hidden only on the
                        // view that showed it.
                        if (view != null) {
                            MyProgressBar.getInstance().showProgressBar(view, false);
                        }
                    }
                });
    }
}
