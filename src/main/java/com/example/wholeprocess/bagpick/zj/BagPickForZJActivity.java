/*
 * Lists the lookup requests the current user has sent, optionally narrowed by a flight number, and
 * opens the new-lookup, history and per-item detail screens. getData posts the account, nickname
 * and flight text as JSON on an IO thread and handles the reply on the main thread, filling the
 * adapter or clearing it. It runs on every onStart, so the list reloads whenever the user returns
 * from a screen opened here, and again when the flight button is pressed.
 */
package com.example.wholeprocess.bagpick.zj;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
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
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 航服提行李：本人发出的查找请求列表，可发起新的查找请求、查看历史
 */
public class BagPickForZJActivity extends AppCompatActivity {
    private static final String TAG = "BagPickZJ";
    private BagPickAdapter adapter;
    private EditText editText_flight;
    private Button btn_new, btn_history, btn_enter_flight;
    private ListView listView;
    /**
     * Field initializers run before onCreate, so these hold whatever the repository had when this
     * activity object was built; a login change after that is not seen by this instance.
     */
    private String account = UserRepository.getInstance().getUserName();
    private String username = UserRepository.getInstance().getNickName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bag_pick_for_zj);

        initView();
    }

    private void initView() {
        btn_new = (Button) findViewById(R.id.btn_bagpick_zj_new);
        btn_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BagPickForZJActivity.this, BagPickNormalActivity.class);
                startActivity(intent);
            }
        });

        btn_history = (Button) findViewById(R.id.btn_bagpick_zj_history);
        btn_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BagPickForZJActivity.this, BagPickZJHistoryActivity.class);
                startActivity(intent);
            }
        });

        btn_enter_flight = (Button) findViewById(R.id.btn_bagpick_zj_enter_flight);
        btn_enter_flight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getData();
            }
        });
        editText_flight = (EditText) findViewById(R.id.editText_bagpick_zj_flight);

        listView = (ListView) findViewById(R.id.listview_bagpick_zj);
        adapter = new BagPickAdapter(new ArrayList<BagPickMsgModel>(), this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Rows are BagPickMsgModel objects placed by getData; only key_id is handed to the
                // detail screen.
                BagPickMsgModel bagPickMsgModel = (BagPickMsgModel) adapter.getItem(i);
                Intent intent = new Intent(BagPickForZJActivity.this, BaggageInfoActivity.class);
                intent.putExtra(BaggageInfoActivity.KEY_ID, bagPickMsgModel.getKey_id());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloading here rather than in onCreate refreshes the list each time the screen becomes
        // visible again, for example after BagPickNormalActivity finishes following a successful
        // send.
        getData();
    }

    private void getData() {
        Map<String, Object> map = new HashMap<>();
        // Sent untrimmed and as typed; an empty box sends an empty string rather than leaving the
        // key out.
        map.put("flt", editText_flight.getText().toString());
        map.put("account", account);
        map.put("username", username);
        map.put("pageno", "0");
        map.put("pagenum", "0");
        String jsonString = new Gson().toJson(map);
        // Gson turns the map into one flat JSON object with all five keys as strings; HashMap
        // decides the key order, which does not change the meaning of the JSON.
        RequestBody body = RequestBody.create(jsonString, MediaType.parse("application/json; charset=utf-8"));

        HttpRequest_bagpick_interface rri_bagpick = new BagPickRetrofit().GetBagPickRetrofit().create(HttpRequest_bagpick_interface.class);
        rri_bagpick
                .getbagpickmsgdataforhfbyown(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<BagPickResponseBean>() {
                    @Override
                    public void onNext(@NonNull BagPickResponseBean bagPickResponseBean) {
                        // Only the string "200" counts as success; each JSON object in data is
                        // converted to BagPickMsgModel in order, and the result replaces the
                        // adapter's list.
                        if (bagPickResponseBean.getResultcode().equals("200")) {
                            List<BagPickMsgModel> bagPickMsgModelList = new ArrayList<>();
                            Gson gson = new Gson();
                            for (JsonObject arrayObject : bagPickResponseBean.getData()) {
                                bagPickMsgModelList.add(gson.fromJson(arrayObject, BagPickMsgModel.class));
                            }
                            adapter.setDataList(bagPickMsgModelList);
                            Toast.makeText(BagPickForZJActivity.this, "查询完毕", Toast.LENGTH_LONG).show();
                        } else {
                            // Any other code clears the list, so rows from an earlier query don't
                            // stay on screen under the server's message.
                            Log.i(TAG, bagPickResponseBean.getResultcode() + bagPickResponseBean.getMessage());
                            adapter.clearDataList();
                            Toast.makeText(BagPickForZJActivity.this, bagPickResponseBean.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        Log.e(TAG, "getbagpickmsgdataforhfbyown", e);
                        // A transport failure also empties the list instead of leaving the
                        // previous results.
                        adapter.clearDataList();
                        Toast.makeText(BagPickForZJActivity.this, "查询失败", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
