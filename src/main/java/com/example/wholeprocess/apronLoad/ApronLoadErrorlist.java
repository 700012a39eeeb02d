/*
 * Activity that lists the wrongly loaded items for the flight held in ApronLoadWhole.data,
 * refreshing from the server every 20 seconds while it is in the foreground. setPageData fetches
 * the wrong-bag data and merges its three lists into mLists rows, each with code, manifest and
 * codeType keys. Tapping a row passes a copy of that row to ApronLoadErrorDetail as a one-entry
 * list under "detail". onResume starts polling, and onPause stops it through the
 * CompositeDisposable.
 */
package com.example.wholeprocess.apronLoad;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.example.wholeprocess.Login.UserRepository;
import com.example.wholeprocess.R;
import com.example.wholeprocess.beanHttp.beanBaseFunction.WrongBagModel;
import com.example.wholeprocess.beanHttp.beanResult.JSONTOBean;
import com.example.wholeprocess.component.MyThrowableFunction;
import com.example.wholeprocess.net.Http_BaseFunction;
import com.example.wholeprocess.net.RetryWithDelay;
import com.example.wholeprocess.util.MyRetrofitUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

public class ApronLoadErrorlist extends AppCompatActivity {

    private String com_staff = UserRepository.getInstance().getUserName();
    private Context mcontext;
    private TextView actionBarTitle = null;
    private  ListView listview = null;
    private TextView tips = null;
    /**
     * Backing list of the adapter. It is cleared and refilled in place and the adapter is then
     * notified, so it must stay the same list object.
     */
    private List<Map<String, String>> mLists = new ArrayList<>();
    private SimpleAdapter adapter = null;
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    /**
     * Handle of the 20-second interval. When it is null or disposed, the next onResume starts a
     * new interval.
     */
    private Disposable disposable1 = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apron_load_errorlist);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(androidx.appcompat.app.ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.action_bar_for_no_certain_parent);
            android.view.View actionBar_v = actionBar.getCustomView();
            Button actionBar_back = actionBar_v.findViewById(R.id.back_arrow);
            actionBarTitle = findViewById(R.id.action_bar_title);
            actionBarTitle.setText("错装列表");
            actionBar_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionBarBack();
                }
            });
        } else {
            Log.e("actionbar", "is null");
        }
        mcontext = this;
        tips = findViewById(R.id.tips);
        // Only the "code" key is shown. manifest and codeType ride along for the click handler.
        adapter = new SimpleAdapter(this, mLists, R.layout.listview_apron_load_errorlist, new String[]{"code"}, new int[]{R.id.text});
        listview = findViewById(R.id.list_view);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The three keys are copied into a fresh HashMap inside an ArrayList, so the
                // Serializable cast holds when the bundle is built.
                @SuppressWarnings("unchecked")
                Map<String, String> bag = (Map<String, String>) ((ListView) parent).getItemAtPosition(position);
                List<Map<String, String>> the_one = new ArrayList<>();
                Map<String, String> item = new HashMap<>();
                item.put("code",bag.get("code"));
                item.put("manifest",bag.get("manifest"));
                item.put("codeType",bag.get("codeType"));
                the_one.add(item);
                Intent intent = new Intent(ApronLoadErrorlist.this, ApronLoadErrorDetail.class);
                Bundle bundle = new Bundle ();
                bundle.putSerializable ("detail", (Serializable) the_one);
                intent.putExtras (bundle);
                startActivity(intent);
            }
        });

    }


    @Override
    protected void onResume() {
        super.onResume();
        pollingFunction(true);
    }

    @Override
    protected void onPause() {
        // clear() disposes disposable1 but leaves the container usable. disposable1 then reports
        // disposed, so the next onResume restarts polling.
        if(!mCompositeDisposable.isDisposed()) {
            mCompositeDisposable.clear();
        }
        super.onPause();
    }

    private void pollingFunction(Boolean polling) {
        if (polling == true) { //是否轮询，轮询就需要定义
            // This guard stops a second interval if one is still running. Data loads at once, and
            // the interval emits first after 20 s, so resuming at 0 s fetches at 0, 20, 40 s and
            // so on.
            if (disposable1 == null || disposable1.isDisposed()) {
                setPageData(polling);
                disposable1 = Observable.interval(20, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            setPageData(polling);
                        }
                    });
                mCompositeDisposable.add(disposable1);
            }
        } //轮询结束
        else {
            setPageData(polling);
        }

    }

    private void setPageData(Boolean polling) {
        Http_BaseFunction httpInterface_Base = new MyRetrofitUtils().GetRetrofitBaseFunction().create(Http_BaseFunction.class);
        HashMap<String, String> Data = new HashMap<>();
        // A missing flight or flightDate only raises a toast; the request is still sent without
        // that key.
        if(ApronLoadWhole.data.get("flight") != null) {
            Data.put("flight", ApronLoadWhole.data.get("flight").toString());
        } else {
            Toast.makeText(this, "列表输入有误", Toast.LENGTH_SHORT).show();
        }
        if(ApronLoadWhole.data.get("flightDate") != null) {
            Data.put("flightDate", ApronLoadWhole.data.get("flightDate").toString());
        } else {
            Toast.makeText(this, "列表输入有误", Toast.LENGTH_SHORT).show();
        }
        httpInterface_Base.GetWrongBagList(Data).retryWhen(new RetryWithDelay()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DisposableObserver<ResponseBody>() {
            @Override
            public void onNext(ResponseBody responseBody) {
                // Each response replaces every row instead of adding to earlier ones.
                mLists.clear();
                WrongBagModel.AircraftLoadWrongBagModel wholeItem = ((WrongBagModel) JSONTOBean.getInstance().JSONTOBean(responseBody, WrongBagModel.class)).getAircraftLoadWrongBagData();
                // Rows are built only when bagCodeList is non-empty. Otherwise mLists stays empty
                // and the tips view is shown.
                if(wholeItem.getBagCodeList().size() > 0) {
                    List<BagCodeCheck> tempBagList = new ArrayList<>();
                    if(wholeItem.getBagCodeList().size() > 0) {
                        for(int m = 0; m < wholeItem.getBagCodeList().size(); m++) {
                            tempBagList.add(new BagCodeCheck(wholeItem.getBagCodeList().get(m)));
                        }
                    }
                    // Each single-load bag marks the first matching bagCodeList entry as seen and
                    // adds a "行李号" row with an empty manifest.
                    if(wholeItem.getSingleLoadBagList().size() > 0) {
                        for(int s = 0; s < wholeItem.getSingleLoadBagList().size(); s++) {
                            for(int sc = 0; sc < tempBagList.size(); sc++) {
                                if(tempBagList.get(sc).bagCode.equals(wholeItem.getSingleLoadBagList().get(s))) {
                                    tempBagList.get(sc).exist = true;
                                    break;
                                }
                            }
                            Map<String, String> item = new HashMap<>();
                            item.put("code",wholeItem.getSingleLoadBagList().get(s));
                            item.put("manifest","");
                            item.put("codeType","行李号");
                            mLists.add(item);
                        }
                    }
                    // Tasks are matched to bag codes by uniqueCode, but each row shows the task's
                    // board. A "舱单" task carries its uniqueCode as manifest with codeType "板箱",
                    // which the detail screen turns back into a "舱单" request.
                    if(wholeItem.getTaskList().size() > 0) {
                        for(int t = 0; t < wholeItem.getTaskList().size(); t++) {
                            for(int tc = 0; tc < tempBagList.size(); tc++) {
                                if(tempBagList.get(tc).bagCode.equals(wholeItem.getTaskList().get(t).getUniqueCode())) {
                                    tempBagList.get(tc).exist = true;
                                    break;
                                }
                            }
                            Map<String, String> item = new HashMap<>();
                            item.put("code",wholeItem.getTaskList().get(t).getBoard());
                            switch (wholeItem.getTaskList().get(t).getType()) {
                                case "舱单":
                                    item.put("manifest",wholeItem.getTaskList().get(t).getUniqueCode());
                                    item.put("codeType","板箱");
                                    break;
                                default:
                                    item.put("manifest","");
                                    item.put("codeType","行李号");
                                    break;
                            }
                            mLists.add(item);
                        }
                    }
                    // Unseen bag codes are added last. Example: bagCodeList [A,B,C], single-load
                    // [A] and one 舱单 task (uniqueCode B, board P1) give the rows A 行李号, P1 板箱/B,
                    // then C 行李号.
                    for(int tl = 0; tl < tempBagList.size(); tl++) {
                        if(!tempBagList.get(tl).exist) {
                            Map<String, String> item = new HashMap<>();
                            item.put("code",tempBagList.get(tl).bagCode);
                            item.put("manifest","");
                            item.put("codeType","行李号");
                            mLists.add(item);
                        }
                    }
                }
                adapter.notifyDataSetChanged(); // 这可以通过创建新的adapter改进
                // The list is shown when there are rows, and the tips view when there are none.
                if(mLists.size() > 0) {
                    if(listview.getVisibility() != View.VISIBLE) {
                        listview.setVisibility(View.VISIBLE);
                    }
                    if(tips.getVisibility() != View.GONE) {
                        tips.setVisibility(View.GONE);
                    }
                } else {
                    if(listview.getVisibility() != View.GONE) {
                        listview.setVisibility(View.GONE);
                    }
                    if(tips.getVisibility() != View.VISIBLE) {
                        tips.setVisibility(View.VISIBLE);
                    }
                }

            }
            @Override
            public void onError(Throwable e) {
                // The polling flag is passed to the toast helper along with the error.
                MyThrowableFunction.wordsPollingToast(mcontext, e, polling);
                onComplete();
            }
            @Override
            public void onComplete() { }
        });
    }

    /**
     * Pairs a bag code with whether a single-load bag or a task has already matched it. Only
     * unmatched codes get their own row.
     */
    private class BagCodeCheck {
        public String bagCode;
        public Boolean exist;
        public BagCodeCheck(String code) {
            bagCode = code;
            exist = false;
        }
        public BagCodeCheck(String code, Boolean bExist) {
            bagCode = code;
            exist = bExist;
        }
    }

    private void actionBarBack() {
        finish();
    }
}
