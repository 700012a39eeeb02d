/*
 * Searches baggage by flight, destination, bag code, passenger and time range, then lets the user
 * send a lookup request for one result after entering a slot number (槽口号). The form starts with
 * today's period from Calculation and sits in an ExpandLayout that collapses on search; the bar
 * above it always shows the current conditions. search sends only the non-empty fields to the base
 * service and maps each returned item into a display bean for the list. Tapping a row opens a
 * dialog that requires the slot number, and sendRequest posts the row plus that number to the
 * lookup service, closing this screen on result code 200.
 */
package com.example.wholeprocess.bagpick.zj;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextSwitcher;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.example.wholeprocess.Login.UserRepository;
import com.example.wholeprocess.R;
import com.example.wholeprocess.bagpick.BagPickRetrofit;
import com.example.wholeprocess.bagpick.HttpRequest_bagpick_interface;
import com.example.wholeprocess.bagpick.models.BagPickResponseWithoutDataBean;
import com.example.wholeprocess.util.Calculation;
import com.example.wholeprocess.widget.ExpandLayout;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * 航服查找行李：按条件查询行李，选中一件发出查找请求
 */
public class BagPickNormalActivity extends AppCompatActivity {
    private static final String TAG = "BagPickNormal";

    /**
     * ButterKnife.bind fills these fields in onCreate; they are null before that call, which is
     * why it runs before initView.
     */
    @BindView(R.id.listview_bagpick_result)
    ListView listview_bagpick_result;
    @BindView(R.id.bag_pick_searchBar)
    LinearLayout bag_pick_searchBar;
    @BindView(R.id.layout_bagpick_search_edit_selectsp)
    LinearLayout layout_bagpick_search_edit;
    @BindView(R.id.expandLayout_bag_pick)
    ExpandLayout expandLayout_bag_pick;
    @BindView(R.id.bag_pick_search_title)
    TextSwitcher bag_pick_search_title;
    @BindView(R.id.editText_bagpick_search_edit_BeginTimeFilter)
    EditText editText_BeginTime;
    @BindView(R.id.editText_bagpick_search_edit_EndTimeFilter)
    EditText editText_EndTime;
    @BindView(R.id.editText_bagpick_search_edit_flight)
    EditText editText_flight;
    @BindView(R.id.autotv_bagpick_search_edit_destination)
    EditText editText_destination;
    @BindView(R.id.editText_bagpick_search_edit_bagcode)
    EditText editText_bagcode;
    @BindView(R.id.editText_bagpick_search_edit_psrname)
    EditText editText_psrname;
    @BindView(R.id.bagpick_search_progressBar)
    ProgressBar progressBar;

    private BagPickNormalAdapter adapter;
    /**
     * Copied from UserRepository when the activity object is built, before onCreate; sendRequest
     * sends these copies, not the repository's current values.
     */
    private String account = UserRepository.getInstance().getUserName();
    private String username = UserRepository.getInstance().getNickName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bag_pick_normal);
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        setTitle("查找行李");
        // The time range defaults to today's start and end as formatted by Calculation, so an
        // untouched search sends today's period as startTime and endTime.
        Calculation.TwoTimeModel today = Calculation.getTodayPeriod();
        editText_BeginTime.setText(today.start);
        editText_EndTime.setText(today.end);
        // Runs after the default times are set, so from the start the bar reads "查询条件：从 <start>  至
        // <end>  ".
        setSearchTitle();

        // 点条件栏展开或收起查询条件
        bag_pick_searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expandLayout_bag_pick.toggleExpand();
            }
        });

        adapter = new BagPickNormalAdapter(new ArrayList<BagPickSearchResultDisplayBean>(), this);
        listview_bagpick_result.setAdapter(adapter);
        listview_bagpick_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                doPopRequestDialog((BagPickSearchResultDisplayBean) adapter.getItem(i));
            }
        });
    }

    @OnClick({R.id.btn_bagpick_search_edit_clear, R.id.btn_bagpick_search_edit_confirm})
    public void onClick(View view) {
        switch (view.getId()) {
            // Clearing empties the time fields too, so a search right after Clear sends no
            // startTime or endTime at all; the list is emptied and the bar then reads "查询条件：无".
            case R.id.btn_bagpick_search_edit_clear:
                editText_BeginTime.setText("");
                editText_EndTime.setText("");
                editText_flight.setText("");
                editText_destination.setText("");
                editText_bagcode.setText("");
                editText_psrname.setText("");
                adapter.clear();
                setSearchTitle();
                break;

            case R.id.btn_bagpick_search_edit_confirm:
                search();
                break;

            default:
                break;
        }
    }

    /**
     * 条件栏显示当前的查询条件
     */
    private void setSearchTitle() {
        // The order is fixed: flight, destination, bag code, passenger, then from/to. Each
        // non-empty value adds "name value" plus two spaces, so flight AB123 alone gives "查询条件：航班
        // AB123  ".
        StringBuilder title = new StringBuilder();
        appendCondition(title, "航班", editText_flight);
        appendCondition(title, "目的站", editText_destination);
        appendCondition(title, "行李号", editText_bagcode);
        appendCondition(title, "旅客", editText_psrname);
        appendCondition(title, "从", editText_BeginTime);
        appendCondition(title, "至", editText_EndTime);
        bag_pick_search_title.setText(title.length() == 0 ? "查询条件：无" : "查询条件：" + title);
    }

    private void appendCondition(StringBuilder title, String name, EditText editText) {
        // Values are trimmed, so a field holding only spaces counts as empty and is left out of
        // the title.
        String value = editText.getText().toString().trim();
        if (!TextUtils.isEmpty(value)) {
            title.append(name).append(" ").append(value).append("  ");
        }
    }

    private void putIfNotEmpty(Map<String, String> map, String key, String value) {
        // Empty fields are left out of the map entirely, so the service sees no key rather than an
        // empty value; TextUtils.isEmpty also treats null as empty.
        if (!TextUtils.isEmpty(value)) {
            map.put(key, value);
        }
    }

    private void search() {
        Map<String, String> map = new HashMap<>();
        putIfNotEmpty(map, "bagCode", editText_bagcode.getText().toString().trim());
        // Flight and destination are upper-cased, so "ab123" is sent as "AB123"; bag code and
        // passenger name keep the case they were typed in.
        putIfNotEmpty(map, "flight", editText_flight.getText().toString().trim().toUpperCase());
        putIfNotEmpty(map, "dest", editText_destination.getText().toString().trim().toUpperCase());
        putIfNotEmpty(map, "traveler", editText_psrname.getText().toString().trim());
        putIfNotEmpty(map, "startTime", editText_BeginTime.getText().toString().trim());
        putIfNotEmpty(map, "endTime", editText_EndTime.getText().toString().trim());
        // A single page of up to 65535 items is requested, and the list has no paging of its own.
        map.put("page", "1");
        map.put("pageSize", "65535");

        // Hidden again in onComplete or onError, whichever ends the stream.
        progressBar.setVisibility(View.VISIBLE);
        expandLayout_bag_pick.collapse();
        setSearchTitle();

        // Searching uses the base Retrofit while sendRequest uses the bag-pick one, so the two
        // calls go through different Retrofit instances.
        HttpRequest_bagpick_interface service = new BagPickRetrofit().GetBaseRetrofit().create(HttpRequest_bagpick_interface.class);
        service.GetBagBaseMsg(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Response<ResponseBody>>() {
                    @Override
                    public void onNext(Response<ResponseBody> value) {
                        // A new list is built for every reply. If the body is null or reading it
                        // throws IOException, the list stays empty, still replaces the old
                        // results, and the no-match toast shows.
                        List<BagPickSearchResultDisplayBean> list = new ArrayList<>();
                        try {
                            if (value.body() != null) {
                                // The body is read in full and parsed as a JSON array. Each
                                // element becomes a BaggageResponse whose bag code, flight, fsdtd,
                                // traveler and dest are copied into the display bean's label,
                                // flight, etd, passenger and destination.
                                String response = new String(value.body().bytes());
                                Gson gson = new Gson();
                                for (JsonElement bean : JsonParser.parseString(response).getAsJsonArray()) {
                                    BaggageResponse baggage = gson.fromJson(bean, BaggageResponse.class);
                                    BagPickSearchResultDisplayBean display = new BagPickSearchResultDisplayBean();
                                    display.setBaggageLabel(baggage.getBagCode());
                                    display.setFlight(baggage.getFlight());
                                    display.setEtd(baggage.getFsdtd());
                                    display.setPassenger(baggage.getTraveler());
                                    display.setDestination(baggage.getDest());
                                    list.add(display);
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        adapter.setDataList(list);
                        if (list.size() <= 0) {
                            Toast.makeText(BagPickNormalActivity.this, "无匹配行李信息", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "GetBagBaseMsg", e);
                        Toast.makeText(BagPickNormalActivity.this, "查询失败", Toast.LENGTH_LONG).show();
                        // onError ends the stream without onComplete, so the progress bar has to
                        // be hidden here as well.
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onComplete() {
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }

    // 同 BagPickForZXActivity.doPopInputChannelDialog：须填槽口号才发出查找请求
    private void doPopRequestDialog(final BagPickSearchResultDisplayBean bean) {
        // This input view exists only inside this dialog; its text is read when the positive
        // button is pressed.
        final EditText editText = new EditText(this);
        editText.setHint("请填写槽口号");
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("提示框")
                .setMessage("确定发出查找请求（" + bean.getBaggageLabel() + "）？")
                .setView(editText)
                .setPositiveButton("确定", null)
                .setNegativeButton("取消", null)
                .show();
        // getButton returns the button only after show. The builder was given a null listener
        // because AlertDialog closes on any click of a builder-set button; this replacement
        // dismisses only when a slot number is entered, so an empty entry keeps the dialog open
        // with a toast.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(editText.getText())) {
                    Toast.makeText(BagPickNormalActivity.this, "请输入槽口号", Toast.LENGTH_SHORT).show();
                } else {
                    dialog.dismiss();
                    sendRequest(bean, editText.getText().toString());
                }
            }
        });
    }

    private void sendRequest(BagPickSearchResultDisplayBean bean, String channel) {
        Map<String, String> map = new HashMap<>();
        // The body carries the selected row's fields under the lookup service's own key names
        // (bag_code, flt, f_etd, passenger_name, passenger_destination), plus reqposition for the
        // slot number, as one flat JSON object.
        map.put("account", account);
        map.put("username", username);
        map.put("bag_code", bean.getBaggageLabel());
        map.put("flt", bean.getFlight());
        map.put("f_etd", bean.getEtd());
        map.put("passenger_name", bean.getPassenger());
        map.put("passenger_destination", bean.getDestination());
        map.put("reqposition", channel);
        RequestBody body = RequestBody.create(new Gson().toJson(map), MediaType.parse("application/json; charset=utf-8"));

        HttpRequest_bagpick_interface service = new BagPickRetrofit().GetBagPickRetrofit().create(HttpRequest_bagpick_interface.class);
        service.sendbagpickmsgreq(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<BagPickResponseWithoutDataBean>() {
                    @Override
                    public void onNext(BagPickResponseWithoutDataBean msg) {
                        // The server message is shown for every reply; only result code "200"
                        // finishes this screen and returns to whichever screen opened it.
                        Toast.makeText(BagPickNormalActivity.this, msg.getMessage(), Toast.LENGTH_LONG).show();
                        if (msg.getResultcode().equals("200")) {
                            finish();
                        } else {
                            Log.i(TAG, msg.getResultcode() + msg.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "sendbagpickmsgreq", e);
                        // On failure the screen stays open, so the user can pick the row again and
                        // resend.
                        Toast.makeText(BagPickNormalActivity.this, "发送失败", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
