/*
 * Runs the vehicle dispatch screen. The operator confirms a vehicle number by typing it, restoring
 * the one saved under "VEHICLE" in the default SharedPreferences, or scanning an unparsed code,
 * and the screen then shows loaded bag and manifest counts for that vehicle. Two tabs hold lists
 * backed by SimpleAdapters. One shows tasks awaiting transport, filtered by plan date and flight
 * text; the other shows tasks already on the searched vehicle. Scanned board, manifest or bag
 * codes run through getManifestByBoard, checkCanBeLoaded and checkHaveBsm, which end by opening
 * SendCarMount or showing a toast. The shared handlingScan flag blocks new scans until one of
 * those network chains clears it. jumpToDeparture starts transport of loaded tasks and opens
 * SendCarDeparture.
 */
package com.example.wholeprocess.sendCar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.example.wholeprocess.Login.UserRepository;
import com.example.wholeprocess.R;
import com.example.wholeprocess.bean.ScanResult;
import com.example.wholeprocess.beanHttp.beanBagTransport.NavigationMsgModel;
import com.example.wholeprocess.beanHttp.beanBagTransport.StartTransportModel;
import com.example.wholeprocess.beanHttp.beanBagTransport.TransportLoadedMsgResultModel;
import com.example.wholeprocess.beanHttp.beanBagTransport.TransportTaskDbModel;
import com.example.wholeprocess.beanHttp.beanBaseFunction.BagBaseQueryModel;
import com.example.wholeprocess.beanHttp.beanDepartReconfirm.ManifestViewModel;
import com.example.wholeprocess.component.MyErrorHelper;
import com.example.wholeprocess.component.MyProgressBar;
import com.example.wholeprocess.component.MyProgressBarWithWords;
import com.example.wholeprocess.component.MyScannerHelper;
import com.example.wholeprocess.component.MyThrowableFunction;
import com.example.wholeprocess.net.Http_BagTransport;
import com.example.wholeprocess.net.Http_BaseFunction;
import com.example.wholeprocess.net.Http_Reconfirm;
import com.example.wholeprocess.net.RetryWithDelay;
import com.example.wholeprocess.util.Calculation;
import com.example.wholeprocess.util.MyRetrofitUtils;
import com.example.wholeprocess.util.ScanAnalysis;
import com.example.wholeprocess.util.StringHelper;
import com.example.wholeprocess.widget.KeyboardStateObserver;
import com.example.wholeprocess.widget.UppercaseEdittext;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class SendCarMain extends AppCompatActivity {

    /**
     * searchNeedFlight filters the awaiting list by flight substring, searchVehicle supplies the
     * vehicle for the transporting query, and searchFlight filters that transporting list by
     * flight substring.
     */
    private EditText searchNeedFlight , searchVehicle , searchFlight;
    /**
     * ensureVehicle's label switches between enterTxt and blockTxt and decides the mode of
     * EnsureListener; searchNeedFlightDate shows the chosen plan date as MM-dd.
     */
    private Button ensureVehicle , searchNeedFlightDate;
    private EditText vehicle;
    /**
     * Filled by setLoadedData from the vehicle's current transport data.
     */
    private TextView loadedBagCount , loadedMainfestCount;
    /**
     * Shown only while a vehicle is confirmed, and hidden again when the operator switches back to
     * editing.
     */
    private RelativeLayout layout6;
    private ListView sim_list ,  transporting_sim_list;
    private TextView sim_list_tips , transporting_sim_list_tips;
    /**
     * Whichever window is visible decides which list onResume, the confirm button and a vehicle
     * scan refresh.
     */
    private LinearLayout transportingWindow , needingWindow;
    /**
     * Set in onCreate and passed to MyThrowableFunction.wordsToast by every error handler.
     */
    private Context mcontext;
    private TextView needTransportButton , transportingButton;
    private TimePickerView searchNeedFlightDatePicker;
    /**
     * Read once when the activity object is built, then sent as the staff value in
     * StartTransportModel by jumpToDeparture.
     */
    private String com_staff = UserRepository.getInstance().getUserName();

    /**
     * Binds the views, wires tab and list listeners, restores a saved vehicle and builds both
     * adapters. onCreate calls it after both progress bars and the scanner helper exist, because
     * the restore step already issues a network request.
     */
    private void initThisView(){
        TimeListener timeListener =  new TimeListener();
        searchNeedFlightDate = findViewById(R.id.searchNeedFlightDate);
        // 给时间选择按钮加上图标
        Drawable d = getResources().getDrawable(R.drawable.picker_up_down);
        // setCompoundDrawables draws nothing unless the drawable has bounds, so the icon gets a
        // fixed 50x50 size before it is attached on the right side.
        d.setBounds(0,0,50,50);
        searchNeedFlightDate.setCompoundDrawables(null,null , d ,null);
        searchNeedFlightDate.setOnClickListener(timeListener);

        needTransportButton = findViewById(R.id.needTransportButton);
        // Switches to the awaiting-transport tab: shows needingWindow, hides transportingWindow,
        // swaps the highlight colours and reloads that list with a progress bar on the tapped
        // view.
        needTransportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(needingWindow.getVisibility() != View.VISIBLE){ needingWindow.setVisibility(View.VISIBLE); }
                if(transportingWindow.getVisibility() != View.GONE){  transportingWindow.setVisibility(View.GONE); }
                needTransportButton.setBackgroundColor(getResources().getColor(R.color.force_blue_selected)); needTransportButton.setTextColor(getResources().getColor(R.color.white));
                transportingButton.setBackgroundColor(getResources().getColor(R.color.white)); transportingButton.setTextColor(getResources().getColor(R.color.force_blue_selected));
                setListData(v);
            }
        });

        // Mirror of the other tab button: it shows the transporting window and reloads the
        // vehicle's transporting list.
        transportingButton = findViewById(R.id.transportingButton);
        transportingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(needingWindow.getVisibility() != View.GONE){  needingWindow.setVisibility(View.GONE); }
                if(transportingWindow.getVisibility() != View.VISIBLE){ transportingWindow.setVisibility(View.VISIBLE); }
                transportingButton.setBackgroundColor(getResources().getColor(R.color.force_blue_selected)); transportingButton.setTextColor(getResources().getColor(R.color.white));
                needTransportButton.setBackgroundColor(getResources().getColor(R.color.white)); needTransportButton.setTextColor(getResources().getColor(R.color.force_blue_selected));
                goSearchTransporting(v);
            }
        });

        loadedBagCount = findViewById(R.id.loadedBagCount); loadedMainfestCount = findViewById(R.id.loadedMainfestCount);
        // A transformation method changes only what is displayed, so the stored text may still be
        // lowercase; reads that need the canonical vehicle value call toUpperCase().
        vehicle = (EditText)findViewById(R.id.vehicle); vehicle.setEnabled(true); vehicle.setTransformationMethod(new UppercaseEdittext());
        // The screen starts in entry mode, so the first click of ensureVehicle confirms the
        // vehicle.
        ensureVehicle = (Button)findViewById(R.id.ensureVehicle); ensureVehicle.setText(enterTxt);
        layout6 = (RelativeLayout) findViewById(R.id.layout6);

        EnsureListener ensureListener = new EnsureListener();
        ensureVehicle.setOnClickListener(ensureListener);

        sim_list = (ListView)findViewById(R.id.sim_list);
        transportingWindow = (LinearLayout)findViewById(R.id.transportingWindow);
        needingWindow = (LinearLayout)findViewById(R.id.needingWindow);
        searchNeedFlight = (EditText)findViewById(R.id.searchNeedFlight); searchNeedFlight.setEnabled(true); searchNeedFlight.setTransformationMethod(new UppercaseEdittext());
        searchVehicle = (EditText)findViewById(R.id.searchVehicle); searchVehicle.setEnabled(true); searchVehicle.setTransformationMethod(new UppercaseEdittext());
        searchFlight = (EditText)findViewById(R.id.searchFlight); searchFlight.setEnabled(true); searchFlight.setTransformationMethod(new UppercaseEdittext());
        transporting_sim_list = (ListView)findViewById(R.id.transporting_sim_list);
        transporting_sim_list_tips = (TextView)findViewById(R.id.transporting_sim_list_tips);
        sim_list_tips = (TextView)findViewById(R.id.sim_list_tips);

        // A vehicle saved by an earlier confirmation is restored in the confirmed state: counts
        // are fetched, layout6 is shown and the field is locked. The lists are left for onResume,
        // which runs after onCreate.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SendCarMain.this);
        if(!sharedPreferences.getString("VEHICLE","").equals("")){
            vehicle.setText(sharedPreferences.getString("VEHICLE",""));
            setLoadedData(vehicle.getText().toString().toUpperCase(),false);
            if(layout6.getVisibility() != View.VISIBLE){ layout6.setVisibility(View.VISIBLE); }
            ensureAlready = true;  ensureVehicle.setText(blockTxt); vehicle.setEnabled(false);
            searchVehicle.setText(sharedPreferences.getString("VEHICLE",""));
        }

        // Each key in the from-array must match a key put into the row maps by setListData. "id"
        // and "flightDate" stay in the maps without being shown, because the item click handler
        // reads them.
        adapter = new SimpleAdapter(this, sendList, R.layout.listview_send_car_main,
                new String[]{"uniqueCode", "flight" , "seat" , "etd" , "chute" , "requireTime", "type" , "cfno", "board", "boardNo"},
                new int[]{R.id.uniqueCode, R.id.flight, R.id.seat, R.id.etd, R.id.chute, R.id.requireTime, R.id.type, R.id.cfno, R.id.board, R.id.boardNo});
        sim_list.setAdapter(adapter);
        // Opens SendCarMount for the tapped task with exist=true and the row's id. The vehicle
        // comes straight from the input field, whether or not it is confirmed.
        sim_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, String> map = (Map<String, String>)parent.getItemAtPosition(position);
                Intent intent = new Intent(SendCarMain.this, SendCarMount.class);
                intent.putExtra("uniqueCode", map.get("uniqueCode"));
                intent.putExtra("flight", map.get("flight"));
                intent.putExtra("flightDate", map.get("flightDate"));
                intent.putExtra("vehicle", vehicle.getText().toString().toUpperCase());
                intent.putExtra("id", map.get("id"));
                intent.putExtra("exist",true);
                startActivity(intent);
            }
        });

        // Transporting rows show only five fields; their maps also carry id, flightDate and
        // vehicle for the click handler.
        transportingAdapter = new SimpleAdapter(this, transportingList, R.layout.listview_send_car_transporting,
                new String[]{"uniqueCode", "flight" , "seat", "etd" , "type"},
                new int[]{R.id.uniqueCode, R.id.flight, R.id.seat, R.id.etd, R.id.type});
        transporting_sim_list.setAdapter(transportingAdapter);

        // Same hand-off as the awaiting list, except that no "exist" extra is sent.
        transporting_sim_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, String> map = (Map<String, String>)parent.getItemAtPosition(position);
                Intent intent = new Intent(SendCarMain.this, SendCarMount.class);
                intent.putExtra("uniqueCode", map.get("uniqueCode"));
                intent.putExtra("flight", map.get("flight"));
                intent.putExtra("flightDate", map.get("flightDate"));
                intent.putExtra("id", map.get("id"));
                intent.putExtra("vehicle", vehicle.getText().toString().toUpperCase());
                startActivity(intent);
            }
        });

        // The picker has to be built before the date button can be tapped. initInput then sets the
        // default filter date to today.
        initTimePicker();
        initInput();
    }

    /**
     * The button's current label selects the action. In entry mode it confirms and saves the
     * vehicle, refuses an empty one with a toast, and refreshes the visible list. In edit mode it
     * unlocks the field.
     */
    private class EnsureListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            hideKeyboard();
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SendCarMain.this);
            // The label is the only mode state this listener reads; ensureAlready is written here
            // but never checked.
            if(ensureVehicle.getText().equals(enterTxt)){
                if(vehicle.getText().toString().toUpperCase().equals("")){
                    if(layout6.getVisibility() != View.GONE){ layout6.setVisibility(View.GONE); }
                    Toast.makeText(SendCarMain.this,"请输入车号！",Toast.LENGTH_LONG).show();
                }else{
                    // The uppercase number is persisted so initThisView can restore it the next
                    // time the screen opens.
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("VEHICLE", vehicle.getText().toString().toUpperCase());
                    editor.apply();
                    setLoadedData(vehicle.getText().toString().toUpperCase(),false);
                    if(layout6.getVisibility() != View.VISIBLE){  layout6.setVisibility(View.VISIBLE); }
                    ensureAlready = true;  ensureVehicle.setText(blockTxt); vehicle.setEnabled(false);
                    searchVehicle.setText(vehicle.getText().toString().toUpperCase());
                    // Only the visible tab is reloaded, and null is passed so no progress bar is
                    // shown.
                    if(transportingWindow.getVisibility() == View.VISIBLE){ goSearchTransporting(null); }
                    else{   setListData(null); }
                }
            }else{
                // Edit mode unlocks the field and presets it to "G". The saved "VEHICLE"
                // preference is not cleared, so the old vehicle comes back on the next launch
                // unless a new one is confirmed.
                ensureAlready = false; ensureVehicle.setText(enterTxt); vehicle.setEnabled(true);  vehicle.setText("G");
                if(layout6.getVisibility() != View.GONE){ layout6.setVisibility(View.GONE); }
            }
        }
    }

    /**
     * Runs after onCreate and again when returning from SendCarMount or SendCarDeparture. It
     * re-fetches the counts of a confirmed vehicle and reloads the visible list, so loads made on
     * other screens show up here.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if(ensureAlready && !vehicle.getText().toString().toUpperCase().equals("")){
            setLoadedData(vehicle.getText().toString().toUpperCase(),false);
        }

        if(transportingWindow.getVisibility() == View.VISIBLE){ goSearchTransporting(null); }
        else{  setListData(null); }

        // Paired with addToOnPause in onPause.
        myScannerHelper.addToOnResume();
    }

    @Override
    protected void onPause() {
        myScannerHelper.addToOnPause();
        super.onPause();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        myScannerHelper.addToDispatchKeyEvent(event);
        return super.dispatchKeyEvent(event);
    }

    /**
     * Shows year, month and day columns. On selection the button gets MM-dd and hiddenYear gets
     * yyyy, because setListData needs the full date to compare with task times.
     */
    private void initTimePicker(){
        searchNeedFlightDatePicker = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                searchNeedFlightDate.setText(getTime(date));
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy");
                hiddenYear = simpleDateFormat.format(date);
            }
        }).setTitleText("航班计飞日期") // 标题文字
                .setType(new boolean[]{true, true,true,false,false,false})// 只显示年月日
                .setItemVisibleCount(7)  // 显示item数目
                .setLineSpacingMultiplier(2.0f)  // 设置两横线之间的间隔倍数
                .isCyclic(true)  // 是否支持循环滚动
                .build();
    }

    /**
     * Defaults to the current year so it matches initInput's default MM-dd. setListData compares
     * hiddenYear + "-" + the button text against each task's fsdtd formatted as yyyy-MM-dd.
     */
    private String hiddenYear = Integer.toString(Calendar.getInstance().get(Calendar.YEAR));
    private void initInput(){ searchNeedFlightDate.setText(Calculation.getNowTimeFormat("MM-dd")); }

    /**
     * Hides the keyboard, then searches with a progress bar on the clicked view.
     */
    public void searchTransporting(View v){ hideKeyboard(); goSearchTransporting(v); }

    /**
     * Loads the tasks on the vehicle in searchVehicle. With an empty vehicle it clears the list
     * and shows the tip without a request. Otherwise exactly one result record has its transport
     * data listed; zero or several records leave the list empty and show the tip.
     */
    private void goSearchTransporting(View v){
        // Callers that pass null (onResume, confirmation, vehicle scan) refresh silently; only
        // user-initiated searches show the bar.
        if(v != null){ MyProgressBar.getInstance().showProgressBar(v,true); }
        if(searchVehicle.getText().toString().equals("")){
            transportingList.clear(); transportingAdapter.notifyDataSetChanged();
            if(transporting_sim_list.getVisibility()!=View.GONE){  transporting_sim_list.setVisibility(View.GONE); }
            if(transporting_sim_list_tips.getVisibility()!=View.VISIBLE){  transporting_sim_list_tips.setVisibility(View.VISIBLE);}
            if(v != null){ MyProgressBar.getInstance().showProgressBar(v,false); }
            return;
        }
        Http_BagTransport http = new MyRetrofitUtils().GetRetrofitBagTransport().create(Http_BagTransport.class);
        http.GetTransportingData(searchVehicle.getText().toString().toUpperCase())
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<List<TransportLoadedMsgResultModel>>() {
                    @Override
                    public void onNext(List<TransportLoadedMsgResultModel> transportLoadedMsgResultModels) {
                        // The list is cleared in place because transportingAdapter was built over
                        // this instance; reassigning the field would leave the adapter showing the
                        // old rows.
                        transportingList.clear();
                        if(transportLoadedMsgResultModels.size() == 1){
                            for(int i = 0 ; i < transportLoadedMsgResultModels.get(0).getTransportData().size() ; i++){
                                // An empty flight filter keeps every row. Otherwise a row stays
                                // when its flight contains the uppercase filter, e.g. filter "12"
                                // keeps "AB123" and skips "AB456".
                                if(!searchFlight.getText().toString().equals("")){
                                    if(transportLoadedMsgResultModels.get(0).getTransportData().get(i).getFlight()
                                            .indexOf(searchFlight.getText().toString().toUpperCase()) == -1){
                                        continue;
                                    }
                                }
                                Map<String , String> map = new HashMap<String, String>();
                                map.put("id",transportLoadedMsgResultModels.get(0).getTransportData().get(i).getTaskId());
                                map.put("uniqueCode",transportLoadedMsgResultModels.get(0).getTransportData().get(i).getUniqueCode());
                                map.put("flight",transportLoadedMsgResultModels.get(0).getTransportData().get(i).getFlight());
                                map.put("seat",transportLoadedMsgResultModels.get(0).getTransportData().get(i).getDest());
                                // Here etd carries the full timestamp, while the awaiting list
                                // shows only HH:mm.
                                map.put("etd",StringHelper.getTimeString(transportLoadedMsgResultModels.get(0).getTransportData().get(i).getFsdtd(),"yyyy-MM-dd HH:mm:ss"));
                                map.put("flightDate",StringHelper.getTimeString(transportLoadedMsgResultModels.get(0).getTransportData().get(i).getFlightDate(),"yyyy-MM-dd"));
                                map.put("type",transportLoadedMsgResultModels.get(0).getTransportData().get(i).getTaskType());
                                map.put("vehicle",transportLoadedMsgResultModels.get(0).getVehicle());
                                transportingList.add(map);
                            }
                            if(transporting_sim_list.getVisibility()!=View.VISIBLE){  transporting_sim_list.setVisibility(View.VISIBLE); }
                            if(transporting_sim_list_tips.getVisibility()!=View.GONE){  transporting_sim_list_tips.setVisibility(View.GONE);}
                        }else if(transportLoadedMsgResultModels.size() == 0){
                            if(transporting_sim_list.getVisibility()!=View.GONE){  transporting_sim_list.setVisibility(View.GONE); }
                            if(transporting_sim_list_tips.getVisibility()!=View.VISIBLE){  transporting_sim_list_tips.setVisibility(View.VISIBLE);}

                        }else{
                            if(transporting_sim_list.getVisibility()!=View.GONE){  transporting_sim_list.setVisibility(View.GONE); }
                            if(transporting_sim_list_tips.getVisibility()!=View.VISIBLE){  transporting_sim_list_tips.setVisibility(View.VISIBLE);}
                        }
                        // Called on every branch so the cleared list is redrawn even when nothing
                        // was added.
                        transportingAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // onComplete is called by hand because RxJava does not call it after
                        // onError, and the progress bar would otherwise stay visible.
                        MyThrowableFunction.wordsToast(mcontext,e);
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                        if(v != null){ MyProgressBar.getInstance().showProgressBar(v,false); }
                    }
                });
    }

    /**
     * Hides the keyboard and reloads the awaiting list with a progress bar on the clicked view.
     */
    public void searchNeedTransport(View v){ hideKeyboard(); setListData(v); }

    /**
     * Fetches every awaiting task (empty query argument) and filters on the client. A task is kept
     * when its fsdtd date equals the chosen plan date and its flight contains the search text; an
     * empty search text keeps every flight, since indexOf("") is 0.
     */
    private void setListData(View v){
        if(v != null){ MyProgressBar.getInstance().showProgressBar(v,true); }
        Http_BagTransport http = new MyRetrofitUtils().GetRetrofitBagTransport().create(Http_BagTransport.class);
        http.GetNeedTransportTask("")
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<List<TransportTaskDbModel>>() {
                    @Override
                    public void onNext(List<TransportTaskDbModel> transportTaskDbModels) {
                        sendList.clear();
                        if(transportTaskDbModels.size()>0){
                            for(int i = 0 ; i < transportTaskDbModels.size() ; i++){
                                // The filter uses fsdtd, not flightDate: the button shows MM-dd,
                                // and the year comes from hiddenYear, so the comparison is against
                                // the full yyyy-MM-dd string.
                                if(!StringHelper.getTimeString(transportTaskDbModels.get(i).getFsdtd(),"yyyy-MM-dd")
                                        .equals(hiddenYear+"-"+searchNeedFlightDate.getText().toString())){
                                    continue; // 根据计飞日期来判断
                                }
                                if(transportTaskDbModels.get(i).getFlt().indexOf(searchNeedFlight.getText().toString().toUpperCase())==-1){
                                    continue; // 根据航班号字符串来判断
                                }
                                Map<String , String> map = new HashMap<String, String>();
                                // The numeric id is stored as text because the row maps hold only
                                // strings; the click handler forwards it as a String extra.
                                map.put("id", Integer.toString(transportTaskDbModels.get(i).getId()));
                                map.put("uniqueCode", transportTaskDbModels.get(i).getUniqueCode());
                                map.put("flight", transportTaskDbModels.get(i).getFlt());
                                map.put("flightDate", StringHelper.getTimeString(transportTaskDbModels.get(i).getFlightDate(),"yyyy-MM-dd"));
                                map.put("seat", transportTaskDbModels.get(i).getDest());
                                map.put("etd", StringHelper.getTimeString(transportTaskDbModels.get(i).getFsdtd(),"HH:mm"));
                                map.put("type", String.valueOf(transportTaskDbModels.get(i).getType()));
                                map.put("chute",transportTaskDbModels.get(i).getChute());
                                // requireTime shows only day and time, for example "05日 14:30", so
                                // the month is not displayed.
                                map.put("requireTime",StringHelper.getTimeString(transportTaskDbModels.get(i).getRequireTime(),"dd日 HH:mm"));
                                map.put("cfno",transportTaskDbModels.get(i).getCfno());
                                map.put("board",transportTaskDbModels.get(i).getBoard());
                                map.put("boardNo",transportTaskDbModels.get(i).getBoardNo());
                                sendList.add(map);
                            }
                            // Tasks may exist yet all be filtered out, so visibility is based on
                            // the rows that remain rather than on the response size.
                            if(sendList.size()>0){
                                if(sim_list.getVisibility()!=View.VISIBLE){ sim_list.setVisibility(View.VISIBLE); }
                                if(sim_list_tips.getVisibility()!=View.GONE){ sim_list_tips.setVisibility(View.GONE); }
                            }else{
                                if(sim_list.getVisibility()!=View.GONE){ sim_list.setVisibility(View.GONE); }
                                if(sim_list_tips.getVisibility()!=View.VISIBLE){ sim_list_tips.setVisibility(View.VISIBLE); }
                            }
                        }else{
                            if(sim_list.getVisibility()!=View.GONE){ sim_list.setVisibility(View.GONE); }
                            if(sim_list_tips.getVisibility()!=View.VISIBLE){ sim_list_tips.setVisibility(View.VISIBLE); }
                        }
                        // The adapter reads sendList directly, so notifying after the rebuild is
                        // all the redraw needs.
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        MyThrowableFunction.wordsToast(mcontext,e);
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                        if(v != null){ MyProgressBar.getInstance().showProgressBar(v,false); }
                    }
                });
    }

    /**
     * Both row lists must be cleared and refilled rather than replaced, because each adapter keeps
     * the instance it was built with.
     */
    private List<Map<String, String>> transportingList = new ArrayList<Map<String, String>>();
    private SimpleAdapter transportingAdapter = null;
    private List<Map<String, String>> sendList = new ArrayList<Map<String, String>>();
    private SimpleAdapter adapter = null;
    /**
     * Set whenever a vehicle is confirmed (button, restore or scan); onResume uses it to decide
     * whether to refresh the counts.
     */
    private boolean ensureAlready = false;
    /**
     * EnsureListener compares the button text with enterTxt, so changing either literal also
     * changes which mode a click runs.
     */
    private final String enterTxt = "录入" , blockTxt = "修改";

    /**
     * Counts the vehicle's loaded items. Items whose taskType is "舱单" count as manifests and all
     * others as bags; for three items with one "舱单" the counts are bag 2 and manifest 1. With
     * scanning true, completion or error also releases the scan lock opened by scanAnalysis.
     */
    private void setLoadedData(String vehicle, Boolean scanning){
        Http_BagTransport http = new MyRetrofitUtils().GetRetrofitBagTransport().create(Http_BagTransport.class);
        http.GetTransportingData(vehicle)
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<List<TransportLoadedMsgResultModel>>() {
                    @Override
                    public void onNext(List<TransportLoadedMsgResultModel> transportLoadedMsgResultModels) {
                        int bag = 0;
                        int mainfestBag = 0;
                        if(transportLoadedMsgResultModels.size() == 1){
                            for(int i = 0 ; i < transportLoadedMsgResultModels.get(0).getTransportData().size() ; i++){
                                if(transportLoadedMsgResultModels.get(0).getTransportData()
                                        .get(i).getTaskType()
                                        .equals("舱单"))
                                { mainfestBag++; }
                                else { bag++;}
                            }
                            loadedBagCount.setText(Integer.toString(bag));
                            loadedMainfestCount.setText(Integer.toString(mainfestBag));
                        }else if(transportLoadedMsgResultModels.size() == 0){
                            loadedBagCount.setText("0");
                            loadedMainfestCount.setText("0");
                        }else{
                            // Several records for one vehicle are reported with a toast and leave
                            // the previous counts displayed.
                            Toast.makeText(SendCarMain.this,"挂载数据有误",Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // onComplete runs from here as well, so a failed count request still
                        // releases the scan lock.
                        MyThrowableFunction.wordsToast(mcontext,e);
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                        if(scanning){
                            handlingScan = false;
                            MyProgressBarWithWords.getInstance().showProgressBar(false,null);
                        }
                    }
                });
    }

    /**
     * Created in onCreate with an anonymous subclass that supplies the scan routing and the back
     * action.
     */
    private MyScannerHelper myScannerHelper;
    /**
     * Bound in onCreate and passed to the scanner helper's initView.
     */
    private Button cScan = null , cEnable = null;
    /**
     * Set as a scan starts. While set, later scans only call HandlingHelper and are dropped, so
     * every asynchronous branch of the scan chain has to clear it.
     */
    private boolean handlingScan = false;

    /**
     * hideSoftInputFromWindow needs a window token, so nothing happens when no view has focus.
     */
    private void hideKeyboard() {
        //隐藏软键盘
        InputMethodManager imm  = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if(getCurrentFocus()!=null){
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * The word progress bar is initialised before the scanner helper, whose scan handler uses it.
     * initThisView must run before the tab setup below, which reads the windows and buttons it
     * binds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_car_main);
        mcontext = this;

        cScan = findViewById(R.id.my_scan_open); cEnable = findViewById(R.id.my_scan_switch);
        MyProgressBarWithWords.getInstance().init(mcontext,(FrameLayout) findViewById(android.R.id.content));
        // Routes each scan by the type the analyser reports. It locks handlingScan and shows the
        // scanned text in a progress overlay until the chosen branch finishes.
        myScannerHelper = new MyScannerHelper(this,getWindow()) {
            @Override
            public void scanAnalysis(String str, String type) {
                // A scan that arrives while another is being handled is refused here without being
                // queued.
                if(handlingScan){ MyErrorHelper.getInstance(mcontext).HandlingHelper(); return;}
                MyProgressBarWithWords.getInstance().showProgressBar(true,str);
                MyErrorHelper.getInstance(mcontext).BeepHelper(); handlingScan = true;
                ScanResult scanResult;
                // "analysed" input goes through the same analyser as "scan". Any other source type
                // gives ScanResult(false), so it is treated as a vehicle number below.
                if(type.equals("scan")){ scanResult = ScanAnalysis.analyseScan(str); }
                else if(type.equals("uhf")){ scanResult = ScanAnalysis.analyseUHF(str); }
                else if(type.equals("analysed")){   scanResult = ScanAnalysis.analyseScan(str);  }
                else{   scanResult = new ScanResult(false); }
                // 根据扫描结果判断下一步
                if(scanResult.getCode()){
                    // BX and AKE are boards resolved to their first manifest, CD is a manifest
                    // checked with isBag false, TP and XL are bags checked with isBag true, and CK
                    // is rejected on this screen.
                    switch (scanResult.getScanDetail().getType()){
                        case "BX":
                        case "AKE":
                            // 板箱先查找舱单，取第一条舱单继续判断
                            getManifestByBoard(scanResult.getScanDetail().getResult());
                            break;
                        case "CD":
                            checkCanBeLoaded(scanResult.getScanDetail().getResult(),false);
                            break;
                        case "TP":
                        case "XL":
                            checkCanBeLoaded(scanResult.getScanDetail().getResult(),true);
                            break;
                        case "CK":
                            Toast.makeText(SendCarMain.this,"该页不需要扫描槽口", Toast.LENGTH_LONG).show();
                            handlingScan = false; MyProgressBarWithWords.getInstance().showProgressBar(false,null);
                            break;
                    }
                }else{
                    // A non-empty code the analyser cannot classify is taken as a vehicle number.
                    // Unlike the confirm button it is not saved to SharedPreferences, and the
                    // scanning flag makes setLoadedData release the lock once the counts arrive.
                    if(str.equals("")){
                        Toast.makeText(SendCarMain.this,"扫描内容为空", Toast.LENGTH_LONG).show();
                        handlingScan = false; MyProgressBarWithWords.getInstance().showProgressBar(false,null);
                    }else{
                        if(layout6.getVisibility() != View.VISIBLE){ layout6.setVisibility(View.VISIBLE); }
                        // The raw scan is stored as-is; the uppercase conversion happens where the
                        // text is read.
                        vehicle.setText(str); setLoadedData(vehicle.getText().toString().toUpperCase(),true); ensureAlready = true;
                        ensureVehicle.setText(blockTxt); vehicle.setEnabled(false); searchVehicle.setText(str);
                        if(transportingWindow.getVisibility() == View.VISIBLE){ goSearchTransporting(null); }
                        else{  setListData(null); }
                    }
                }
            }
            // The helper's back action just closes this screen.
            @Override
            public void actionBarBack() {  finish(); }
        }.initView(
                cScan,
                cEnable,
                getSupportActionBar(),
                "发车"
        );

        // Must be initialised before any method shows the plain progress bar on a view.
        MyProgressBar.getInstance().init(this,(FrameLayout) this.findViewById(android.R.id.content));
        initThisView();

        // Opens on the awaiting-transport tab; onResume then loads that list because needingWindow
        // is visible.
        if(needingWindow.getVisibility() != View.VISIBLE){ needingWindow.setVisibility(View.VISIBLE); }
        if(transportingWindow.getVisibility() != View.GONE){  transportingWindow.setVisibility(View.GONE); }
        needTransportButton.setBackgroundColor(getResources().getColor(R.color.force_blue_selected)); needTransportButton.setTextColor(getResources().getColor(R.color.white));
        transportingButton.setBackgroundColor(getResources().getColor(R.color.white)); transportingButton.setTextColor(getResources().getColor(R.color.force_blue_selected));

        // Tells the scanner helper whether the soft keyboard is showing. The flag is cleared 500
        // ms after the keyboard hides rather than at once.
        KeyboardStateObserver.getKeyboardStateObserver(this).
                setKeyboardVisibilityListener(new KeyboardStateObserver.OnKeyboardVisibilityListener() {
                    @Override
                    public void onKeyboardShow() {  myScannerHelper.keyboardShowUp = true; }
                    @Override
                    public void onKeyboardHide() {
                        Handler handler = new Handler();
                        Runnable r = new Runnable() {
                            public void run() {  myScannerHelper.keyboardShowUp = false; }
                        };
                        handler.postDelayed(r,500);
                    }
                });
    }

    /**
     * Looks up the manifests linked to a scanned board. The first manifest code is passed on as a
     * manifest check (isBag false); with no manifest the scan ends with a toast.
     */
    private void getManifestByBoard(String board){
        Http_Reconfirm http_reconfirm = new MyRetrofitUtils().GetRetrofitReconfirm().create(Http_Reconfirm.class);
        HashMap<String , String> map = new HashMap<String, String>();
        map.put("board",board);
        http_reconfirm.GetManifest(map)
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<List<ManifestViewModel>>() {
                    @Override
                    public void onNext(List<ManifestViewModel> manifestViewModels) {
                        // Only the first manifest is used when a board has several.
                        if(manifestViewModels.size()>0){
                            checkCanBeLoaded(manifestViewModels.get(0).getManifestCode(),false);
                        }else{
                            Toast.makeText(SendCarMain.this,"该板箱无舱单！",Toast.LENGTH_LONG).show();
                            handlingScan = false; MyProgressBarWithWords.getInstance().showProgressBar(false,null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        MyThrowableFunction.wordsToast(mcontext,e);
                        handlingScan = false; MyProgressBarWithWords.getInstance().showProgressBar(false,null);
                    }

                    // Nothing to do here: each onNext path either hands off to checkCanBeLoaded or
                    // releases the lock itself.
                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Fetches every awaiting task and searches for one whose uniqueCode equals the scanned code. A
     * match opens SendCarMount with exist=true and that task's id; no match, or an empty list,
     * defers to checkHaveBsm, which then owns releasing the scan lock.
     */
    private void checkCanBeLoaded(String cbsm,Boolean isBag){
        Http_BagTransport http = new MyRetrofitUtils().GetRetrofitBagTransport().create(Http_BagTransport.class);
        http.GetNeedTransportTask("")
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<List<TransportTaskDbModel>>() {
                    @Override
                    public void onNext(List<TransportTaskDbModel> transportTaskDbModels) {
                        if(transportTaskDbModels.size()>0){
                            // The defaults are overwritten only when a match is found, and only
                            // the first match is used because the loop breaks.
                            Boolean found = false; String ucode = "" , flight = "" , date = "" ; int id = 0;
                            for(int i = 0 ; i < transportTaskDbModels.size() ; i++){
                                if(transportTaskDbModels.get(i).getUniqueCode().equals(cbsm)){ found = true; ucode = transportTaskDbModels.get(i).getUniqueCode(); flight = transportTaskDbModels.get(i).getFlt();
                                date = StringHelper.getTimeString(transportTaskDbModels.get(i).getFlightDate(), "yyyy-MM-dd"); id = transportTaskDbModels.get(i).getId(); break;}
                            }
                            if(found){
                                Intent intent = new Intent(SendCarMain.this, SendCarMount.class);
                                intent.putExtra("vehicle", vehicle.getText().toString().toUpperCase());
                                intent.putExtra("uniqueCode", ucode);
                                intent.putExtra("flight", flight);
                                intent.putExtra("flightDate", date);
                                intent.putExtra("id", Integer.toString(id));
                                intent.putExtra("exist", true);
                                startActivity(intent);

                                // The lock is released after startActivity so the next scan is
                                // accepted once this screen regains focus.
                                handlingScan = false; MyProgressBarWithWords.getInstance().showProgressBar(false,null);
                            }else{
                                // The code is not an awaiting task yet, so the base data decides
                                // whether it can be loaded.
                                checkHaveBsm(cbsm,isBag);
                            }
                        }else{  checkHaveBsm(cbsm,isBag); }
                    }
                    @Override
                    public void onError(Throwable e) {
                        MyThrowableFunction.wordsToast(mcontext,e);
                        handlingScan = false; MyProgressBarWithWords.getInstance().showProgressBar(false,null);
                    }
                    @Override
                    public void onComplete() { }
                });
    }

    /**
     * Handles codes that are not yet awaiting tasks. Bags query base bag data (code, flio "D", a
     * start and end time from Calculation) and manifests query by manifestCode. A single usable
     * result opens SendCarMount with exist=false and no id; anything else ends with a toast.
     */
    private void checkHaveBsm(String cbsm,Boolean isBag){
        if(isBag){
            Http_BaseFunction http_bagBaseQuery = new MyRetrofitUtils().GetRetrofitBaseFunction().create(Http_BaseFunction.class);
            HashMap<String, String> param = new HashMap<>();
            param.put("code", cbsm);
            param.put("flio", "D");
            // The query window's start and end strings come entirely from Calculation.
            Calculation.TwoTimeModel model = Calculation.calPeriodNowBefore2After1();
            param.put("startTime", model.start);
            param.put("endTime", model.end);
            http_bagBaseQuery.GetClosestBagBaseMsg(param)
                    .retryWhen(new RetryWithDelay()).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DisposableObserver<Response<BagBaseQueryModel>>() {
                        @Override
                        public void onNext(Response<BagBaseQueryModel> response) {
                            int httpCode = response.code();
                            // 200 carries the bag data used to fill flight and flight date for
                            // SendCarMount.
                            if (httpCode == 200) {
                                BagBaseQueryModel tmp = response.body();
                                Intent intent = new Intent(SendCarMain.this, SendCarMount.class);
                                intent.putExtra("vehicle", vehicle.getText().toString().toUpperCase());
                                intent.putExtra("uniqueCode", cbsm);
                                intent.putExtra("flight", tmp.getFlight());
                                intent.putExtra("flightDate", StringHelper.getTimeString(tmp.getFlightDate(), "yyyy-MM-dd"));
                                intent.putExtra("exist", false);
                                startActivity(intent);
                            } else if (httpCode == 204) {
                                Toast.makeText(SendCarMain.this, "无报文行李不可挂载！", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(mcontext, "HTTP状态码有误(" + httpCode + ")", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A NullPointerException in the stream gets the same no-message toast
                            // as a 204; other errors use the shared error toast.
                            if(e instanceof NullPointerException) {
                                Toast.makeText(SendCarMain.this, "无报文行李不可挂载！", Toast.LENGTH_LONG).show();
                            }else{
                                MyThrowableFunction.wordsToast(mcontext, e);
                            }
                            // Routed through onComplete so the lock is released on the error path
                            // too.
                            onComplete();
                        }

                        @Override
                        public void onComplete() {
                            // This is the bag branch's single release point, reached after
                            // onNext's normal completion and after any error.
                            handlingScan = false; MyProgressBarWithWords.getInstance().showProgressBar(false,null);
                        }
                    });
        }else{
            Http_Reconfirm http_reconfirm = new MyRetrofitUtils().GetRetrofitReconfirm().create(Http_Reconfirm.class);
            HashMap<String , String> map = new HashMap<String, String>();
            map.put("manifestCode",cbsm);
            http_reconfirm.GetManifest(map)
                    .retryWhen(new RetryWithDelay())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DisposableObserver<List<ManifestViewModel>>() {
                        @Override
                        public void onNext(List<ManifestViewModel> manifestViewModels) {
                            // Only a unique manifest is accepted. A duplicate manifest code is
                            // rejected, and so is a missing one, each with its own toast.
                            if(manifestViewModels.size() == 1){
                                Intent intent = new Intent(SendCarMain.this, SendCarMount.class);
                                intent.putExtra("vehicle", vehicle.getText().toString().toUpperCase());
                                intent.putExtra("uniqueCode",cbsm);
                                intent.putExtra("flight",manifestViewModels.get(0).getFlt());
                                intent.putExtra("flightDate",StringHelper.getTimeString(manifestViewModels.get(0).getFlightDate(),"yyyy-MM-dd"));
                                intent.putExtra("exist",false);
                                startActivity(intent);
                            }else if(manifestViewModels.size()>1){
                                Toast.makeText(SendCarMain.this,"该舱单存在重复，不可用！",Toast.LENGTH_LONG).show();
                            }else{ Toast.makeText(SendCarMain.this,"不存在该舱单信息！",Toast.LENGTH_LONG).show(); }
                        }
                        @Override
                        public void onError(Throwable e) {
                            MyThrowableFunction.wordsToast(mcontext,e);
                            // Calls onComplete so a failed manifest lookup still releases the
                            // lock.
                            onComplete();
                        }
                        @Override
                        public void onComplete() {
                            handlingScan = false; MyProgressBarWithWords.getInstance().showProgressBar(false,null);
                        }
                    });
        }
    }

    /**
     * Drops the year on purpose; the picker keeps it in hiddenYear so the date filter can rebuild
     * yyyy-MM-dd.
     */
    private String getTime(Date date) {//可根据需要自行截取数据显示
        SimpleDateFormat format = new SimpleDateFormat("MM-dd");
        return format.format(date);
    }

    /**
     * Opens the date picker, which initTimePicker must have built first.
     */
    public class TimeListener implements View.OnClickListener{
        @Override
        public void onClick(View v) { searchNeedFlightDatePicker.show();}
    }

    /**
     * Fetches the vehicle's navigation data and collects the ids of every task marked "已装载" across
     * all entries, e.g. two entries holding one such task each give two ids. StartTransport is
     * called with those ids, the vehicle and com_staff, and success opens SendCarDeparture with a
     * toast.
     */
    public void jumpToDeparture(View v){
        if(v != null){ MyProgressBar.getInstance().showProgressBar(v,true); }
        // Read from the field once, so every later step uses the same vehicle.
        String vhc = vehicle.getText().toString().toUpperCase();
        Http_BagTransport http = new MyRetrofitUtils().GetRetrofitBagTransport().create(Http_BagTransport.class);
        http.GetNavigation(vhc)
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<List<NavigationMsgModel>, Observable<ResponseBody>>() {
                    @Override
                    public Observable<ResponseBody> apply(List<NavigationMsgModel> navigationMsgModels) throws Exception {
                        if(navigationMsgModels.size()>=0){
                            List<String> taskIds = new ArrayList<>();
                            for(int i = 0 ; i < navigationMsgModels.size() ; i++){
                                for(int j = 0 ; j < navigationMsgModels.get(i).getTaskList().size() ; j++){
                                    if(navigationMsgModels.get(i).getTaskList().get(j).getStatus().equals("已装载")){
                                        taskIds.add(navigationMsgModels.get(i).getTaskList().get(j).getId());
                                    }
                                }
                            }
                            // With no loaded task, the stream fails with the sync message instead
                            // of calling StartTransport.
                            if(taskIds.size()>0){
                                StartTransportModel startTransportModel = new StartTransportModel(taskIds,vhc,com_staff,null);
                                return http.StartTransport(startTransportModel);
                            }else{
                                // onError matches this exact message to still open
                                // SendCarDeparture, so the two strings must stay identical.
                                return Observable.error(new Throwable("同步操作失败，请重试"));
                            }
                        }else{  Toast.makeText(SendCarMain.this,"挂载数据有误",Toast.LENGTH_LONG).show(); return Observable.error(new Throwable("同步操作失败，请重试")); }
                    }
                }).retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) { }
                    @Override
                    public void onNext(ResponseBody responseBody) {
                        Intent intent = new Intent(SendCarMain.this, SendCarDeparture.class);
                        intent.putExtra("vehicle", vhc);
                        SendCarMain.this.startActivity(intent);
                        Toast.makeText(SendCarMain.this, "已发车当前挂载", Toast.LENGTH_LONG).show();
                    }
                    @Override
                    public void onError(Throwable e) {
                        // The no-loaded-tasks case still moves on to the departure screen, without
                        // the success toast.
                        if ("同步操作失败，请重试".equals(e.getMessage())){
                            Intent intent = new Intent(SendCarMain.this, SendCarDeparture.class);
                            intent.putExtra("vehicle", vhc);
                            SendCarMain.this.startActivity(intent);
                        }else{
                            MyThrowableFunction.wordsToast(mcontext,e);
                        }
                        // Calls onComplete so the progress bar hides after either kind of error.
                        onComplete();
                    }
                    @Override
                    public void onComplete() {
                        if(v != null){ MyProgressBar.getInstance().showProgressBar(v,false); }
                    }
                });
    }

}
