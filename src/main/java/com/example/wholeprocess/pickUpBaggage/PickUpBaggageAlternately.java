/*
 * Runs a baggage pickup screen. A scanned bag tag is looked up on the server and grouped under its
 * flight. A second scan of a tag already in the list marks that bag as picked up on the server.
 * Scanner callbacks feed addData, which may go on to getFlightCarousel, and both end in
 * addNewToSetList, where most list changes happen. Grouped data lives in mSetLists and is
 * flattened into mLists for the ListView, so mLists is rebuilt after each change to mSetLists. The
 * handlingScan flag lets one scan run at a time, and the paths that finish a scan clear it again.
 */
package com.example.wholeprocess.pickUpBaggage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.wholeprocess.Login.UserRepository;
import com.example.wholeprocess.R;
import com.example.wholeprocess.bean.ScanResult;
import com.example.wholeprocess.beanHttp.beanBagTake.MarkBagTakeRequestModel;
import com.example.wholeprocess.beanHttp.beanBaseFunction.BagBaseQueryModel;
import com.example.wholeprocess.beanHttp.beanBaseFunction.FlightModel;
import com.example.wholeprocess.component.MyErrorHelper;
import com.example.wholeprocess.component.MyProgressBarWithWords;
import com.example.wholeprocess.component.MyScannerHelper;
import com.example.wholeprocess.component.MyThrowableFunction;
import com.example.wholeprocess.net.Http_BagTake;
import com.example.wholeprocess.net.Http_BaseFunction;
import com.example.wholeprocess.net.RetryWithDelay;
import com.example.wholeprocess.util.Calculation;
import com.example.wholeprocess.util.MyRetrofitUtils;
import com.example.wholeprocess.util.ScanAnalysis;
import com.example.wholeprocess.util.StringHelper;
import com.example.wholeprocess.widget.KeyboardStateObserver;
import com.example.wholeprocess.widget.PickUpBaggageMultiAdapter;
import com.example.wholeprocess.widget.UppercaseEdittext;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * The three counters exist only as TextView text and are updated by parsing and rewriting it. Each
 * change keeps total equal to correct plus wait: adding raises total and wait, a confirmed mark
 * moves one from wait to correct, and a delete lowers total and one of the others.
 */
public class PickUpBaggageAlternately extends AppCompatActivity {

    private Context mcontext;
    private Button cScan = null, cEnable = null;
    private TextView cResult = null;
    /**
     * True while a scan is being processed. scanAnalysis rejects new scans until it is false
     * again, so every branch that ends a scan must reset it or scanning stays locked.
     */
    private boolean handlingScan = false;
    private MyScannerHelper myScannerHelper;

    //综合逻辑所需成员变量
    private EditText defaultFlt;
    private TextView countTotal, countCorrect, countWait;
    private ListView sim_list;
    /**
     * Read once when the activity object is constructed, then sent as the staff field of each
     * mark-take request.
     */
    private String com_staff = UserRepository.getInstance().getUserName();

    //存放航班单及其包含的所有行李牌信息，用于匹配
    private ArrayList<FlightSet> mSetLists = new ArrayList<FlightSet>();
    //单层列表，mSetLists的一维数组，用于ListView显示
    private List<Map<String, Object>> mLists = new ArrayList<>();
    /**
     * Built around the mLists object itself, so later code clears and refills that list instead of
     * assigning a new one.
     */
    private PickUpBaggageMultiAdapter adapter = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_up_baggage_alternately);
        mcontext = this;

        cScan = findViewById(R.id.my_scan_open);
        cEnable = findViewById(R.id.my_scan_switch);
        cResult = findViewById(R.id.cResult);
        // Entry point for every scan. The "scan" and "analysed" types both go through analyseScan,
        // "uhf" goes through analyseUHF, and any other type is treated as invalid.
        myScannerHelper = new MyScannerHelper(this, getWindow()) {
            @Override
            public void scanAnalysis(String code, String type) {
                // A scan that arrives while another is still running is only signalled through
                // HandlingHelper and is then dropped.
                if (handlingScan) {
                    MyErrorHelper.getInstance(mcontext).HandlingHelper();
                } else {
                    MyProgressBarWithWords.getInstance().showProgressBar(true, code);
                    MyErrorHelper.getInstance(mcontext).BeepHelper();
                    // Set before parsing. From here on, each branch either resets it itself or
                    // leaves that to the network chain started by addData.
                    handlingScan = true;

                    ScanResult scanResult;
                    if (type.equals("scan")) {
                        scanResult = ScanAnalysis.analyseScan(code);
                    } else if (type.equals("uhf")) {
                        scanResult = ScanAnalysis.analyseUHF(code);
                    } else if (type.equals("analysed")) {
                        scanResult = ScanAnalysis.analyseScan(code);
                    } else {
                        scanResult = new ScanResult(false);
                    }

                    if (scanResult.getCode()) {
                        // BX, CD, CK and AKE codes parse correctly but are not used on this page,
                        // so each one shows a toast and ends the scan.
                        switch (scanResult.getScanDetail().getType()) {
                            case "BX":
                                cResult.setText("");
                                Toast.makeText(PickUpBaggageAlternately.this, "该页无需扫描板箱", Toast.LENGTH_SHORT).show();
                                handlingScan = false;
                                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                                break;
                            case "CD":
                                cResult.setText("");
                                Toast.makeText(PickUpBaggageAlternately.this, "该页无需扫描舱单", Toast.LENGTH_SHORT).show();
                                handlingScan = false;
                                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                                break;
                            case "CK":
                                cResult.setText("");
                                Toast.makeText(PickUpBaggageAlternately.this, "该页无需扫描槽口", Toast.LENGTH_SHORT).show();
                                handlingScan = false;
                                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                                break;
                            case "AKE":
                                cResult.setText("");
                                Toast.makeText(PickUpBaggageAlternately.this, "该页无需扫描AKE", Toast.LENGTH_SHORT).show();
                                handlingScan = false;
                                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                                break;
                            // Only tag codes (TP or XL) continue. handlingScan stays true until
                            // the addData chain finishes.
                            case "TP":
                            case "XL":
                                cResult.setText(scanResult.getScanDetail().getResult());
                                addData(scanResult.getScanDetail().getResult());
                                break;
                            default:
                                cResult.setText("");
                                Toast.makeText(PickUpBaggageAlternately.this, "扫描内容无效", Toast.LENGTH_SHORT).show();
                                handlingScan = false;
                                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                                break;
                        }
                    } else {
                        cResult.setText("");
                        Toast.makeText(PickUpBaggageAlternately.this, "扫描内容无效", Toast.LENGTH_SHORT).show();
                        handlingScan = false;
                        MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                    }
                }
            }

            @Override
            public void actionBarBack() {
                PickUpBaggageAlternately.this.finish();
            }
        };
        myScannerHelper.initView(cScan, cEnable, getSupportActionBar(), "行李提取");
        // Tracks the soft keyboard in the helper's keyboardShowUp flag.
        KeyboardStateObserver.getKeyboardStateObserver(this).setKeyboardVisibilityListener(new KeyboardStateObserver.OnKeyboardVisibilityListener() {
            @Override
            public void onKeyboardShow() {
                myScannerHelper.keyboardShowUp = true;
            }

            @Override
            public void onKeyboardHide() {
                // When the keyboard hides, the flag is cleared after a 500 ms delay, not
                // immediately.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        myScannerHelper.keyboardShowUp = false;
                    }
                }, 500);
            }
        });
        MyProgressBarWithWords.getInstance().init(this, (FrameLayout) findViewById(android.R.id.content));
        // Keeps the window from being resized or panned when the soft keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        initThisView();
    }

    private void initThisView() {
        defaultFlt = findViewById(R.id.defaultFlt);
        defaultFlt.setTransformationMethod(new UppercaseEdittext());
        sim_list = findViewById(R.id.sim_list);
        // Each row shows the ticket, passenger and carousel values from the matching mLists map.
        adapter = new PickUpBaggageMultiAdapter(this, mLists, R.layout.listview_pick_up_baggage_multi,
                new String[]{"ticket", "passenger", "carousel"},
                new int[]{R.id.ticket, R.id.passenger, R.id.carousel});
        sim_list.setAdapter(adapter);
        // Tapping a row removes that bag. The position is a flat index into mLists.
        sim_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                deleteSetAndList(position);
            }
        });

        countTotal = findViewById(R.id.countTotal);
        countCorrect = findViewById(R.id.countCorrect);
        countWait = findViewById(R.id.countWait);
        countTotal.setText("0");
        countCorrect.setText("0");
        countWait.setText("0");

        // Restores the default flight that was saved after an origin bag was marked successfully,
        // if one exists.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (!sharedPreferences.getString("PICKUPFLT", "").equals("")) {
            defaultFlt.setText(sharedPreferences.getString("PICKUPFLT", ""));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The helper resumes after super.onResume and pauses before super.onPause.
        myScannerHelper.addToOnResume();
    }

    @Override
    protected void onPause() {
        myScannerHelper.addToOnPause();
        super.onPause();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Passes every key event to the helper and still returns the normal dispatch result, so
        // the helper sees keys without consuming them.
        myScannerHelper.addToDispatchKeyEvent(event);
        return super.dispatchKeyEvent(event);
    }

    /**
     * Resets both lists, the counters and the default flight field. The PICKUPFLT preference is
     * not cleared, so initThisView restores it on the next launch.
     */
    public void clearAll(View view) {
        mLists.clear();
        mSetLists.clear();
        adapter.notifyDataSetChanged();
        cResult.setText("");
        countTotal.setText("0");
        countCorrect.setText("0");
        countWait.setText("0");
        defaultFlt.setText("");
    }

    //扫描后展示包括具体航班及传送带在内的所有信息
    private void addData(String _str) {
        // Looks up the scanned tag with flio "A", limited to the time window returned by
        // calPeriodNowBefore2After1. The request is retried through RetryWithDelay.
        Http_BaseFunction http_baseFunction = new MyRetrofitUtils().GetRetrofitBaseFunction().create(Http_BaseFunction.class);
        HashMap<String, String> Params = new HashMap<String, String>();
        Params.put("code", _str);
        Params.put("flio", "A");
        Calculation.TwoTimeModel timeModel = Calculation.calPeriodNowBefore2After1();
        Params.put("startTime", timeModel.start);
        Params.put("endTime", timeModel.end);

        Observable<Response<BagBaseQueryModel>> observable = http_baseFunction.GetClosestBagBaseMsg(Params);
        observable.retryWhen(new RetryWithDelay()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DisposableObserver<Response<BagBaseQueryModel>>() {
            @Override
            public void onNext(@NonNull Response<BagBaseQueryModel> value) {
                // A flight lookup follows only for a 200 response whose flight date is non-empty
                // and whose calDateDiff against today is -2 or more. An empty date, a difference
                // below -2, a 204 or any other status adds the bag as an origin bag with no
                // flight, dated today.
                switch (value.code()) {
                    case 200:
                        BagBaseQueryModel resBody = value.body();
                        if (!StringHelper.getTimeString(resBody.getFlightDate(), "yyyy-MM-dd").equals("")
                                && Calculation.calDateDiff(Calculation.getNowTimeFormat("yyyy-MM-dd"),
                                StringHelper.getTimeString(resBody.getFlightDate(), "yyyy-MM-dd"),
                                "yyyy-MM-dd") >= -2) {
                            getFlightCarousel(resBody.getFlight(), _str, resBody.getTraveler(), StringHelper.getTimeString(resBody.getFlightDate(), "yyyy-MM-dd"));
                        } else {
                            addNewToSetList(new InitialNode("", _str, "", Calculation.getNowTimeFormat("yyyy-MM-dd"), ""));
                        }
                        break;
                    case 204:
                        addNewToSetList(new InitialNode("", _str, "", Calculation.getNowTimeFormat("yyyy-MM-dd"), ""));
                        break;
                    default:
                        addNewToSetList(new InitialNode("", _str, "", Calculation.getNowTimeFormat("yyyy-MM-dd"), ""));
                        break;
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // On failure nothing is added to the list; the progress bar is hidden and scanning
                // is unlocked.
                MyThrowableFunction.wordsToast(mcontext, e);
                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                handlingScan = false;
                onComplete();
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Fetches flights with flio "A" for this flight number and date, and reads the carousel only
     * from the last element of the returned list. An empty list, or a last element with no getBlls
     * values, gives an empty carousel. Each result still reaches addNewToSetList with its flight
     * and passenger.
     */
    private void getFlightCarousel(String _flt, String _str, String _passenger, String flightDate) {
        Http_BaseFunction http_baseFunction = new MyRetrofitUtils().GetRetrofitBaseFunction().create(Http_BaseFunction.class);
        HashMap<String, String> Params = new HashMap<String, String>();
        Params.put("flight", _flt);
        Params.put("flightDate", flightDate);
        Params.put("flio", "A");

        Observable<List<FlightModel>> observable = http_baseFunction.GetFlight(Params);
        observable.retryWhen(new RetryWithDelay()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DisposableObserver<List<FlightModel>>() {
            @Override
            public void onNext(@NonNull List<FlightModel> flightModels) {
                if (flightModels.size() >= 1) {
                    if (flightModels.get(flightModels.size() - 1).getBlls() != null && flightModels.get(flightModels.size() - 1).getBlls().length > 0) {
                        // The getBlls values, passed through getStringArrByComma, become the
                        // carousel text stored on the node.
                        addNewToSetList(new InitialNode(_flt, _str, _passenger, flightDate, StringHelper.getStringArrByComma(flightModels.get(flightModels.size() - 1).getBlls())));
                    } else {
                        addNewToSetList(new InitialNode(_flt, _str, _passenger, flightDate, ""));
                    }
                } else {
                    addNewToSetList(new InitialNode(_flt, _str, _passenger, flightDate, ""));
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                MyThrowableFunction.wordsToast(mcontext, e);
                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                handlingScan = false;
                onComplete();
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Merges one scanned bag into the lists. A ticket not yet listed is added unpicked and counted
     * as waiting. A listed ticket that is not yet picked is marked picked locally and reported to
     * the server. A listed ticket that is already picked only scrolls to its row and shows a
     * toast.
     */
    private void addNewToSetList(InitialNode _node) {
        String ticketList;
        Boolean flag = false;
        int subthIndex = 0;

        //若_node中的ticket包含在已有的mLists中，则退出并做标记
        setAllNotNew();
        for (int i = 0; i < mLists.size(); i++) {
            if (_node.ticket.equals((String) mLists.get(i).get("ticket"))) {
                flag = true;
                // A repeat scan of a bag that is already picked changes no data and unlocks
                // scanning right away.
                if ((Boolean) mLists.get(i).get("isPicked")) {
                    adapter.notifyDataSetChanged();
                    int finalJump = i;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sim_list.setSelection(finalJump);
                        }
                    }, 200);
                    Toast.makeText(this, "已匹配：" + _node.ticket, Toast.LENGTH_SHORT).show();
                    MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                    handlingScan = false;
                    return;
                } else {
                    // The flat map is marked picked at once. The server reply either confirms it
                    // or rolls it back through a rebuild in onError.
                    mLists.get(i).put("isPicked", true);
                    subthIndex = i;
                    int setIndex = 0;
                    // Converts the flat index into a set index and a position inside that set. For
                    // example, with set sizes 2 and 3 and i = 3, the first pass gives i = 1 and
                    // setIndex = 1, then 1 > 2 fails, so the node is detail 1 of set 1.
                    while (i > mSetLists.get(setIndex).detail.size() - 1) {
                        i = i - mSetLists.get(setIndex).detail.size();
                        setIndex++;
                    }
                    mSetLists.get(setIndex).detail.get(i).isPicked = true;
                    break;
                }
            }
        }

        // This is the path for a new ticket. flag is reused below to record whether a set already
        // exists for this flight.
        if (!flag) {//_node中的ticket未包含在已有的mLists中
            adapter.notifyDataSetChanged();
            // The posted scrolls read their positions when they run, 200 ms later, after the
            // rebuild below. Scrolls posted with the same delay run in posting order, so the one
            // posted last in this branch decides where the list ends up.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    sim_list.setSelection(mLists.size() - 1);
                }
            }, 200);

            countTotal.setText(Integer.toString(Integer.valueOf(countTotal.getText().toString()) + 1));
            countWait.setText(Integer.toString(Integer.valueOf(countWait.getText().toString()) + 1));

            // A bag with a flight joins the existing set for that flight (appended to its end), or
            // else starts a new set.
            if (_node.flight != null && !_node.flight.equals("")) {//非始发件
                for (FlightSet f : mSetLists) {
                    if (f.flight.equals(_node.flight)) {
                        f.ticketHashset.add(_node.ticket);
                        f.detail.add(new TicketNode(_node.ticket, _node.passenger, _node.flightDate, true, false));
                        flag = true;

                        mLists.clear();
                        mLists.addAll(intoOneDimensionalArray(mSetLists));
                        adapter.notifyDataSetChanged();
                        int finalFori = mSetLists.indexOf(f);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sim_list.setSelection(finalFori);
                            }
                        }, 200);
                        break;
                    }
                }
                if (!flag) {
                    HashSet<String> tickethash = new HashSet<>();
                    tickethash.add(_node.ticket);
                    List<TicketNode> ticketnode = new ArrayList<>();
                    ticketnode.add(new TicketNode(_node.ticket, _node.passenger, _node.flightDate, true, false));
                    // New flight sets go to the front. This keeps the trailing set free to act as
                    // the origin-bag set that the else branch checks.
                    mSetLists.add(0, new FlightSet(_node.flight, _node.carousel, tickethash, ticketnode));

                    mLists.clear();
                    mLists.addAll(intoOneDimensionalArray(mSetLists));
                    adapter.notifyDataSetChanged();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sim_list.setSelection(0);
                        }
                    }, 200);
                }
            } else {//始发件
                // Origin bags collect in one trailing set with an empty flight and carousel. A new
                // such set is appended only when the last set has a flight or there are no sets.
                if (mSetLists.size() != 0 && mSetLists.get(mSetLists.size() - 1).flight.equals("")) {
                    mSetLists.get(mSetLists.size() - 1).ticketHashset.add(_node.ticket);
                    mSetLists.get(mSetLists.size() - 1).detail.add(new TicketNode(_node.ticket, _node.passenger, _node.flightDate, true, false));
                } else {
                    HashSet<String> tickethash = new HashSet<>();
                    tickethash.add(_node.ticket);
                    List<TicketNode> ticketnode = new ArrayList<>();
                    ticketnode.add(new TicketNode(_node.ticket, _node.passenger, _node.flightDate, true, false));
                    mSetLists.add(new FlightSet("", "", tickethash, ticketnode));
                }
                mLists.clear();
                mLists.addAll(intoOneDimensionalArray(mSetLists));
                adapter.notifyDataSetChanged();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sim_list.setSelection(mLists.size() - 1);
                    }
                }, 200);
            }

            handlingScan = false;
            MyProgressBarWithWords.getInstance().showProgressBar(false, null);
        } else {//_node中的ticket与已有的mlist匹配，则需要调用接口标记
            // Comma-joins every listed ticket in display order, including this one. For example,
            // rows A1 and B2 give "A1,B2", which is sent with the mark request.
            ticketList = "";
            for (Map<String, Object> map : mLists) {
                if (ticketList.equals("")) {
                    ticketList = (String) map.get("ticket");
                } else {
                    ticketList = ticketList + "," + (String) map.get("ticket");
                }
            }
            // A separate copy is needed because the anonymous observer below can only capture an
            // effectively final local, and subthIndex is reassigned above.
            int temp = subthIndex;
            Http_BagTake http_bagTake = new MyRetrofitUtils().GetRetrofitBagTake().create(Http_BagTake.class);
            // An origin bag has no flight of its own, so the upper-cased text in defaultFlt is
            // sent as its flight.
            MarkBagTakeRequestModel markBagTakeRequestModel = new MarkBagTakeRequestModel(_node.ticket, _node.flightDate,
                    _node.flight.equals("") ? defaultFlt.getText().toString().toUpperCase() : _node.flight,
                    false, com_staff, ticketList);
            Observable<ResponseBody> observable = http_bagTake.MarkBagTake(markBagTakeRequestModel);
            observable.retryWhen(new RetryWithDelay()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ResponseBody>() {
                @Override
                public void onSubscribe(@NonNull Disposable d) {
                }

                @Override
                public void onNext(@NonNull ResponseBody response) {
                    //始发件时记住填录的默认航班
                    if (_node.flight.equals("")) {
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(PickUpBaggageAlternately.this).edit();
                        editor.putString("PICKUPFLT", defaultFlt.getText().toString().toUpperCase());
                        editor.apply();
                    }
                    // Sets isPicked on the first matching node in each set. mLists is rebuilt
                    // here, but the ListView is refreshed only in onComplete.
                    for (FlightSet f : mSetLists) {
                        for (TicketNode t : f.detail) {
                            if (t.ticket.equals(_node.ticket)) {
                                t.isPicked = true;
                                break;
                            }
                        }
                    }
                    mLists.clear();
                    mLists.addAll(intoOneDimensionalArray(mSetLists));
                    // A confirmed pickup moves one bag from waiting to correct.
                    countWait.setText(Integer.toString(Integer.valueOf(countWait.getText().toString()) - 1));
                    countCorrect.setText(Integer.toString(Integer.valueOf(countCorrect.getText().toString()) + 1));
                }

                @Override
                public void onError(@NonNull Throwable e) {
                    MyThrowableFunction.wordsLog(mcontext, e);
                    MyThrowableFunction.wordsToast(mcontext, e);
                    // Rolls back the early isPicked mark so the row shows as unpicked again and
                    // can be scanned once more.
                    for (FlightSet f : mSetLists) {
                        for (TicketNode t : f.detail) {
                            if (t.ticket.equals(_node.ticket)) {
                                t.isPicked = false;
                            }
                        }
                    }
                    mLists.clear();
                    mLists.addAll(intoOneDimensionalArray(mSetLists));
                    // onError calls onComplete itself, so the unlock, refresh and scroll also run
                    // after a failure.
                    onComplete();
                }

                @Override
                public void onComplete() {
                    // Every outcome of the mark request ends here. The list scrolls back to the
                    // row that was scanned.
                    handlingScan = false;
                    MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                    adapter.notifyDataSetChanged();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sim_list.setSelection(temp);
                        }
                    }, 200);
                }
            });
        }
    }

    //将mSetLists展开为一维列表，供ListView显示
    private List<Map<String, Object>> intoOneDimensionalArray(ArrayList<FlightSet> _setlist) {
        // Builds fresh maps in set order, then ticket order, so flat position i is the i-th node
        // counted through the sets. Each row copies flight and carousel from its set, and isFirst
        // is true only on a set's first row.
        List<Map<String, Object>> mLists_self = new ArrayList<>();
        for (int i = 0; i < _setlist.size(); i++) {
            for (int j = 0; j < _setlist.get(i).detail.size(); j++) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("flight", _setlist.get(i).flight);
                map.put("carousel", _setlist.get(i).carousel);
                map.put("ticket", _setlist.get(i).detail.get(j).ticket);
                map.put("passenger", _setlist.get(i).detail.get(j).passenger);
                map.put("flightDate", _setlist.get(i).detail.get(j).flightDate);
                map.put("isNew", _setlist.get(i).detail.get(j).isNew);
                map.put("isPicked", _setlist.get(i).detail.get(j).isPicked);
                if (j == 0) {
                    map.put("isFirst", true);
                } else {
                    map.put("isFirst", false);
                }
                mLists_self.add(map);
            }
        }
        return mLists_self;
    }

    private void deleteSetAndList(int _pos) {
        // Converts a flat position into a set index and a detail index. For example, with set
        // sizes 2 and 3 and _pos = 3, length 4 exceeds 2 and becomes 2, and 2 fits in 3, so the
        // row is set 1, detail 1.
        int length = _pos + 1;
        int subIndex = 0;
        int splitIndex = 0;
        for (int i = 0; i < mSetLists.size(); i++) {
            if (length <= mSetLists.get(i).detail.size()) {
                //splitIndex：父索引，subIndex：子索引
                splitIndex = i;
                subIndex = length - 1;
                break;
            } else {
                length -= mSetLists.get(i).detail.size();
            }
        }

        countTotal.setText(Integer.toString(Integer.valueOf(countTotal.getText().toString()) - 1));
        // The removed bag is taken off the correct count if it was picked, or off the waiting
        // count otherwise.
        if (mSetLists.get(splitIndex).detail.get(subIndex).isPicked) {
            countCorrect.setText(Integer.toString(Integer.valueOf(countCorrect.getText().toString()) - 1));
        } else {
            countWait.setText(Integer.toString(Integer.valueOf(countWait.getText().toString()) - 1));
        }
        // A set is dropped as soon as its only node is deleted, so no empty set is left behind.
        if (mSetLists.get(splitIndex).detail.size() > 1) {
            mSetLists.get(splitIndex).detail.remove(subIndex);
        } else {
            mSetLists.remove(splitIndex);
        }
        mLists.clear();
        mLists.addAll(intoOneDimensionalArray(mSetLists));
        adapter.notifyDataSetChanged();
    }

    //单层与Set数据均重置isNew标记
    private void setAllNotNew() {
        // The flat maps and the set nodes are both reset, so they agree even before the next
        // rebuild.
        for (Map<String, Object> i : mLists) {
            i.put("isNew", false);
        }
        for (FlightSet f : mSetLists) {
            for (TicketNode t : f.detail) {
                t.isNew = false;
            }
        }
    }

    /**
     * Carries one lookup result into addNewToSetList. An empty flight marks an origin bag, and
     * carousel is either the text from the flight lookup or empty.
     */
    public class InitialNode {
        public String flight, ticket, passenger, flightDate, carousel;

        public InitialNode(String flight, String ticket, String passenger, String flightDate, String carousel) {
            this.flight = flight;
            this.ticket = ticket;
            this.passenger = passenger;
            this.flightDate = flightDate;
            this.carousel = carousel;
        }
    }

    /**
     * A group of bags on one flight, where the detail order is the display order within the group.
     * The origin-bag group has an empty flight and carousel.
     */
    public class FlightSet {
        public String flight;
        public String carousel;
        public HashSet<String> ticketHashset;
        public List<TicketNode> detail;

        public FlightSet(String flight, String carousel, HashSet<String> ticketHashset, List<TicketNode> detail) {
            this.flight = flight;
            this.carousel = carousel;
            this.ticketHashset = ticketHashset;
            this.detail = detail;
        }
    }

    /**
     * isNew stays true only on the latest added node until the next setAllNotNew call. isPicked
     * turns true once a second scan matches the bag.
     */
    public class TicketNode {
        public String ticket;
        public String passenger;
        public String flightDate;
        public Boolean isNew;
        public Boolean isPicked;

        public TicketNode(String ticket, String passenger, String flightDate, Boolean isNew, Boolean isPicked) {
            this.ticket = ticket;
            this.passenger = passenger;
            this.flightDate = flightDate;
            this.isNew = isNew;
            this.isPicked = isPicked;
        }
    }

}
