/*
 * Lists past bag-pick lookups for one day, chosen with a date picker, and opens a row's baggage
 * details on tap. The date text view is the trigger: every change to its text fires the
 * TextWatcher, which picks the query by the user's claims. That includes initData setting today's
 * date as well as the picker. Leaders get getDataForLeader, users with the BagPick_ZX claim get
 * getData, and both fill or clear the shared adapter from the reply. onCreate must create the
 * formatter, then register the watcher in initView, then set the date in initData, so that the
 * first query runs when the screen opens.
 */
package com.example.wholeprocess.bagpick.zx;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.example.wholeprocess.Login.UserRepository;
import com.example.wholeprocess.R;
import com.example.wholeprocess.bagpick.BagPickRetrofit;
import com.example.wholeprocess.bagpick.BaggageInfoActivity;
import com.example.wholeprocess.bagpick.HttpRequest_bagpick_interface;
import com.example.wholeprocess.bagpick.models.BagPickMsgModel;
import com.example.wholeprocess.bagpick.models.BagPickResponseBean;
import com.example.wholeprocess.bagpick.zj.BagPickAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class BagPickZXHistoryActivity extends AppCompatActivity {
    private static final String TAG = "BagPickZXHistory";
    ListView listview_his;
    TextView text_his_date;
    BagPickAdapter adapter;
    SimpleDateFormat sdf;
    /**
     * Taken from the singleton when the activity is constructed; only getData sends account, and
     * neither query sends username.
     */
    private String account=UserRepository.getInstance().getUserName();
    private String username=UserRepository.getInstance().getNickName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bag_pick_zx_history);

        // Created before initView and initData because initData formats today's date with it. Its
        // pattern matches the text the picker writes, so both paths produce the same date format.
        sdf=new SimpleDateFormat("yyyy-MM-dd");
        initView();
        initData();
    }

    private void initView() {
        setTitle("历史查找信息");
        text_his_date=(TextView) findViewById(R.id.text_bagpick_zx_his_date);
        text_his_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePickDialog();
            }
        });

        // The watcher sits on the text view rather than in the picker callback, so setting the
        // text from anywhere issues a query.
        text_his_date.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The text is sent as-is; both writers in this class produce the yyyy-MM-dd form.
                String date=editable.toString();
                // The leader claim is checked first and wins when a user has both. With neither
                // claim no request is made and the list keeps its current rows.
                if (UserRepository.getInstance().getClaim("BagPick_Leader")) {
                    getDataForLeader(date);
                }else if (UserRepository.getInstance().getClaim("BagPick_ZX")){
                    getData(date);
                }
            }
        });

        listview_his=(ListView) findViewById(R.id.listview_text_bagpick_zx_his);
        // Empty until the reply for the initial date arrives.
        adapter=new BagPickAdapter(new ArrayList(),this);
        listview_his.setAdapter(adapter);
        listview_his.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                BagPickMsgModel bagPickMsgModel=(BagPickMsgModel) adapter.getItem(i);
                Intent intent=new Intent(BagPickZXHistoryActivity.this,BaggageInfoActivity.class);
                intent.putExtra("key_id",bagPickMsgModel.getKey_id());
                startActivity(intent);
            }
        });
    }

    private void initData() {
        // Today's date in the device's default time zone. Setting it fires the watcher registered
        // in initView, which runs the first query.
        Date date=new Date(System.currentTimeMillis());
        text_his_date.setText(sdf.format(date));
    }

    private void getData(String date) {
        Map<String,Object> map=new HashMap<>();
        // Request for this account's own history: date, account and the paging strings, with no
        // username.
        map.put("date",date);
        map.put("account",account);
        map.put("pageno","0");
        map.put("pagenum","0");
        Gson gson=new Gson();
        String jsonString=gson.toJson(map);
        RequestBody body= RequestBody.create(jsonString,MediaType.parse("application/json; charset=utf-8"));

        BagPickRetrofit bagPickRetrofit=new BagPickRetrofit();
        HttpRequest_bagpick_interface rbi= bagPickRetrofit.GetBagPickRetrofit().create(HttpRequest_bagpick_interface.class);
        rbi.getbagpickmsgdataforzxhistory(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<BagPickResponseBean>() {
                    @Override
                    public void onNext(@NonNull BagPickResponseBean bagPickResponseBean) {
                        // Only the string "200" is success. Any other code clears the list and
                        // shows the server message, and onComplete then still shows the finished
                        // toast as well.
                        if (bagPickResponseBean.getResultcode().equals("200")) {
                            List<JsonObject> array = bagPickResponseBean.getData();
                            List<BagPickMsgModel> bagPickMsgModelList = new ArrayList<>();
                            Gson gson = new Gson();
                            // Gson maps each JSON object to a BagPickMsgModel; an empty data array
                            // leaves the list empty.
                            for (JsonObject arrayObject : array) {
                                bagPickMsgModelList.add(gson.fromJson(arrayObject, BagPickMsgModel.class));
                            }
                            adapter.setDataList(bagPickMsgModelList);
                        }else{
                            adapter.clearDataList();
                            Log.i(TAG,bagPickResponseBean.getResultcode()+bagPickResponseBean.getMessage());
                            Toast.makeText(BagPickZXHistoryActivity.this,bagPickResponseBean.getMessage(),Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // On failure only this toast appears, because RxJava delivers either
                        // onError or onComplete, never both.
                        adapter.clearDataList();
                        Log.e(TAG,"getData error",e);
                        Toast.makeText(BagPickZXHistoryActivity.this,"查询失败："+e.getMessage(),Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onComplete() {
                        // Runs after onNext for both success and non-200 replies.
                        Toast.makeText(BagPickZXHistoryActivity.this,"查询完毕",Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Leader variant: the same body without an account field, sent to the admin history endpoint.
     */
    private void getDataForLeader(String date){
        Map<String,Object> map=new HashMap<>();
        map.put("date",date);
        map.put("pageno","0");
        map.put("pagenum","0");
        Gson gson=new Gson();
        String jsonString=gson.toJson(map);
        RequestBody body=RequestBody.create(jsonString,MediaType.parse("application/json; charset=utf-8"));

        BagPickRetrofit bagPickRetrofit=new BagPickRetrofit();
        HttpRequest_bagpick_interface rri_bagpick=bagPickRetrofit.GetBagPickRetrofit().create(HttpRequest_bagpick_interface.class);
        // Same threading as getData: the network call runs on IO and the adapter updates run on
        // the main thread.
        rri_bagpick
                .getbagpickmsgdataforadminhistory(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<BagPickResponseBean>() {
                    @Override
                    public void onNext(@NonNull BagPickResponseBean bagPickResponseBean) {
                        if(bagPickResponseBean.getResultcode().equals("200")) {
                            List<JsonObject> array = bagPickResponseBean.getData();
                            List<BagPickMsgModel> bagPickMsgModelList = new ArrayList<>();
                            Gson gson = new Gson();
                            for (JsonObject arrayObject : array) {
                                bagPickMsgModelList.add(gson.fromJson(arrayObject, BagPickMsgModel.class));
                            }
                            adapter.setDataList(bagPickMsgModelList);
                        }else{
                            adapter.clearDataList();
                            Log.i(TAG,bagPickResponseBean.getResultcode()+bagPickResponseBean.getMessage());
                            Toast.makeText(BagPickZXHistoryActivity.this,bagPickResponseBean.getMessage(),Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        adapter.clearDataList();
                        Log.e(TAG,"getDataForLeader error",e);
                        Toast.makeText(BagPickZXHistoryActivity.this,"查询失败："+e.getMessage(),Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onComplete() {
                        Toast.makeText(BagPickZXHistoryActivity.this,"查询完毕",Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Opens preset to today. Choosing a date rewrites the text view, which the watcher turns into
     * a new query; cancelling leaves the text unchanged, so no query runs.
     */
    void showDatePickDialog(){
        Calendar calendar=Calendar.getInstance();

        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    // DatePicker months are 0-based, so one is added, and month and day are
                    // zero-padded: month index 0 and day 7 become -01-07, matching the sdf
                    // pattern.
                    @Override
                    public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                        //i:年份  i1:月份(0-11)  i2:天数(1-31)
                        text_his_date.setText(String.format("%d-%02d-%02d", i, i1 + 1, i2));
                    }
                },calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH))
                .show();
    }
}
