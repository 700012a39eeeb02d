/*
 * Shows the bag codes for one flight, one manifest or a whole manifest, chosen by the "range"
 * extra, and keeps the list current from the server. onCreate reads the intent extras and builds
 * the list view. onResume loads once at once and then every 20 seconds; onPause clears the shared
 * CompositeDisposable, which stops the timer. Each load clears and refills the shared mLists that
 * backs the SimpleAdapter, then switches between the list and the empty-state tips text. Tapping a
 * row opens LoadCarWrongBagPick for that bag, unless the page was opened as not clickable or the
 * IS_EXTERNAL preference is not stored as false.
 */
package com.example.wholeprocess.loadCar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.wholeprocess.Login.UserRepository;
import com.example.wholeprocess.R;
import com.example.wholeprocess.beanHttp.beanBaseFunction.WrongBagModel;
import com.example.wholeprocess.beanHttp.beanDepartReconfirm.ManifestViewModel;
import com.example.wholeprocess.beanHttp.beanResult.JSONTOBean;
import com.example.wholeprocess.component.MyThrowableFunction;
import com.example.wholeprocess.net.Http_BaseFunction;
import com.example.wholeprocess.net.Http_Reconfirm;
import com.example.wholeprocess.net.RetryWithDelay;
import com.example.wholeprocess.util.MyRetrofitUtils;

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

import okhttp3.ResponseBody;

public class LoadCarWrongBagList extends AppCompatActivity {

    private String com_staff= UserRepository.getInstance().getUserName();
    private Context mcontext;
    private ListView listview=null;
    private TextView tips=null;
    /**
     * Backing list of the adapter; each entry holds "bagCode" and "flightDate". Every response
     * clears and refills this same instance, so the adapter must keep pointing at it.
     */
    private List<Map<String, String>> mLists = new ArrayList<>();
    private SimpleAdapter adapter=null;
    private String r_flight="";
    private String r_flightDate="";
    private String r_bagType="";
    private String r_range="";
    private String r_manifest="";
    /**
     * Defaults to true when the caller sends no "clickable" extra.
     */
    private Boolean r_clickable=true;
    /**
     * Holds the polling timer. onPause calls clear(), which disposes the timer but leaves the
     * container usable, so the next onResume can add a new one.
     */
    private CompositeDisposable mCompositeDisposable=new CompositeDisposable();
    /**
     * The current 20-second timer. pollingFunction makes a new one only when this is null or
     * disposed, which is the case after onPause cleared the composite.
     */
    private Disposable disposable1=null;

    //region 生命周期函数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_car_wrong_bag_list);


        //取得调用该页面的intent的数据
        Intent intentHere=getIntent();
        // The "range" extra must be present, because equals is called on it directly here and
        // again in setPageData on every load.
        this.r_range=intentHere.getStringExtra("range");
        this.r_flight=intentHere.getStringExtra("flight");
        this.r_flightDate=intentHere.getStringExtra("flightDate");
        this.r_bagType=intentHere.getStringExtra("bagType");
        this.r_clickable=intentHere.getBooleanExtra("clickable",true);
        // The manifest code is read only for the two manifest ranges; for "flight" it stays "".
        if (this.r_range.equals("manifest")){
            this.r_manifest=intentHere.getStringExtra("manifest");
        }
        if (this.r_range.equals("manifest_whole")){
            this.r_manifest=intentHere.getStringExtra("manifest");
        }



        //初始化组件
        this.initThisView();

        mcontext=this;

    }

    @Override
    protected void onResume() {
        super.onResume();

        //开启轮询或更新页面数据
        pollingFunction(true);
    }

    @Override
    protected void onPause() {
        // 关闭轮询**********
        if (!mCompositeDisposable.isDisposed()) {
            // clear() rather than dispose(), so the container accepts the timer that the next
            // onResume adds. It also marks disposable1 as disposed, which lets pollingFunction
            // start a fresh timer.
            mCompositeDisposable.clear();
        }
        super.onPause();
    }
    //endregion


    //region data&method

    /**
     * 初始化页面组件
     */
    private void initThisView(){
        //region 组件设置
        tips=(TextView) findViewById(R.id.tips);
        // The one bag type compared here gets a fixed empty-state text; any other type is spliced
        // into the text as received. The same check picks the title further down.
        if(this.r_bagType.equals("装车错装")){
            tips.setText("-   暂无装车强装行李   -");
        }else{
            tips.setText("-   暂无"+this.r_bagType+"行李   -");
        }

        // Only "bagCode" is bound to R.id.text. "flightDate" rides along in each map so the click
        // handler can forward it.
        adapter=new SimpleAdapter(this, mLists, R.layout.listview_apron_load_errorlist,new String[]{"bagCode"},new int[]{R.id.text});
        listview=(ListView) findViewById(R.id.list_view);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (r_clickable){
                    // The item is the map stored in mLists for that row.
                    Map<String,String> thisBagMap=(Map<String, String>) ((ListView)parent).getItemAtPosition(position);
                    //判断是否在外网
                    SharedPreferences setting= PreferenceManager.getDefaultSharedPreferences(mcontext);
                    // The default is true, so the pick page opens only when IS_EXTERNAL has been
                    // stored as false.
                    Boolean ifExt = setting.getBoolean("IS_EXTERNAL", true);

                    if (!ifExt){

                        Intent intent=new Intent(LoadCarWrongBagList.this,LoadCarWrongBagPick.class);
                        intent.putExtra("bagCode",thisBagMap.get("bagCode"));
                        intent.putExtra("flightDate",thisBagMap.get("flightDate"));
                        // The bag type is forwarded as "theCodeType", which the pick page shows as
                        // the code type.
                        intent.putExtra("theCodeType",r_bagType);
                        startActivity(intent);
                    }
                }
            }
        });
        //endregion

        /*****自定义actionBar【start】*****/
        androidx.appcompat.app.ActionBar actionBarHere = getSupportActionBar();
        if (actionBarHere!=null) {
            actionBarHere.setDisplayOptions(androidx.appcompat.app.ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBarHere.setCustomView(R.layout.action_bar_for_no_certain_parent);//自定义actionbar
            Button backBtn = actionBarHere.getCustomView().findViewById(R.id.back_arrow);

            final TextView titleView = (TextView) findViewById(R.id.action_bar_title);

            if(this.r_bagType.equals("装车错装")){
                titleView.setText("装车强装行李列表");
            }else{
                titleView.setText(this.r_bagType+"行李列表");
            }


            //返回按钮
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionBarBack();
                }
            });
        } else {
            Log.e("actionbar", "is null");
        }
        /*****自定义actionBar【end】*****/
    }

    /**
     *actionBar返回按钮的点击事件
     */
    private void actionBarBack(){
        LoadCarWrongBagList.this.finish();
    }

    //endregion


    /**
     * 数据轮询或更新（应在生命周期方法中被调用）
     * @param ifPolling：是否轮询
     */
    private void pollingFunction(Boolean ifPolling){

        // With false, the page refreshes once and no timer is started.
        if (ifPolling){

            // Stops a second timer from starting while one is still live.
            if(disposable1==null||disposable1.isDisposed()){

                setPageData(ifPolling);

                //----轮询---
                //region
                disposable1= Observable.interval(20, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {

                                setPageData(ifPolling);
                            }
                        });

                mCompositeDisposable.add(disposable1);
                //endregion

            }
        }else{
            setPageData(ifPolling);
        }
    }

    /**
     * 按页面范围（航班/舱单/整个舱单）请求行李列表并刷新页面
     * @param ifPolling：是否轮询
     */
    private void setPageData(Boolean ifPolling){


        // Each range calls a different endpoint, and each returns a different shape: "flight"
        // returns a raw body parsed by JSONTOBean, "manifest" returns a WrongBagModel directly,
        // and "manifest_whole" returns manifests with a reconfirmed list. All three then rebuild
        // mLists and switch the visibility the same way.
        if (this.r_range.equals("flight")){

            Http_BaseFunction requestHere=new MyRetrofitUtils().GetRetrofitBaseFunction().create(Http_BaseFunction.class);

            Map<String, String> muldata = new HashMap<String, String>();

            muldata.put("flight",r_flight);
            muldata.put("flightDate",r_flightDate);
            muldata.put("bagType",r_bagType);


            // Errors go first to RetryWithDelay through retryWhen; onError runs only if the retry
            // stream ends in error.
            requestHere.GetWrongBagList(muldata)
                    .retryWhen(new RetryWithDelay())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DisposableObserver<ResponseBody>() {
                        @Override
                        public void onNext(ResponseBody resp) {
                            // Clears before refilling, so a response with no codes leaves an empty
                            // list and shows the tips.
                            mLists.clear();
                            WrongBagModel wrongBagModel=(WrongBagModel) JSONTOBean.getInstance().JSONTOBean(resp, WrongBagModel.class);
                            List<String> bagList=wrongBagModel.getReconfirmWrongBagData().getBagCodeList();
                            // For example, a code list of ["A","B"] gives two rows, each carrying
                            // r_flightDate.
                            if (bagList.size()>0){
                                for(int i=0;i<wrongBagModel.getReconfirmWrongBagData().getBagCodeList().size();i++){
                                    Map<String, String> map = new HashMap<>();
                                    map.put("bagCode",bagList.get(i));
                                    // The flight date comes from the intent, not from the
                                    // response.
                                    map.put("flightDate",r_flightDate);
                                    mLists.add(map);
                                }
                            }


                            //设置数据
                            adapter.notifyDataSetChanged();

                            // A non-empty list shows the list and hides the tips; an empty one
                            // does the reverse. The getVisibility checks skip setting a state that
                            // is already in place.
                            if (mLists.size()>0){
                                if(listview.getVisibility()!=View.VISIBLE){
                                    listview.setVisibility(View.VISIBLE);
                                }
                                if(tips.getVisibility()!=View.GONE){
                                    tips.setVisibility(View.GONE);
                                }
                            } else {
                                if(listview.getVisibility()!=View.GONE){
                                    listview.setVisibility(View.GONE);
                                }
                                if(tips.getVisibility()!=View.VISIBLE){
                                    tips.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {

                            // Whether this load came from polling is passed to the helper along
                            // with the error.
                            MyThrowableFunction.wordsPollingToast(mcontext,e,ifPolling);

                            onComplete();
                        }

                        @Override
                        public void onComplete() {
                        }
                    });



        }else if(this.r_range.equals("manifest")){

            Http_BaseFunction requestHere=new MyRetrofitUtils().GetRetrofitBaseFunction().create(Http_BaseFunction.class);

            Map<String, String> muldata = new HashMap<String, String>();

            // This request is keyed by manifest code and bag type; no flight or date is sent.
            muldata.put("manifestCode",r_manifest);
            muldata.put("bagType",r_bagType);


            requestHere.GetWrongBagListByManifestCode(muldata)
                    .retryWhen(new RetryWithDelay())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DisposableObserver<WrongBagModel>() {
                        @Override
                        public void onNext(WrongBagModel wrongBagModel) {
                            mLists.clear();
                            List<String> bagList=wrongBagModel.getReconfirmWrongBagData().getBagCodeList();
                            if (bagList.size()>0){
                                for(int i=0;i<wrongBagModel.getReconfirmWrongBagData().getBagCodeList().size();i++){
                                    Map<String, String> map = new HashMap<>();
                                    map.put("bagCode",bagList.get(i));
                                    map.put("flightDate",r_flightDate);
                                    mLists.add(map);
                                }
                            }


                            //设置数据
                            adapter.notifyDataSetChanged();

                            if (mLists.size()>0){
                                if(listview.getVisibility()!=View.VISIBLE){
                                    listview.setVisibility(View.VISIBLE);
                                }
                                if(tips.getVisibility()!=View.GONE){
                                    tips.setVisibility(View.GONE);
                                }
                            } else {
                                if(listview.getVisibility()!=View.GONE){
                                    listview.setVisibility(View.GONE);
                                }
                                if(tips.getVisibility()!=View.VISIBLE){
                                    tips.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            MyThrowableFunction.wordsPollingToast(mcontext,e,ifPolling);

                            onComplete();
                        }

                        @Override
                        public void onComplete() {
                        }
                    });

        }else if(this.r_range.equals("manifest_whole")){

            Http_Reconfirm requestHere=new MyRetrofitUtils().GetRetrofitReconfirm().create(Http_Reconfirm.class);

            Map<String, String> params = new HashMap<String, String>();

            // Only the manifest code is sent, so this range does not filter by bag type.
            params.put("manifestCode",r_manifest);


            requestHere.GetManifest(params)
                    .retryWhen(new RetryWithDelay())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DisposableObserver<List<ManifestViewModel>>() {

                        @Override
                        public void onNext(List<ManifestViewModel> manifestList) {
                            mLists.clear();
                            // Only the first manifest is read. Both sizes are checked, so an empty
                            // response ([]) or an empty reconfirmed list ends with the tips shown.
                            if ((manifestList.size()>0)&&(manifestList.get(0).getReconfirmedList().size()>0)){

                                for(int i=0;i<manifestList.get(0).getReconfirmedList().size();i++){
                                    Map<String, String> map = new HashMap<>();
                                    map.put("bagCode",manifestList.get(0).getReconfirmedList().get(i));
                                    map.put("flightDate",r_flightDate);
                                    mLists.add(map);
                                }
                            }


                            //设置数据
                            adapter.notifyDataSetChanged();

                            if (mLists.size()>0){
                                if(listview.getVisibility()!=View.VISIBLE){
                                    listview.setVisibility(View.VISIBLE);
                                }
                                if(tips.getVisibility()!=View.GONE){
                                    tips.setVisibility(View.GONE);
                                }
                            } else {
                                if(listview.getVisibility()!=View.GONE){
                                    listview.setVisibility(View.GONE);
                                }
                                if(tips.getVisibility()!=View.VISIBLE){
                                    tips.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            MyThrowableFunction.wordsPollingToast(mcontext,e,ifPolling);

                            onComplete();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });

        }else{

            // An unrecognised range leaves the list untouched and shows this toast. Under polling,
            // the toast repeats every 20 s.
            Toast.makeText(this,"页面参数有误！",Toast.LENGTH_SHORT).show();
        }
    }
}
