/*
 * Serves as the home screen after login. It shows the signed-in nickname, lets the user change the
 * password or return to login, and presents a grid of function tiles. Which tiles are visible
 * depends on the user's claims in UserRepository and on the IS_EXTERNAL preference. onCreate gives
 * each tile an integer tag and attaches one shared BtnListener, which maps the tag to the activity
 * it starts. onResume recomputes tile visibility and fetches the day's scan counts on every
 * return. The search tile is started for a result, and onActivityResult routes the found baggage
 * to a module, asking the user to pick one when their claims allow several.
 */
package com.example.wholeprocess;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.example.wholeprocess.Login.LoginActivity;
import com.example.wholeprocess.Login.UserRepository;
import com.example.wholeprocess.additionalBag.AdditionalBagList;
import com.example.wholeprocess.apronLoad.ApronLoadTasklist;
import com.example.wholeprocess.apronUnload.ApronUnloadTasklist;
import com.example.wholeprocess.bagpick.pz.BagPickPeiZaiActivity;
import com.example.wholeprocess.bagpick.zj.BagPickForZJActivity;
import com.example.wholeprocess.bagpick.zx.BagPickForZXActivity;
import com.example.wholeprocess.bagpick.zx.BagPickZXHistoryActivity;
import com.example.wholeprocess.beanHttp.beanBaseFunction.StaffJobStatisticsModel;
import com.example.wholeprocess.beanHttp.beanIdentity.ChangePasswordModel;
import com.example.wholeprocess.brokenBaggage.airService.BrokenBaggageAirList;
import com.example.wholeprocess.brokenBaggage.ground.BrokenBaggageList;
import com.example.wholeprocess.changedBaggage.ChangedBaggageOperation;
import com.example.wholeprocess.component.MyThrowableFunction;
import com.example.wholeprocess.dataCollection.DataCollectionMyFlightActivity;
import com.example.wholeprocess.dataCollection.DataCollectionType;
import com.example.wholeprocess.delayBaggage.DelayBaggageSearch;
import com.example.wholeprocess.delayBaggage.airService.DelayBaggageAirList;
import com.example.wholeprocess.extraction.extraction_scan;
import com.example.wholeprocess.guestBaggage.airService.GuestBaggageAirList;
import com.example.wholeprocess.lateBaggage.airService.LateBaggageAirList;
import com.example.wholeprocess.loadCar.LoadCarSearchFlight;
import com.example.wholeprocess.net.Http_BaseFunction;
import com.example.wholeprocess.net.Http_Identity;
import com.example.wholeprocess.net.RetryWithDelay;
import com.example.wholeprocess.oversizedBaggage.airService.OversizedBaggageAirList;
import com.example.wholeprocess.pickUpBaggage.PickUpBaggageAlternately;
import com.example.wholeprocess.returnBaggage.airService.ReturnBaggageLaunch;
import com.example.wholeprocess.returnBaggage.groundLoad.ReturnBaggageTasklist;
import com.example.wholeprocess.searching.Searching;
import com.example.wholeprocess.sendCar.SendCarMain;
import com.example.wholeprocess.specificCommon.SpecificReceiveList;
import com.example.wholeprocess.transferBaggage.airService.TransferBaggageAsking;
import com.example.wholeprocess.transferBaggage.groundBag.TransferBaggageLineList;
import com.example.wholeprocess.transferBaggage.groundBag.TransferBaggageLinePick;
import com.example.wholeprocess.transferBaggage.groundLoad.TransferBaggageReceive;
import com.example.wholeprocess.unexpectedBaggage.UnexpectedBaggageList;
import com.example.wholeprocess.unlicensedBag.groundBag.UnlicensedBagGroundTasklist;
import com.example.wholeprocess.unlicensedBag.markThings.UnlicensedBagAirSearchPeriod;
import com.example.wholeprocess.util.Calculation;
import com.example.wholeprocess.util.MyRetrofitUtils;
import com.example.wholeprocess.vipBaggage.airService.VipBaggageAirList;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import okhttp3.ResponseBody;

/**
 * Home activity with two lifecycle stages. onCreate runs once to build the action bar and bind
 * click tags. onResume runs on every return to the screen, so claim-based visibility and the daily
 * counters are refreshed each time the user comes back from a module.
 */
public class MainActivity extends BaseActivity {
    private Context mcontext;
    private TextView action_bar_text;
    /**
     * Read from the UserRepository singleton when the instance is constructed, before onCreate. It
     * is later sent as the staff identifier in getDailyStatistic, so it reflects the user who was
     * logged in when this activity was created.
     */
    private String com_staff = UserRepository.getInstance().getUserName();
    /**
     * Also captured at construction and shown as the action bar title text in onCreate.
     */
    private String nickName = UserRepository.getInstance().getNickName();
    /**
     * Both buttons are inside the custom action bar view, so they stay null if getSupportActionBar
     * returns null.
     */
    private Button picker_password;
    private Button picker_exit;


    /**
     * Looked up in onResume rather than onCreate, and written by getDailyStatistic. That method
     * must therefore run after these assignments, which onResume guarantees by calling it last.
     */
    private TextView myFltWork;
    private TextView myBagWork;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mcontext = this;

        // The action bar may be absent, for example with a theme that has none. In that case the
        // title, password change and exit buttons are not set up, and only an error is logged.
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            // Switching to DISPLAY_SHOW_CUSTOM alone hides the default title and home options.
            // Only the inflated custom layout with the nickname and the two buttons is shown.
            actionBar.setDisplayOptions(actionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.action_bar_mainactivity);
            action_bar_text = (TextView)actionBar.getCustomView().findViewById(R.id.action_bar_text);
            action_bar_text.setText(nickName);
            picker_password=(Button)actionBar.getCustomView().findViewById(R.id.picker_password);
            picker_exit=(Button)actionBar.getCustomView().findViewById(R.id.picker_exit);
            // Exit starts LoginActivity and then finishes this activity, so Back from the login
            // screen cannot return here. The hardware back key does the same in dispatchKeyEvent.
            picker_exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent mainIntent=new Intent(mcontext,LoginActivity.class);
                    MainActivity.this.startActivity(mainIntent);
                    finish();
                }
            });
            picker_password.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The password dialog is built from a plain builder and given the dialog_login
                    // layout. It uses its own confirm and cancel buttons instead of the builder's
                    // positive and negative buttons, so the validation below can keep the dialog
                    // open on bad input.
                    final AlertDialog.Builder collectCheckView = new androidx.appcompat.app.AlertDialog.Builder(mcontext);
                    final androidx.appcompat.app.AlertDialog dialogLogin =  collectCheckView.create();
                    View viewInput = View.inflate(mcontext, R.layout.dialog_login, null);

                    // The view is set before show() so the fields found below belong to the
                    // displayed dialog.
                    dialogLogin.setView(viewInput);
                    dialogLogin.show();
                    EditText new_pass=(EditText)viewInput.findViewById(R.id.new_pass) ;
                    EditText confirm_pass=(EditText)viewInput.findViewById(R.id.confirm_pass) ;

                    Button btnConfirm=(Button)viewInput.findViewById(R.id.btn_confirm);
                    Button btnCancel=(Button)viewInput.findViewById(R.id.btn_cancel);
                    btnConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Checks run in a fixed order and stop at the first failure: empty new
                            // password, then empty confirmation, then mismatch. For example, "abc"
                            // with "abd" passes the first two checks and fails the third with a
                            // toast, and the dialog stays open for correction.
                            if(new_pass.getText().toString().length()==0)
                            {
                                Toast.makeText(mcontext,"新密码不能为空",Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if(confirm_pass.getText().toString().length()==0)
                            {
                                Toast.makeText(mcontext,"请二次确认新密码",Toast.LENGTH_SHORT).show();
                                return;
                            }
                            String str_new = new_pass.getText().toString();
                            String str_confirm = confirm_pass.getText().toString();
                            if (!str_new.equals(str_confirm)) {
                                Toast.makeText(mcontext, "确认密码与新密码不一致", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // The current account and password come from the default shared
                            // preferences under ACCOUNT_PREF and PASSWORD_PREF, not from the
                            // dialog. Missing entries become empty strings, and those are sent as
                            // they are.
                            SharedPreferences sharedPref= PreferenceManager.getDefaultSharedPreferences(mcontext);
                            String username= sharedPref.getString("ACCOUNT_PREF","");
                            String password= sharedPref.getString("PASSWORD_PREF","");

                            // The request carries the stored username, the stored old password and
                            // the new password. It goes to Http_Identity.ChangePassword, is
                            // retried through RetryWithDelay, runs on the io scheduler and
                            // delivers results on the main thread, so the toasts below are safe to
                            // show.
                            ChangePasswordModel changePasswordModel=new ChangePasswordModel(username,password,str_new);
                            //进行修改密码操作
                            new MyRetrofitUtils().GetRetrofitIdentity().create(Http_Identity.class)
                                    .ChangePassword(changePasswordModel)
                                    .retryWhen(new RetryWithDelay())
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new DisposableObserver<ResponseBody>() {
                                        // Dismisses the dialog again once the observable
                                        // completes. By that time the dismiss call after subscribe
                                        // has normally already closed it.
                                        @Override
                                        public void onComplete() {
                                            dialogLogin.dismiss();
                                        }

                                        @Override
                                        public void onNext(ResponseBody responseBody) {
                                            Toast.makeText(mcontext, "修改密码成功", Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            // Errors left after retrying are turned into a toast
                                            // by MyThrowableFunction.wordsToast.
                                            MyThrowableFunction.wordsToast(mcontext, e);
                                        }
                                    });
                            // Runs right after subscribe returns, because the network call is
                            // asynchronous. The dialog therefore closes as soon as the request is
                            // sent, and the outcome reaches the user only through the success or
                            // error toast.
                            dialogLogin.dismiss();
                        }
                    });
                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialogLogin.dismiss();
                        }
                    });
                }
            });

        } else {
            // Without an action bar, only the nickname, password and exit features are lost. The
            // tile wiring below still runs.
            Log.e("actionbar", "is null");
        }

        // Every tile is looked up once here, even tiles that onResume or checkIsExternal will
        // later hide, so that each one has a tag and listener whatever its visibility.
        LinearLayout linearHYLTP=(LinearLayout)findViewById(R.id.loadMainfest);
        LinearLayout linearHYC=(LinearLayout)findViewById(R.id.sendCar);
        LinearLayout linearHYZX=(LinearLayout)findViewById(R.id.apronLoad);
        LinearLayout linearHYLSP=(LinearLayout)findViewById(R.id.apronUnload);
        LinearLayout linearHYZJ=(LinearLayout)findViewById(R.id.transferToApron);
        LinearLayout linearHYBF=(LinearLayout)findViewById(R.id.transferToBasement);
        LinearLayout linearDQWZXL=(LinearLayout)findViewById(R.id.unlicensedBagAsk);
        LinearLayout linearDQJCWZXL=(LinearLayout)findViewById(R.id.unlicensedBagCheck);
        LinearLayout linearDQXLTP=(LinearLayout)findViewById(R.id.diqinxinglituopai);
        LinearLayout linearDQZXTP=(LinearLayout)findViewById(R.id.diqinzhuangxietuopai);
        LinearLayout linearFDJ=(LinearLayout)findViewById(R.id.returnBaggageLaunch);
        LinearLayout linearQYTP=(LinearLayout)findViewById(R.id.returnBaggageTasklist);
        //查询功能
        LinearLayout linearSEARCH=(LinearLayout)findViewById(R.id.searching);
        //破损行李
        LinearLayout linearPSXLAir=(LinearLayout)findViewById(R.id.brokenBaggageAir);
        LinearLayout linearPSXLGround=(LinearLayout)findViewById(R.id.brokenBaggageGroundLoad);
        LinearLayout linearPSXLGround2=(LinearLayout)findViewById(R.id.brokenBaggageGroundLoad2);
        //非正常行李
        LinearLayout linearFZCXL=(LinearLayout)findViewById(R.id.unexpectedBaggage);
        //超规行李
        LinearLayout linearCGXL=(LinearLayout)findViewById(R.id.oversizedBaggageAir);
        //VIP行李
        LinearLayout linearVIP=(LinearLayout)findViewById(R.id.vipBaggageAir);
        LinearLayout linearJJHC=(LinearLayout)findViewById(R.id.emergencyAir);
        //变更行李
        LinearLayout linearBGXL=(LinearLayout)findViewById(R.id.changedBaggage);
        LinearLayout linearMXHC=(LinearLayout)findViewById(R.id.pickUpBaggage);
        //转接行李受理
        LinearLayout linearZJXLLIST=(LinearLayout)findViewById(R.id.transferBagReceiving);
        //贵宾行李
        LinearLayout linearGBXL=(LinearLayout)findViewById(R.id.guestBaggageAir);
        //特别保障
        LinearLayout linearTBBZ=(LinearLayout)findViewById(R.id.specificBaggageGround);


        //滞留行李转交
        LinearLayout linearZLZJ=(LinearLayout)findViewById(R.id.delayBaggageFromBag);
        //滞留行李查找
        LinearLayout linearZLCZ=(LinearLayout)findViewById(R.id.delayBaggageFromLoad);
        //滞留行李处理
        LinearLayout linearZLCL=(LinearLayout)findViewById(R.id.delayBaggageFromAir);


        //地勤提行李
        LinearLayout linearDQTXL=(LinearLayout)findViewById(R.id.diqintiaoxingli);
        LinearLayout linearDQTXL2=(LinearLayout)findViewById(R.id.diqintiaoxingli2);
        LinearLayout linearDQPZD=(LinearLayout)findViewById(R.id.diqinpeizaidan);
        //传送带车
        LinearLayout linearCSCC=(LinearLayout)findViewById(R.id.chuansongdaiche);
        //平台车
        LinearLayout linearPTC=(LinearLayout)findViewById(R.id.pingtaiche);
        //货物拖车
        LinearLayout linearHWTC=(LinearLayout)findViewById(R.id.huowutuoche);
        //货物交接
        LinearLayout linearHWJJ=(LinearLayout)findViewById(R.id.huowujiaojie);
        //外场数据
        LinearLayout linearWCSJ=(LinearLayout)findViewById(R.id.waichangshuju);

        //航服提行李
        LinearLayout linearHFTXL=(LinearLayout)findViewById(R.id.airtiaoxingli);
        LinearLayout linearHFPZD=(LinearLayout)findViewById(R.id.airpeizaidan);

        LinearLayout linearQCTC=(LinearLayout)findViewById(R.id.qianchangtuoche);
        LinearLayout linearSGXL=(LinearLayout)findViewById(R.id.additionalBag);


        //创建监听器对象
        BtnListener btnListener = new BtnListener();
        //按钮绑定控件，设置index编号
        linearHYLTP.setTag(2);
        linearHYLTP.setOnClickListener(btnListener);
        linearHYC.setTag(3);
        linearHYC.setOnClickListener(btnListener);
        linearHYZX.setTag(4);
        linearHYZX.setOnClickListener(btnListener);
        linearHYLSP.setTag(5);
        linearHYLSP.setOnClickListener(btnListener);
        linearHYZJ.setTag(6);
        linearHYZJ.setOnClickListener(btnListener);
        linearHYBF.setTag(7);
        linearHYBF.setOnClickListener(btnListener);
        linearDQWZXL.setTag(8);
        linearDQWZXL.setOnClickListener(btnListener);
        linearDQJCWZXL.setTag(9);
        linearDQJCWZXL.setOnClickListener(btnListener);
        // Tag 9 is shared by three tiles (unlicensedBagCheck, diqinxinglituopai and
        // diqinzhuangxietuopai). All three open UnlicensedBagAirSearchPeriod.
        linearDQXLTP.setTag(9);
        linearDQXLTP.setOnClickListener(btnListener);
        linearDQZXTP.setTag(9);
        linearDQZXTP.setOnClickListener(btnListener);
        linearFDJ.setTag(10);
        linearFDJ.setOnClickListener(btnListener);
        linearQYTP.setTag(12);
        linearQYTP.setOnClickListener(btnListener);
        // Tag 13 is the only tag started for a result, with request code 1. The value it returns
        // is handled in onActivityResult.
        linearSEARCH.setTag(13);
        linearSEARCH.setOnClickListener(btnListener);
        // Both ground broken-baggage tiles share tag 14 and open BrokenBaggageList. The
        // air-service broken-baggage tile uses tag 28 and opens BrokenBaggageAirList.
        linearPSXLGround.setTag(14);
        linearPSXLGround.setOnClickListener(btnListener);
        linearPSXLGround2.setTag(14);
        linearPSXLGround2.setOnClickListener(btnListener);
        linearFZCXL.setTag(15);
        linearFZCXL.setOnClickListener(btnListener);
        linearCGXL.setTag(17);
        linearCGXL.setOnClickListener(btnListener);
        linearVIP.setTag(19);
        linearVIP.setOnClickListener(btnListener);
        linearJJHC.setTag(21);
        linearJJHC.setOnClickListener(btnListener);
        linearBGXL.setTag(22);
        linearBGXL.setOnClickListener(btnListener);
        linearMXHC.setTag(23);
        linearMXHC.setOnClickListener(btnListener);
        linearZJXLLIST.setTag(25);
        linearZJXLLIST.setOnClickListener(btnListener);
        linearGBXL.setTag(26);
        linearGBXL.setOnClickListener(btnListener);
        linearTBBZ.setTag(27);
        linearTBBZ.setOnClickListener(btnListener);
        linearPSXLAir.setTag(28);
        linearPSXLAir.setOnClickListener(btnListener);


        // Tags 29 and 30 both lead to DelayBaggageSearch, and tag 31 leads to the air-service
        // DelayBaggageAirList. This matches how onActivityResult routes "delay" results.
        linearZLZJ.setTag(29);
        linearZLZJ.setOnClickListener(btnListener);
        linearZLCZ.setTag(30);
        linearZLCZ.setOnClickListener(btnListener);
        linearZLCL.setTag(31);
        linearZLCL.setOnClickListener(btnListener);


        // Both ground pick tiles share tag 32. The destination is decided at click time by the
        // BagPick_ZX claim, not here.
        linearDQTXL.setTag(32);
        linearDQTXL.setOnClickListener(btnListener);
        linearDQTXL2.setTag(32);
        linearDQTXL2.setOnClickListener(btnListener);
        linearDQPZD.setTag(33);
        linearDQPZD.setOnClickListener(btnListener);
        // Tags 34 to 38 all open DataCollectionMyFlightActivity, and each passes a different
        // DataCollectionType. Tag 41 below does the same with BagDrawCar.
        linearCSCC.setTag(34);
        linearCSCC.setOnClickListener(btnListener);
        linearPTC.setTag(35);
        linearPTC.setOnClickListener(btnListener);
        linearHWTC.setTag(36);
        linearHWTC.setOnClickListener(btnListener);
        linearHWJJ.setTag(37);
        linearHWJJ.setOnClickListener(btnListener);
        linearWCSJ.setTag(38);
        linearWCSJ.setOnClickListener(btnListener);
        linearHFTXL.setTag(39);
        linearHFTXL.setOnClickListener(btnListener);
        linearHFPZD.setTag(40);
        linearHFPZD.setOnClickListener(btnListener);
        linearQCTC.setTag(41);
        linearQCTC.setOnClickListener(btnListener);
        // Tag 43 opens AdditionalBagList, the same list that onActivityResult opens for the
        // "extra" search result.
        linearSGXL.setTag(43);
        linearSGXL.setOnClickListener(btnListener);

    }

    @Override
    protected void onResume() {
        // Tile visibility is recomputed on every resume, so claims changed while another screen
        // was open take effect here. This code only ever turns tiles VISIBLE; hiding is done
        // afterwards by checkIsExternal.
        super.onResume();

        myFltWork=(TextView)findViewById(R.id.myFltWork);
        myBagWork=(TextView)findViewById(R.id.myBagWork);
        // Both counters are cleared before the request, so stale numbers from an earlier visit are
        // not shown while getDailyStatistic is running.
        myFltWork.setText("");
        myBagWork.setText("");

        //地勤行李
        LinearLayout linearDQXL=(LinearLayout)findViewById(R.id.linearDQXL);
        //地勤装卸
        LinearLayout linearDQZX=(LinearLayout)findViewById(R.id.linearDQZX);
        LinearLayout linearKGSB=(LinearLayout)findViewById(R.id.linearKGSB);
        //航服
        LinearLayout linearHF=(LinearLayout)findViewById(R.id.linearHF);
        //公共
        LinearLayout linearCommon=(LinearLayout)findViewById(R.id.linearCommon);

        //地勤提行李
        LinearLayout linearDQTXL2=(LinearLayout)findViewById(R.id.diqintiaoxingli2);
        LinearLayout linearDQTXL=(LinearLayout)findViewById(R.id.diqintiaoxingli);
        LinearLayout linearDQPZD=(LinearLayout)findViewById(R.id.diqinpeizaidan);
        //航服提行李
        LinearLayout linearHFTXL=(LinearLayout)findViewById(R.id.airtiaoxingli);
        LinearLayout linearHFPZD=(LinearLayout)findViewById(R.id.airpeizaidan);


        // A null or empty claim map means no usable login. In that case the user is sent to
        // LoginActivity and this activity is finished.
        if(UserRepository.getInstance().getClaimMap()==null||UserRepository.getInstance().getClaimMap().size()==0)
        {
            Intent itnLogin=new Intent(this, LoginActivity.class);
            startActivity(itnLogin);
            finish();
        }

        //开放公共功能权限
        if (UserRepository.getInstance().getClaim("APP_COMMON")) {
            if(linearCommon.getVisibility()!=View.VISIBLE)
                linearCommon.setVisibility(View.VISIBLE);

        }
        //开放地勤行李功能权限
        if (UserRepository.getInstance().getClaim("APP_GROUND_BAG")) {
            if(linearDQXL.getVisibility()!=View.VISIBLE)
                linearDQXL.setVisibility(View.VISIBLE);

        }
        //开放地勤装卸功能权限
        if (UserRepository.getInstance().getClaim("APP_GROUND_LOAD")) {
            if(linearDQZX.getVisibility()!=View.VISIBLE)
                linearDQZX.setVisibility(View.VISIBLE);
        }
        //开放航服功能权限
        if (UserRepository.getInstance().getClaim("APP_AIR_SERVICE")) {
            if(linearHF.getVisibility()!=View.VISIBLE)
                linearHF.setVisibility(View.VISIBLE);
        }
        //航服提行李
        if(UserRepository.getInstance().getClaim("BagPick_ZJHF")&& UserRepository.getInstance().getClaim("APP_AIR_SERVICE")) {
            if (linearHFTXL.getVisibility() != View.VISIBLE)
                linearHFTXL.setVisibility(View.VISIBLE);
        }
        // BagPick_ZX shows pick tiles only within groups the user can already open.
        // diqintiaoxingli2 needs APP_GROUND_BAG. diqintiaoxingli and diqinpeizaidan need
        // APP_GROUND_LOAD.
        if(UserRepository.getInstance().getClaim("BagPick_ZX"))
        {
            //地勤行李提行李
            if (UserRepository.getInstance().getClaim("APP_GROUND_BAG"))
            {
                if(linearDQTXL2.getVisibility()!=View.VISIBLE)
                    linearDQTXL2.setVisibility(View.VISIBLE);
            }
            //地勤装卸提行李
            if(UserRepository.getInstance().getClaim("APP_GROUND_LOAD")) {
                if (linearDQTXL.getVisibility() != View.VISIBLE)
                    linearDQTXL.setVisibility(View.VISIBLE);
                if (linearDQPZD.getVisibility() != View.VISIBLE)
                    linearDQPZD.setVisibility(View.VISIBLE);
            }
        }
        // The air-service load-sheet tile is shown only when both BagPick_PZHF and APP_AIR_SERVICE
        // are held.
        if(UserRepository.getInstance().getClaim("BagPick_PZHF")&& UserRepository.getInstance().getClaim("APP_AIR_SERVICE")) {
            if (linearHFPZD.getVisibility() != View.VISIBLE)
                linearHFPZD.setVisibility(View.VISIBLE);
        }
        // BagPick_Leader makes visible every pick tile allowed by the user's APP_ claims. A leader
        // without BagPick_ZX or BagPick_ZJHF who clicks tag 32 or 39 is sent to
        // BagPickZXHistoryActivity by BtnListener.
        if(UserRepository.getInstance().getClaim("BagPick_Leader"))
        {
            //地勤行李提行李
            if(UserRepository.getInstance().getClaim("APP_GROUND_BAG")) {
                if(linearDQTXL2.getVisibility()!=View.VISIBLE)
                    linearDQTXL2.setVisibility(View.VISIBLE);
            }
            //地勤装卸提行李
            if(UserRepository.getInstance().getClaim("APP_GROUND_LOAD")) {
                if (linearDQTXL.getVisibility() != View.VISIBLE)
                    linearDQTXL.setVisibility(View.VISIBLE);
                if (linearDQPZD.getVisibility() != View.VISIBLE)
                    linearDQPZD.setVisibility(View.VISIBLE);
            }
            //航服提行李
            if(UserRepository.getInstance().getClaim("APP_AIR_SERVICE")) {
                if(linearHFTXL.getVisibility()!=View.VISIBLE)
                    linearHFTXL.setVisibility(View.VISIBLE);
                if(linearHFPZD.getVisibility()!=View.VISIBLE)
                    linearHFPZD.setVisibility(View.VISIBLE);
            }
        }



        // The order matters. checkIsExternal runs after all the claim checks, so its hiding
        // overrides any tile the claims just made visible, for example an external user with
        // BagPick_Leader still loses the pick tiles.
        checkIsExternal();
        // Started last because it writes into myFltWork and myBagWork, which were looked up at the
        // top of this method.
        getDailyStatistic();
    }



    //外配人员隐藏部分功能
    private void checkIsExternal()
    {
        // IS_EXTERNAL defaults to true when it was never stored. A device with no stored value
        // therefore gets the restricted tile set.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        Boolean isExternal = sharedPref.getBoolean("IS_EXTERNAL",true);
        // For external users this hides a fixed list of tiles across all groups, including every
        // pick, load-sheet and data-collection tile. Tiles not listed, such as search, VIP and
        // changed baggage, keep whatever visibility onResume gave them.
        if (isExternal) {
            LinearLayout linearQYTP=findViewById(R.id.returnBaggageTasklist);
            if(linearQYTP.getVisibility()!=View.GONE)
                linearQYTP.setVisibility(View.GONE);
            LinearLayout linearZLZJ=findViewById(R.id.delayBaggageFromBag);
            if(linearZLZJ.getVisibility()!=View.GONE)
                linearZLZJ.setVisibility(View.GONE);
            LinearLayout linearDQTXL2=findViewById(R.id.diqintiaoxingli2);
            if(linearDQTXL2.getVisibility()!=View.GONE)
                linearDQTXL2.setVisibility(View.GONE);

            //地勤行李提托牌
            LinearLayout linearDQXLTP=findViewById(R.id.diqinxinglituopai);
            if(linearDQXLTP.getVisibility()!=View.GONE)
                linearDQXLTP.setVisibility(View.GONE);
            LinearLayout linearQCTC=findViewById(R.id.qianchangtuoche);
            if(linearQCTC.getVisibility()!=View.GONE)
                linearQCTC.setVisibility(View.GONE);
            LinearLayout linearDQZJ=findViewById(R.id.transferToBasement);
            if(linearDQZJ.getVisibility()!=View.GONE)
                linearDQZJ.setVisibility(View.GONE);
            LinearLayout linearZLCZ=findViewById(R.id.delayBaggageFromLoad);
            if(linearZLCZ.getVisibility()!=View.GONE)
                linearZLCZ.setVisibility(View.GONE);
            LinearLayout linearCSDC=findViewById(R.id.chuansongdaiche);
            if(linearCSDC.getVisibility()!=View.GONE)
                linearCSDC.setVisibility(View.GONE);
            LinearLayout linearPTC=findViewById(R.id.pingtaiche);
            if(linearPTC.getVisibility()!=View.GONE)
                linearPTC.setVisibility(View.GONE);
            LinearLayout linearHWTC=findViewById(R.id.huowutuoche);
            if(linearHWTC.getVisibility()!=View.GONE)
                linearHWTC.setVisibility(View.GONE);
            LinearLayout linearHWJJ=findViewById(R.id.huowujiaojie);
            if(linearHWJJ.getVisibility()!=View.GONE)
                linearHWJJ.setVisibility(View.GONE);
            LinearLayout linearWCSJ=findViewById(R.id.waichangshuju);
            if(linearWCSJ.getVisibility()!=View.GONE)
                linearWCSJ.setVisibility(View.GONE);
            LinearLayout linearDQTXL=findViewById(R.id.diqintiaoxingli);
            if(linearDQTXL.getVisibility()!=View.GONE)
                linearDQTXL.setVisibility(View.GONE);
            LinearLayout linearDQPZD=findViewById(R.id.diqinpeizaidan);
            if(linearDQPZD.getVisibility()!=View.GONE)
                linearDQPZD.setVisibility(View.GONE);


            LinearLayout linearDQZXTP=findViewById(R.id.diqinzhuangxietuopai);
            if(linearDQZXTP.getVisibility()!=View.GONE)
                linearDQZXTP.setVisibility(View.GONE);
            LinearLayout linearMXHC=findViewById(R.id.pickUpBaggage);
            if(linearMXHC.getVisibility()!=View.GONE)
                linearMXHC.setVisibility(View.GONE);
            LinearLayout linearHYZJ=findViewById(R.id.transferToApron);
            if(linearHYZJ.getVisibility()!=View.GONE)
                linearHYZJ.setVisibility(View.GONE);
            LinearLayout linearDQJCWZXL=findViewById(R.id.unlicensedBagCheck);
            if(linearDQJCWZXL.getVisibility()!=View.GONE)
                linearDQJCWZXL.setVisibility(View.GONE);
            LinearLayout linearFDJ=findViewById(R.id.returnBaggageLaunch);
            if(linearFDJ.getVisibility()!=View.GONE)
                linearFDJ.setVisibility(View.GONE);
            LinearLayout linearZLCL=findViewById(R.id.delayBaggageFromAir);
            if(linearZLCL.getVisibility()!=View.GONE)
                linearZLCL.setVisibility(View.GONE);
            LinearLayout linearPSXLAir=findViewById(R.id.brokenBaggageAir);
            if(linearPSXLAir.getVisibility()!=View.GONE)
                linearPSXLAir.setVisibility(View.GONE);
            LinearLayout linearHFTXL=findViewById(R.id.airtiaoxingli);
            if(linearHFTXL.getVisibility()!=View.GONE)
                linearHFTXL.setVisibility(View.GONE);
            LinearLayout linearHFPZD=findViewById(R.id.airpeizaidan);
            if(linearHFPZD.getVisibility()!=View.GONE)
                linearHFPZD.setVisibility(View.GONE);
            LinearLayout linearDQWZXL=findViewById(R.id.unlicensedBagAsk);
            if(linearDQWZXL.getVisibility()!=View.GONE)
                linearDQWZXL.setVisibility(View.GONE);
        }
    }


    //接收查找行李功能的返回值，跳转到不同的操作页面
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1, started by tile tag 13, together with result code 2 is handled. Any
        // other result, including a cancelled search, does nothing.
        if (requestCode == 1) {
            if (resultCode == 2) {
                // The "module" extra picks the destination and the "baggage" extra is passed on as
                // "searchBag". searchBag is final because the dialog listeners below capture it.
                String fort = data.getStringExtra("module");
                final String searchBag = data.getStringExtra("baggage");
                switch (fort) {
                    // The late, vip, quick, unexpected and extra modules each have a single
                    // destination. They open it directly with no claim check.
                    case "late":
                        Intent intent=new Intent(this, LateBaggageAirList.class);
                        intent.putExtra("searchBag",searchBag);
                        startActivity(intent);
                        break;
                    case "vip":
                        Intent intent2=new Intent(this, VipBaggageAirList.class);
                        intent2.putExtra("searchBag",searchBag);
                        startActivity(intent2);
                        break;
                    case "quick":
                        Intent intent3=new Intent(this, ChangedBaggageOperation.class);
                        intent3.putExtra("searchBag",searchBag);
                        startActivity(intent3);
                        break;
                    case "unexpected":
                        Intent intent5=new Intent(this, UnexpectedBaggageList.class);
                        intent5.putExtra("searchBag",searchBag);
                        startActivity(intent5);
                        break;

                    case "broken":
                        // Broken baggage has a ground-loading screen and an air-service screen.
                        // The number of matching claims decides whether the user is asked to
                        // choose between them.
                        Boolean HAS_BAG_BROKEN_GROUND_LOAD=UserRepository.getInstance().getClaim("APP_GROUND_LOAD");
                        Boolean HAS_BAG_BROKEN_AIR_SERVICE=UserRepository.getInstance().getClaim("APP_AIR_SERVICE");
                        int num_broken=0;
                        if(HAS_BAG_BROKEN_GROUND_LOAD)
                            num_broken++;
                        if(HAS_BAG_BROKEN_AIR_SERVICE)
                            num_broken++;
                        // With both claims the user must choose. items then holds "地勤装卸" followed
                        // by "航服", in the same order as the checks, so the dialog index maps back
                        // to the module through the item text.
                        if(num_broken>1)
                        {
                            final String[] items = new String[num_broken];
                            int n=0;
                            if(HAS_BAG_BROKEN_GROUND_LOAD) {
                                items[n] = "地勤装卸";
                                n++;
                            }
                            if(HAS_BAG_BROKEN_AIR_SERVICE) {
                                items[n] = "航服";
                                n++;
                            }
                            // The selection lives in a one-element array because the anonymous
                            // listeners can only capture final variables but still need to update
                            // it. It starts at 0, so confirming without touching the list picks
                            // the first item.
                            final int[] checkedItem = {0};
                            AlertDialog.Builder alertBuilder=new AlertDialog.Builder(mcontext);
                            alertBuilder.setTitle("请选择破损模块类型");
                            alertBuilder.setSingleChoiceItems(items, checkedItem[0], new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    checkedItem[0] =which;
                                }
                            });
                            alertBuilder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The switch matches on the selected item's text. It uses the
                                    // same literals that filled items, so changing one label
                                    // without the other would silently open nothing.
                                    switch (items[checkedItem[0]])
                                    {
                                        case "地勤装卸":
                                            Intent intent4=new Intent(MainActivity.this, BrokenBaggageList.class);
                                            intent4.putExtra("searchBag",searchBag);
                                            startActivity(intent4);
                                            break;
                                        case "航服":
                                            Intent intent6=new Intent(MainActivity.this, BrokenBaggageAirList.class);
                                            intent6.putExtra("searchBag",searchBag);
                                            startActivity(intent6);
                                            break;
                                    }
                                    dialog.dismiss();

                                }
                            });
                            alertBuilder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.dismiss();
                                }
                            });
                            alertBuilder.create().show();
                        }
                        else
                        {
                            // Reached when at most one claim is held. With exactly one claim, one
                            // screen opens. With none, the search result is dropped without
                            // feedback.
                            if(HAS_BAG_BROKEN_GROUND_LOAD) {
                                Intent intent4=new Intent(this, BrokenBaggageList.class);
                                intent4.putExtra("searchBag",searchBag);
                                startActivity(intent4);
                            }
                            if(HAS_BAG_BROKEN_AIR_SERVICE) {
                                Intent intent6=new Intent(this, BrokenBaggageAirList.class);
                                intent6.putExtra("searchBag",searchBag);
                                startActivity(intent6);
                            }
                        }
                        break;

                    case "delay":
                        // Delay baggage takes three claims into account. Ground baggage and ground
                        // loading both lead to DelayBaggageSearch, and air service leads to
                        // DelayBaggageAirList.
                        Boolean HAS_BAG_DELAY_BAG=UserRepository.getInstance().getClaim("APP_GROUND_BAG");
                        Boolean HAS_BAG_DELAY_GROUND_LOAD=UserRepository.getInstance().getClaim("APP_GROUND_LOAD");
                        Boolean HAS_BAG_DELAY_AIR_SERVICE=UserRepository.getInstance().getClaim("APP_AIR_SERVICE");
                        int num_delay=0;
                        if(HAS_BAG_DELAY_BAG)
                            num_delay++;
                        if(HAS_BAG_DELAY_GROUND_LOAD)
                            num_delay++;
                        if(HAS_BAG_DELAY_AIR_SERVICE)
                            num_delay++;
                        // For example, holding APP_GROUND_BAG and APP_AIR_SERVICE gives num_delay
                        // 2 and items of "地勤行李" and "航服". Choosing index 1 then opens
                        // DelayBaggageAirList.
                        if(num_delay>1)
                        {
                            final String[] items = new String[num_delay];
                            int n=0;
                            if(HAS_BAG_DELAY_BAG) {
                                items[n] = "地勤行李";
                                n++;
                            }
                            if(HAS_BAG_DELAY_GROUND_LOAD) {
                                items[n] = "地勤装卸";
                                n++;
                            }
                            if(HAS_BAG_DELAY_AIR_SERVICE) {
                                items[n] = "航服";
                                n++;
                            }
                            final int[] checkedItem = {0};
                            AlertDialog.Builder alertBuilder=new AlertDialog.Builder(mcontext);
                            alertBuilder.setTitle("请选择滞留模块类型");
                            alertBuilder.setSingleChoiceItems(items, checkedItem[0], new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    checkedItem[0] =which;
                                }
                            });
                            alertBuilder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (items[checkedItem[0]])
                                    {
                                        case "地勤行李":
                                        // The two ground labels fall through to the same case,
                                        // because both ground roles use DelayBaggageSearch.
                                        case "地勤装卸":
                                            Intent intent4=new Intent(MainActivity.this, DelayBaggageSearch.class);
                                            intent4.putExtra("searchBag",searchBag);
                                            startActivity(intent4);
                                            break;
                                        case "航服":
                                            Intent intent6=new Intent(MainActivity.this, DelayBaggageAirList.class);
                                            intent6.putExtra("searchBag",searchBag);
                                            startActivity(intent6);
                                            break;
                                    }
                                    dialog.dismiss();

                                }
                            });
                            alertBuilder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.dismiss();
                                }
                            });
                            alertBuilder.create().show();
                        }
                        else
                        {
                            // Since num_delay is at most 1 here, at most one of these three
                            // branches runs, and it opens the screen for the single claim that is
                            // held.
                            if(HAS_BAG_DELAY_BAG) {
                                Intent intent4=new Intent(this, DelayBaggageSearch.class);
                                intent4.putExtra("searchBag",searchBag);
                                startActivity(intent4);
                            }
                            if(HAS_BAG_DELAY_GROUND_LOAD) {
                                Intent intent4=new Intent(this, DelayBaggageSearch.class);
                                intent4.putExtra("searchBag",searchBag);
                                startActivity(intent4);
                            }
                            if(HAS_BAG_DELAY_AIR_SERVICE) {
                                Intent intent6=new Intent(this, DelayBaggageAirList.class);
                                intent6.putExtra("searchBag",searchBag);
                                startActivity(intent6);
                            }

                        }
                        break;
                    // Transfer baggage has a separate screen for each role:
                    // TransferBaggageLinePick for ground baggage, TransferBaggageReceive for
                    // ground loading and TransferBaggageAsking for air service. The choice logic
                    // is the same as for broken and delay baggage.
                    case "transfer":
                        Boolean HAS_BAG_TRANSFER_BAG=UserRepository.getInstance().getClaim("APP_GROUND_BAG");
                        Boolean HAS_BAG_TRANSFER_GROUND_LOAD=UserRepository.getInstance().getClaim("APP_GROUND_LOAD");
                        Boolean HAS_BAG_TRANSFER_AIR_SERVICE=UserRepository.getInstance().getClaim("APP_AIR_SERVICE");
                        int num_transfer=0;
                        if(HAS_BAG_TRANSFER_BAG)
                            num_transfer++;
                        if(HAS_BAG_TRANSFER_GROUND_LOAD)
                            num_transfer++;
                        if(HAS_BAG_TRANSFER_AIR_SERVICE)
                            num_transfer++;
                        if(num_transfer>1)
                        {
                            final String[] items = new String[num_transfer];
                            int n=0;
                            if(HAS_BAG_TRANSFER_BAG) {
                                items[n] = "地勤行李";
                                n++;
                            }
                            if(HAS_BAG_TRANSFER_GROUND_LOAD) {
                                items[n] = "地勤装卸";
                                n++;
                            }
                            if(HAS_BAG_TRANSFER_AIR_SERVICE) {
                                items[n] = "航服";
                                n++;
                            }
                            final int[] checkedItem = {0};
                            AlertDialog.Builder alertBuilder=new AlertDialog.Builder(mcontext);
                            alertBuilder.setTitle("请选择中转模块类型");
                            alertBuilder.setSingleChoiceItems(items, checkedItem[0], new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    checkedItem[0] =which;
                                }
                            });
                            alertBuilder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Items are built in the fixed order ground baggage, ground
                                    // loading, air service. The selected index always refers to
                                    // that filtered list, not to a fixed position for each role.
                                    switch (items[checkedItem[0]])
                                    {
                                        case "地勤行李":
                                            Intent intent4=new Intent(MainActivity.this, TransferBaggageLinePick.class);
                                            intent4.putExtra("searchBag",searchBag);
                                            startActivity(intent4);
                                            break;
                                        case "地勤装卸":
                                            Intent intent5=new Intent(MainActivity.this, TransferBaggageReceive.class);
                                            intent5.putExtra("searchBag",searchBag);
                                            startActivity(intent5);
                                            break;
                                        case "航服":
                                            Intent intent6=new Intent(MainActivity.this, TransferBaggageAsking.class);
                                            intent6.putExtra("searchBag",searchBag);
                                            startActivity(intent6);
                                            break;

                                    }
                                    dialog.dismiss();

                                }
                            });
                            alertBuilder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.dismiss();
                                }
                            });
                            alertBuilder.create().show();
                        }
                        else
                        {
                            // With a single transfer claim, the matching screen opens directly.
                            // With no claim, nothing happens.
                            if(HAS_BAG_TRANSFER_BAG) {
                                Intent intent4=new Intent(this, TransferBaggageLinePick.class);
                                intent4.putExtra("searchBag",searchBag);
                                startActivity(intent4);
                            }
                            if(HAS_BAG_TRANSFER_GROUND_LOAD) {
                                Intent intent8=new Intent(this, TransferBaggageReceive.class);
                                intent8.putExtra("searchBag",searchBag);
                                startActivity(intent8);
                            }
                            if(HAS_BAG_TRANSFER_AIR_SERVICE) {
                                Intent intent6=new Intent(this, TransferBaggageAsking.class);
                                intent6.putExtra("searchBag",searchBag);
                                startActivity(intent6);
                            }
                        }
                        break;
                    case "extra":
                        Intent intent7=new Intent(this, AdditionalBagList.class);
                        intent7.putExtra("searchBag",searchBag);
                        startActivity(intent7);
                        break;

                }
            }
        }
    }

    /**
     * Maps a clicked tile's Integer tag, set in onCreate, to the activity to start. Tags that
     * share a number always reach the same case. Some cases decide the destination at click time
     * from the user's claims.
     */
    public class BtnListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent;
            Bundle bundle;
            // The tag is unboxed to int here, so every view using this listener must carry an
            // Integer tag.
            switch ((int) v.getTag()) {
                // Cases 34 to 38 differ only in the DataCollectionType passed as the serializable
                // "DataCollectionFlight" extra. DataCollectionMyFlightActivity reads that extra to
                // choose its data-collection mode.
                case 34:
                    bundle=new Bundle();
                    intent = new Intent(MainActivity.this, DataCollectionMyFlightActivity.class);
                    bundle.putSerializable("DataCollectionFlight", DataCollectionType.BeltCar);
                    intent.putExtras(bundle);
                    MainActivity.this.startActivity(intent);
                    break;
                case 35:
                    bundle=new Bundle();
                    intent = new Intent(MainActivity.this, DataCollectionMyFlightActivity.class);
                    bundle.putSerializable("DataCollectionFlight", DataCollectionType.PlatformCar);
                    intent.putExtras(bundle);
                    MainActivity.this.startActivity(intent);
                    break;
                case 36:
                    bundle=new Bundle();
                    intent = new Intent(MainActivity.this, DataCollectionMyFlightActivity.class);
                    bundle.putSerializable("DataCollectionFlight", DataCollectionType.LogDrawCar);
                    intent.putExtras(bundle);
                    MainActivity.this.startActivity(intent);
                    break;
                case 37:
                    bundle=new Bundle();
                    intent = new Intent(MainActivity.this, DataCollectionMyFlightActivity.class);
                    bundle.putSerializable("DataCollectionFlight", DataCollectionType.Handover);
                    intent.putExtras(bundle);
                    MainActivity.this.startActivity(intent);
                    break;
                case 38:
                    bundle=new Bundle();
                    intent = new Intent(MainActivity.this, DataCollectionMyFlightActivity.class);
                    bundle.putSerializable("DataCollectionFlight", DataCollectionType.OutSide);
                    intent.putExtras(bundle);
                    MainActivity.this.startActivity(intent);
                    break;
                // Tags 29 and 30 open the same search screen without a searchBag extra.
                // onActivityResult adds that extra when it arrives from a search.
                case 29:
                    intent = new Intent(MainActivity.this, DelayBaggageSearch.class);
                    MainActivity.this.startActivity(intent);
                    break;
                case 30:
                    intent = new Intent(MainActivity.this, DelayBaggageSearch.class);
                    MainActivity.this.startActivity(intent);
                    break;
                case 31:
                     intent = new Intent(MainActivity.this, DelayBaggageAirList.class);
                    MainActivity.this.startActivity(intent);
                    break;
                case 2:
                    intent = new Intent(MainActivity.this, LoadCarSearchFlight.class);
                    MainActivity.this.startActivity(intent);
                    break;
                case 3:
                    intent = new Intent(MainActivity.this, SendCarMain.class);
                    MainActivity.this.startActivity(intent);
                    break;
                case 4:
                    intent = new Intent(MainActivity.this, ApronLoadTasklist.class);
                    MainActivity.this.startActivity(intent);
                    break;
                case 5:
                    intent = new Intent(MainActivity.this, ApronUnloadTasklist.class);
                    MainActivity.this.startActivity(intent);
                    break;
                case 6:
                    intent = new Intent(MainActivity.this, TransferBaggageAsking.class);
                    MainActivity.this.startActivity(intent);
                    break;
                case 7:
                    intent = new Intent(MainActivity.this, TransferBaggageReceive.class);
                    MainActivity.this.startActivity(intent);
                    break;
                case 8:
                    intent = new Intent(MainActivity.this, UnlicensedBagGroundTasklist.class);
                    MainActivity.this.startActivity(intent);
                    break;
                case 9:
                    intent = new Intent(MainActivity.this, UnlicensedBagAirSearchPeriod.class);
                    MainActivity.this.startActivity(intent);
                    break;
                case 10:
                    intent = new Intent(MainActivity.this, ReturnBaggageLaunch.class);
                    MainActivity.this.startActivity(intent);
                    break;
                case 12:
                    intent = new Intent(MainActivity.this, ReturnBaggageTasklist.class);
                    MainActivity.this.startActivity(intent);
                    break;
                // Request code 1 here must stay equal to the code that onActivityResult checks.
                // Otherwise search results would no longer be routed.
                case 13:
                    intent = new Intent(MainActivity.this, Searching.class);
                    MainActivity.this.startActivityForResult(intent,1);
                    break;
                case 14:

                    intent = new Intent(MainActivity.this, BrokenBaggageList.class);
                    MainActivity.this.startActivity(intent);
                    break;
                case 15:
                    intent = new Intent(MainActivity.this, UnexpectedBaggageList.class);
                    MainActivity.this.startActivity(intent);
                    break;
                case 17:
                    intent = new Intent(MainActivity.this, OversizedBaggageAirList.class);
                    MainActivity.this.startActivity(intent);
                    break;
                case 19:
                    intent = new Intent(MainActivity.this, VipBaggageAirList.class);
                    MainActivity.this.startActivity(intent);
                    break;
                case 21:
                    intent = new Intent(MainActivity.this, LateBaggageAirList.class);
                    MainActivity.this.startActivity(intent);
                    break;
                case 22:
                    intent = new Intent(MainActivity.this, ChangedBaggageOperation.class);
                    MainActivity.this.startActivity(intent);
                    break;
                case 23:
                    intent = new Intent(MainActivity.this, PickUpBaggageAlternately.class);
                    MainActivity.this.startActivity(intent);
                    break;
                case 25:
                    intent = new Intent(MainActivity.this, TransferBaggageLineList.class);
                    MainActivity.this.startActivity(intent);
                    break;
                case 26:
                    intent = new Intent(MainActivity.this, GuestBaggageAirList.class);
                    MainActivity.this.startActivity(intent);
                    break;
                case 27:
                    intent = new Intent(MainActivity.this, SpecificReceiveList.class);
                    MainActivity.this.startActivity(intent);
                    break;
                case 28:
                    intent = new Intent(MainActivity.this, BrokenBaggageAirList.class);
                    MainActivity.this.startActivity(intent);
                    break;
                // Tag 32 opens the active pick screen only for BagPick_ZX holders. Others who can
                // see the tile, such as leaders who lack that claim, get the history screen
                // instead.
                case 32:
                    if(UserRepository.getInstance().getClaim("BagPick_ZX"))
                    {
                        intent = new Intent(MainActivity.this, BagPickForZXActivity.class);
                    }
                    else {
                        intent = new Intent(MainActivity.this, BagPickZXHistoryActivity.class);
                    }
                    MainActivity.this.startActivity(intent);
                    break;
                // Tags 33 and 40 come from the ground and air load-sheet tiles but open the same
                // BagPickPeiZaiActivity.
                case 33:
                    intent = new Intent(MainActivity.this, BagPickPeiZaiActivity.class);
                    MainActivity.this.startActivity(intent);
                    break;
                // Same pattern as tag 32, using BagPick_ZJHF: holders get BagPickForZJActivity and
                // everyone else gets BagPickZXHistoryActivity.
                case 39:
                    if(UserRepository.getInstance().getClaim("BagPick_ZJHF"))
                    {
                        intent = new Intent(MainActivity.this, BagPickForZJActivity.class);
                    }
                    else {
                        intent = new Intent(MainActivity.this, BagPickZXHistoryActivity.class);
                    }
                    MainActivity.this.startActivity(intent);
                    break;
                case 40:
                    intent = new Intent(MainActivity.this, BagPickPeiZaiActivity.class);
                    MainActivity.this.startActivity(intent);
                    break;
                // Tag 41 belongs to the qianchangtuoche tile. It sends
                // DataCollectionType.BagDrawCar to the shared data-collection screen.
                case  41:
                    bundle=new Bundle();
                    intent =new Intent(MainActivity.this,DataCollectionMyFlightActivity.class);
                    bundle.putSerializable("DataCollectionFlight", DataCollectionType.BagDrawCar);
                    intent.putExtras(bundle);
                    MainActivity.this.startActivity(intent);


                    break;
                case 42:
                    intent = new Intent(MainActivity.this, extraction_scan.class);
                    MainActivity.this.startActivity(intent);
                    break;
                case 43:
                    intent = new Intent(MainActivity.this, AdditionalBagList.class);
                    MainActivity.this.startActivity(intent);
                    break;
            }
        }

    }


    /**
     * The back key is consumed on both key down and key up, so the default back handling never
     * runs on this screen. Only key up starts LoginActivity and finishes this activity, so one
     * press navigates once.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        if((event.getKeyCode() == KeyEvent.KEYCODE_BACK)){

            if(event.getAction() == KeyEvent.ACTION_UP){

                Intent mainIntent=new Intent(mcontext,LoginActivity.class);
                MainActivity.this.startActivity(mainIntent);
                finish();
            }
            return true;
        }
        // All other keys go through the normal dispatch.
        return super.dispatchKeyEvent(event);
    }

    /**
     * Requests today's scan statistics for the staff name captured in com_staff, using
     * Calculation.getNowTime() as the date argument. The request is retried through RetryWithDelay
     * and handled on the main thread so the TextViews can be updated.
     */
    private void getDailyStatistic() {


        new MyRetrofitUtils().GetRetrofitBaseFunction().create(Http_BaseFunction.class)
                .GetStaffDailyScanStatistics(com_staff, Calculation.getNowTime())
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<StaffJobStatisticsModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(StaffJobStatisticsModel staffJobStatisticsModel) {

                        // A null model leaves both counters empty, as cleared in onResume.
                        if (staffJobStatisticsModel != null) {


                            // The flight counter shows getFlightCount as it is. The baggage
                            // counter is the sum of five counts: reconfirm, extra, aircraft load,
                            // aircraft unload and take. For example, 3 + 1 + 10 + 8 + 2 shows
                            // "24".
                            myFltWork.setText(Integer.toString(staffJobStatisticsModel.getFlightCount()));
                            myBagWork.setText(Integer.toString(staffJobStatisticsModel.getReconfirmCount()+staffJobStatisticsModel.getExtraCount()+staffJobStatisticsModel.getAircraftLoadCount()+staffJobStatisticsModel.getAircraftUnloadCount()+staffJobStatisticsModel.getTakeCount()));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                        // Failures left after retrying are shown as a toast, and both counters
                        // stay blank.
                        MyThrowableFunction.wordsToast(mcontext, e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

}
