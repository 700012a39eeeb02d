/*
 * Lists the temporary tasks of one vehicle type for one chosen day, and opens the detail screen
 * either to edit one task or to create a new one. The type arrives in the starting intent and the
 * date field defaults to today. Every resume or search press calls GetDataFromNet, which picks the
 * query endpoint for the type, keeps only records flagged as temporary and rebuilds the list
 * adapter. Each row is a string map whose detail entry carries the record's full JSON, which the
 * click handler passes on to DataCollectionTaskDetail.
 */
package com.example.wholeprocess.dataCollection;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.example.wholeprocess.R;
import com.example.wholeprocess.component.MyProgressBar;
import com.example.wholeprocess.component.MyThrowableFunction;
import com.example.wholeprocess.net.RetryWithDelay;
import com.example.wholeprocess.util.MyRetrofitUtils;
import com.example.wholeprocess.util.StringHelper;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 临时任务列表：按日期查询本种类的临时任务，点击进入修改，或新建临时任务
 */
public class DataCollectionTaskList extends AppCompatActivity {

    private Context mcontext;
    /**
     * Falls back to BeltCar when the intent carries no type.
     */
    private DataCollectionType type = DataCollectionType.BeltCar;

    private EditText searchDate;
    private ListView listView;

    /**
     * Day-only pattern, used both to prefill the search field and, through that field, as the
     * query's date.
     */
    SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd");

    //把接口返回的任务记录转成 json，供各 DbModel 解析或交给详情页
    public static String toJson(Object object) {
        return new Gson().toJson(object);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_collection_task_list);
        mcontext = this;
        Intent intent = getIntent();
        if (intent.getExtras() != null && intent.getExtras().getSerializable(DataCollectionMyFlightActivity.DATACOLLECT_PARAM) != null) {
            type = (DataCollectionType) intent.getExtras().getSerializable(DataCollectionMyFlightActivity.DATACOLLECT_PARAM);
        }
        setTitle("临时任务");

        searchDate = findViewById(R.id.searchDate);
        searchDate.setText(sdf3.format(new Date()));
        listView = findViewById(R.id.listView_task);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast holds because every row is one of the maps built in onNext. The row's
                // taskId, timeFull and raw JSON go to the detail page in edit mode.
                Map<String, String> item = (Map<String, String>) parent.getItemAtPosition(position);
                Intent intent = new Intent(DataCollectionTaskList.this, DataCollectionTaskDetail.class);
                intent.putExtra(DataCollectionTaskDetail._mode, "edit");
                intent.putExtra(DataCollectionTaskDetail._detail, item.get("detail"));
                intent.putExtra(DataCollectionTaskDetail._task_code, item.get("taskId"));
                intent.putExtra(DataCollectionTaskDetail._task_time_full, item.get("timeFull"));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passing null skips the progress bar, so returning from the detail page refreshes the
        // list silently.
        GetDataFromNet(null);
    }

    public void goSearch(View v) {
        GetDataFromNet(v);
    }

    //新建临时任务
    public void addTask(View v) {
        // Opening the detail page without extras starts a blank task.
        startActivity(new Intent(DataCollectionTaskList.this, DataCollectionTaskDetail.class));
    }

    private void GetDataFromNet(View view) {
        HttpRequest_dataCollect_interface request = new MyRetrofitUtils().GetRetrofitFlightTask()
                .create(HttpRequest_dataCollect_interface.class);
        HashMap<String, String> map = new HashMap<>();
        String date = searchDate.getText().toString().trim();
        // Using the trimmed field text as both bounds limits the query to that single day.
        map.put("flightDateStart", date);
        map.put("flightDateEnd", date);
        Observable<List<Object>> observable;
        // Handover has no case here, so it falls to default and the method returns without a
        // request or a progress bar.
        switch (type) {
            case BeltCar:
                observable = request.GetBeltCarTaskBag(map);
                break;
            case PlatformCar:
                observable = request.GetPlatformCarTaskBag(map);
                break;
            case LogDrawCar:
                observable = request.GetDrawCarTaskBag(map);
                break;
            case BagDrawCar:
                observable = request.GetBagDrawCarTaskBag(map);
                break;
            case OutSide:
                observable = request.GetOutSideTaskBag(map);
                break;
            default:
                return;
        }
        // Only a button press passes a view, and only then is the progress bar shown and later
        // hidden.
        if (view != null)
            MyProgressBar.getInstance().showProgressBar(view, true);
        observable.retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<List<Object>>() {
                    @Override
                    public void onNext(@NonNull List<Object> objects) {
                        Gson gson = new Gson();
                        List<Map<String, String>> mapList = new ArrayList<>();
                        for (Object object : objects) {
                            // Each element arrives as a generic object, so it is written back to
                            // JSON and reread as a JsonObject. A null element becomes the text
                            // null, which parses to null and is skipped by the next check.
                            String json = toJson(object);
                            JsonObject task = gson.fromJson(json, JsonObject.class);
                            // Records without isTemporary, or with it false, are dropped, so only
                            // temporary tasks are listed.
                            if (task == null || !task.has("isTemporary") || !task.get("isTemporary").getAsBoolean())
                                continue;
                            String time = getString(task, "beginTime");
                            // An empty or missing beginTime falls back to the t field; if both are
                            // empty, the time stays empty.
                            if (time.equals(""))
                                time = getString(task, "t");
                            String vehicle = getString(task, "vehicle");
                            Map<String, String> map = new HashMap<>();
                            map.put("taskId", getString(task, "taskId"));
                            map.put("timeFull", time);
                            map.put("time", StringHelper.getTimeString(time, "MM-dd HH:mm"));
                            // When no vehicle is recorded, the row shows the staff name instead.
                            map.put("vehicle", vehicle.equals("") ? getString(task, "staff") : vehicle);
                            map.put("detail", json);
                            mapList.add(map);
                        }
                        // A new adapter is set on every response, so each search fully replaces
                        // the previous rows.
                        listView.setAdapter(new SimpleAdapter(mcontext, mapList,
                                R.layout.listview_data_collection_task_list,
                                new String[]{"taskId", "time", "vehicle"},
                                new int[]{R.id.taskId, R.id.time, R.id.vehicle}));
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        MyThrowableFunction.wordsToast(mcontext, e);
                        // RxJava delivers either onError or onComplete, never both, so onComplete
                        // is called by hand to hide the progress bar after a failure.
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                        if (view != null)
                            MyProgressBar.getInstance().showProgressBar(view, false);
                    }
                });
    }

    private static String getString(JsonObject object, String key) {
        JsonElement element = object.get(key);
        // Missing keys and JSON nulls both read as an empty string, which the callers test with
        // equals("").
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }
}
