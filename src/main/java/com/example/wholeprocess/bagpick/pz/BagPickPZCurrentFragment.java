/*
 * Shows the signed-in user's current load-planning records in a pull-to-refresh list and opens a
 * detail screen for the tapped record. onCreateView builds the list with an empty adapter and at
 * once calls getDataCurrent, which posts the account as JSON, parses the reply on the main thread
 * into PzMsgModel items and replaces the adapter's data. Pull-to-refresh re-runs the same request,
 * and either the complete or the error callback stops the refresh spinner. Each request's
 * subscription goes into one CompositeDisposable, which is cleared when the view is destroyed.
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
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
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

public class BagPickPZCurrentFragment extends Fragment {

    private static final String TAG = "PeiZaiCurrent";

    /**
     * Both values are read once, when the fragment object is created, so a later change of
     * signed-in user is not picked up until a new fragment instance is made.
     */
    private String account = UserRepository.getInstance().getUserName();
    private String username = UserRepository.getInstance().getNickName();

    // ViewModel 对象，用于在 Activity 与 Fragment 间共享数据
    BagPickPZViewModel viewModel;
    // ListView，用于显示当前配载列表
    ListView listView;
    // BagPickPeiZaiAdapter，用于生成每个 ListView 中 Item 的具体布局
    BagPickPeiZaiAdapter adapter;
    // 下拉刷新控件
    private SwipeRefreshLayout swipeRefreshLayout;
    // 网络请求订阅，页面视图销毁时统一取消
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // 加载当前 Fragment 的布局
        View root = inflater.inflate(R.layout.fragment_bag_pick_pei_zai_list, container, false);

        // 绑定当前 Activity 内 ViewModel
        viewModel = new ViewModelProvider(getActivity()).get(BagPickPZViewModel.class);

        Context context = root.getContext();
        // 绑定当前 listView
        listView = root.findViewById(R.id.listView_bagpick_pz);
        // 初始化 ListView 的 adapter
        adapter = new BagPickPeiZaiAdapter( new ArrayList<PzMsgModel>(), context);
        // The adapter begins empty, and rows appear only after the first successful reply.
        listView.setAdapter(adapter);

        // listView 设置 item 点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PzMsgModel pz_msg_instance = (PzMsgModel) adapter.getItem(position);
                Intent intent = new Intent(getActivity(), BagPickPeiZaiDetailActivity.class);
                // key_id is an Integer, so this call resolves to the Serializable overload of
                // putExtra, and a null key_id is stored as null instead of throwing.
                intent.putExtra("BAGPICK_PEIZAI_NUMBER", pz_msg_instance.getKey_id());
                startActivity(intent);
            }
        });

        // 显示当前配载列表的请求，设置下拉刷新
        swipeRefreshLayout = root.findViewById(R.id.swipe_bag_pick_pz_current);

        // 设置下拉刷新数据事件
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // 这里为当前正在刷新
                        getDataCurrent();
                    }
                }
        );

        // 设置下拉刷新颜色
        swipeRefreshLayout.setColorSchemeColors(Color.RED, Color.YELLOW, Color.BLUE, Color.GREEN);

        // 生成当前页面时启动数据获取函数，获取初始化数据
        getDataCurrent();

        return root;
    }

    @Override
    public void onDestroyView() {
        // clear() disposes pending requests but leaves the composite usable, which matters because
        // this final field lives on the fragment object, which can outlive its view, and a
        // recreated view adds new requests to it; disposing here also keeps callbacks from
        // touching the destroyed list and spinner.
        disposables.clear();
        super.onDestroyView();
    }

    /**
     * getDataCurrent 函数，用于从后台接收当前配载列表
     */
    public void getDataCurrent() {

        // pageno and pagenum are both sent as the string "0", and the HashMap becomes a flat JSON
        // object holding account, pageno and pagenum, with no guaranteed key order.
        final Map<String, String> map = new HashMap<>();
        map.put("account", account);
        map.put("pageno", "0");
        map.put("pagenum", "0");

        Gson gson = new Gson();
        // 将字典转换为json，再以json的形式传给后台
        String message2json = gson.toJson(map);
        // 创建 RequestBody 实例，用于将要传输的内容转为 byte 形式与服务器交互
        final RequestBody body = RequestBody.create(message2json, MediaType.parse("application/json; charset=utf-8"));
        //构建Retrofit对象
        Retrofit re = new BagPickRetrofit().GetBagPickRetrofit();
        //创建网络请求接口实例
        HttpRequest_bagpick_interface request = re.create(HttpRequest_bagpick_interface.class);
        // The call runs on the io scheduler and its callbacks run on the main thread, which they
        // need because every callback touches views; a new Retrofit and service proxy are built
        // for each call.
        disposables.add(request.getpzmsgdataforhfbyown(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<BagPickResponseBean>() {
                    @Override
                    public void onNext(BagPickResponseBean value) {
                        // 服务器回传 JSON 格式数据，利用 GSON 框架解析成若干 model 实例
                        if (value.getResultcode().equals("200")) {
                            // Reached only for a resultcode of exactly "200"; each JSON object
                            // becomes one PzMsgModel in the order received, and the new list
                            // replaces the adapter's data rather than being appended.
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
                            // Any other code leaves the rows from the previous reply on screen;
                            // only the code and message are logged and shown.
                            Log.i(TAG, value.getResultcode() + value.getMessage());
                            // 弹窗提示
                            Toast.makeText(getActivity(), value.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "getDataCurrent failed", e);
                        // onComplete does not run after an error, so the spinner has to be stopped
                        // here as well, or it would keep spinning after a failed request.
                        swipeRefreshLayout.setRefreshing(false);
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onComplete() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }));
    }
}
