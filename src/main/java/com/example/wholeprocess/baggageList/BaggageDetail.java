/*
 * Shows one bag's details: onCreate reads the bag code and flight date from the launching Intent's
 * "detail" list, then setData and setBaggagePicture start two independent RxJava requests whose
 * callbacks run on the main thread. setData fills the flight, weight, sort-category and
 * node-history views, and it takes the bag's latest known position from whichever timestamped
 * event is newest. setBaggagePicture fetches picture ids and hands them to getUploadFile.
 * getUploadFile downloads each file through Glide on its own worker thread and posts the result to
 * mHandler, which owns selectList and refreshes the picture grid. The counter picIndex works as a
 * request generation shared by these steps, so downloads from an older request are dropped.
 */
package com.example.wholeprocess.baggageList;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;
import com.example.wholeprocess.R;
import com.example.wholeprocess.beanHttp.beanBaseFunction.BagNodeDetailMsgModel;
import com.example.wholeprocess.beanHttp.beanBaseFunction.BagPicMsgModel;
import com.example.wholeprocess.beanHttp.beanNodeView.NodeListItem;
import com.example.wholeprocess.component.MyThrowableFunction;
import com.example.wholeprocess.net.HttpDns;
import com.example.wholeprocess.net.Http_BaseFunction;
import com.example.wholeprocess.net.NetEnvironmentHandler;
import com.example.wholeprocess.net.RetryWithDelay;
import com.example.wholeprocess.photopicker.FullyGridLayoutManager;
import com.example.wholeprocess.photopicker.GlideEngine;
import com.example.wholeprocess.util.BagNodeAnalysis;
import com.example.wholeprocess.util.Calculation;
import com.example.wholeprocess.util.MyRetrofitUtils;
import com.example.wholeprocess.util.StringHelper;
import com.example.wholeprocess.widget.AlreadyListView;
import com.example.wholeprocess.widget.MyBaseAdapter;
import com.example.wholeprocess.widget.TwoWayGridImageAdapter;
import com.google.gson.JsonObject;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.decoration.GridSpacingItemDecoration;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnItemClickListener;
import com.luck.picture.lib.style.PictureWindowAnimationStyle;
import com.luck.picture.lib.tools.ScreenUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * Holds the view references bound by initThisView, plus the picture state (selectList, picIndex,
 * mHandler) shared by the request callback, the download threads and the main-thread handler.
 */
public class BaggageDetail extends AppCompatActivity {

    private TextView bag,etd,flight,seat,time,port,weight;
    private TextView source,position,status,sort,tips;
    private AlreadyListView nodeListView;
    /**
     * Created at construction with this activity as context; initThisView attaches it to
     * nodeListView, and every setData response clears and refills it.
     */
    private MyBaseAdapter adapter =  new MyBaseAdapter(this);
    private Context mcontext;
    /**
     * Raw bag code and the flight date already converted to "yyyy-MM-dd"; both stay "" when
     * onCreate's checks fail, and jumpToBhs then forwards empty strings.
     */
    private String r_baggage = "";
    private String r_flightDate = "";

    private RecyclerView recycler_picture;
    private TwoWayGridImageAdapter gridImageAdapter;
    /**
     * Changed only on the main thread, by mHandler or by the empty-result branch of
     * setBaggagePicture, and handed to the grid adapter through setList.
     */
    private List<LocalMedia> selectList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baggage_detail);
        mcontext = this;

        // Views and the grid adapter must exist before the requests start, because the callbacks
        // write to the TextViews and call gridImageAdapter.setList.
        initThisView();
        initPicturePickView();

        Intent intentget =  getIntent();
        List<Map<String,Object>> baggageData = new ArrayList<>();

        Bundle bundle = intentget.getExtras();
        if(bundle != null){
            // Unchecked cast; only element 0 of the list is read, so an empty list would throw at
            // get(0).
            baggageData = (List<Map<String,Object>>)bundle.getSerializable("detail");
            if(baggageData.get(0).get("code") == null){
                Toast.makeText(this, "页面出错，行李号为空", Toast.LENGTH_LONG).show();
            }else{
                // The date counts as valid only if StringHelper converts it to a non-null,
                // non-empty "yyyy-MM-dd" string; the conversion runs twice here and once more
                // below.
                if(StringHelper.getTimeString((String) baggageData.get(0).get("flightDate"),"yyyy-MM-dd") == null
                    || StringHelper.getTimeString((String) baggageData.get(0).get("flightDate"),"yyyy-MM-dd").equals("")){
                    Toast.makeText(this, "页面出错，日期有误", Toast.LENGTH_LONG).show();
                }else {
                    r_baggage = (String) baggageData.get(0).get("code");
                    r_flightDate = StringHelper.getTimeString((String) baggageData.get(0).get("flightDate"),"yyyy-MM-dd");
                    // Both requests receive the raw flightDate and each converts it to
                    // "yyyy-MM-dd" itself.
                    setData((String) baggageData.get(0).get("code"), (String) baggageData.get(0).get("flightDate"));
                    setBaggagePicture((String) baggageData.get(0).get("code"), (String) baggageData.get(0).get("flightDate"));
                }
            }
        }else{
            // With no extras no request is made, and r_baggage and r_flightDate stay empty.
            Toast.makeText(this, "页面出错，请重新打开", Toast.LENGTH_LONG).show();
        }
    }

    private void initThisView(){
        bag = (TextView)findViewById(R.id.bag);
        etd = (TextView)findViewById(R.id.etd);
        flight = (TextView)findViewById(R.id.flight);
        seat = (TextView)findViewById(R.id.seat);
        time = (TextView)findViewById(R.id.time);
        port = (TextView)findViewById(R.id.port);
        weight = (TextView)findViewById(R.id.weight);
        source = (TextView)findViewById(R.id.source);
        position = (TextView)findViewById(R.id.position);
        status = (TextView)findViewById(R.id.status);
        sort = (TextView)findViewById(R.id.sort);
        tips = (TextView)findViewById(R.id.tips);

        nodeListView = (AlreadyListView)findViewById(R.id.nodeListView);

        nodeListView.setAdapter(adapter);
    }

    /**
     * Public and taking a View, the shape Android uses for a layout click handler; it passes the
     * values stored by onCreate to BaggageBhsDetail.
     */
    public void jumpToBhs(View view){
        Intent intent = new Intent(BaggageDetail.this, BaggageBhsDetail.class);
        intent.putExtra("code",r_baggage);
        intent.putExtra("flightDate",r_flightDate);
        startActivity(intent);
    }

    private void setBaggagePicture(String code,String f_date) {
        // A new Retrofit service is built on every call, with the base address taken from
        // MyRetrofitUtils.
        Http_BaseFunction httpFunction = new MyRetrofitUtils().GetRetrofitBaseFunction().create(Http_BaseFunction.class);

        HashMap<String, String> data = new HashMap<>();
        data.put("bagCode",code);
        data.put("flightDate", StringHelper.getTimeString(f_date,"yyyy-MM-dd"));
        // retryWhen resubscribes under RetryWithDelay's policy; the request runs on the io
        // scheduler and the callbacks run on the main thread, so they can touch views directly.
        httpFunction.GetBagPicMsg(data).retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<BagPicMsgModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(List<BagPicMsgModel> result) {
                        // A null or empty result falls through to the else branch, which empties
                        // the grid.
                        if(result != null && result.size() > 0){
                            String pictureIDlist = "";

                            // Only the first returned picture is used: with 3 results,
                            // pictureIDlist holds just result 0's file id. The comma joining
                            // matters only if maxCount is raised, and it must then not exceed
                            // result.size().
                            int maxCount = 1;
                            for(int j = 0; j < maxCount; j++){
                                if(pictureIDlist.equals("")){
                                    pictureIDlist = result.get(j).getFileInfo().getFileId();
                                }else{
                                    pictureIDlist = pictureIDlist + "," + result.get(j).getFileInfo().getFileId();
                                }
                            }
                            // picIndex is incremented on the main thread, and the captured value
                            // tags this batch; getUploadFile and its threads compare against it,
                            // so a newer response stops an older batch from posting pictures.
                            int various_picIndex = ++picIndex;
                            //使用Glide显示网络图片
                            getUploadFile(pictureIDlist, various_picIndex);
                        }else{
                            // Clearing and notifying here removes pictures left by an earlier
                            // response.
                            selectList.clear();
                            gridImageAdapter.setList(selectList);
                            gridImageAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                        // Reached once the retries give up; the error is shown as a toast and the
                        // views keep their previous content.
                        MyThrowableFunction.wordsToast(mcontext,e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    private void setData(String code,String f_date){
        // Same service setup and threading as setBaggagePicture, but the key is "code" rather than
        // "bagCode".
        Http_BaseFunction httpFunction = new MyRetrofitUtils().GetRetrofitBaseFunction().create(Http_BaseFunction.class);

        HashMap<String, String> data = new HashMap<>();
        data.put("code",code);
        data.put("flightDate", StringHelper.getTimeString(f_date,"yyyy-MM-dd"));
        httpFunction.GetDepartBagDetailMsg(data).retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BagNodeDetailMsgModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BagNodeDetailMsgModel result) {

                        // These three views are blanked on every response, and nothing in this
                        // method fills them again.
                        etd.setText("");
                        source.setText("");
                        tips.setText("");

                        bag.setText(result.getBagCode());
                        // The flight views are updated only when flight data is present; otherwise
                        // they keep their previous text.
                        if(result.getFlightMsg().getFlightData() != null){
                            time.setText(StringHelper.getTimeString(result.getFlightMsg().getFlightData().getFlightPlanTime(),"MM-dd HH:mm"));
                            flight.setText(result.getFlightMsg().getFlightData().getFlight());
                            // The seat shows only the last entry of the stand array, as returned
                            // by StringHelper.getStringArrLast.
                            seat.setText(StringHelper.getStringArrLast(result.getFlightMsg().getFlightData().getStand()));
                            // Chutes are joined with commas: ["A","B"] gives "A,B", and an empty
                            // array gives "".
                            String chuteList = "";
                            for(int i = 0; i < result.getFlightMsg().getFlightData().getChute().length;i++){
                                if(i == 0){
                                    chuteList = result.getFlightMsg().getFlightData().getChute()[i];
                                }else{
                                    chuteList = chuteList + "," + result.getFlightMsg().getFlightData().getChute()[i];
                                }
                            }
                            port.setText(chuteList);
                        }

                        // sortList collects the category labels, and hasSort records whether a
                        // label already exists, which decides the separator.
                        String sortList = "";

                        boolean firstNode = false;
                        boolean hasSort = false;

                        // recentTime and recentPlace hold the newest event seen so far across
                        // categories and nodes; "" means no timestamped event yet.
                        String recentTime = "";
                        String recentPlace = "";
                        if (result.getOtherMsg() != null) {
                            // A null weight shows as an empty string rather than "null".
                            weight.setText((result.getOtherMsg().getWeight() == null ? "" : Double.toString(result.getOtherMsg().getWeight())));
                            // Special receipt is checked first, so when present it opens the label
                            // list and supplies the first candidate time and location.
                            if (result.getOtherMsg().getSpecificReceive() != null) {
                                hasSort = true;
                                sortList = sortList + "特殊";
                                if (result.getOtherMsg().getSpecificReceive().getT() != null) {
                                    recentTime = StringHelper.getTimeString(result.getOtherMsg().getSpecificReceive().getT(), "yyyy-MM-dd HH:mm:ss");
                                    recentPlace = result.getOtherMsg().getSpecificReceive().getLoc();
                                }
                            }

                            // 已有特殊接收时不再重复记入特殊
                            if(result.getOtherMsg().getSpecificPlaceViewModel() != null && !hasSort){
                                hasSort = true;
                                sortList = sortList + "特殊";
                                if (result.getOtherMsg().getSpecificPlaceViewModel().getT() != null) {
                                    recentTime = StringHelper.getTimeString(result.getOtherMsg().getSpecificPlaceViewModel().getT(), "yyyy-MM-dd HH:mm:ss");
                                    recentPlace = result.getOtherMsg().getSpecificPlaceViewModel().getPlaceChute();
                                }
                            }

                            // Urgent, pick, damaged, lost-tag and express all follow one pattern.
                            // As the first label, an entry takes its time outright. Later, it is
                            // appended after a full-width comma and replaces the recent event only
                            // if none exists or its time is strictly later. Example: urgent at
                            // 10:00 at X and damaged at 10:30 at Y give "加急，破损" and position Y.
                            if(result.getOtherMsg().getUrgentMsg() != null){
                                if (!hasSort) {
                                    hasSort = true;
                                    sortList = sortList + "加急";
                                    if (result.getOtherMsg().getUrgentMsg().getT() != null) {
                                        recentTime = StringHelper.getTimeString(result.getOtherMsg().getUrgentMsg().getT(), "yyyy-MM-dd HH:mm:ss");
                                        recentPlace = result.getOtherMsg().getUrgentMsg().getPlaceChute();
                                    }
                                }else{
                                    sortList = sortList + "，加急";
                                    if(result.getOtherMsg().getUrgentMsg().getT() != null){
                                        if(recentTime.equals("")){
                                            recentTime = StringHelper.getTimeString(result.getOtherMsg().getUrgentMsg().getT(), "yyyy-MM-dd HH:mm:ss");
                                            recentPlace = result.getOtherMsg().getUrgentMsg().getPlaceChute();
                                        }else{
                                            // The comparison is strict, so on equal times the
                                            // category checked earlier keeps the position.
                                            if(Calculation.compTimeStr1bigger2NotEqual(result.getOtherMsg().getUrgentMsg().getT(),recentTime)){
                                                recentTime = StringHelper.getTimeString(result.getOtherMsg().getUrgentMsg().getT(), "yyyy-MM-dd HH:mm:ss");
                                                recentPlace = result.getOtherMsg().getUrgentMsg().getPlaceChute();
                                            }
                                        }
                                    }
                                }
                            }

                            // Picking reports a fixed place text instead of a location taken from
                            // the message.
                            if(result.getOtherMsg().getBagPickMsg() != null){
                                if (!hasSort) {
                                    hasSort = true;
                                    sortList = sortList + "挑行李";
                                    if (result.getOtherMsg().getBagPickMsg().getT() != null) {
                                        recentTime = StringHelper.getTimeString(result.getOtherMsg().getBagPickMsg().getT(), "yyyy-MM-dd HH:mm:ss");
                                        recentPlace = "已被挑出";
                                    }
                                }else{
                                    sortList = sortList + "，挑行李";
                                    if(result.getOtherMsg().getBagPickMsg().getT() != null){
                                        if(recentTime.equals("")){
                                            recentTime = StringHelper.getTimeString(result.getOtherMsg().getBagPickMsg().getT(), "yyyy-MM-dd HH:mm:ss");
                                            recentPlace = "已被挑出";
                                        }else{
                                            if(Calculation.compTimeStr1bigger2NotEqual(result.getOtherMsg().getBagPickMsg().getT(),recentTime)){
                                                recentTime = StringHelper.getTimeString(result.getOtherMsg().getBagPickMsg().getT(), "yyyy-MM-dd HH:mm:ss");
                                                recentPlace = "已被挑出";
                                            }
                                        }
                                    }
                                }
                            }

                            // Damage reports are the one category after urgent that supplies a
                            // real location from their message.
                            if(result.getOtherMsg().getDamagedMsg() != null){
                                if (!hasSort) {
                                    hasSort = true;
                                    sortList = sortList + "破损";
                                    if (result.getOtherMsg().getDamagedMsg().getT() != null) {
                                        recentTime = StringHelper.getTimeString(result.getOtherMsg().getDamagedMsg().getT(), "yyyy-MM-dd HH:mm:ss");
                                        recentPlace = result.getOtherMsg().getDamagedMsg().getLoc();
                                    }
                                }else{
                                    sortList = sortList + "，破损";
                                    if(result.getOtherMsg().getDamagedMsg().getT() != null){
                                        if(recentTime.equals("")){
                                            recentTime = StringHelper.getTimeString(result.getOtherMsg().getDamagedMsg().getT(), "yyyy-MM-dd HH:mm:ss");
                                            recentPlace = result.getOtherMsg().getDamagedMsg().getLoc();
                                        }else{
                                            if(Calculation.compTimeStr1bigger2NotEqual(result.getOtherMsg().getDamagedMsg().getT(),recentTime)){
                                                recentTime = StringHelper.getTimeString(result.getOtherMsg().getDamagedMsg().getT(), "yyyy-MM-dd HH:mm:ss");
                                                recentPlace = result.getOtherMsg().getDamagedMsg().getLoc();
                                            }
                                        }
                                    }
                                }
                            }

                            // A lost tag likewise reports a fixed place text rather than a message
                            // location.
                            if(result.getOtherMsg().getLossTagMsg() != null){
                                if (!hasSort) {
                                    hasSort = true;
                                    sortList = sortList + "脱牌";
                                    if (result.getOtherMsg().getLossTagMsg().getT() != null) {
                                        recentTime = StringHelper.getTimeString(result.getOtherMsg().getLossTagMsg().getT(), "yyyy-MM-dd HH:mm:ss");
                                        recentPlace = "脱牌匹配";
                                    }
                                }else{
                                    sortList = sortList + "，脱牌";
                                    if(result.getOtherMsg().getLossTagMsg().getT() != null){
                                        if(recentTime.equals("")){
                                            recentTime = StringHelper.getTimeString(result.getOtherMsg().getLossTagMsg().getT(), "yyyy-MM-dd HH:mm:ss");
                                            recentPlace = "脱牌匹配";
                                        }else{
                                            if(Calculation.compTimeStr1bigger2NotEqual(result.getOtherMsg().getLossTagMsg().getT(),recentTime)){
                                                recentTime = StringHelper.getTimeString(result.getOtherMsg().getLossTagMsg().getT(), "yyyy-MM-dd HH:mm:ss");
                                                recentPlace = "脱牌匹配";
                                            }
                                        }
                                    }
                                }
                            }

                            // Express is the last category checked, so on a tie with any earlier
                            // category it loses.
                            if(result.getOtherMsg().getExpressMsg() != null){
                                if (!hasSort) {
                                    hasSort = true;
                                    sortList = sortList + "速运";
                                    if (result.getOtherMsg().getExpressMsg().getT() != null) {
                                        recentTime = StringHelper.getTimeString(result.getOtherMsg().getExpressMsg().getT(), "yyyy-MM-dd HH:mm:ss");
                                        recentPlace = "速运中";
                                    }
                                }else{
                                    sortList = sortList + "，速运";
                                    if(result.getOtherMsg().getExpressMsg().getT() != null){
                                        if(recentTime.equals("")){
                                            recentTime = StringHelper.getTimeString(result.getOtherMsg().getExpressMsg().getT(), "yyyy-MM-dd HH:mm:ss");
                                            recentPlace = "速运中";
                                        }else{
                                            if(Calculation.compTimeStr1bigger2NotEqual(result.getOtherMsg().getExpressMsg().getT(),recentTime)){
                                                recentTime = StringHelper.getTimeString(result.getOtherMsg().getExpressMsg().getT(), "yyyy-MM-dd HH:mm:ss");
                                                recentPlace = "速运中";
                                            }
                                        }
                                    }
                                }
                            }
                            // Set only when otherMsg exists; without it the weight and sort views
                            // keep their earlier text.
                            sort.setText(sortList);
                        }

                        //设置节点
                        adapter.clearData();
                        // getNodeMsg() is dereferenced without a check; a null node list only
                        // leaves the adapter empty.
                        if(result.getNodeMsg().getNodeDataList() != null){
                            // Walks from the end of the list, so the adapter shows nodes in
                            // reverse order, and the first node that parses (the last one in the
                            // list) supplies the status text.
                            for (int i = result.getNodeMsg().getNodeDataList().size() - 1; i >= 0; i--) {
                                // Entries are cast to JsonObject; when nodeAnalysis returns null
                                // the node is skipped, neither shown nor used for the position.
                                NodeListItem nodeOutFlightItem = BagNodeAnalysis.nodeAnalysis((JsonObject) result.getNodeMsg().getNodeDataList().get(i));
                                if (nodeOutFlightItem != null) {
                                    if (!firstNode) {
                                        firstNode = true;
                                        status.setText(nodeOutFlightItem.getNodeStatus());
                                    }
                                    adapter.addData(nodeOutFlightItem);
                                    // Only nodes with both a date and a time take part in the
                                    // position search; other nodes are still listed.
                                    if (nodeOutFlightItem.getNodeTime() != null && nodeOutFlightItem.getNodeDate() != null &&
                                            !nodeOutFlightItem.getNodeTime().equals("") && !nodeOutFlightItem.getNodeDate().equals("")
                                    ) {
                                        if (recentTime.equals("")) {
                                            // A node's timestamp is its date and time joined by a
                                            // space, which Calculation then compares against the
                                            // category times formatted above.
                                            recentTime = nodeOutFlightItem.getNodeDate() + " " + nodeOutFlightItem.getNodeTime();
                                            // The placeholder location "航班机位处" is replaced by the
                                            // last stand; if flight data or stand is null,
                                            // recentPlace keeps its old value while recentTime
                                            // still moves forward.
                                            if (nodeOutFlightItem.getNodeLoc().equals("航班机位处")) {
                                                if (result.getFlightMsg().getFlightData() != null) {
                                                    if (result.getFlightMsg().getFlightData().getStand() != null) {
                                                        recentPlace = StringHelper.getStringArrLast(result.getFlightMsg().getFlightData().getStand());
                                                    }
                                                }
                                            } else {
                                                recentPlace = nodeOutFlightItem.getNodeLoc();
                                            }
                                        } else {
                                            // Strictly later only, matching the category checks,
                                            // so an equal node time does not replace the place.
                                            if (Calculation.compTimeStr1bigger2NotEqual(nodeOutFlightItem.getNodeDate() + " " + nodeOutFlightItem.getNodeTime(), recentTime)) {
                                                recentTime = nodeOutFlightItem.getNodeDate() + " " + nodeOutFlightItem.getNodeTime();
                                                if (nodeOutFlightItem.getNodeLoc().equals("航班机位处")) {
                                                    if (result.getFlightMsg().getFlightData() != null) {
                                                        if (result.getFlightMsg().getFlightData().getStand() != null) {
                                                            recentPlace = StringHelper.getStringArrLast(result.getFlightMsg().getFlightData().getStand());
                                                        }
                                                    }
                                                } else {
                                                    recentPlace = nodeOutFlightItem.getNodeLoc();
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // One notify after the loop redraws the whole rebuilt list.
                        adapter.notifyDataSetChanged();
                        // Set even when nothing was found, in which case the position shows "".
                        position.setText(recentPlace);
                    }

                    @Override
                    public void onError(Throwable e) {

                        MyThrowableFunction.wordsToast(mcontext,e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void getUploadFile(String info, int various_picIndex) {
        // Splits the comma list, e.g. "a,b" yields two ids and so two download threads.
        String[] idArr = info.split(",");
        List<String> idList = new ArrayList<>();
        for(int k = 0; k < idArr.length; k++){
            idList.add(idArr[k]);
        }

        for(int k = 0; k < idList.size(); k++){
            //清空已有图片
            if(k == 0) {
                // START is queued before any thread is started, and the handler processes messages
                // in order, so selectList is cleared before any picture from this batch is added.
                Message msg = mHandler.obtainMessage(MSG_PICTURE_REFRESH_START);
                mHandler.sendMessage(msg);
            }

            //已有更新的请求时停止加载
            if(picIndex != various_picIndex) {
                // This check runs only before starting each thread; threads already running rely
                // on the second check after their download.
                break;
            }

            final int i = k;
            // One thread per id, because getImgPath blocks until the file is downloaded; threads
            // finish in any order, so the grid order follows completion order, not id order.
            Thread rewriteThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    String imgPath = "";

                    // In "internal" mode the host comes from HttpDns with the given address as its
                    // argument; otherwise a fixed base is used. Both append the same file path
                    // with the id as guid.
                    if(NetEnvironmentHandler.mode.equals("internal")){
                        //内网
                        imgPath = getImgPath(new String(HttpDns.getPictureDns("http://pictures.example:5000/api/basefunction/") + "api/CommonFile/GetUploadFile?guid=" + idList.get(i)));
                    }else{
                        //外网
                        imgPath = getImgPath(new String("http://203.0.113.10:5555/api/basefunction/api/CommonFile/GetUploadFile?guid=" + idList.get(i)));
                    }

                    // File name is the id's index, and the MIME type is always image/jpeg, so
                    // tapping a downloaded picture takes the image-preview branch in
                    // initPicturePickView.
                    LocalMedia media = new LocalMedia();
                    media.setRealPath(imgPath);
                    media.setPath(imgPath);
                    media.setChooseModel(PictureMimeType.ofImage());
                    media.setFileName(String.valueOf(i));
                    media.setMimeType("image/jpeg");

                    // Checked again after the slow download: if a newer batch began meanwhile,
                    // this picture is discarded instead of being added to the newer grid.
                    if(picIndex == various_picIndex) {
                        Message msg = mHandler.obtainMessage(MSG_PICTURE_REFRESH);
                        msg.obj = media;
                        mHandler.sendMessage(msg);
                    }
                }
            });
            rewriteThread.start();
        }
    }

    private String getImgPath(String url) {
        // downloadOnly at original size returns a FutureTarget whose get() blocks until the file
        // is in Glide's disk cache, so this must only be called from a worker thread.
        FutureTarget<File> submit = Glide.with(mcontext).
                load(url).error(R.drawable.ic_baseline_error_pic).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);

        try {
            File file = submit.get();
            return  file.getAbsolutePath();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // On failure the method returns null, and that null becomes the LocalMedia path.
        return null;
    }

    /**
     * Generation counter: only the main thread increments it in setBaggagePicture, and the
     * download threads read it to detect that a newer batch has started.
     */
    private int picIndex = 0;
    private final int MSG_PICTURE_REFRESH_START = 5;
    private final int MSG_PICTURE_REFRESH = 6;
    /**
     * Created with the no-argument constructor while the activity is instantiated, so it uses that
     * thread's looper, the main one, and its cases run where touching the grid is allowed.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_PICTURE_REFRESH_START:
                    // Only clears the list; the grid is not redrawn here and catches up on the
                    // next REFRESH message.
                    selectList.clear();
                    break;
                case MSG_PICTURE_REFRESH:
                    LocalMedia entity = (LocalMedia) msg.obj;
                    selectList.add(entity);
                    // The same list object is handed to the adapter each time, followed by a full
                    // redraw.
                    gridImageAdapter.setList(selectList);
                    gridImageAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    private void initPicturePickView(){
        recycler_picture = findViewById(R.id.recycler_picture_select);
        // Four-column vertical grid; the FullyGridLayoutManager comes from the photopicker
        // package.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
        recycler_picture.setLayoutManager(manager);
        int spanCount = 4; // 4 columns
        int spacing = 8; // 8dp
        boolean includeEdge = false;
        // The 8dp gap is converted to pixels for this screen, and with includeEdge false no gap is
        // drawn at the outer edges.
        recycler_picture.addItemDecoration(new GridSpacingItemDecoration(spanCount, ScreenUtils.dip2px(this, spacing), includeEdge));

        gridImageAdapter = new TwoWayGridImageAdapter(this, new TwoWayGridImageAdapter.onAddPicClickListener() {
            @Override
            public void onAddPicClick() {
                // Opens the image gallery with request code 188.
                PictureSelector.create(BaggageDetail.this)
                        .openGallery(PictureMimeType.ofImage())
                        .loadImageEngine(GlideEngine.createGlideEngine())
                        .forResult(188);
            }
        }, true);
        // The adapter limits the grid to 9 pictures.
        gridImageAdapter.setSelectMax(9);
        recycler_picture.setAdapter(gridImageAdapter);
        gridImageAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // This local list shadows the field and reads the adapter's current data, so
                // position indexes what the grid is showing.
                List<LocalMedia> selectList = gridImageAdapter.getData();
                if (selectList.size() > 0) {
                    LocalMedia media = selectList.get(position);
                    String pictureType = media.getMimeType();
                    // Following the inline comments, 2 previews video, 3 previews audio, and any
                    // other type, including every downloaded image/jpeg, opens the image preview
                    // at the tapped position.
                    int mediaType = PictureMimeType.getMimeType(pictureType);
                    switch (mediaType) {
                        case 2:
                            // 预览视频
                            PictureSelector.create(BaggageDetail.this)
                                    .themeStyle(R.style.picture_default_style) // xml设置主题
                                    .externalPictureVideo(TextUtils.isEmpty(media.getAndroidQToPath()) ? media.getPath() : media.getAndroidQToPath());
                            break;
                        case 3:
                            // 预览音频
                            PictureSelector.create(BaggageDetail.this).externalPictureAudio(PictureMimeType.isContent(media.getPath()) ? media.getAndroidQToPath() : media.getPath());
                            break;
                        default:
                            // 预览图片
                            PictureWindowAnimationStyle animationStyle = new PictureWindowAnimationStyle();
                            animationStyle.activityPreviewEnterAnimation = R.anim.picture_anim_up_in;// 自定义页面启动动画
                            animationStyle.activityPreviewExitAnimation = R.anim.picture_anim_down_out;
                            PictureSelector.create(BaggageDetail.this)
                                    .themeStyle(R.style.picture_default_style) // xml设置主题
                                    .setRequestedOrientation(-1) // 屏幕方向 SCREEN_ORIENTATION_UNSPECIFIED
                                    .isNotPreviewDownload(true) //预览图片长按是否可以下载
                                    .imageEngine(GlideEngine.createGlideEngine())
                                    .openExternalPreview(position, selectList);
                            break;
                    }
                }
            }
        });
    }
}
