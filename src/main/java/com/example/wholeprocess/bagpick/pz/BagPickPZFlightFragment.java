/*
 * Lets a user search load-planning records by flight number and shows the results in a
 * pull-to-refresh list whose rows open the detail screen. Nothing loads on creation; the query
 * button and a pull-down both go through judgeRoleGetData, which reads the flight text and picks
 * one of two requests by the user's claims. Both request methods build a JSON body and run the
 * call off the main thread. On a "200" reply they replace the adapter's rows with parsed
 * PzMsgModel items, while the complete and error callbacks stop the spinner. Subscriptions are
 * collected in one CompositeDisposable, which is cleared in onDestroy.
 */
package com.example.wholeprocess.bagpick.pz;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.wholeprocess.Login.UserRepository;
import com.example.wholeprocess.R;
import com.example.wholeprocess.bagpick.BagPickRetrofit;
import com.example.wholeprocess.bagpick.HttpRequest_bagpick_interface;
import com.example.wholeprocess.bagpick.models.BagPickResponseBean;
import com.example.wholeprocess.bagpick.models.PzMsgModel;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Retrofit;

/**
 * A fragment representing a list of Items.
 */
public class BagPickPZFlightFragment extends Fragment {

    private static final String TAG = "PeiZaiFlight";

    /**
     * Read once, when the fragment object is constructed; getDataFlightForZx sends both, so they
     * reflect the user who was signed in at that moment.
     */
    private String account = UserRepository.getInstance().getUserName();
    private String username = UserRepository.getInstance().getNickName();
    // ViewModel类
    ViewModel viewModel;
    // 航班配载列表
    ListView listView;
    // 航班配载列表 adapter
    BagPickPeiZaiAdapter adapter;
    // 搜索航班
    EditText editText_flight;
    // 搜索按钮
    Button btn_query;
    // 下拉刷新 layout
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Holds every pending request and is cleared in onDestroy, not onDestroyView, so pending calls
     * are tied to the fragment's life rather than its view's.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * The empty public constructor lets the system recreate the fragment by reflection.
     */
    public BagPickPZFlightFragment() {
    }

    @Override
    public void onDestroy() {
        // clear() disposes pending requests and keeps the composite reusable, so their callbacks
        // do not run once the fragment is destroyed.
        disposables.clear();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_bag_pick_p_z_flight, container, false);

        // 绑定当前 Activity 内 ViewModel
        viewModel = new ViewModelProvider(getActivity()).get(BagPickPZViewModel.class);

        Context context = view.getContext();
        // 根据 layout的 id 绑定
        swipeRefreshLayout = view.findViewById(R.id.swipe_bag_pick_pz_flight);
        editText_flight = view.findViewById(R.id.txt_bagpick_pz_flight);
        btn_query = view.findViewById(R.id.btn_bagpick_pz_query);
        // setRefreshing(true) is needed here because a button tap, unlike a pull-down, does not
        // start the spinner by itself; a later request callback turns it off.
        btn_query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ListView 设置为刷新
                swipeRefreshLayout.setRefreshing(true);
                // 根据用户权限获取数据
                judgeRoleGetData();
            }
        });
        // 绑定 listView
        listView = view.findViewById(R.id.listView_bagpick_pz);
        // 初始化 adapter
        adapter = new BagPickPeiZaiAdapter(new ArrayList<PzMsgModel>(), context);
        // The adapter starts empty and this fragment does not query on creation, so the list stays
        // blank until the first search or pull-down.
        listView.setAdapter(adapter);

        // listView 点击 item 跳转
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 获取当前点击 item 的配载数据
                PzMsgModel pz_msg_instance = (PzMsgModel) adapter.getItem(position);
                // 跳转到 BagPickPeiZaiDetailActivity
                Intent intent = new Intent(getActivity(), BagPickPeiZaiDetailActivity.class);

                // An Integer key_id resolves to putExtra's Serializable overload, so a null id
                // travels as null rather than failing here.
                intent.putExtra("BAGPICK_PEIZAI_NUMBER", pz_msg_instance.getKey_id());

                startActivity(intent);
            }
        });

        // 设置下拉刷新数据事件
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // 这里为当前正在刷新
                        judgeRoleGetData();
                    }
                }
        );
        // 设置下拉刷新颜色
        swipeRefreshLayout.setColorSchemeColors(Color.RED, Color.YELLOW, Color.BLUE, Color.GREEN);
        return view;
    }

    /** judgeRoleGetData函数，用于判断当前账号权限，调用不同数据获取接口，并将结果加载到 listView 中
     */
    private void judgeRoleGetData() {
        // 获取当前输入，并判断用户权限，来调用不同的网路请求
        final String flight = editText_flight.getText().toString();
        // BagPick_ZX is checked first, so a user holding both claims gets the ZX request. With
        // neither claim no request is sent, and nothing here clears a spinner the caller turned
        // on. An empty search box is still sent as flt.
        if (UserRepository.getInstance().getClaim("BagPick_ZX")) {
            // 用户具有 BagPick_ZX 权限时发送网路请求
            getDataFlightForZx(flight);
        } else if (UserRepository.getInstance().getClaim("BagPick_PZHF")) {
            // 用户具有 BagPick_PZHF 权限时发送网路请求
            getDataFlight(flight);
        }
    }

    /** getDataFlight（）函数，依据航班号发送网络请求，用于具有 BagPick_PZHF 权限的用户
     */
    public void getDataFlight(String flight) {
        // 将查询数据绑定为 map
        final Map<String, String> map = new HashMap<>();
        // This body carries no account or username, only flt and the two paging strings, both "0".
        map.put("flt", flight);
        map.put("pageno", "0");
        map.put("pagenum", "0");

        Gson gson = new Gson();
        // 将map转换为json，再以json的形式传给后台
        String message2json = gson.toJson(map);
        // 创建 RequestBody 实例，用于将要传输的内容转为 byte 形式与服务器交互
        final RequestBody body = RequestBody.create(message2json, MediaType.parse("application/json; charset=utf-8"));
        //构建Retrofit对象
        Retrofit re = new BagPickRetrofit().GetBagPickRetrofit();
        //创建网络请求接口实例
        HttpRequest_bagpick_interface request = re.create(HttpRequest_bagpick_interface.class);

        // The call runs on the io thread and the callbacks on the main thread, because they update
        // the adapter, the spinner and the toasts.
        disposables.add(request.getpzmsgdataforhfbyflt(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<BagPickResponseBean>() {
                    @Override
                    public void onNext(BagPickResponseBean value) {
                        // 服务器回传 JSON 格式数据，利用 GSON 框架解析成若干 model 实例
                        if (value.getResultcode().equals("200")) {
                            // Reached only when resultcode is exactly "200"; each JSON object
                            // becomes one PzMsgModel in server order, and the new list replaces
                            // the adapter's data rather than extending it.
                            List<JsonObject> cargo_msg_json_list = value.getData();
                            List<PzMsgModel> pzMsgModels = new ArrayList<>();
                            Gson gson = new Gson();
                            for (JsonObject jsonObject : cargo_msg_json_list) {
                                PzMsgModel pzMsgModel = gson.fromJson(jsonObject, PzMsgModel.class);
                                pzMsgModels.add(pzMsgModel);
                            }
                            // 更新 adapter 数据展示
                            adapter.setDataList(pzMsgModels);
                            // 弹窗提示
                            Toast.makeText(getActivity(), "查询完毕", Toast.LENGTH_LONG).show();

                        } else {
                            // On any other code the previous search results stay on screen, and
                            // the code and server message are logged and shown.
                            Log.i(TAG, value.getResultcode() + value.getMessage());
                            // 弹窗提示
                            Toast.makeText(getActivity(), value.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // 取消 ListView 刷新状态
                        swipeRefreshLayout.setRefreshing(false);
                        // onComplete does not follow onError, so the spinner is stopped here too;
                        // this failure path shows the message without logging it.
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onComplete() {
                        // 取消 ListView 刷新状态
                        swipeRefreshLayout.setRefreshing(false);

                    }
                }));
    }

    /** getDataFlightForZx（）函数，依据航班号和当前账户发送网路请求，用于具有 BagPick_ZX 权限的用户
     */
    public void getDataFlightForZx(String flight) {
        // 将查询数据和账户信息绑定为 map
        final Map<String, String> map = new HashMap<>();
        // Extends the PZHF body with the cached account and username, captured when the fragment
        // was created, alongside flt and the two "0" paging strings.
        map.put("flt", flight);
        map.put("account", account);
        map.put("username", username);
        map.put("pageno", "0");
        map.put("pagenum", "0");

        Gson gson = new Gson();
        // 将map转换为json，再以json的形式传给后台
        String message2json = gson.toJson(map);
        // 创建 RequestBody 实例，用于将要传输的内容转为 byte 形式与服务器交互
        final RequestBody body = RequestBody.create(message2json, MediaType.parse("application/json; charset=utf-8"));
        //构建Retrofit对象
        Retrofit re = new BagPickRetrofit().GetBagPickRetrofit();
        //创建网络请求接口实例
        HttpRequest_bagpick_interface request = re.create(HttpRequest_bagpick_interface.class);
        // Posts to getpzmsgdataforzx, and its reply is parsed the same way as in getDataFlight.
        disposables.add(request.getpzmsgdataforzx(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<BagPickResponseBean>() {
                    @Override
                    public void onNext(BagPickResponseBean value) {
                        // 服务器回传 JSON 格式数据，利用 GSON 框架解析成若干 model 实例
                        if (value.getResultcode().equals("200")) {
                            List<JsonObject> cargo_msg_json_list = value.getData();
                            List<PzMsgModel> pzMsgModels = new ArrayList<>();
                            Gson gson = new Gson();
                            for (JsonObject jsonObject : cargo_msg_json_list) {
                                PzMsgModel pzMsgModel = gson.fromJson(jsonObject, PzMsgModel.class);
                                pzMsgModels.add(pzMsgModel);
                            }
                            // 更新 adapter 数据展示
                            adapter.setDataList(pzMsgModels);
                            // 弹窗提示
                            Toast.makeText(getActivity(), "查询完毕", Toast.LENGTH_LONG).show();

                        } else {
                            // Logs under the tag BAG_PICK rather than TAG, so filtering the log by
                            // PeiZaiFlight misses this message.
                            Log.i("BAG_PICK", value.getResultcode() + value.getMessage());
                            // 弹窗提示
                            Toast.makeText(getActivity(), value.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // 取消 ListView refresh status
                        swipeRefreshLayout.setRefreshing(false);
                        // Without this reset, the spinner started by the button would keep
                        // spinning after a failed ZX request, since onComplete is skipped on
                        // error.
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onComplete() {
                        // 取消 ListView refresh status
                        swipeRefreshLayout.setRefreshing(false);

                    }
                }));

    }

}
