/*
 * Lists flights for one data-collection task type and opens DataCollectionActivity for the row
 * tapped, passing the flight, flight date, stand and type. The type comes from the launching
 * intent into a static field, which both the row click and the temporary-task button forward. On
 * every resume, and on each search through goSearch, GetDataFromNet sends flight, stand and a time
 * window to the GetFlight endpoint through Retrofit and RxJava. It turns the JSON array reply into
 * row maps for a SimpleAdapter. Errors are shown as a toast, and the progress bar is shown only
 * for searches.
 */
package com.example.wholeprocess.dataCollection;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.example.wholeprocess.R;
import com.example.wholeprocess.bagpick.HttpRequest_bagpick_interface;
import com.example.wholeprocess.beanHttp.beanBaseFunction.FlightModel;
import com.example.wholeprocess.component.MyProgressBar;
import com.example.wholeprocess.component.MyThrowableFunction;
import com.example.wholeprocess.net.MyInterceptor;
import com.example.wholeprocess.net.NetEnvironmentHandler;
import com.example.wholeprocess.net.RetryWithDelay;
import com.example.wholeprocess.util.Calculation;
import com.example.wholeprocess.widget.UppercaseEdittext;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 操作下的车机任务查询
 */
public class DataCollectionMyFlightActivity extends AppCompatActivity {

    private Context mcontext;

    /**
     * Holds an hours value that GetDataFromNet turns into the startTime and endTime of the search
     * window.
     */
    private EditText searchDiff;
    private EditText searchFlight;
    private EditText searchSeat;
    private ListView listView;

    /**
     * sdf parses a flight's plan time and sdf2 re-formats it as time only for the ETD column.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");//航班的etd时间
    SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Extra key for the task type. It is read in onCreate and reused when forwarding the type to
     * DataCollectionTaskList.
     */
    public static final String DATACOLLECT_PARAM = "DataCollectionFlight";
    /**
     * Static, so a launch whose intent has no extras keeps the type from an earlier launch, or
     * BeltCar if there was none.
     */
    public static DataCollectionType type_param = DataCollectionType.BeltCar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_collection_my_flight);
        Intent intent = this.getIntent();
        if (intent.getExtras() != null) {
            type_param = (DataCollectionType) intent.getExtras().getSerializable(DATACOLLECT_PARAM);
        }
        // Runs after type_param is set, since the type decides whether the temporary-task button
        // shows.
        initView();
        mcontext = this;
    }

    private Button temp_task;

    private void initView() {
        searchDiff = findViewById(R.id.searchDiff);
        searchFlight = findViewById(R.id.searchFlight);
        searchFlight.setTransformationMethod(new UppercaseEdittext());
        searchSeat = findViewById(R.id.searchSeat);

        listView = findViewById(R.id.listView_dataColletion);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row map built in onNext. Its "seat" value is sent under the stand key.
                Map<String, String> positionItem = (Map<String, String>) ((ListView) parent).getItemAtPosition(position);
                Intent intent = new Intent(DataCollectionMyFlightActivity.this, DataCollectionActivity.class);

                intent.putExtra(DataCollectionActivity._flight, positionItem.get("flight"));
                intent.putExtra(DataCollectionActivity._flightDate, positionItem.get("flightDate"));
                intent.putExtra(DataCollectionActivity._stand, positionItem.get("seat"));

                Bundle bundle = new Bundle();
                // Put into a Bundle as a Serializable because DataCollectionActivity reads it with
                // getExtras().getSerializable.
                bundle.putSerializable(DataCollectionActivity._type, type_param);

                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        temp_task = findViewById(R.id.temp_task);
        JumpBtnListener btn_listener = new JumpBtnListener();
        temp_task.setOnClickListener(btn_listener);
        // Tag 1 selects the only case that JumpBtnListener handles.
        temp_task.setTag(Integer.valueOf(1));

        // The button shows for the four car types and OutSide; Handover and any other type hide
        // it.
        switch (type_param) {
            case BagDrawCar:
            case BeltCar:
            case PlatformCar:
            case LogDrawCar:
            case OutSide:
                if (temp_task.getVisibility() != View.VISIBLE) {
                    temp_task.setVisibility(View.VISIBLE);
                }
                break;
            default:
                if (temp_task.getVisibility() != View.GONE) {
                    temp_task.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Only the flight field is trimmed and upper-cased. Passing v makes GetDataFromNet show and
     * later hide the progress bar on it.
     */
    public void goSearch(View v) {
        String flight = searchFlight.getText().toString().trim().toUpperCase();
        String stand = searchSeat.getText().toString();
        String diff = searchDiff.getText().toString();
        GetDataFromNet(flight, stand, diff, v);
    }

    /**
     * Clears the three filters without reloading; the next resume or search uses the empty values.
     */
    public void clearEdittext(View v) {
        searchDiff.setText("");
        searchFlight.setText("");
        searchSeat.setText("");
    }

    //设置listview的数据源
    private void setListViewData(List<Map<String, String>> mapList) {
        // Shows the flight, etd and seat keys in the matching row views. The id and flightDate
        // entries stay in each map for the click handler.
        SimpleAdapter listViewAdapter = new SimpleAdapter(
                this,
                mapList,
                R.layout.listview_my_tasks_configuration,
                new String[]{"flight", "etd", "seat"},
                new int[]{R.id.flight, R.id.etd, R.id.seat});
        listView.setAdapter(listViewAdapter);
    }

    @Override
    protected void onResume() {
        // Reloads with the raw field text, neither trimmed nor upper-cased. Passing a null view
        // means no progress bar is shown.
        super.onResume();
        GetDataFromNet(searchFlight.getText().toString(),
                searchSeat.getText().toString(),
                searchDiff.getText().toString(), null);
    }

    /**
     * Builds a new Retrofit client on each call. The view, when not null, carries the progress bar
     * from the start of the request until onComplete.
     */
    private void GetDataFromNet(String flight, String stand, String diff, View view) {
        if (view != null)
            MyProgressBar.getInstance().showProgressBar(view, true);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(NetEnvironmentHandler.getInstance().getBaseFunctionUrl())//基础部分 返回一个 Retrofit.Builder 对象
                .client(new MyInterceptor().getOkHttpClient())//自定义的拦截器
                .addConverterFactory(GsonConverterFactory.create())//添加gson转换器库
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create()) //添加RxJava转换器库
                .build();

        // Flight and stand are sent only when non-empty. A time window is always sent, built from
        // the diff text or from 1 hour when diff is blank.
        Map<String, String> movieRequestModel = new HashMap<>();
        if (flight != null && !flight.equals("")) {
            movieRequestModel.put("flight", flight);
        }
        if (stand != null && !stand.equals("")) {
            movieRequestModel.put("stand", stand);
        }
        if (diff != null && !diff.equals("")) {
            Calculation.TwoTimeModel currentPeriod = Calculation.calPeriodNowByHours(diff);
            movieRequestModel.put("startTime", currentPeriod.start);
            movieRequestModel.put("endTime", currentPeriod.end);
        } else {
            Calculation.TwoTimeModel currentPeriod = Calculation.calPeriodNowByHours(1);
            movieRequestModel.put("startTime", currentPeriod.start);
            movieRequestModel.put("endTime", currentPeriod.end);
        }

        HttpRequest_bagpick_interface request = retrofit.create(HttpRequest_bagpick_interface.class);
        Observable<ResponseBody> GetBaggageObservable = request.GetFlight(movieRequestModel);
        GetBaggageObservable.retryWhen(new RetryWithDelay())//必须放置到订阅前操作
                .subscribeOn(Schedulers.io())//在IO线程进行网络请求
                .observeOn(AndroidSchedulers.mainThread())//回到主线程去处理请求结果
                .subscribeWith(new DisposableObserver<ResponseBody>() {
                    @Override
                    public void onNext(@NonNull ResponseBody result) {
                        // Reads the whole body as a string, which must be a JSON array. A parse
                        // failure is a RuntimeException, so it goes to onError, while an
                        // IOException is only logged.
                        try {
                            String Json_AfterConvertToString = new String(result.bytes());
                            JsonArray jsonArray = new JsonParser().parse(Json_AfterConvertToString).getAsJsonArray();

                            Gson gson = new Gson();
                            List<Map<String, String>> mapList = new ArrayList<>();
                            int index = 0;
                            for (JsonElement element : jsonArray) {
                                FlightModel current = gson.fromJson(element, FlightModel.class);

                                Map<String, String> map = new HashMap<>();
                                // Row index counting from 0 in reply order.
                                map.put("id", String.valueOf(index++));
                                map.put("flight", current.getFlight());
                                map.put("flightDate", current.getFlightDate());
                                // A plan time like yyyy-MM-dd 08:15:00 shows as 08:15:00. A null
                                // or unparseable value falls into one of the catches and is shown
                                // raw.
                                try {
                                    map.put("etd", sdf2.format(sdf.parse(current.getFlightPlanTime())));
                                } catch (ParseException e) {
                                    map.put("etd", current.getFlightPlanTime());
                                } catch (Exception e) {
                                    map.put("etd", current.getFlightPlanTime());
                                }
                                map.put("seat", current.getStandString());

                                mapList.add(map);
                            }

                            setListViewData(mapList);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (RuntimeException e) {
                            onError(e);
                        }
                    }

                    // Shows the error as a toast, then calls onComplete itself, because a stream
                    // that ends in error never calls it, and the progress bar must still be
                    // hidden.
                    @Override
                    public void onError(@NonNull Throwable e) {
                        MyThrowableFunction.wordsToast(mcontext, e);
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                        // The view is null for loads started by onResume, so there is no progress
                        // bar to hide.
                        if (view != null)
                            MyProgressBar.getInstance().showProgressBar(view, false);
                    }
                });
    }

    /**
     * Dispatches on the button's Integer tag. Tag 1 opens DataCollectionTaskList with type_param
     * under DATACOLLECT_PARAM, and other tags do nothing. The tag must be an Integer, or the
     * unboxing cast throws.
     */
    private class JumpBtnListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            switch ((int) (v.getTag())) {
                case 1:
                    Intent intent_btn = new Intent(mcontext, DataCollectionTaskList.class);
                    bundle.putSerializable(DATACOLLECT_PARAM, type_param);
                    intent_btn.putExtras(bundle);
                    startActivity(intent_btn);
                    break;
            }
        }
    }
}
