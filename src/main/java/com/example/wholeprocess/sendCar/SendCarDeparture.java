/*
 * Shows the transport tasks of one vehicle, whose id comes from the "vehicle" intent extra, as a
 * list of flights, and lets staff start or end those tasks. Each onResume calls setNavigationData,
 * which fetches entries from the bag-transport service. It keeps only tasks that are loaded
 * ("已装载") or in transit ("运输中"), drops entries left with none, and installs a fresh adapter. A
 * loaded row's button starts all of that row's tasks through sendTaskList. An in-transit row's
 * button opens a panel of three hand-over buttons that end tasks through endTaskList.
 * mExpandedMenuPos is shared between the adapter's click listeners and those requests, and every
 * successful request refetches the list, which resets it to -1.
 */
package com.example.wholeprocess.sendCar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.example.wholeprocess.Login.UserRepository;
import com.example.wholeprocess.R;
import com.example.wholeprocess.beanHttp.beanBagTransport.EndTransportModel;
import com.example.wholeprocess.beanHttp.beanBagTransport.NavigationMsgModel;
import com.example.wholeprocess.beanHttp.beanBagTransport.StartTransportModel;
import com.example.wholeprocess.beanHttp.beanBagTransport.TaskStatusModel;
import com.example.wholeprocess.component.MyProgressBar;
import com.example.wholeprocess.component.MyThrowableFunction;
import com.example.wholeprocess.net.Http_BagTransport;
import com.example.wholeprocess.net.RetryWithDelay;
import com.example.wholeprocess.util.MyRetrofitUtils;
import com.example.wholeprocess.util.StringHelper;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

public class SendCarDeparture extends AppCompatActivity {

    /**
     * Its adapter is replaced on every successful fetch rather than updated.
     */
    private ListView list;
    private ListViewAdapter mAdapter;
    /**
     * The same list instance is handed to the current adapter, so sendTaskList can look up a row's
     * tasks by adapter position here.
     */
    private List<NavigationMsgModel> data;

    /**
     * Index of the single row whose hand-over panel is open; the hand-over buttons act on this
     * row, not on the row they were drawn in.
     */
    private int mExpandedMenuPos = -1;//-1：listview默认全部不展开二级菜单
    /**
     * Stays "" when the intent carries no "vehicle" extra, and is then sent as-is to every
     * request.
     */
    private String r_vehicle = "";
    /**
     * Read once when the activity object is constructed; shown in the action bar and sent as the
     * staff field of start and end requests.
     */
    private String com_staff = UserRepository.getInstance().getUserName();

    /**
     * Assigned at the end of onCreate and used only by the error toasts in the request callbacks.
     */
    private Context mcontext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The progress bar is attached to the content frame here, before onResume can fire the
        // first request that shows it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_car_departure);
        initThisView();
        MyProgressBar.getInstance().init(this, (FrameLayout) findViewById(android.R.id.content));

        Intent intent = getIntent();
        // The null check keeps the "" default for r_vehicle when the extra is absent.
        if (intent.getStringExtra("vehicle") != null) {
            r_vehicle = intent.getStringExtra("vehicle");
        }

        mcontext = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching on every resume lets changes made while the activity was in the background
        // show up, and it also collapses any open panel.
        setNavigationData(r_vehicle);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void actionBarBack(){
        finish();
    }

    /**
     * Installs a custom action bar with the camera button hidden and a back button that closes the
     * activity; if there is no support action bar, it only logs.
     */
    private void initThisView(){
        list = findViewById(R.id.listview_menu_list);

        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            mActionBar.setCustomView(R.layout.action_bar_send_car_main);
            Button back = (Button) mActionBar.getCustomView().findViewById(R.id.back_arrow);
            Button camera = (Button) mActionBar.getCustomView().findViewById(R.id.camera);
            TextView text = findViewById(R.id.action_bar_text);
            text.setText(com_staff);
            camera.setVisibility(View.GONE);

            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionBarBack();
                }
            });
        } else {
            Log.e("actionbar", "is null");
        }
    }

    /**
     * Holds the list by reference; one OnMenuClickListener instance is shared by the hand-over
     * buttons of every row.
     */
    private class ListViewAdapter extends BaseAdapter {
        private List<NavigationMsgModel> mListData;
        private OnMenuClickListener mOnMenuClickListener = new OnMenuClickListener();
        public ListViewAdapter(Context context, List<NavigationMsgModel> listData) {
            mListData = listData;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the ListView shows nothing instead of throwing.
            return mListData == null? 0 : mListData.size();
        }

        @Override
        public NavigationMsgModel getItem(int position) {
            return mListData == null? null : mListData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row view is inflated on every call and convertView is ignored, so visibility
            // changes made below never carry over from a recycled row.
            View view = View.inflate(SendCarDeparture.this, R.layout.listview_send_car_departure, null);

            TextView seat = view.findViewById(R.id.seat);
            TextView flight = view.findViewById(R.id.flight);
            TextView etd = view.findViewById(R.id.etd);
            TextView caseNumber = view.findViewById(R.id.caseNumber);
            TextView bagNumber = view.findViewById(R.id.bagNumber);
            TextView divide = view.findViewById(R.id.divide);
            TextView cfno = view.findViewById(R.id.cfno);

            Button jiaojie = view.findViewById(R.id.jiaojie);
            Button wurenjiaojie = view.findViewById(R.id.wurenjiaojie);
            Button yanwu = view.findViewById(R.id.yanwu);

            seat.setText(getItem(position).getDest());
            flight.setText(getItem(position).getFlight());
            // fsdtd is formatted to hour and minute by StringHelper before display.
            etd.setText(StringHelper.getTimeString(getItem(position).getFsdtd(), "HH:mm"));

            //箱数、件数大于0时才显示

            if (getItem(position).getManifestCount() > 0) {
                // For example, a manifest count of 3 shows "3箱"; a count of 0 hides the view
                // instead.
                caseNumber.setText(getItem(position).getManifestCount() + "箱");
            } else {
                if (caseNumber.getVisibility() != View.GONE)
                    caseNumber.setVisibility(View.GONE);
            }

            if (getItem(position).getBagCount() > 0) {
                bagNumber.setText(getItem(position).getBagCount() + "件");
            } else {
                if (bagNumber.getVisibility() != View.GONE)
                    bagNumber.setVisibility(View.GONE);
            }

            cfno.setText(getItem(position).getCfno());

            // The divider separates the two counts and is hidden when either is zero, e.g. 0 cases
            // and 5 bags shows just "5件".
            if (getItem(position).getBagCount() == 0 || getItem(position).getManifestCount() == 0) {
                if (divide.getVisibility() != View.GONE)
                    divide.setVisibility(View.GONE);
            }

            // The three hand-over buttons exist in every row but are reachable only in the
            // expanded panel, so mExpandedMenuPos identifies their row.
            jiaojie.setOnClickListener(mOnMenuClickListener);
            wurenjiaojie.setOnClickListener(mOnMenuClickListener);
            yanwu.setOnClickListener(mOnMenuClickListener);


            // Only the first task's status chooses the button mode; entries reaching this adapter
            // already hold at least one task after filtering.
            if (getItem(position).getTaskList().size() > 0) {
                LinearLayout arrivalLayout = view.findViewById(R.id.arrivalOperation);
                Button arrivalBtn = view.findViewById(R.id.arriveBtn);
                if (getItem(position).getTaskList().get(0).getStatus().equals("已装载")) {
                    // The tag carries the row position to the listener, because one listener class
                    // serves every row.
                    arrivalBtn.setText("发车");
                    arrivalBtn.setTag(position);
                    arrivalBtn.setOnClickListener(new OnSendCarClickListener());

                    arrivalLayout.setVisibility(View.GONE);
                } else if (getItem(position).getTaskList().get(0).getStatus().equals("运输中")) {
                    // In-transit rows toggle the hand-over panel, which is visible only on the row
                    // matching mExpandedMenuPos.
                    arrivalBtn.setText("到达");
                    arrivalBtn.setTag(position);
                    arrivalBtn.setOnClickListener(new OnArrivalClickListener());

                    arrivalLayout.setVisibility(
                            position == mExpandedMenuPos ? View.VISIBLE : View.GONE);
                } else {
                    // Any other status gets a disabled button with the greyed background and no
                    // listener.
                    arrivalBtn.setText("未知");
                    arrivalBtn.setEnabled(false);
                    arrivalBtn.setBackgroundResource(R.drawable.button_disenabled_background);
                    arrivalLayout.setVisibility(View.GONE);
                }
            }

            return view;
        }

        /**
         * Toggles the panel: with -1 stored, tapping row 2 stores 2; tapping row 2 again stores
         * -1; tapping row 4 while 2 is open stores 4 and closes 2.
         */
        private class OnArrivalClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();

                if (position == mExpandedMenuPos) {
                    mExpandedMenuPos = -1;
                } else {
                    mExpandedMenuPos = position;
                }

                // Redrawing all rows is what applies the new mExpandedMenuPos to every panel's
                // visibility.
                mAdapter.notifyDataSetChanged();
            }

        }

        /**
         * Applies the same toggle as the arrival listener, then starts every task of the tapped
         * row; panels stay hidden for loaded rows, so the toggle has no visible effect.
         */
        private class OnSendCarClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();

                if (position == mExpandedMenuPos) {
                    mExpandedMenuPos = -1;
                } else {
                    mExpandedMenuPos = position;
                }

                mAdapter.notifyDataSetChanged();

                // Reads tasks from the activity's data, the same list the adapter shows, so the
                // tag position indexes it directly.
                sendTaskList(data.get(position).getTaskList(), r_vehicle, v);
            }
        }

        /**
         * Maps each hand-over button id to its HandOverType and ends the in-transit tasks of the
         * expanded row.
         */
        private class OnMenuClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.jiaojie:
                        endTaskList(getItem(mExpandedMenuPos).getTaskList(),
                                EndTransportModel.HandOverType.普通交接, v);
                        break;
                    case R.id.wurenjiaojie:
                        endTaskList(getItem(mExpandedMenuPos).getTaskList(),
                                EndTransportModel.HandOverType.无人交接, v);
                        break;
                    case R.id.yanwu:
                        endTaskList(getItem(mExpandedMenuPos).getTaskList(),
                                EndTransportModel.HandOverType.延误, v);
                        break;
                    default:
                        Toast.makeText(SendCarDeparture.this, "子菜单出错", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private class OnListItemClickListenser implements ListView.OnItemClickListener {
        //点击item事件
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }
    }

    /**
     * Does nothing unless the IS_EXTERNAL preference is false; an unset preference counts as true,
     * so nothing is sent and no progress bar appears.
     */
    private void endTaskList(List<TaskStatusModel>taskStatusModelArrayList,
                             EndTransportModel.HandOverType _type, View view) {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isExternal = sp.getBoolean("IS_EXTERNAL", true);

        if (!isExternal) {
            if (view != null)
                MyProgressBar.getInstance().showProgressBar(view, true);

            List<String> taskIdList = new ArrayList<>();
            // Only tasks still in transit are ended, e.g. tasks [A 运输中, B 已装载] send just [A].
            for (int taskCount = 0; taskCount < taskStatusModelArrayList.size(); taskCount++) {
                if (taskStatusModelArrayList.get(taskCount).getStatus().equals("运输中"))
                    taskIdList.add(taskStatusModelArrayList.get(taskCount).getId());
            }

            MyRetrofitUtils myRetrofitUtils = new MyRetrofitUtils();
            Http_BagTransport http_bagTransport =
                    myRetrofitUtils.GetRetrofitBagTransport().create(Http_BagTransport.class);

            EndTransportModel endTransportModel = new EndTransportModel(taskIdList,
                    r_vehicle, com_staff, null, _type);

            // Builds the toast wording: 普通交接 is shown as 交接, and the other types keep their enum
            // name.
            final String changeType = (_type.toString().equals("普通交接"))?"交接" : _type.toString();

            // The request runs on the io scheduler, and callbacks come back on the main thread,
            // because they show toasts and touch views; RetryWithDelay decides whether a failure
            // resubscribes.
            http_bagTransport.EndTransport(endTransportModel)
                    .retryWhen(new RetryWithDelay())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DisposableObserver<ResponseBody>() {
                        @Override
                        public void onNext(ResponseBody responseBody) {
                            // 延误 is reported as 滞留, so a delay shows "已成功滞留" and a plain hand-over
                            // shows "已成功交接".
                            String changeType1 = changeType.equals("延误") ? "滞留" : changeType;

                            Toast.makeText(SendCarDeparture.this, "已成功" + changeType1,
                                    Toast.LENGTH_LONG).show();
                            // A refetch rebuilds the list and resets mExpandedMenuPos, so the
                            // ended tasks drop out of view.
                            setNavigationData(r_vehicle);
                        }

                        @Override
                        public void onError(Throwable e) {
                            MyThrowableFunction.wordsToast(mcontext, e);
                            // RxJava never calls onComplete after onError, so it is called by hand
                            // to hide the progress bar on failure too.
                            this.onComplete();
                        }

                        @Override
                        public void onComplete() {
                            if (view != null)
                                MyProgressBar.getInstance().showProgressBar(view, false);
                        }
                    });
        }
    }

    /**
     * Starts every task in the list regardless of status; the progress bar is shown first and
     * hidden on each path, including the empty-list toast.
     */
    private void sendTaskList(List<TaskStatusModel> list, String _vehicle, View view) {
        if (view != null)
            MyProgressBar.getInstance().showProgressBar(view, true);

        if (list.size() > 0) {
            List<String> taskIdList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                // For example, tasks with ids X and Y produce the id list [X, Y] in list order.
                taskIdList.add(list.get(i).getId());
            }

            MyRetrofitUtils myRetrofitUtils =
                    new MyRetrofitUtils();
            Http_BagTransport http_bagTransport =
                    myRetrofitUtils.GetRetrofitBagTransport().create(Http_BagTransport.class);

            StartTransportModel StartTransportModel = new StartTransportModel(taskIdList, _vehicle, com_staff, null);
            http_bagTransport.StartTransport(StartTransportModel)
                    .retryWhen(new RetryWithDelay())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DisposableObserver<ResponseBody>() {
                        @Override
                        public void onNext(ResponseBody responseBody) {
                            Toast.makeText(SendCarDeparture.this, "已成功发车", Toast.LENGTH_LONG).show();
                            // Refetching with the same vehicle turns started rows into in-transit
                            // rows.
                            setNavigationData(_vehicle);
                        }

                        @Override
                        public void onError(Throwable e) {
                            MyThrowableFunction.wordsToast(mcontext, e);
                            // Called by hand for the same reason as in endTaskList, so the
                            // progress bar is hidden after a failed start.
                            this.onComplete();
                        }

                        @Override
                        public void onComplete() {
                            if (view != null)
                                MyProgressBar.getInstance().showProgressBar(view, false);
                        }
                    });
        } else {
            Toast.makeText(SendCarDeparture.this, "无发车任务！", Toast.LENGTH_LONG).show();
            if (view != null)
                MyProgressBar.getInstance().showProgressBar(view, false);
        }
    }

    /**
     * Resets mExpandedMenuPos before fetching, because positions in the new list need not match
     * the old ones.
     */
    private void setNavigationData(String vehicle) {
        mExpandedMenuPos = -1;
        MyRetrofitUtils myRetrofitUtils =
                new MyRetrofitUtils();
        Http_BagTransport http_bagTransport =
                myRetrofitUtils.GetRetrofitBagTransport().create(Http_BagTransport.class);

        http_bagTransport.GetNavigation(vehicle)
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<List<NavigationMsgModel>>() {
                    @Override
                    public void onNext(List<NavigationMsgModel> navList) {
                        // A null body leaves the current list and adapter untouched.
                        if (navList != null) {
                            List<NavigationMsgModel> tmp = new ArrayList<>();

                            for (int i = 0; i < navList.size(); i++) {
                                // A missing destination is displayed as "无机位".
                                String d = (navList.get(i).getDest() != null)? navList.get(i).getDest() : "无机位";

                                String f = navList.get(i).getFlight();
                                String s = navList.get(i).getFsdtd();
                                Integer tc = navList.get(i).getTaskCount();
                                Integer mc = navList.get(i).getManifestCount();
                                Integer bc = navList.get(i).getBagCount();
                                String cfn = navList.get(i).getCfno();
                                String cft = navList.get(i).getCftp();
                                List<TaskStatusModel> tsl = navList.get(i).getTaskList();

                                // A copy of each entry is built, then its task list is emptied and
                                // refilled below with only the tasks that pass the status filter.
                                NavigationMsgModel tmpNav = new NavigationMsgModel(d, f, s, tc, mc, bc, cfn, cft, tsl);
                                tmpNav.setTaskListEmpty();

                                for (int j = 0; j < navList.get(i).getTaskList().size(); j++) {
                                    String t = navList.get(i).getTaskList().get(j).getStatus();

                                    // Maps statuses to codes: 已装载 0, 运输中 1, 已到达 2, 未知 3; any other
                                    // string stays -1. Only codes 0 and 1 are kept.
                                    int status = -1;
                                    switch (t) {
                                        case "已装载":
                                            status = 0;
                                            break;
                                        case "运输中":
                                            status = 1;
                                            break;
                                        case "未知":
                                            status = 3;
                                            break;
                                        case "已到达":
                                            status = 2;
                                            break;
                                    }

                                    if (status == 0 || status == 1) {
                                        tmpNav.addTaskList(navList.get(i).getTaskList().get(j));
                                    }
                                }

                                // Entries with no loaded or in-transit task are dropped, e.g. a
                                // flight whose tasks are all 已到达 disappears from the list.
                                if (tmpNav.getTaskList().size() > 0) tmp.add(tmpNav);
                            }
                            data = tmp;
                            // A new adapter is created each time and stored in mAdapter, so the
                            // listeners' notifyDataSetChanged calls reach the adapter currently
                            // shown.
                            list.setAdapter(mAdapter = new ListViewAdapter(SendCarDeparture.this, data));
                            list.setOnItemClickListener(new OnListItemClickListenser());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure only a toast appears; the previously shown list stays in
                        // place.
                        MyThrowableFunction.wordsToast(mcontext, e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
