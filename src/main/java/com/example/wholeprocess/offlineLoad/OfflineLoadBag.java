/*
 * Runs an offline baggage-loading screen for one flight and board. It reads the flight and board
 * ids from the launching intent, loads the board summary and flight details from local databases,
 * and records each scanned or typed bag code as loaded. Every database call runs in a small static
 * AsyncTask off the main thread and posts its result to the shared IGenerateOLBagListener, whose
 * methods forward to the p-prefixed handlers that update the views. A scan sets handlingScan until
 * its handler runs, so scans that arrive in the meantime are refused. After any successful load or
 * unload the board data is read again, which clears and re-fetches the flight details and restarts
 * the 20-second departure countdown.
 */
package com.example.wholeprocess.offlineLoad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;

import com.example.wholeprocess.R;
import com.example.wholeprocess.bean.ScanResult;
import com.example.wholeprocess.component.MyErrorHelper;
import com.example.wholeprocess.component.MyProgressBar;
import com.example.wholeprocess.component.MyProgressBarWithWords;
import com.example.wholeprocess.component.MyScannerHelper;
import com.example.wholeprocess.localData.database.DBHelper;
import com.example.wholeprocess.localData.model.Flightdata;
import com.example.wholeprocess.offlineLoad.database.DataBaseHelper;
import com.example.wholeprocess.offlineLoad.database.IGenerateOLBagListener;
import com.example.wholeprocess.offlineLoad.model.BagPage;
import com.example.wholeprocess.util.Calculation;
import com.example.wholeprocess.util.ScanAnalysis;
import com.example.wholeprocess.util.StringHelper;
import com.readystatesoftware.viewbadger.BadgeView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * All screen state lives in fields. The ids come from the intent once in onCreate; everything else
 * is refreshed from the database on each resume and after each successful change.
 */
public class OfflineLoadBag extends AppCompatActivity {
    private Context mcontext;

    /**
     * Both are created once in initThisView. pSetFlightdatas refills the menu with destination
     * entries when a flight has several.
     */
    private Menu menu;
    private PopupMenu popupMenu;

    /**
     * Flight and board ids taken from the first entry of the intent's detail list. They stay 0
     * when the activity starts without extras, and every query and record built here uses them.
     */
    private int r_flight_id, r_board_id;

    private Button sjoint;
    private TextView board, flight, fsdtd, diff, sdestination, sseat, stotal, sdeleteBadger, scftp, sloadedCar, schute,
            snotLoadCar, sflightError, sextraCount, smarkCount, simportantCount;
    private TextView scanCount, reconfirmCount, baggage, hiddenSpace, feedbackCorrect,
            feedbackForceCorrect, feedbackError;
    private Button reconfirm, placeBack, forcePlace;
    private TextView userTxt;

    /**
     * Scheduled departure string from the last board query. The countdown reads it every 20
     * seconds and shows empty black text when it is null.
     */
    private String r_fsdtd;

    private LinearLayout placeBackOK, dontMark;
    private TextView sT;

    private Button cScan = null;
    private Button cEnable = null;

    private MyScannerHelper myScannerHelper;

    /**
     * True from the moment a scan is accepted until a result handler or a refused scan type resets
     * it. While it is true, new scans only trigger the helper's busy signal.
     */
    private boolean handlingScan = false;

    /**
     * r_flight is the flight string from the last board query and drives the bag-code prefix
     * check. scanResultStr keeps the last scanned bag code.
     */
    private String r_flight, scanResultStr = "";

    /**
     * False only while a reconfirm started by the button is pending. pReconfirm uses it to stop
     * the button's progress bar instead of the full-screen overlay used for scans.
     */
    private Boolean reconfirmBtnEnable = true;

    /**
     * Subscription of the departure countdown. It is also held in mCompositeDisposable so that
     * onPause stops it.
     */
    private Disposable diffDisposable = null;
    /**
     * Created the first time there are deleted bags and reused afterward, so repeated refreshes
     * update one badge instead of attaching new ones to the same view.
     */
    private BadgeView badgeView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_offline_load_bag);

        // mcontext is this activity; it is passed to every helper and background task.
        mcontext = this;

        // Starts as an empty list so the variable is set even without extras, though it is only
        // read inside the bundle branch.
        List<Map<String, Object>> bagList = new ArrayList<>();

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            // Only the first map is used. It must carry integer flight_id and board_id values,
            // since the casts unbox them directly.
            bagList = (List<Map<String, Object>>) bundle.getSerializable("detail");

            r_flight_id = ((int) bagList.get(0).get("flight_id"));
            r_board_id = ((int) bagList.get(0).get("board_id"));

        }

        initThisView();

        // One callback object shared by every background task below. Each method receives a result
        // on the main thread and hands it to the matching p-handler.
        mListener = new IGenerateOLBagListener() {
            @Override
            public void gGetFltBoardData(BagPage page) {
                pGetFltBoardData(page);
            }

            @Override
            public void gReconfirm(long code) {
                pReconfirm(code);
            }

            @Override
            public void gCheckHaveReconfirmed(Boolean recordExist) {
                pCheckBagcodeValid(recordExist);
            }

            @Override
            public void gReconfirmWithForce(long code) {
                pReconfirmWithForce(code);
            }

            @Override
            public void gUnLoadBagFromReconfirm(int count) {
                pUnLoadBagFromReconfirm(count);
            }

            @Override
            public void getKindOfFlightdata(List<Flightdata> flightdataList) {
                // Flight details are applied only when the query matches exactly one row. Zero or
                // several matches leave the fields blank, because clearStorage has already emptied
                // them, and the count is logged.
                if (flightdataList.size() == 1){
                    for (Flightdata flightdata: flightdataList){
                        pSetFlightdatas(flightdata);
                    }
                }else{
                    Log.i("zxc", "flightdatas.size():" + flightdataList.size());
                }
            }
        };

        // Anonymous helper subclass: scanAnalysis receives each raw read together with its source
        // type, and actionBarBack closes the screen.
        myScannerHelper = new MyScannerHelper(this, getWindow()) {
            @Override
            public void scanAnalysis(String ret, String scan_type) {
                // Refuse overlapping scans while the previous one has not yet reached a handler
                // that resets the flag.
                if (handlingScan) {
                    MyErrorHelper.getInstance(mcontext).HandlingHelper();

                    return;
                }

                // Clear the previous bag code and feedback before the new result is known, then
                // show a progress overlay labelled with the raw read.
                baggage.setText("");
                hiddenAll();
                MyProgressBarWithWords.getInstance().showProgressBar(true, ret);
                MyErrorHelper.getInstance(mcontext).BeepHelper();
                handlingScan = true;

                ScanResult scanResult;

                // Plain scans and already-analysed input both go through analyseScan, and uhf
                // reads use analyseUHF. Any other source type becomes a failed ScanResult and ends
                // in the invalid-scan branch.
                if (scan_type.equals("scan")) {
                    scanResult = ScanAnalysis.analyseScan(ret);
                } else if (scan_type.equals("uhf")) {
                    scanResult = ScanAnalysis.analyseUHF(ret);
                } else if (scan_type.equals("analysed")) {
                    scanResult = ScanAnalysis.analyseScan(ret);
                } else {
                    scanResult = new ScanResult(false);
                }

                if (scanResult.getCode()) {
                    switch (scanResult.getScanDetail().getType()) {
                        // TP and XL results are bag codes. If the code's first three characters
                        // match the flight's mapped code, or the flight has no mapped code, the
                        // bag is recorded as loaded. Otherwise the database is asked whether the
                        // bag was already recorded for this board, and pCheckBagcodeValid picks
                        // the hint. In both paths handlingScan stays true until the async result
                        // arrives.
                        case "TP":
                        case "XL":
                            scanResultStr = scanResult.getScanDetail().getResult();
                            baggage.setText(scanResultStr);
                            if (checkBagcodeValid(scanResultStr)) {
                                // 执行装机
                                submitReconfirm(scanResultStr, false);
                            } else {
                                // 现检查是否存在行李重复
                                checkHaveReconfirmed(new DataBaseHelper.BoardidBagCodeModel(r_board_id, scanResultStr));
                            }

                            break;

                        // Every other recognised type is refused with a toast. No async work
                        // follows, so the flag and overlay are reset right here.
                        case "CD":
                            Toast.makeText(mcontext, "无需扫描舱单", Toast.LENGTH_LONG).show();
                            handlingScan = false;
                            MyProgressBarWithWords.getInstance().showProgressBar(false, null);

                            break;
                        case "CK":
                            Toast.makeText(mcontext, "无需扫描槽口", Toast.LENGTH_LONG).show();
                            handlingScan = false;
                            MyProgressBarWithWords.getInstance().showProgressBar(false, null);

                            break;
                        case "AKE":
                        case "BX":
                            Toast.makeText(mcontext, "未联网请手动选择板箱", Toast.LENGTH_LONG).show();
                            handlingScan = false;
                            MyProgressBarWithWords.getInstance().showProgressBar(false, null);

                            break;
                        default:
                            Toast.makeText(mcontext, "扫描内容无效", Toast.LENGTH_LONG).show();
                            handlingScan = false;
                            MyProgressBarWithWords.getInstance().showProgressBar(false, null);

                            break;
                    }
                } else {
                    // Unparsable scans get the same reset so that the next scan is accepted.
                    Toast.makeText(mcontext, "扫描内容无效", Toast.LENGTH_LONG).show();
                    handlingScan = false;
                    MyProgressBarWithWords.getInstance().showProgressBar(false, null);

                }
            }

            @Override
            public void actionBarBack() {
                OfflineLoadBag.this.finish();
            }
        };

        // cScan and cEnable must already have been looked up, which is why initThisView runs
        // before this call.
        myScannerHelper.initView( cScan, cEnable, getSupportActionBar(), "离线装车");

        // Attaches the labelled progress overlay to the activity's root content frame;
        // scanAnalysis shows and hides it.
        MyProgressBarWithWords.getInstance().init(this, (FrameLayout) findViewById(android.R.id.content));

    }

    @Override
    protected void onResume() {
        super.onResume();

        myScannerHelper.addToOnResume();

        // Reads the board again on every resume, so counts changed on the list screens opened from
        // here show up on return. This also restarts the countdown that onPause stopped.
        getFltBoardData(new DataBaseHelper.FltBoardIDModel(r_flight_id, r_board_id));
    }

    @Override
    protected void onPause() {
        myScannerHelper.addToOnPause();
        // clear() disposes the countdown but leaves the container usable for the next resume.
        // After dispose(), any subscription added later would be disposed immediately.
        if (!mCompositeDisposable.isDisposed()) {
            mCompositeDisposable.clear();
        }

        super.onPause();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event goes to the scanner helper first and is then dispatched normally, so the
        // return value always reflects the default handling.
        myScannerHelper.addToDispatchKeyEvent(event);

        return super.dispatchKeyEvent(event);
    }

    private void initThisView() {
        cScan = findViewById(R.id.my_scan_open);
        cEnable = findViewById(R.id.my_scan_switch);

        userTxt = findViewById(R.id.userTxt);

        // The operator name saved under OFFLINE_USER is shown here and later copied into every
        // reconfirm record. When the preference is empty, the layout's own text stays.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mcontext);
        if (!preferences.getString("OFFLINE_USER", "").equals("")) {
            userTxt.setText(preferences.getString("OFFLINE_USER", ""));
        }

        sdestination = findViewById(R.id.sdestination);
        sseat = findViewById(R.id.sseat);
        stotal = findViewById(R.id.stotal);

        sdeleteBadger = findViewById(R.id.sdeleteBadger);

        scftp = findViewById(R.id.scftp);
        sloadedCar = findViewById(R.id.sloadedCar);
        schute = findViewById(R.id.schute);
        snotLoadCar = findViewById(R.id.snotLoadCar);
        sflightError = findViewById(R.id.sflightError);
        sextraCount = findViewById(R.id.sextraCount);
        smarkCount = findViewById(R.id.smarkCount);
        simportantCount = findViewById(R.id.simportantCount);

        // The popup is anchored to the joint-journey button and starts from an empty menu
        // resource; pSetFlightdatas adds the destinations.
        popupMenu = new PopupMenu(this, findViewById(R.id.sjoint));
        menu = popupMenu.getMenu();
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.popup_menu_empty, menu);

        sjoint = findViewById(R.id.sjoint);

        sT = findViewById(R.id.sT);

        flight = findViewById(R.id.flight);
        fsdtd = findViewById(R.id.fsdtd);
        diff = findViewById(R.id.diff);
        board = findViewById(R.id.board);
        scanCount = findViewById(R.id.scanCount);
        // The underlined counts act as links: scanCount opens the bag list filtered by board, and
        // reconfirmCount opens it filtered by flight.
        scanCount.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        scanCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mcontext, OfflineLoadBagList.class);
                intent.putExtra("board_id", r_board_id);

                startActivity(intent);

            }
        });
        reconfirmCount = findViewById(R.id.reconfirmCount);
        reconfirmCount.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        reconfirmCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mcontext, OfflineLoadBagList.class);
                intent.putExtra("flight_id", r_flight_id);

                startActivity(intent);

            }
        });

        baggage = findViewById(R.id.baggage);
        reconfirm = findViewById(R.id.reconfirm);
        // A manual confirm uses whatever text is in the bag-code field, with permission true so
        // that the button's own progress bar is used.
        reconfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitReconfirm(baggage.getText().toString(), true);

            }
        });

        hiddenSpace = findViewById(R.id.hiddenSpace);

        placeBackOK = findViewById(R.id.placeBackOK);
        dontMark = findViewById(R.id.dontMark);

        feedbackCorrect = findViewById(R.id.feedbackCorrect);
        feedbackForceCorrect = findViewById(R.id.feedbackForceCorrect);
        feedbackError = findViewById(R.id.feedbackError);

        placeBack = findViewById(R.id.placeBack);
        // Place-back removes the loaded record for the bag code currently shown. The removed-row
        // count comes back through pUnLoadBagFromReconfirm.
        placeBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyProgressBar.getInstance().showProgressBar(v, true);
                hiddenAll();
                unLoadBagFromReconfirm(new DataBaseHelper.BoardidBagCodeModel(r_board_id, baggage.getText().toString()));
            }
        });

        forcePlace = findViewById(R.id.forcePlace);
        // Force-load records the displayed bag code even though it failed the prefix check, with
        // the current time and operator. The result arrives in pReconfirmWithForce.
        forcePlace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyProgressBar.getInstance().showProgressBar(v, true);
                hiddenAll();
                reconfirmWithForce(new DataBaseHelper.ReconfirmModel(r_board_id, baggage.getText().toString(), Calculation.getNowTime(), userTxt.getText().toString()));

            }
        });

    }

    private IGenerateOLBagListener mListener;

    /**
     * Shows the destination menu built in pSetFlightdatas; the view argument is not read.
     */
    public void popupJointJourney(View view) {
        popupMenu.show();
    }

    /**
     * Holds the countdown subscription so that onPause can stop it with clear().
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    /**
     * count is the number of records removed. A positive count shows the placed-back panel and
     * reloads the board. Zero, which is also the result when the context was gone during the
     * background work, warns and hides all feedback.
     */
    private void pUnLoadBagFromReconfirm(int count) {
        MyProgressBar.getInstance().showProgressBar(placeBack, false);

        if (count > 0) {
            hintLoad();
            getFltBoardData(new DataBaseHelper.FltBoardIDModel(r_flight_id, r_board_id));
        } else {
            MyErrorHelper.getInstance(mcontext).WarnHelper();
            Toast.makeText(mcontext, "取消放置失败", Toast.LENGTH_SHORT).show();
            hiddenAll();
        }
    }

    /**
     * Uses the same result codes as pReconfirm. -1 and 0 are insert and update failures, and -2
     * shows the already-loaded hint. Any other value means the record was written, so the forced
     * hint is shown and the board reloaded.
     */
    private void pReconfirmWithForce(long code) {
        handlingScan = false;

        MyProgressBar.getInstance().showProgressBar(forcePlace, false);
        if (code == -1) {
            MyErrorHelper.getInstance(mcontext).WarnHelper();
            Toast.makeText(mcontext, "插入失败", Toast.LENGTH_SHORT).show();
            hiddenAll();
        } else if (code == 0) {
            MyErrorHelper.getInstance(mcontext).WarnHelper();
            Toast.makeText(mcontext, "更新失败", Toast.LENGTH_SHORT).show();
            hiddenAll();
        } else if (code == -2) {
            hintLoaded();
        } else {
            MyErrorHelper.getInstance(mcontext).SuccessHelper();
            hintForceLoaded();
            getFltBoardData(new DataBaseHelper.FltBoardIDModel(r_flight_id, r_board_id));
        }

    }

    /**
     * Receives the duplicate check for a bag whose prefix did not match. true shows the
     * already-loaded hint with its place-back button; false shows the error hint with the
     * force-load button.
     */
    private void pCheckBagcodeValid(Boolean haveReconfirmed) {
        handlingScan = false;
        MyProgressBarWithWords.getInstance().showProgressBar(false, null);

        if (haveReconfirmed) {
            hintLoaded();
        } else {
            MyErrorHelper.getInstance(mcontext).WarnHelper();
            hintError();
        }

    }

    /**
     * Fills the header from the board query and stores the flight and departure that the prefix
     * check and countdown later read.
     */
    private void pGetFltBoardData(BagPage bagPage) {
        flight.setText(bagPage.getFlight());
        r_flight = bagPage.getFlight();
        board.setText(bagPage.getBoard());
        scanCount.setText(Integer.toString(bagPage.getScan_count()));
        reconfirmCount.setText(Integer.toString(bagPage.getReconfirm_count()));
        fsdtd.setText(StringHelper.getTimeString(bagPage.getFsdtd(), "MM-dd HH:mm"));

        r_fsdtd = bagPage.getFsdtd();
        // calDateDifferent is evaluated once for the text and once for the colour. The colour is
        // green while isPositive, red otherwise, and black when there is no departure time.
        diff.setText(r_fsdtd == null ? "" : Calculation.calDateDifferent(r_fsdtd, Calculation.getNowTime()).diff);
        diff.setTextColor(r_fsdtd == null ? getResources().getColor(R.color.black) : Calculation.calDateDifferent(r_fsdtd, Calculation.getNowTime()).isPositive ? getResources().getColor(R.color.correct_green) : getResources().getColor(R.color.error_red));

        // CompositeDisposable.remove also disposes the removed subscription. A running countdown
        // is therefore stopped, and the next block always starts a fresh one, restarting the
        // 20-second period on every board refresh.
        if (diffDisposable != null && !diffDisposable.isDisposed()) {
            mCompositeDisposable.remove(diffDisposable);
        }

        // refreshes the time left until departure every 20 seconds
        if (diffDisposable == null || diffDisposable.isDisposed()) {
            diffDisposable = Observable.interval(20, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            diff.setText(r_fsdtd == null ? "" : Calculation.calDateDifferent(r_fsdtd, Calculation.getNowTime()).diff);
                            diff.setTextColor(r_fsdtd == null ? getResources().getColor(R.color.black) : Calculation.calDateDifferent(r_fsdtd, Calculation.getNowTime()).isPositive ? getResources().getColor(R.color.correct_green) : getResources().getColor(R.color.error_red));

                        }
                    });

            // Added so that the clear() in onPause stops the countdown.
            mCompositeDisposable.add(diffDisposable);
        }

        // Blank the detail fields before the async flight lookup, so stale values never remain
        // when the lookup does not find exactly one match.
        clearStorage();

        // The flight lookup runs only after a board result, because it needs the flight and
        // departure just stored.
        getFlightdatas(new FltSearchCondition(r_flight, r_fsdtd));
    }

    /**
     * code is the value from DataBaseHelper.reconfirm, or -1 when the context was gone. Example: a
     * scanned bag that returns -2 resets the flag, hides the full-screen overlay
     * (reconfirmBtnEnable is still true) and shows the already-loaded hint without a reload.
     */
    private void pReconfirm(long code) {
        handlingScan = false;

        // A false flag means the request came from the button, so the button's progress bar is
        // stopped and the flag restored for the next request.
        if (!reconfirmBtnEnable) {
            reconfirmBtnEnable = true;
            MyProgressBar.getInstance().showProgressBar(reconfirm, false);
        } else {
            MyProgressBarWithWords.getInstance().showProgressBar(false, null);
        }

        if (code == -1) {
            MyErrorHelper.getInstance(mcontext).WarnHelper();
            Toast.makeText(mcontext, "插入失败", Toast.LENGTH_SHORT).show();
            hiddenAll();
        } else if (code == 0) {
            MyErrorHelper.getInstance(mcontext).WarnHelper();
            Toast.makeText(mcontext, "更新失败", Toast.LENGTH_SHORT).show();
            hiddenAll();
        } else if (code == -2) {
            hintLoaded();
        } else {
            MyErrorHelper.getInstance(mcontext).SuccessHelper();
            hintCorrect();
            getFltBoardData(new DataBaseHelper.FltBoardIDModel(r_flight_id, r_board_id));
        }
    }

    /**
     * A bag is valid when the flight's two-letter prefix has no mapping, or when the bag code's
     * first three characters equal the mapped code. Example: flight CZ3101 maps to 378, so bag
     * code 3781234567 is valid and 9991234567 is not.
     */
    private boolean checkBagcodeValid(String bagcode) {
        String thisFlightId = bagcode.substring(0, 3);

        if (fltIntoStr(r_flight).equals("")) {
            return true;
        } else {
            if (!thisFlightId.equals(fltIntoStr(r_flight))) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * permission true marks a button press: it clears reconfirmBtnEnable and shows the button's
     * progress bar. A scan instead shows the full-screen overlay again, this time with no label.
     */
    private void submitReconfirm(String bagcode, Boolean permission) {
        if (permission) {
            reconfirmBtnEnable = false;
            MyProgressBar.getInstance().showProgressBar(reconfirm, true);
        } else {
            MyProgressBarWithWords.getInstance().showProgressBar(true, null);
        }

        hiddenAll();
        // Both paths record the bag against this board with the current time and the operator name
        // shown on screen.
        reconfirm(new DataBaseHelper.ReconfirmModel(r_board_id, bagcode, Calculation.getNowTime(), userTxt.getText().toString()));
    }

    @SuppressLint("SetTextI18n")
    private void pSetFlightdatas(Flightdata flightdata) {

        // A positive deleted-bag count shows the anchor text and a red badge with the count. Zero
        // or less hides both the badge and its anchor.
        if (flightdata.getDeleteBagCount() > 0) {

            TextView textView = findViewById(R.id.sdeleteBadger);
            if (textView.getVisibility() != View.VISIBLE) {
                textView.setVisibility(View.VISIBLE);
            }

            if (badgeView == null) {
                badgeView = new BadgeView(mcontext, textView);
            }
            badgeView.setText(Integer.toString(flightdata.getDeleteBagCount()));
            badgeView.setTextColor(Color.WHITE);
            badgeView.setBadgeBackgroundColor(getColor(R.color.error_red));
            badgeView.setPadding(20, 0, 20, 0);

            badgeView.setY(-10);

            badgeView.show();
        } else {
            if (badgeView != null) {
                badgeView.hide();
            }
            TextView textView = findViewById(R.id.sdeleteBadger);
            if (textView.getVisibility() != View.GONE) {
                textView.setVisibility(View.GONE);
            }
        }


        sdestination.setText(flightdata.getDestination());
        sseat.setText(flightdata.getSeat());
        stotal.setText(Integer.toString(flightdata.getTotal()));
        scftp.setText(flightdata.getCftp());
        sloadedCar.setText(Integer.toString(flightdata.getLoadedCar()));
        schute.setText(flightdata.getChute());
        snotLoadCar.setText(Integer.toString(flightdata.getNotLoadCar()));
        sflightError.setText(Integer.toString(flightdata.getFlightError()));
        sextraCount.setText(Integer.toString(flightdata.getExtraCount()));
        smarkCount.setText(Integer.toString(flightdata.getMarkCount()));
        simportantCount.setText(Integer.toString(flightdata.getImportantCount()));

        // destList is comma-separated. More than one entry rebuilds the popup with item ids 1 to n
        // in list order and shows the joint-journey button; for example "A,B" yields items 1 and
        // 2. A single entry hides the button and leaves the earlier menu items in place.
        String destlist = flightdata.getDestList();
        List<String> list = Arrays.asList(destlist.split(","));
        if (list.size() > 1) {
            menu.clear();
            for (int i = 0; i < list.size(); i++) {
                menu.add(0, i + 1, i, list.get(i));
            }
            if (sjoint.getVisibility() != View.VISIBLE) {
                sjoint.setVisibility(View.VISIBLE);
            }
        } else {
            if (sjoint.getVisibility() != View.GONE) {
                sjoint.setVisibility(View.GONE);
            }
        }

        sT.setText("更新时间：" + flightdata.getT());
    }

    /**
     * Flight string and departure passed to the flight-details query; both come from the last
     * board result.
     */
    private class FltSearchCondition {
        public String flight;
        public String fsdtd;

        public FltSearchCondition(String flight, String fsdtd) {
            this.flight = flight;
            this.fsdtd = fsdtd;
        }
    }

    /**
     * Each static task below follows the same pattern. It holds the context only through a weak
     * reference, does the database call in doInBackground, and calls the listener in
     * onPostExecute, skipping the callback when the context is gone.
     */
    private static class GetFlightdatasAsyncTask extends AsyncTask<FltSearchCondition, Void, List<Flightdata>> {
        private WeakReference<Context> contextWeakReference;
        private IGenerateOLBagListener iGenerateOLBagListener;

        GetFlightdatasAsyncTask(Context context, IGenerateOLBagListener listener) {
            contextWeakReference = new WeakReference<>(context);
            iGenerateOLBagListener = listener;
        }

        @Override
        protected List<Flightdata> doInBackground(FltSearchCondition... fltSearchConditions) {
            FltSearchCondition fltSearchCondition = fltSearchConditions[0];

            DBHelper dbHelper = new DBHelper(contextWeakReference.get());

            // Queries the localData DBHelper rather than the offline DataBaseHelper, for details
            // matching the flight and departure.
            return dbHelper.getKindOfFlightdata(new Flightdata(fltSearchCondition.flight, fltSearchCondition.fsdtd));
        }

        @Override
        protected void onPostExecute(List<Flightdata> flightdataList) {
            super.onPostExecute(flightdataList);

            if (contextWeakReference.get() != null) {
                // The list goes to getKindOfFlightdata on the listener, which applies it only when
                // it has exactly one entry.
                iGenerateOLBagListener.getKindOfFlightdata(flightdataList);
            }
        }
    }

    private void getFlightdatas(FltSearchCondition fltSearchCondition) {
        new GetFlightdatasAsyncTask(mcontext, mListener).execute(fltSearchCondition);
    }

    private static class UnLoadBagFromReconfirmAsyncTask extends AsyncTask<DataBaseHelper.BoardidBagCodeModel, Void, Integer> {
        private WeakReference<Context> contextWeakReference;
        private IGenerateOLBagListener iGenerateOLBagListener;

        UnLoadBagFromReconfirmAsyncTask(Context context, IGenerateOLBagListener listener) {
            contextWeakReference = new WeakReference<>(context);
            iGenerateOLBagListener = listener;
        }

        @Override
        protected Integer doInBackground(DataBaseHelper.BoardidBagCodeModel... boardidBagCodeModels) {
            DataBaseHelper.BoardidBagCodeModel boardidBagCodeModel = boardidBagCodeModels[0];
            // Returns 0 when the context is already gone, which the handler treats as a failed
            // unload.
            int ret = 0;

            if (contextWeakReference.get() != null) {
                ret = new DataBaseHelper(contextWeakReference.get()).unLoadBagFromReconfirm(boardidBagCodeModel);
            }

            return ret;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);

            if (contextWeakReference.get() != null) {
                iGenerateOLBagListener.gUnLoadBagFromReconfirm(integer);
            }
        }
    }

    private void unLoadBagFromReconfirm(DataBaseHelper.BoardidBagCodeModel boardidBagCodeModel) {
        new UnLoadBagFromReconfirmAsyncTask(mcontext, mListener).execute(boardidBagCodeModel);
    }

    private static class CheckHaveReconfirmedAsyncTask extends AsyncTask<DataBaseHelper.BoardidBagCodeModel, Void, Boolean> {
        private WeakReference<Context> contextWeakReference;
        private IGenerateOLBagListener iGenerateOLBagListener;

        CheckHaveReconfirmedAsyncTask(Context context, IGenerateOLBagListener listener) {
            contextWeakReference = new WeakReference<>(context);
            iGenerateOLBagListener = listener;
        }

        @Override
        protected Boolean doInBackground(DataBaseHelper.BoardidBagCodeModel... boardidBagCodeModels) {
            DataBaseHelper.BoardidBagCodeModel boardidBagCodeModel = boardidBagCodeModels[0];
            // Returns false when the context is gone, so the handler shows the error hint with the
            // force-load button.
            Boolean ret = false;

            if (contextWeakReference.get() != null) {
                ret = new DataBaseHelper(contextWeakReference.get()).checkHaveReconfirmed(boardidBagCodeModel);
            }

            return ret;
        }

        @Override
        protected void onPostExecute(Boolean haveReconfirmed) {
            super.onPostExecute(haveReconfirmed);

            if (contextWeakReference.get() != null) {
                iGenerateOLBagListener.gCheckHaveReconfirmed(haveReconfirmed);
            }
        }
    }

    private void checkHaveReconfirmed(DataBaseHelper.BoardidBagCodeModel boardidBagCodeModel) {
        new CheckHaveReconfirmedAsyncTask(mcontext, mListener).execute(boardidBagCodeModel);
    }

    /**
     * Makes the same database call as ReconfirmAsyncTask. Only the callback differs, so the
     * handler can show the forced-load hint instead of the normal one.
     */
    private static class ReconfirmWithForceAsyncTask extends AsyncTask<DataBaseHelper.ReconfirmModel, Void, Long> {
        private WeakReference<Context> contextWeakReference;
        private IGenerateOLBagListener iGenerateOLBagListener;

        ReconfirmWithForceAsyncTask(Context context, IGenerateOLBagListener listener) {
            contextWeakReference = new WeakReference<>(context);
            iGenerateOLBagListener = listener;
        }

        @Override
        protected Long doInBackground(DataBaseHelper.ReconfirmModel... reconfirmModels) {
            DataBaseHelper.ReconfirmModel reconfirmModel = reconfirmModels[0];
            // Returns -1 when the context is gone, which the handler reports as an insert failure.
            long ret = -1;

            if (contextWeakReference.get() != null) {
                ret = new DataBaseHelper(contextWeakReference.get()).reconfirm(reconfirmModel);
            }

            return ret;
        }

        @Override
        protected void onPostExecute(Long code) {
            super.onPostExecute(code);

            if (contextWeakReference.get() != null) {
                iGenerateOLBagListener.gReconfirmWithForce(code);
            }
        }
    }

    private void reconfirmWithForce(DataBaseHelper.ReconfirmModel reconfirmModel) {
        new ReconfirmWithForceAsyncTask(mcontext, mListener).execute(reconfirmModel);
    }

    private static class ReconfirmAsyncTask extends AsyncTask<DataBaseHelper.ReconfirmModel, Void, Long> {
        private WeakReference<Context> contextWeakReference;
        private IGenerateOLBagListener iGenerateOLBagListener;

        ReconfirmAsyncTask(Context context, IGenerateOLBagListener listener) {
            contextWeakReference = new WeakReference<>(context);
            iGenerateOLBagListener = listener;
        }

        @Override
        protected Long doInBackground(DataBaseHelper.ReconfirmModel... reconfirmModels) {
            DataBaseHelper.ReconfirmModel reconfirmModel = reconfirmModels[0];
            // Uses the same -1 default as the forced task, with the same insert-failure outcome in
            // pReconfirm.
            long ret = -1;

            if (contextWeakReference.get() != null) {
                ret = new DataBaseHelper(contextWeakReference.get()).reconfirm(reconfirmModel);
            }

            return ret;
        }

        @Override
        protected void onPostExecute(Long code) {
            super.onPostExecute(code);

            if (contextWeakReference.get() != null) {
                iGenerateOLBagListener.gReconfirm(code);
            }
        }
    }

    private void reconfirm(DataBaseHelper.ReconfirmModel reconfirmModel) {
        new ReconfirmAsyncTask(mcontext, mListener).execute(reconfirmModel);
    }

    private static class GetFltBoardDataAsyncTask extends AsyncTask<DataBaseHelper.FltBoardIDModel, Void, BagPage> {
        private WeakReference<Context> contextWeakReference;
        private IGenerateOLBagListener iGenerateOLBagListener;

        GetFltBoardDataAsyncTask(Context context, IGenerateOLBagListener listener) {
            contextWeakReference = new WeakReference<>(context);
            iGenerateOLBagListener = listener;
        }

        @Override
        protected BagPage doInBackground(DataBaseHelper.FltBoardIDModel... fltBoardModels) {
            DataBaseHelper.FltBoardIDModel fltBoardModel = fltBoardModels[0];
            // An empty page is returned when the context is gone; onPostExecute then skips the
            // callback anyway.
            BagPage bagPage = new BagPage();

            if (contextWeakReference.get() != null) {
                bagPage = new DataBaseHelper(contextWeakReference.get()).getFltBoardData(fltBoardModel);
            }

            return bagPage;
        }

        @Override
        protected void onPostExecute(BagPage bagPage) {
            super.onPostExecute(bagPage);

            if (contextWeakReference.get() != null) {
                iGenerateOLBagListener.gGetFltBoardData(bagPage);
            }
        }
    }

    private void getFltBoardData(DataBaseHelper.FltBoardIDModel fltBoardModel) {
        new GetFltBoardDataAsyncTask(mcontext, mListener).execute(fltBoardModel);
    }

    /**
     * Maps the first two characters of the flight string to a three-character code. An unknown
     * prefix gives an empty string, which makes checkBagcodeValid accept every bag.
     */
    private String fltIntoStr(String str) {
        String flight = str.substring(0, 2);

        switch (flight) {
            case "CZ":
                return "378";
            case "CA":
                return "399";
            default:
                return "";
        }
    }

    /**
     * Resets the flight-detail fields and hides the joint-journey button; the popup's menu items
     * are left unchanged.
     */
    private void clearStorage() {
        if (sjoint.getVisibility() != View.GONE) {
            sjoint.setVisibility(View.GONE);
        }

        sdestination.setText("");
        sseat.setText("");
        stotal.setText("");

        sdeleteBadger.setText("");

        scftp.setText("");
        sloadedCar.setText("");
        schute.setText("");
        snotLoadCar.setText("");
        sflightError.setText("");
        sextraCount.setText("");
        smarkCount.setText("");
        simportantCount.setText("");

        sT.setText("");
    }

    /**
     * Hides every feedback view. hiddenSpace becomes INVISIBLE rather than GONE, so it still takes
     * up its space while no hint is shown; each hint method below sets it to GONE and shows its
     * own views.
     */
    private void hiddenAll() {
        if (hiddenSpace.getVisibility() != View.INVISIBLE) {
            hiddenSpace.setVisibility(View.INVISIBLE);
        }
        if (placeBackOK.getVisibility() != View.GONE) {
            placeBackOK.setVisibility(View.GONE);
        }
        if (dontMark.getVisibility() != View.GONE) {
            dontMark.setVisibility(View.GONE);
        }
        if (feedbackCorrect.getVisibility() != View.GONE) {
            feedbackCorrect.setVisibility(View.GONE);
        }
        if (feedbackForceCorrect.getVisibility() != View.GONE) {
            feedbackForceCorrect.setVisibility(View.GONE);
        }
        if (feedbackError.getVisibility() != View.GONE) {
            feedbackError.setVisibility(View.GONE);
        }
        if (placeBack.getVisibility() != View.GONE) {
            placeBack.setVisibility(View.GONE);
        }
        if (forcePlace.getVisibility() != View.GONE) {
            forcePlace.setVisibility(View.GONE);
        }
    }

    /**
     * State after a successful place-back: only the placeBackOK panel is visible.
     */
    private void hintLoad() {
        if (hiddenSpace.getVisibility() != View.GONE) {
            hiddenSpace.setVisibility(View.GONE);
        }
        if (placeBackOK.getVisibility() != View.VISIBLE) {
            placeBackOK.setVisibility(View.VISIBLE);
        }
        if (dontMark.getVisibility() != View.GONE) {
            dontMark.setVisibility(View.GONE);
        }
        if (feedbackCorrect.getVisibility() != View.GONE) {
            feedbackCorrect.setVisibility(View.GONE);
        }
        if (feedbackForceCorrect.getVisibility() != View.GONE) {
            feedbackForceCorrect.setVisibility(View.GONE);
        }
        if (feedbackError.getVisibility() != View.GONE) {
            feedbackError.setVisibility(View.GONE);
        }
        if (placeBack.getVisibility() != View.GONE) {
            placeBack.setVisibility(View.GONE);
        }
        if (forcePlace.getVisibility() != View.GONE) {
            forcePlace.setVisibility(View.GONE);
        }
    }

    /**
     * Already-loaded state: the dontMark panel and an enabled place-back button are visible, so
     * the existing record can be undone.
     */
    private void hintLoaded() {
        if (hiddenSpace.getVisibility() != View.GONE) {
            hiddenSpace.setVisibility(View.GONE);
        }
        if (placeBackOK.getVisibility() != View.GONE) {
            placeBackOK.setVisibility(View.GONE);
        }
        if (dontMark.getVisibility() != View.VISIBLE) {
            dontMark.setVisibility(View.VISIBLE);
        }
        if (feedbackCorrect.getVisibility() != View.GONE) {
            feedbackCorrect.setVisibility(View.GONE);
        }
        if (feedbackForceCorrect.getVisibility() != View.GONE) {
            feedbackForceCorrect.setVisibility(View.GONE);
        }
        if (feedbackError.getVisibility() != View.GONE) {
            feedbackError.setVisibility(View.GONE);
        }
        if (placeBack.getVisibility() != View.VISIBLE) {
            placeBack.setVisibility(View.VISIBLE);
        }
        placeBack.setEnabled(true);
        if (forcePlace.getVisibility() != View.GONE) {
            forcePlace.setVisibility(View.GONE);
        }
    }

    /**
     * Normal success state: the correct message plus an enabled place-back button for undoing the
     * load.
     */
    private void hintCorrect() {
        if (hiddenSpace.getVisibility() != View.GONE) {
            hiddenSpace.setVisibility(View.GONE);
        }
        if (placeBackOK.getVisibility() != View.GONE) {
            placeBackOK.setVisibility(View.GONE);
        }
        if (dontMark.getVisibility() != View.GONE) {
            dontMark.setVisibility(View.GONE);
        }
        if (feedbackCorrect.getVisibility() != View.VISIBLE) {
            feedbackCorrect.setVisibility(View.VISIBLE);
        }
        if (feedbackForceCorrect.getVisibility() != View.GONE) {
            feedbackForceCorrect.setVisibility(View.GONE);
        }
        if (feedbackError.getVisibility() != View.GONE) {
            feedbackError.setVisibility(View.GONE);
        }
        if (placeBack.getVisibility() != View.VISIBLE) {
            placeBack.setVisibility(View.VISIBLE);
        }
        placeBack.setEnabled(true);
        if (forcePlace.getVisibility() != View.GONE) {
            forcePlace.setVisibility(View.GONE);
        }
    }

    /**
     * Forced success state, the same as hintCorrect but showing the forced message.
     */
    private void hintForceLoaded() {
        if (hiddenSpace.getVisibility() != View.GONE) {
            hiddenSpace.setVisibility(View.GONE);
        }
        if (placeBackOK.getVisibility() != View.GONE) {
            placeBackOK.setVisibility(View.GONE);
        }
        if (dontMark.getVisibility() != View.GONE) {
            dontMark.setVisibility(View.GONE);
        }
        if (feedbackCorrect.getVisibility() != View.GONE) {
            feedbackCorrect.setVisibility(View.GONE);
        }
        if (feedbackForceCorrect.getVisibility() != View.VISIBLE) {
            feedbackForceCorrect.setVisibility(View.VISIBLE);
        }
        if (feedbackError.getVisibility() != View.GONE) {
            feedbackError.setVisibility(View.GONE);
        }
        if (placeBack.getVisibility() != View.VISIBLE) {
            placeBack.setVisibility(View.VISIBLE);
        }
        placeBack.setEnabled(true);
        if (forcePlace.getVisibility() != View.GONE) {
            forcePlace.setVisibility(View.GONE);
        }
    }

    /**
     * State for a prefix mismatch with no existing record: the error message and an enabled
     * force-load button are shown, and place-back is hidden.
     */
    private void hintError() {
        if (hiddenSpace.getVisibility() != View.GONE) {
            hiddenSpace.setVisibility(View.GONE);
        }
        if (placeBackOK.getVisibility() != View.GONE) {
            placeBackOK.setVisibility(View.GONE);
        }
        if (dontMark.getVisibility() != View.GONE) {
            dontMark.setVisibility(View.GONE);
        }
        if (feedbackCorrect.getVisibility() != View.GONE) {
            feedbackCorrect.setVisibility(View.GONE);
        }
        if (feedbackForceCorrect.getVisibility() != View.GONE) {
            feedbackForceCorrect.setVisibility(View.GONE);
        }
        if (feedbackError.getVisibility() != View.VISIBLE) {
            feedbackError.setVisibility(View.VISIBLE);
        }
        if (placeBack.getVisibility() != View.GONE) {
            placeBack.setVisibility(View.GONE);
        }
        if (forcePlace.getVisibility() != View.VISIBLE) {
            forcePlace.setVisibility(View.VISIBLE);
        }
        forcePlace.setEnabled(true);
    }
}
