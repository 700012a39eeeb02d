/*
 * Shows a table of tracking records for one bag. onCreate reads the bag code and flight date from
 * Intent extras. onResume sends them through Http_BaseFunction on a background thread. When the
 * list arrives on the main thread, onNext clears tableLayout1, re-adds a header row through
 * initTableLayout and appends one three-cell row per record: time, event and details. The request
 * fields, mcontext and the table view are shared by these steps. onCreate therefore has to fill
 * them before onResume uses them, and failures are shown as a toast through MyThrowableFunction.
 */
package com.example.wholeprocess.baggageList;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.example.wholeprocess.R;
import com.example.wholeprocess.beanHttp.beanBaseFunction.BagBhsMsg;
import com.example.wholeprocess.component.MyThrowableFunction;
import com.example.wholeprocess.net.Http_BaseFunction;
import com.example.wholeprocess.net.RetryWithDelay;
import com.example.wholeprocess.util.MyRetrofitUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

public class BaggageBhsDetail extends AppCompatActivity {

    ////////非静态成员变量////////////////////////////////////////////////////////////////////////////////////
    private Context mcontext;
    /**
     * Header labels for the bag code and flight date. onCreate fills them once from the Intent.
     */
    private TextView bag,bagDate;
    private TableLayout tableLayout1;
    /**
     * Size passed to setTextSize, in scaled sp units, for all six header and data cell kinds.
     */
    private final int tableTextSize = 16;
    /**
     * Minimum cell height in pixels. Header and data cells share it so short rows keep the same
     * height.
     */
    private final int tableMinHeight = 80;
    /**
     * Request parameters for the detail query. A field stays null when the Intent lacks the
     * matching extra, and the null is then passed on to setData.
     */
    private String r_flightDate ,r_code;
    ////////////非静态成员变量//////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baggage_bhs_detail);
        //上下文
        mcontext = this;
        //控件
        tableLayout1 = findViewById(R.id.tablelayout1);
        bag = findViewById(R.id.bag);
        bagDate = findViewById(R.id.bagDate);

        //表格属性
        tableLayout1.setStretchAllColumns(true);
        // Divider drawn between rows. The flags on the next line also draw it above the first row
        // and below the last.
        tableLayout1.setDividerDrawable(getResources().getDrawable(R.drawable.tablelayout_vertical_gap));
        tableLayout1.setShowDividers(TableLayout.SHOW_DIVIDER_BEGINNING | TableLayout.SHOW_DIVIDER_MIDDLE | TableLayout.SHOW_DIVIDER_END);

        //数据获取
        Intent intent = getIntent();
        // Each extra is read twice, once for the null check and once to store it. A missing extra
        // leaves both the field and its label untouched.
        if (intent.getStringExtra("code") != null) {
            r_code = intent.getStringExtra("code");
            bag.setText(r_code);
        }
        if(intent.getStringExtra("flightDate") !=null){
            r_flightDate = intent.getStringExtra("flightDate");
            bagDate.setText(r_flightDate);
        }



// 顶部标题栏
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            // Replaces the default title with a custom layout. The back button and title are then
            // looked up inside that layout.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.action_bar_for_no_certain_parent);
            final Button back_arrow = (Button) actionBar.getCustomView().findViewById(R.id.back_arrow);
            // Looked up through the activity rather than the custom view. This works because
            // setCustomView above has already attached the custom view to the window.
            TextView action_bar_title = (TextView) findViewById(R.id.action_bar_title);
            action_bar_title.setText("Bhs跟踪信息");


            back_arrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    actionBarBack();
                }
            });
        } else {
            Log.e("actionbar", "is null");
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Adds a header before the request so the table is not empty while waiting. onNext later
        // clears everything and adds one fresh header, so a successful load ends with a single
        // header row.
        initTableLayout();
        // Runs on every resume, so returning to this screen reloads the records.
        setData(r_code, r_flightDate);
    }

    ////set data/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private void setData(String r_code,String r_flightDate) {
        // Builds a new Retrofit service proxy on each call. The base address comes from
        // MyRetrofitUtils.
        Http_BaseFunction BagDetailBhs = new MyRetrofitUtils().GetRetrofitBaseFunction().create(Http_BaseFunction.class);
        // retryWhen resubscribes as RetryWithDelay decides. subscribeOn runs the network call on
        // the io scheduler, and observeOn hands results to the main thread, which Android requires
        // for the view changes in onNext.
        BagDetailBhs.GetDepartBagBhsDetailMsg(r_code,r_flightDate)
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<BagBhsMsg>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(List<BagBhsMsg> bagMsgs) {
                        // Clearing first stops rows from an earlier resume from piling up.
                        // initTableLayout then restores the header as the first row.
                        tableLayout1.removeAllViews();
                        initTableLayout();

                        // An empty list leaves only the header row.
                        for (int i = 0; i < bagMsgs.size(); i++) {

                            //每条记录一行
                            TableRow tableRow = new TableRow(mcontext);
                            tableRow.setDividerDrawable(getResources().getDrawable(R.drawable.tablelayout_horizontal_gap));
                            tableRow.setShowDividers(TableLayout.SHOW_DIVIDER_BEGINNING | TableLayout.SHOW_DIVIDER_MIDDLE | TableLayout.SHOW_DIVIDER_END);


                            final TextView dept = new TextView(mcontext);
                            // Width 0 with weights 3, 3 and 8 splits the row width in a 3:3:8
                            // ratio, so a 1400 px row gives 300, 300 and 800 px. MATCH_PARENT
                            // height makes the three cells of a row equally tall.
                            dept.setLayoutParams(new TableRow.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 3));
                            dept.setGravity(Gravity.CENTER);
                            // replaceAll takes a regex, and a lone ] matches itself. So
                            // "[08:01][08:05]" becomes "[08:01]\n[08:05]\n", one bracketed entry
                            // per line.
                            dept.setText(bagMsgs.get(i).getBagtime().replaceAll("]","]\n"));
                            dept.setMinHeight(tableMinHeight);
                            dept.setTextSize(tableTextSize);
                            // Column colours alternate oddColumn, evenColumn, oddColumn, matching
                            // the header row.
                            dept.setBackgroundColor(getResources().getColor(R.color.oddColumn));
                            dept.setPadding(10, 5, 10, 5);

                            final TextView arri = new TextView(mcontext);
                            arri.setLayoutParams(new TableRow.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 3));
                            arri.setGravity(Gravity.CENTER);
                            arri.setText(bagMsgs.get(i).getBagevent());
                            arri.setMinHeight(tableMinHeight);
                            arri.setTextSize(tableTextSize);
                            arri.setBackgroundColor(getResources().getColor(R.color.evenColumn));
                            arri.setPadding(10, 5, 10, 5);

                            final TextView stat = new TextView(mcontext);
                            stat.setLayoutParams(new TableRow.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 8));
                            stat.setGravity(Gravity.CENTER);
                            // Breaks the details after each comma, so "a,b" becomes "a,\nb" and
                            // long messages wrap at field boundaries in the wide column.
                            stat.setText(bagMsgs.get(i).getBagmes().replaceAll(",",",\n"));
                            stat.setMinHeight(tableMinHeight);
                            stat.setTextSize(tableTextSize);
                            stat.setBackgroundColor(getResources().getColor(R.color.oddColumn));
                            stat.setPadding(10, 5, 10, 5);

                            tableRow.addView(dept);
                            tableRow.addView(arri);
                            tableRow.addView(stat);

                            tableLayout1.addView(tableRow);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors that get past the retryWhen step end here. The table keeps
                        // whatever rows it already shows.
                        MyThrowableFunction.wordsToast(mcontext,e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });

    }
    ////set data/////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private void initTableLayout() {

        //表头行
        TableRow tableRow = new TableRow(mcontext);
        tableRow.setDividerDrawable(getResources().getDrawable(R.drawable.tablelayout_horizontal_gap));
        tableRow.setShowDividers(TableLayout.SHOW_DIVIDER_BEGINNING | TableLayout.SHOW_DIVIDER_MIDDLE | TableLayout.SHOW_DIVIDER_END);


        // Header cells use WRAP_CONTENT height, unlike the MATCH_PARENT data cells. They use the
        // same 3:3:8 weights so header and data columns line up.
        final TextView dept = new TextView(mcontext);
        dept.setLayoutParams(new TableRow.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3));
        dept.setText("时间");
        dept.setMinHeight(tableMinHeight);
        dept.setTextSize(tableTextSize);
        dept.setGravity(Gravity.CENTER);
        dept.setBackgroundColor(getResources().getColor(R.color.oddColumn));
        // Fake bold draws the label text bold without needing a bold typeface.
        dept.getPaint().setFakeBoldText(true);


        final TextView arri = new TextView(mcontext);
        arri.setLayoutParams(new TableRow.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3));
        arri.setText("事件");
        arri.setMinHeight(tableMinHeight);
        arri.setTextSize(tableTextSize);
        arri.setGravity(Gravity.CENTER);
        arri.setBackgroundColor(getResources().getColor(R.color.evenColumn));
        arri.getPaint().setFakeBoldText(true);

        final TextView stat = new TextView(mcontext);
        stat.setLayoutParams(new TableRow.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 8));
        stat.setText("详情");
        stat.setMinHeight(tableMinHeight);
        stat.setTextSize(tableTextSize);
        stat.setGravity(Gravity.CENTER);
        stat.setBackgroundColor(getResources().getColor(R.color.oddColumn));
        stat.getPaint().setFakeBoldText(true);


        tableRow.addView(dept);
        tableRow.addView(arri);
        tableRow.addView(stat);

        // Appends rather than inserting at index 0. The header only sits on top if the table is
        // empty when this runs, as it is in onNext after removeAllViews.
        tableLayout1.addView(tableRow);

    }

    ///toolbar后退
    private void actionBarBack() {
        // Closes this screen and returns to the previous activity on the back stack.
        finish();
    }
}
