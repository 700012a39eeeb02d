/*
 * Shows past lookup requests either for one flight or for one date and the current account, with a
 * date picker and row taps that open the detail screen. onCreate writes today's date in yyyy-MM-dd
 * form and loads that date at once. Both queries go through toBody, which adds the paging fields
 * and serializes the map to JSON. They then go through request, which runs the call on an IO
 * thread and fills or clears the one adapter on the main thread.
 */
package com.example.wholeprocess.bagpick.zj;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.example.wholeprocess.Login.UserRepository;
import com.example.wholeprocess.R;
import com.example.wholeprocess.bagpick.BagPickRetrofit;
import com.example.wholeprocess.bagpick.BaggageInfoActivity;
import com.example.wholeprocess.bagpick.HttpRequest_bagpick_interface;
import com.example.wholeprocess.bagpick.models.BagPickMsgModel;
import com.example.wholeprocess.bagpick.models.BagPickResponseBean;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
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

/**
 * 历史查找信息（航服）：按航班或按日期查询查找请求
 */
public class BagPickZJHistoryActivity extends AppCompatActivity {
    private static final String TAG = "BagPickZJHistory";

    @BindView(R.id.editText_bagpick_flight_baggage_flight)
    EditText editText_flight;
    @BindView(R.id.textView_bagpick_flight_baggage_date)
    TextView textView_date;
    @BindView(R.id.listview_bagpick_flight_baggage_history)
    ListView listview;

    BagPickAdapter adapter;
    /**
     * Read from UserRepository once, when this activity object is built, and sent only with the
     * date query; the flight query carries no account.
     */
    private String account = UserRepository.getInstance().getUserName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bag_pick_zj_history);
        ButterKnife.bind(this);

        initView();
        // Set before getDataByDate, so the first query uses the device's local date in the same
        // yyyy-MM-dd shape the picker writes.
        textView_date.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis())));
        getDataByDate();
    }

    private void initView() {
        setTitle("历史查找信息");
        textView_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePickDialog();
            }
        });

        adapter = new BagPickAdapter(new ArrayList<BagPickMsgModel>(), this);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Rows are BagPickMsgModel items placed by request; only key_id is handed to the
                // detail screen.
                BagPickMsgModel bagPickMsgModel = (BagPickMsgModel) adapter.getItem(i);
                Intent intent = new Intent(BagPickZJHistoryActivity.this, BaggageInfoActivity.class);
                intent.putExtra(BaggageInfoActivity.KEY_ID, bagPickMsgModel.getKey_id());
                startActivity(intent);
            }
        });
    }

    @OnClick({R.id.btn_bagpick_flight_baggage_query_by_flight, R.id.btn_bagpick_flight_baggage_query_by_date})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_bagpick_flight_baggage_query_by_flight:
                getDataByFlight();
                break;

            case R.id.btn_bagpick_flight_baggage_query_by_date:
                getDataByDate();
                break;

            default:
                break;
        }
    }

    /**
     * Adds pageno and pagenum as "0" to the caller's map in place, then serializes the whole map
     * as one JSON object body.
     */
    private RequestBody toBody(Map<String, String> map) {
        map.put("pageno", "0");
        map.put("pagenum", "0");
        return RequestBody.create(new Gson().toJson(map), MediaType.parse("application/json; charset=utf-8"));
    }

    private HttpRequest_bagpick_interface service() {
        return new BagPickRetrofit().GetBagPickRetrofit().create(HttpRequest_bagpick_interface.class);
    }

    private void getDataByFlight() {
        Map<String, String> map = new HashMap<>();
        // Trimmed and upper-cased; an empty box is still sent, as an empty flt value.
        map.put("flt", editText_flight.getText().toString().trim().toUpperCase());
        request(service().getbagpickmsgdataforhfbyflt(toBody(map)));
    }

    private void getDataByDate() {
        Map<String, String> map = new HashMap<>();
        // The date is sent exactly as displayed, so both today's default and a picked date reach
        // the server as yyyy-MM-dd.
        map.put("date", textView_date.getText().toString());
        map.put("account", account);
        request(service().getbagpickmsgdataforhfhistory(toBody(map)));
    }

    /**
     * Both queries share this method, so the one adapter shows whichever reply arrives last, and a
     * failure or a non-200 code empties it.
     */
    private void request(Observable<BagPickResponseBean> observable) {
        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<BagPickResponseBean>() {
                    @Override
                    public void onNext(@NonNull BagPickResponseBean bagPickResponseBean) {
                        // Only "200" counts as success; each data object is converted to
                        // BagPickMsgModel in order.
                        if (bagPickResponseBean.getResultcode().equals("200")) {
                            List<BagPickMsgModel> bagPickMsgModelList = new ArrayList<>();
                            Gson gson = new Gson();
                            for (JsonObject arrayObject : bagPickResponseBean.getData()) {
                                bagPickMsgModelList.add(gson.fromJson(arrayObject, BagPickMsgModel.class));
                            }
                            adapter.setDataList(bagPickMsgModelList);
                        } else {
                            // Clearing before the message is shown keeps the previous query's
                            // results from staying on screen under an error.
                            adapter.clearDataList();
                            Log.i(TAG, bagPickResponseBean.getResultcode() + bagPickResponseBean.getMessage());
                            Toast.makeText(BagPickZJHistoryActivity.this, bagPickResponseBean.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        Log.e(TAG, "history", e);
                        adapter.clearDataList();
                        Toast.makeText(BagPickZJHistoryActivity.this, "查询失败", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onComplete() {
                        // onComplete follows onNext, so "查询完毕" also appears after a non-200 reply,
                        // right after its message toast; after onError it does not appear.
                        Toast.makeText(BagPickZJHistoryActivity.this, "查询完毕", Toast.LENGTH_LONG).show();
                    }
                });
    }

    void showDatePickDialog() {
        // The picker opens on today's date from Calendar, not on the date already shown in the
        // text view.
        Calendar calendar = Calendar.getInstance();

        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    // The picker's month is 0-based, so adding 1 and zero-padding turn month index
                    // 0 and day 7 into "01" and "07". Only the text changes here; no query runs
                    // until the by-date button is pressed.
                    @Override
                    public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                        //i:年份  i1:月份(0-11)  i2:天数(1-31)
                        textView_date.setText(String.format("%d-%02d-%02d", i, i1 + 1, i2));
                    }
                }, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH))
                .show();
    }
}
