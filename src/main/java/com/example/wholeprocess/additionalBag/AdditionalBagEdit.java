/*
 * Lets the user edit one additional bag taken from the launching intent: its flight, flight date
 * and location, three bag marks, and a final submit to the server. onCreate binds the views and
 * fills them from the first map in the "detail" extra, then fetches the bag's detail record, and
 * onResume asks for a destination only while the destination view is still blank. The mark and
 * cancel-mark buttons each send one mark type and then re-fetch the detail record, whose mark list
 * decides which button of each pair is shown. Submitting sends the current field texts, returns
 * them to the caller as a result and closes the screen. Each network call is retried under
 * RetryWithDelay, runs on the IO scheduler and is handled on the main thread, where the shared
 * MyProgressBar spinner is shown and hidden on the button that started it.
 */
package com.example.wholeprocess.additionalBag;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.example.wholeprocess.Login.UserRepository;
import com.example.wholeprocess.R;
import com.example.wholeprocess.beanHttp.beanBaseFunction.BagBaseQueryModel;
import com.example.wholeprocess.beanHttp.beanBaseFunction.BagNodeDetailMsgModel;
import com.example.wholeprocess.beanHttp.beanSpecificProcess.AddBagMarkRequestModel;
import com.example.wholeprocess.beanHttp.beanSpecificProcess.CancelBagMarkRequestModel;
import com.example.wholeprocess.beanHttp.beanSpecificProcess.ClaimExtraBagRequestModel;
import com.example.wholeprocess.component.MyProgressBar;
import com.example.wholeprocess.component.MyThrowableFunction;
import com.example.wholeprocess.net.Http_BaseFunction;
import com.example.wholeprocess.net.Http_SpecificProcess;
import com.example.wholeprocess.net.RetryWithDelay;
import com.example.wholeprocess.util.Calculation;
import com.example.wholeprocess.util.MyRetrofitUtils;
import com.example.wholeprocess.util.StringHelper;
import com.example.wholeprocess.widget.UppercaseEdittext;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * Most of the screen state lives in the views: the texts of baggage, flightDate, flight and
 * location are read again at every request, so whatever the user has typed or picked at that
 * moment is what gets sent.
 */
public class AdditionalBagEdit extends AppCompatActivity {

    /**
     * Holds this activity so the anonymous observers can pass it to the toast and error helpers.
     */
    private Context mcontext;
    /**
     * Read once when the activity is constructed and sent as the staff field in every mark, cancel
     * and submit request, so a user change after this screen opens is not seen here.
     */
    private String com_staff = UserRepository.getInstance().getUserName();

    private TextView baggage, t;
    private EditText flight, location;
    /**
     * Filled by the detail response in goGetBagBaseMsg; they start as empty strings, so they stay
     * empty until a response carrying flight data arrives.
     */
    private String r_bag_flight = "", r_bag_flightDate = "";
    private Button flightDate;
    /**
     * Built once in initTimePicker and shown by TimeListener; it writes the chosen date back into
     * the flightDate button text.
     */
    private TimePickerView flightDatePicker;

    private TextView dest;

    private Button goSubmit;

    private LinearLayout markLayout;
    /**
     * Each mark button is paired with a cancel button that has the same tag (1, 2 or 3); the
     * show*OrNot methods keep exactly one button of each pair visible.
     */
    private Button prior, animal, special, priorCancel, animalCancel, specialCancel;

    /**
     * The steps must run in this order: the views have to be bound by initThisView before the
     * intent data is written into them and before goSubmit is touched, and the detail request
     * needs the bag code taken from the intent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_additional_bag_edit);
        mcontext = this;

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Replaces the default title bar with a custom layout whose back arrow simply finishes
            // the activity without setting a result.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.action_bar_for_no_certain_parent);
            View actionBarVeiw = actionBar.getCustomView();
            Button back = (Button) actionBarVeiw.findViewById(R.id.back_arrow);
            TextView text = (TextView) actionBarVeiw.findViewById(R.id.action_bar_title);
            text.setText("修改追加行李");
            //单击事件
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            Log.e("actionbar", "is null");
        }

        // Attaches the shared spinner to the activity's content frame; every later showProgressBar
        // call in this class relies on this setup.
        MyProgressBar.getInstance().init(this, (FrameLayout) findViewById(android.R.id.content));

        initThisView();
        initTimePicker();

        // Enables the submit button explicitly; nothing else in this class disables it.
        goSubmit.setEnabled(true);

        Intent getIntent = getIntent();
        List<Map<String, Object>> listItem = new ArrayList<>();
        Bundle bundle =getIntent.getExtras();
        if(bundle != null){
            // Only the first map of the list is used; the values are cast to String, so each key
            // is expected to hold a String or null.
            listItem = (List<Map<String, Object>>) bundle.getSerializable("detail");
            baggage.setText((String) listItem.get(0).get("bagCode"));
            t.setText((String) listItem.get(0).get("t"));
            flight.setText((String) listItem.get(0).get("flt"));
            // The flight date is normalised to the same yyyy-MM-dd form the picker writes, so the
            // date sent later has one format whichever way it was set.
            flightDate.setText(StringHelper.getTimeString((String)listItem.get(0).get("flightDate"), "yyyy-MM-dd"));
            location.setText((String) listItem.get(0).get("loc"));
            dest.setText((String) listItem.get(0).get("dest"));
            // The detail fetch is skipped for a missing or empty bag code; it is passed a null
            // view, so its completion hides no spinner.
            if(listItem.get(0).get("bagCode") != null && !((String) listItem.get(0).get("bagCode")).equals("")){
                goGetBagBaseMsg((String) listItem.get(0).get("bagCode"), null);
            }
        }
    }

    /**
     * Runs after onCreate has filled the fields, so the destination lookup fires only when the
     * intent gave no destination, and again on a later resume while it is still blank.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getBagDest();
    }

    /**
     * Wires all buttons through shared listeners that tell the buttons apart by the Integer tag
     * set here, so the tag values must match the switch cases in MarkListener, MarkCancelListener
     * and TimeListener.
     */
    public void initThisView(){
        markLayout = (LinearLayout) findViewById(R.id.markLayout);

        MarkListener markListener = new MarkListener();
        prior = (Button) findViewById(R.id.prior);
        prior.setTag((Integer)1);
        prior.setOnClickListener(markListener);
        animal = (Button) findViewById(R.id.animal);
        animal.setTag((Integer)2);
        animal.setOnClickListener(markListener);
        special = (Button) findViewById(R.id.special);
        special.setTag((Integer)3);
        special.setOnClickListener(markListener);
        MarkCancelListener markCancelListener = new MarkCancelListener();
        priorCancel = (Button) findViewById(R.id.priorCancel);
        priorCancel.setTag((Integer)1);
        priorCancel.setOnClickListener(markCancelListener);
        animalCancel = (Button) findViewById(R.id.animalCancel);
        animalCancel.setTag((Integer)2);
        animalCancel.setOnClickListener(markCancelListener);
        specialCancel = (Button) findViewById(R.id.specialCancel);
        specialCancel.setTag((Integer)3);
        specialCancel.setOnClickListener(markCancelListener);

        baggage = (TextView) findViewById(R.id.baggage);
        t = (TextView) findViewById(R.id.t);
        flight = (EditText) findViewById(R.id.flight);
        // Whatever this transformation shows, the flight and location texts are also upper-cased
        // with toUpperCase() when they are put into the requests.
        flight.setTransformationMethod(new UppercaseEdittext());
        AdditionalBagEdit.TimeListener timeListener = new AdditionalBagEdit.TimeListener();
        flightDate = (Button) findViewById(R.id.flightDate);
        // setCompoundDrawables draws a drawable using its own bounds, so without setBounds the
        // arrow icon would have zero size and not appear; it is fixed at 50 by 50 pixels.
        Drawable drawable = getResources().getDrawable(R.drawable.picker_up_down);//获取drawable对象
        drawable.setBounds(0, 0, 50, 50);//必须加这一行
        flightDate.setCompoundDrawables(null, null, drawable, null);//注意方向，没有写null就行
        flightDate.setTag((Integer)1);
        flightDate.setOnClickListener(timeListener);
        location = (EditText) findViewById(R.id.location);
        location.setTransformationMethod(new UppercaseEdittext());
        goSubmit = (Button) findViewById(R.id.goSubmit);
        AdditionalBagEdit.SubmitListener submitListener = new AdditionalBagEdit.SubmitListener();
        goSubmit.setOnClickListener(submitListener);

        dest = (TextView) findViewById(R.id.dest);
    }

    /**
     * The selection callback writes a yyyy-MM-dd string into the flightDate button, and that text
     * is what the mark, cancel and submit requests send as the flight date.
     */
    private void initTimePicker(){
        flightDatePicker = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                flightDate.setText(getTime(date));
            }
        })
                .setTitleText("航班日期")//标题文字
                .setType(new boolean[]{true, true, true, false, false, false})//年月日时分秒 的显示与否
                .setItemVisibleCount(7)
                .setLineSpacingMultiplier(2f)//设置两横线间距倍数
                .isCyclic(true)
                .build();

    }

    /**
     * A new SimpleDateFormat is made on every call and formats in the device's default time zone,
     * giving a four-digit year, two-digit month and two-digit day joined by hyphens.
     */
    private String getTime(Date date) {//可根据需要自行截取数据显示
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    /**
     * Looks up the destination for the bag code currently shown; nothing is sent once the
     * destination view has any text.
     */
    private void getBagDest() {
        if(dest.getText().toString().equals("")) {
            Http_BaseFunction api = new MyRetrofitUtils().GetRetrofitBaseFunction().create(Http_BaseFunction.class);
            HashMap<String, String> formData = new HashMap<>();
            formData.put("code", baggage.getText().toString());
            // The query window's start and end strings come from Calculation and are sent with the
            // bag code as form fields.
            Calculation.TwoTimeModel dateTime = Calculation.calPeriodNowBefore2After1();
            formData.put("startTime", dateTime.start);
            formData.put("endTime", dateTime.end);

            Observable<Response<BagBaseQueryModel>> getData = api.GetClosestBagBaseMsg(formData);
            getData.retryWhen(new RetryWithDelay())
                    .subscribeOn(Schedulers.io())               // 在IO线程进行网络请求
                    .observeOn(AndroidSchedulers.mainThread())  // 切换到主线程显示结果
                    .subscribe(new DisposableObserver<Response<BagBaseQueryModel>>() {
                        @Override
                        public void onNext(@NonNull Response<BagBaseQueryModel> bagBaseQueryModel) {
                            int code = bagBaseQueryModel.code();
                            // The status is checked on the raw Retrofit Response: 200 takes the
                            // destination from the body if it has one, 204 means the server found
                            // no message for this bag, and any other code is shown to the user.
                            if (code == 200) {
                                BagBaseQueryModel model = bagBaseQueryModel.body();
                                if (model.getDest() != null) {
                                    dest.setText(model.getDest());
                                }
                            }
                            else if(code == 204){
                                Toast.makeText(mcontext, "该行李无报文", Toast.LENGTH_SHORT).show();
                            }
                            else{
                                Toast.makeText(mcontext,"HTTP状态码有误(" + code + ")",Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            // Shows the error as a toast, then calls onComplete by hand;
                            // onComplete is empty here, so no spinner or other state is affected.
                            MyThrowableFunction.wordsToast(mcontext, e);
                            onComplete();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    /**
     * The first argument is the bag code (both callers pass baggage text), and wordView is the
     * button whose spinner must be stopped when this fetch ends, or null when no spinner was
     * started.
     */
    private void goGetBagBaseMsg(String flightCode, View wordView){
        // 请注意这里返回值，一定使用实体类
        Http_BaseFunction api = new MyRetrofitUtils().GetRetrofitBaseFunction().create(Http_BaseFunction.class);

        HashMap<String, String> formData = new HashMap<>();
        formData.put("code", flightCode);

        // 该对象表示一个被观察者
        Observable<BagNodeDetailMsgModel> getData = api.GetDepartBagDetailMsg(formData);

        // 设置对Observable 进行订阅操作
        getData.retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())               // 在IO线程进行网络请求
                .observeOn(AndroidSchedulers.mainThread())  // 切换到主线程显示结果
                .subscribe(new Observer<BagNodeDetailMsgModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BagNodeDetailMsgModel bagNodeDetailMsgModel) {
                        // When the response carries flight data, its flight and date are stored in
                        // r_bag_flight and r_bag_flightDate; a missing date falls back to today's
                        // date in yyyy-MM-dd form.
                        if(bagNodeDetailMsgModel.getFlightMsg().getFlightData() != null){
                            r_bag_flight = bagNodeDetailMsgModel.getFlightMsg().getFlightData().getFlight();

                            r_bag_flightDate = bagNodeDetailMsgModel.getFlightMsg().getFlightData().getFlightDate()==null?
                                    Calculation.getNowTimeFormat("yyyy-MM-dd")
                                    :StringHelper.getTimeString(bagNodeDetailMsgModel.getFlightMsg().getFlightData().getFlightDate(), "yyyy-MM-dd");
                        }

                        // With no other-message block the mark buttons are left as they are; with
                        // one, each pair is reset from the mark list, so a mark removed on the
                        // server makes its add button reappear.
                        if(bagNodeDetailMsgModel.getOtherMsg() != null){
                            if(bagNodeDetailMsgModel.getOtherMsg().getMarkMsg() != null
                                    && bagNodeDetailMsgModel.getOtherMsg().getMarkMsg().getMarkType() != null
                                    && bagNodeDetailMsgModel.getOtherMsg().getMarkMsg().getMarkType().size() > 0){
                                // Each known mark string sets one flag and any other string is
                                // ignored; duplicates do no harm. For example a list of "动物" and
                                // "地勤优先" shows the priority and animal cancel buttons and leaves
                                // the special add button visible.
                                Boolean prior = false, animal = false,special = false;
                                for(Integer i=0; i<bagNodeDetailMsgModel.getOtherMsg().getMarkMsg().getMarkType().size(); ++i){
                                    if(bagNodeDetailMsgModel.getOtherMsg().getMarkMsg().getMarkType().get(i).equals("动物")){
                                        animal = true;
                                    }
                                    else if(bagNodeDetailMsgModel.getOtherMsg().getMarkMsg().getMarkType().get(i).equals("特殊")){
                                        special = true;
                                    }
                                    else if(bagNodeDetailMsgModel.getOtherMsg().getMarkMsg().getMarkType().get(i).equals("地勤优先")){
                                        prior = true;
                                    }
                                }
                                showPriorOrNot(prior);
                                showAnimalOrNot(animal);
                                showSpecialOrNot(special);
                            }
                            else{
                                // A missing or empty mark list counts as no marks, so all three
                                // add buttons are shown and all three cancel buttons hidden.
                                showPriorOrNot(false);
                                showAnimalOrNot(false);
                                showSpecialOrNot(false);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        MyThrowableFunction.wordsToast(mcontext, e);
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                        // Reached from both completion and onError, since onError calls this
                        // method, so the spinner on the clicked mark button stops whether the
                        // refresh succeeds or fails.
                        if(wordView != null)
                            MyProgressBar.getInstance().showProgressBar(wordView, false);
                    }
                });
    }

    /**
     * true means the mark is set: the add button is hidden and its cancel button shown, and false
     * does the reverse; visibility is only changed when it differs from the wanted state.
     */
    private void showPriorOrNot(Boolean flag){
        if(flag){
            if(prior.getVisibility() != View.GONE)
                prior.setVisibility(View.GONE);
            if(priorCancel.getVisibility() != View.VISIBLE)
                priorCancel.setVisibility(View.VISIBLE);
        }
        else{
            if(prior.getVisibility() != View.VISIBLE)
                prior.setVisibility(View.VISIBLE);
            if(priorCancel.getVisibility() != View.GONE)
                priorCancel.setVisibility(View.GONE);
        }
    }

    /**
     * Same rule as showPriorOrNot, for the animal mark pair.
     */
    private void showAnimalOrNot(Boolean flag){
        if(flag){
            if(animal.getVisibility() != View.GONE)
                animal.setVisibility(View.GONE);
            if(animalCancel.getVisibility() != View.VISIBLE)
                animalCancel.setVisibility(View.VISIBLE);
        }
        else{
            if(animal.getVisibility() != View.VISIBLE)
                animal.setVisibility(View.VISIBLE);
            if(animalCancel.getVisibility() != View.GONE)
                animalCancel.setVisibility(View.GONE);
        }
    }


    /**
     * Same rule as showPriorOrNot, for the special mark pair.
     */
    private void showSpecialOrNot(Boolean flag){
        if(flag){
            if(special.getVisibility() != View.GONE)
                special.setVisibility(View.GONE);
            if(specialCancel.getVisibility() != View.VISIBLE)
                specialCancel.setVisibility(View.VISIBLE);
        }
        else{
            if(special.getVisibility() != View.VISIBLE)
                special.setVisibility(View.VISIBLE);
            if(specialCancel.getVisibility() != View.GONE)
                specialCancel.setVisibility(View.GONE);
        }
    }


    // 标记监听类
    public class MarkListener implements View.OnClickListener{
        /**
         * Adds one mark to the current bag: the button's tag picks the mark type, the request
         * carries the bag code, flight date, upper-cased flight and location and the staff name,
         * and success triggers a re-fetch that updates the buttons.
         */
        @Override
        public void onClick(View view) {
            if(view != null)
                MyProgressBar.getInstance().showProgressBar(view, true);
            Integer tag = (Integer) view.getTag();
            List<String> markTypeList = new ArrayList<>();
            // The model is given markTypeList by reference before the switch fills it, and setType
            // below sets the same list again, so the type added in the switch is the one sent.
            AddBagMarkRequestModel dataModel = new AddBagMarkRequestModel(
                    baggage.getText().toString(),
                    flightDate.getText().toString(),
                    flight.getText().toString().toUpperCase(),
                    com_staff,
                    markTypeList,
                    location.getText().toString().toUpperCase(),
                    null
            );
            // Tag 1 maps to the priority mark, 2 to animal and 3 to special; these strings must
            // match the ones goGetBagBaseMsg compares against, or the buttons will not change
            // after a refresh.
            switch (tag){
                case 1:
                    markTypeList.add("地勤优先");
                    break;
                case 2:
                    markTypeList.add("动物");
                    break;
                case 3:
                    markTypeList.add("特殊");
                    break;
            }
            dataModel.setType(markTypeList);
            // A tag outside 1 to 3 leaves the list empty; the request is then not sent, the user
            // is warned and the spinner is stopped.
            if(markTypeList.size() == 0){
                Toast.makeText(AdditionalBagEdit.this, "标记传参有误，请修改！", Toast.LENGTH_SHORT).show();
                if(view != null)
                    MyProgressBar.getInstance().showProgressBar(view, false);
                return;
            }

            Http_SpecificProcess api = new MyRetrofitUtils().GetRetrofitSpecificProcess().create(Http_SpecificProcess.class);

            // 该对象表示一个被观察者
            Observable<ResponseBody> getData = api.MarkBag(dataModel);

            // 设置对Observable 进行订阅操作
            getData.retryWhen(new RetryWithDelay())
                    .subscribeOn(Schedulers.io())               // 在IO线程进行网络请求
                    .observeOn(AndroidSchedulers.mainThread())  // 切换到主线程显示结果
                    .subscribe(new Observer<ResponseBody>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(ResponseBody responseBody) {
                            // On success a toast names the mark just added, then the detail record
                            // is fetched again with this button as wordView, so the spinner keeps
                            // running until that refresh finishes and hides it.
                            switch (tag){
                                case 1:
                                    Toast.makeText(AdditionalBagEdit.this, "已标记地勤优先", Toast.LENGTH_SHORT).show();
                                    break;
                                case 2:
                                    Toast.makeText(AdditionalBagEdit.this, "已标记动物", Toast.LENGTH_SHORT).show();
                                    break;
                                case 3:
                                    Toast.makeText(AdditionalBagEdit.this, "已标记特殊", Toast.LENGTH_SHORT).show();
                                    break;
                            }
                            // 重刷该行数据
                            goGetBagBaseMsg(baggage.getText().toString(), view);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On failure no refresh follows, so the spinner has to be stopped
                            // here; the buttons keep their current state.
                            MyThrowableFunction.wordsToast(mcontext, e);
                            if(view != null)
                                MyProgressBar.getInstance().showProgressBar(view, false);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    // 撤销标记监听类
    public class MarkCancelListener implements View.OnClickListener{
        /**
         * Mirror of MarkListener for removing a mark: the same tag to mark-type mapping, a request
         * that carries only the bag code, flight date, mark list and staff name, and a refresh on
         * success.
         */
        @Override
        public void onClick(View view) {
            if(view != null)
                MyProgressBar.getInstance().showProgressBar(view, true);
            Integer tag = (Integer) view.getTag();
            List<String> markTypeList = new ArrayList<>();
            // As in MarkListener, the list is filled after the model gets it, and the same list is
            // then set again through setType.
            CancelBagMarkRequestModel dataModel = new CancelBagMarkRequestModel(
                    baggage.getText().toString(),
                    flightDate.getText().toString(),
                    markTypeList,
                    com_staff
            );
            switch (tag){
                case 1:
                    markTypeList.add("地勤优先");
                    break;
                case 2:
                    markTypeList.add("动物");
                    break;
                case 3:
                    markTypeList.add("特殊");
                    break;
            }
            dataModel.setType(markTypeList);
            // The empty-list guard works as in MarkListener: no request is sent for an unknown
            // tag, and the spinner is stopped at once.
            if(markTypeList.size() == 0){
                Toast.makeText(AdditionalBagEdit.this, "标记传参有误，请修改！", Toast.LENGTH_SHORT).show();
                if(view != null)
                    MyProgressBar.getInstance().showProgressBar(view, false);
                return;
            }

            Http_SpecificProcess api = new MyRetrofitUtils().GetRetrofitSpecificProcess().create(Http_SpecificProcess.class);

            // 该对象表示一个被观察者
            Observable<ResponseBody> getData = api.CancelMarkBag(dataModel);

            // 设置对Observable 进行订阅操作
            getData.retryWhen(new RetryWithDelay())
                    .subscribeOn(Schedulers.io())               // 在IO线程进行网络请求
                    .observeOn(AndroidSchedulers.mainThread())  // 切换到主线程显示结果
                    .subscribe(new Observer<ResponseBody>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(ResponseBody responseBody) {
                            // The toast names the mark removed, and the refresh that follows hides
                            // this button's spinner and brings its add button back once the server
                            // no longer lists the mark.
                            switch (tag){
                                case 1:
                                    Toast.makeText(AdditionalBagEdit.this, "已撤销标记地勤优先", Toast.LENGTH_SHORT).show();
                                    break;
                                case 2:
                                    Toast.makeText(AdditionalBagEdit.this, "已撤销标记动物", Toast.LENGTH_SHORT).show();
                                    break;
                                case 3:
                                    Toast.makeText(AdditionalBagEdit.this, "已撤销标记特殊", Toast.LENGTH_SHORT).show();
                                    break;
                            }
                            // 重刷该行数据
                            goGetBagBaseMsg(baggage.getText().toString(), view);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // As in MarkListener, the spinner must be stopped here because no
                            // refresh runs after a failed cancel.
                            MyThrowableFunction.wordsToast(mcontext, e);
                            if(view != null)
                                MyProgressBar.getInstance().showProgressBar(view, false);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    /**
     * Sends the edited bag record and, on success, hands the edited values back to the screen that
     * started this one.
     */
    private class SubmitListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The soft keyboard is closed first so it does not cover the spinner or the result
            // toast.
            hideKeyboard();

            if(view != null)
                MyProgressBar.getInstance().showProgressBar(view, true);
            Http_SpecificProcess api = new MyRetrofitUtils().GetRetrofitSpecificProcess().create(Http_SpecificProcess.class);
            // The body carries the bag code, the flight date text, the flight and location
            // upper-cased and the staff name.
            ClaimExtraBagRequestModel dataModel = new ClaimExtraBagRequestModel(
                    baggage.getText().toString(),
                    flightDate.getText().toString(),
                    flight.getText().toString().toUpperCase(),
                    location.getText().toString().toUpperCase(),
                    com_staff, null);

            // 该对象表示一个被观察者
            Observable<ResponseBody> getData = api.ClaimExtraBag(dataModel);

            // 设置对Observable 进行订阅操作
            getData.retryWhen(new RetryWithDelay())
                    .subscribeOn(Schedulers.io())               // 在IO线程进行网络请求
                    .observeOn(AndroidSchedulers.mainThread())  // 切换到主线程显示结果
                    .subscribe(new DisposableObserver<ResponseBody>() {
                        // On success the activity returns result code 1 with the flight
                        // upper-cased, the flight date, and the location as typed (not
                        // upper-cased, unlike in the request), then finishes.
                        @Override
                        public void onNext(@NonNull ResponseBody responseBody) {
                            Toast.makeText(AdditionalBagEdit.this, "修改成功！", Toast.LENGTH_SHORT).show();
                            Intent setIntent = new Intent(AdditionalBagEdit.this, AdditionalBagScanAdd.class);
                            setIntent.putExtra("flight", flight.getText().toString().toUpperCase());
                            setIntent.putExtra("flightDate", flightDate.getText().toString());
                            setIntent.putExtra("location", location.getText().toString());
                            AdditionalBagEdit.this.setResult(1, setIntent);
                            AdditionalBagEdit.this.finish();
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            // The error goes to wordsLog and not to a toast; the user sees only
                            // the fixed failure toast, and onComplete is called by hand so the
                            // spinner stops on this path too.
                            MyThrowableFunction.wordsLog(mcontext, e);
                            Toast.makeText(AdditionalBagEdit.this, "修改失败！", Toast.LENGTH_SHORT).show();
                            onComplete();
                        }

                        @Override
                        public void onComplete() {
                            // Stops the spinner on the submit button; on success the activity is
                            // already finishing when this runs.
                            if(view != null)
                                MyProgressBar.getInstance().showProgressBar(view, false);
                        }
                    });
        }
    }

    /**
     * Handles clicks on date buttons; only tag 1, the flight date button, opens a picker and other
     * tags do nothing.
     */
    public class TimeListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int tag = (Integer)v.getTag();
            //航班日期
            if (tag == 1) {
                flightDatePicker.show();
            }
        }
    }

    // 隐藏软键盘
    private void hideKeyboard(){
        // Hides the keyboard through the window token of the focused view; when no view has focus
        // there is nothing to hide and the call is skipped.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); //得到InputMethodManager的实例
        if (getCurrentFocus() != null) {
            //如果window上view获取焦点 && view不为空
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); //调用方法将输入法隐藏
        }
    }
}
