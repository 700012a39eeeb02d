/*
 * Shows the bag-pick rows for one flight and lets the user open a row's baggage details, either by
 * tapping it or by scanning a bag code. getData posts the flight text plus the logged-in account
 * and nickname as JSON. It then replaces the shared adapter's list with the parsed rows, or clears
 * the list on a non-200 reply or an error. onStart reruns that query each time the screen becomes
 * visible, so returning from the scan, history or detail screens refreshes the list. A scan result
 * comes back through onActivityResult, which looks the code up among the rows the adapter holds at
 * that moment.
 */
package com.example.wholeprocess.bagpick.zx;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class BagPickForZXActivity extends AppCompatActivity {
    /**
     * Request code for the scan screen; onActivityResult acts only when this comes back together
     * with BagPickScan.BAG_PICK_RESULT_CODE.
     */
    private static final int REQUEST_CODE = 181;
    private static final String TAG = "BagPickZX";
    private BagPickAdapter adapter;
    private EditText editText_flight;
    private Button btn_scan,btn_history,btn_enter_flight;
    private ListView listView;
    /**
     * Read from the UserRepository singleton once, when the activity object is constructed, so a
     * later login change is not seen by this instance; both values go into every flight query.
     */
    private String account=UserRepository.getInstance().getUserName();
    private String username=UserRepository.getInstance().getNickName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bag_pick_for_zx);

        // initView must run first because it creates the adapter and finds editText_flight, and
        // both are used by getData, which onStart calls after onCreate.
        initView();
        initData();
    }

    private void initData() {

    }

    private void initView() {
        btn_scan=(Button) findViewById(R.id.btn_bagpick_zx_scan);
        btn_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(BagPickForZXActivity.this,BagPickScan.class);
                // Started for a result so the scanned code returns to onActivityResult.
                startActivityForResult(intent,REQUEST_CODE);
            }
        });

        btn_history=(Button) findViewById(R.id.btn_bagpick_zx_history);
        btn_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(BagPickForZXActivity.this,BagPickZXHistoryActivity.class);
                startActivity(intent);
            }
        });
                
        btn_enter_flight=(Button) findViewById(R.id.btn_bagpick_zx_enter_flight);
        btn_enter_flight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Manual query; the same query also runs automatically in onStart.
                getData();
            }
        });
        editText_flight=(EditText) findViewById(R.id.editText_bagpick_zx_flight);

        listView=(ListView) findViewById(R.id.listview_bagpick_zx);
        // Starts empty; only getData's reply fills it.
        adapter=new BagPickAdapter(new ArrayList(),this);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tapped row is the adapter's item at that position, and only its key_id is
                // passed to the detail screen.
                BagPickMsgModel bagPickMsgModel=(BagPickMsgModel) adapter.getItem(i);
                Intent intent=new Intent(BagPickForZXActivity.this,BaggageInfoActivity.class);
                intent.putExtra("key_id",bagPickMsgModel.getKey_id());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on first display and on every return to this screen, using whatever flight text is
        // in the box at that moment; an empty box still sends a query with an empty flt.
        getData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both codes must match, so a result with any other code, for example RESULT_CANCELED, is
        // ignored.
        if (requestCode==REQUEST_CODE&&resultCode== BagPickScan.BAG_PICK_RESULT_CODE){
            String result=data.getStringExtra("result");
            if (!TextUtils.isEmpty(result)) {
                Intent intent=new Intent(this,BaggageInfoActivity.class);
                // Linear search by bag code with no break. If two rows share a code, the later
                // row's key_id overwrites the earlier one: rows 0 and 3 both matching leave row
                // 3's key_id in the intent.
                for (int i = 0; i < adapter.getCount(); i++) {
                    BagPickMsgModel row = (BagPickMsgModel) adapter.getItem(i);
                    if (result.equals(row.getBag_code())) intent.putExtra("key_id", row.getKey_id());
                }
                // The extra exists only when some row matched, so a code that is not in the
                // current list shows the not-found toast instead of opening the detail screen.
                if (intent.hasExtra("key_id")) {
                    startActivity(intent);
                } else {
                    Toast.makeText(this,"未找到该行李",Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private void getData() {
        Map<String,Object> map=new HashMap<>();
        map.put("flt",editText_flight.getText().toString());
        map.put("account",account);
        map.put("username",username);
        // Paging values go out as JSON strings rather than numbers because they are put into the
        // map as String.
        map.put("pageno","0");
        map.put("pagenum","0");
        Gson gson=new Gson();
        String jsonString=gson.toJson(map);
        // Gson serialises the map into a flat JSON object body; HashMap gives no fixed key order.
        RequestBody body=RequestBody.create(jsonString,MediaType.parse("application/json; charset=utf-8"));

        // A new Retrofit wrapper and service proxy are built for every query.
        BagPickRetrofit retrofit=new BagPickRetrofit();
        HttpRequest_bagpick_interface rri_bagpick=retrofit.GetBagPickRetrofit().create(HttpRequest_bagpick_interface.class);

        // The request runs on the IO scheduler and its callbacks run on the main thread, so the
        // adapter and the toasts are touched only from the UI thread.
        rri_bagpick
                .getbagpickmsgdataforzx(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<BagPickResponseBean>() {
                    @Override
                    public void onNext(@NonNull BagPickResponseBean bagPickResponseBean) {
                        // Only the exact string "200" counts as success; any other code clears the
                        // list and shows the server's message.
                        if(bagPickResponseBean.getResultcode().equals("200")) {
                            List<JsonObject> array = bagPickResponseBean.getData();
                            List<BagPickMsgModel> bagPickMsgModelList = new ArrayList<>();
                            Gson gson = new Gson();
                            // Gson maps each JSON object in data to a BagPickMsgModel by field
                            // name. An empty data array gives an empty list and still shows the
                            // finished toast.
                            for (JsonObject arrayObject : array) {
                                bagPickMsgModelList.add(gson.fromJson(arrayObject, BagPickMsgModel.class));
                            }
                            // Replaces rather than appends, so the list shows only the latest
                            // reply.
                            adapter.setDataList(bagPickMsgModelList);
                            Toast.makeText(BagPickForZXActivity.this,"查询完毕",Toast.LENGTH_LONG).show();
                        }else{
                            Log.i(TAG,bagPickResponseBean.getResultcode()+bagPickResponseBean.getMessage());
                            adapter.clearDataList();
                            Toast.makeText(BagPickForZXActivity.this,bagPickResponseBean.getMessage(),Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        Log.e(TAG,"query failed",e);
                        // A transport or parse failure empties the list, so rows from an earlier
                        // flight can no longer be tapped or matched by a scan.
                        adapter.clearDataList();
                        Toast.makeText(BagPickForZXActivity.this,"查询失败",Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Confirmation dialog for a row. The entered slot number is only checked for being non-empty
     * and is not put into the intent; both the confirm and the view buttons open the detail screen
     * with the row's key_id.
     */
    private void doPopInputChannelDialog(BagPickMsgModel bagPickMsgModel) {
        final EditText editText=new EditText(this);
        editText.setHint("请填写槽口号");
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle("提示框")
                .setMessage("确定发出查找请求（"+bagPickMsgModel.getBag_code()+"）？")
                .setView(editText)
                .setPositiveButton("确定",null)
                .setNeutralButton("查看行李信息",null)
                .setNegativeButton("取消",null);

        AlertDialog dialog1=builder.create();
        dialog1.show();

        // getButton returns the buttons only once the dialog is shown, hence show() first. Setting
        // the button's own click listener keeps the dialog open when the slot field is empty,
        // because AlertDialog auto-dismisses only for listeners given to the builder.
        Button btnPositive=dialog1.getButton(AlertDialog.BUTTON_POSITIVE);
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(editText.getText())){
                    Toast.makeText(BagPickForZXActivity.this,"请输入槽口号",Toast.LENGTH_SHORT).show();
                }else{
                    dialog1.dismiss();
                    Intent intent=new Intent(BagPickForZXActivity.this,BaggageInfoActivity.class);
                    intent.putExtra("key_id",bagPickMsgModel.getKey_id());
                    startActivity(intent);
                }
            }
        });

        Button btnNeutral=dialog1.getButton(AlertDialog.BUTTON_NEUTRAL);
        btnNeutral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog1.dismiss();
                Intent intent=new Intent(BagPickForZXActivity.this,BaggageInfoActivity.class);
                intent.putExtra("key_id",bagPickMsgModel.getKey_id());
                startActivity(intent);
            }
        });
    }
}
