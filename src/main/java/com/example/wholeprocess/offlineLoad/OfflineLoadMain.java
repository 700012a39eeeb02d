/*
 * Lists offline-load flights from a local database and lets the user add, delete, clear and open
 * them, after first asking for and saving the operator's name. Every database call goes through
 * one of four static AsyncTask classes. Each task runs a DataBaseHelper method off the UI thread,
 * then reports back through the shared IGenerateOLMainListener built in onCreate. That listener
 * updates the screen. After an insert, delete or clear that changes anything, it calls
 * getEntireList again, which refills mEntireList in place and notifies the RecyclerView adapter.
 */
package com.example.wholeprocess.offlineLoad;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.wholeprocess.R;
import com.example.wholeprocess.offlineLoad.adapter.OLMainRecyclerViewAdapter;
import com.example.wholeprocess.offlineLoad.database.DataBaseHelper;
import com.example.wholeprocess.offlineLoad.database.IGenerateOLMainListener;
import com.example.wholeprocess.offlineLoad.model.EntireList;
import com.example.wholeprocess.offlineLoad.model.Flight;
import com.example.wholeprocess.util.Calculation;
import com.example.wholeprocess.widget.UppercaseEdittext;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Hosts two dialogs created once in initThisView and reused: dialog adds a flight, and dialog2
 * asks for the user name.
 */
public class OfflineLoadMain extends AppCompatActivity implements View.OnClickListener {
    /**
     * Delay in milliseconds before focusing a field and toggling the keyboard. Dialogs shown just
     * before may not be ready to take focus at once.
     */
    public static int popupSoftTime= 500;

    private Context mcontext;
    private RecyclerView recyclerView;
    private OLMainRecyclerViewAdapter mAdapter;
    /**
     * The adapter holds this same list object, so it is always cleared and refilled, never
     * replaced; a new list would leave the adapter showing stale rows.
     */
    private ArrayList<EntireList> mEntireList = new ArrayList<EntireList>();

    /**
     * Receives every AsyncTask result on the UI thread. It is assigned after initThisView, but no
     * task starts before onResume, so it is set by then.
     */
    private IGenerateOLMainListener mListener;
    private DialogInterface r_dialog;

    private AlertDialog dialog,dialog2;

    private View dialogView,dialogView2;
    private EditText flight,flightDateY,flightDateM,flightDateD,flightDateH,flightDatem;
    private EditText user;
    private TextView userTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_load_main);
        mcontext = this;
        // initThisView also shows the user-name dialog, so that prompt appears on every creation
        // of this screen.
        initThisView();
        mListener = new IGenerateOLMainListener(){
            @Override
            public void gInsertFlight(Flight flight) {
                // Insert result codes come from InsertFlightAsyncTask: null or id -1 means
                // failure, and -2 means a duplicate. Any other id is success, and only then is the
                // list reloaded.
                if (flight == null || flight.getId() == -1 ){
                    Toast.makeText(mcontext,"插入失败",Toast.LENGTH_LONG).show();
                }else{
                    if (flight.getId() == -2){
                        Toast.makeText(mcontext,"重复"+flight.toString(),Toast.LENGTH_LONG).show();
                    }else {
                        Toast.makeText(mcontext,"增加成功",Toast.LENGTH_LONG).show();
                        getEntireList();
                    }
                }
            }

            @Override
            public void gGetEntireList(List<EntireList> entireLists) {
                // Copies into the existing list rather than assigning, keeping the adapter's
                // reference valid.
                OfflineLoadMain.this.mEntireList.clear();
                for(int i = 0;i < entireLists.size();i++){
                    OfflineLoadMain.this.mEntireList.add(entireLists.get(i));
                }
                OfflineLoadMain.this.mAdapter.notifyDataSetChanged();
            }

            @Override
            public void gClearAllData(int integer) {
                // Only a positive count of removed rows triggers a reload; zero is also what the
                // task returns when the context is gone.
                if (integer > 0) {
                    getEntireList();
                }
            }

            @Override
            public void gDeleteFlightAndRelatedData(int integer) {
                // A count of zero (nothing deleted, or the context was collected) shows a failure
                // toast instead of reloading.
                if (integer > 0){
                    getEntireList();
                }else {
                    Toast.makeText(mcontext,"删除失败",Toast.LENGTH_LONG).show();
                }

            }

        };

    }

    @Override
    protected void onResume(){
        super.onResume();
        // 延迟后请求焦点并弹出软键盘
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only acts if the name dialog is still open after the delay, so later resumes
                // with the dialog closed do not pop the keyboard.
                if (dialog2.isShowing()) {
                    user.requestFocus();
                    toggleSoftInput();
                }
            }
        }, popupSoftTime);
        // Reloads on every resume so counts change after returning from the manifest or upload
        // screens.
        getEntireList();
    }

    private void initThisView() {
        userTxt = findViewById(R.id.userTxt);
        Button addFltBtn = findViewById(R.id.addFltBtn);
        addFltBtn.setOnClickListener(this);
        Button uploadBtn = findViewById(R.id.uploadBtn);
        uploadBtn.setOnClickListener(this);
        Button clear = findViewById(R.id.clear);
        clear.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(mcontext);
        recyclerView.setLayoutManager(layoutManager);

        mAdapter = new OLMainRecyclerViewAdapter(mEntireList, mcontext);
        mAdapter.setOnItemClickLitener(new OLMainRecyclerViewAdapter.OnItemClickLitener() {

            @Override
            public void onItemClick(View view, int position) {
                // Passes the clicked row's flight, fsdtd and flight_id as a one-element list of
                // maps. ArrayList and HashMap are Serializable, which makes the cast for
                // putSerializable valid. The receiving screen reads it under the key "detail".
                Intent intent = new Intent(mcontext, OfflineLoadManifest.class);
                List<Map<String, Object>> detail = new ArrayList<>();
                Map<String, Object> item = new HashMap<>();
                item.put("flight", mEntireList.get(position).getFlight());
                item.put("fsdtd", mEntireList.get(position).getFsdtd());
                item.put("flight_id", mEntireList.get(position).getFlight_id());
                detail.add(item);
                Bundle bundle = new Bundle();
                bundle.putSerializable("detail", (Serializable) detail);
                intent.putExtras(bundle);
                startActivity(intent);
            }

        });
        mAdapter.setOnItemLongClickLitener(new OLMainRecyclerViewAdapter.OnItemLongClickLitener() {
            @Override
            public void onItemLongClick(View view, final int position) {
                // Two confirmation variants: when the flight has scanned bags or boards, the
                // message quotes both counts; otherwise it asks only about the flight. Both
                // variants delete by flight_id.
                if (mEntireList.get(position).getScanCount() > 0 || mEntireList.get(position).getBoardCount() > 0){
                    AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
                    builder.setTitle("删除航班" + mEntireList.get(position).getFlight() + "所有数据");
                    builder.setMessage("是否卸载航班行李共" + mEntireList.get(position).getScanCount()
                            + "件，删除板箱共" + mEntireList.get(position).getBoardCount() + "个?");
                    builder.setCancelable(true);
                    builder.setPositiveButton(
                            "确定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    r_dialog = dialog;
                                    deleteFlightAndRelatedData(new Integer(mEntireList.get(position).getFlight_id()));
                                }
                            });
                    builder.setNeutralButton(
                            "取消",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog alert11 = builder.create();
                    alert11.show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
                    builder.setTitle("删除航班");
                    builder.setMessage("是否删除航班" + mEntireList.get(position).getFlight() + "?");
                    builder.setCancelable(true);
                    builder.setPositiveButton(
                            "确定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    r_dialog = dialog;
                                    deleteFlightAndRelatedData(new Integer(mEntireList.get(position).getFlight_id()));
                                }
                            });
                    builder.setNeutralButton(
                            "取消",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog alert11 = builder.create();
                    alert11.show();
                }
            }
        });
        recyclerView.setAdapter(mAdapter);

        AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
        dialog =builder.create();
        dialogView = View.inflate(mcontext, com.example.wholeprocess.R.layout.dialog_offline_add_flt,null);
        dialog.setView(dialogView);

        flight = dialogView.findViewById(R.id.flight);
        // The transformation method changes only how the text is displayed. The stored value is
        // uppercased separately in addNewFlt. The length filter caps input at 20 characters.
        flight.setTransformationMethod(new UppercaseEdittext());
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(20);
        flight.setFilters(filters);
        flightDateY = dialogView.findViewById(R.id.flightDateY);
        flightDateM = dialogView.findViewById(R.id.flightDateM);
        flightDateD = dialogView.findViewById(R.id.flightDateD);
        flightDateH = dialogView.findViewById(R.id.flightDateH);
        flightDatem = dialogView.findViewById(R.id.flightDatem);

        Button dialog_button = dialogView.findViewById(R.id.dialog_button);
        dialog_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNewFlt(v);
            }
        });

        AlertDialog.Builder builder2 = new AlertDialog.Builder(mcontext);
        dialog2 =builder2.create();
        dialogView2 = View.inflate(mcontext, com.example.wholeprocess.R.layout.dialog_offline_query_one,null);
        dialog2.setView(dialogView2);
        // Keeps the name dialog open when the user taps outside it, so a name must be confirmed
        // with its button.
        dialog2.setCanceledOnTouchOutside(false); //点弹出窗之外的窗体不关闭。

        user = dialogView2.findViewById(R.id.query);
        TextView lab = dialogView2.findViewById(R.id.topic);
        if (lab.getVisibility() != View.VISIBLE) {
            lab.setVisibility(View.VISIBLE);
            lab.setText("当前用户");
        }
        user.setHint("输入您的姓名");
        //取缓存
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mcontext);
        // Pre-fills the saved name when one exists; an empty stored value leaves the field blank
        // with its hint.
        if (!sharedPreferences.getString("OFFLINE_USER","").equals("")){
            user.setText(sharedPreferences.getString("OFFLINE_USER",""));
        }
        Button dialog_button2 = dialogView2.findViewById(R.id.dialog_button);
        dialog_button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmUser(v);
            }
        });

        //打开弹出窗等待用户录入
        dialog2.show();
    }
    private void confirmUser(View v){
        //输入操作，事件流程控制
        toggleSoftInput();
        // Only an empty string fails this check; a name of spaces passes and is saved as typed.
        if (!checkEditTextValid(user,"请填写您的姓名"))return;
        userTxt.setText(user.getText().toString());
        //将用户名写入配置缓存
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mcontext);
        SharedPreferences.Editor editor= sharedPreferences.edit();
        editor.putString("OFFLINE_USER", user.getText().toString());
        // apply() writes the preference asynchronously; the label and the in-memory preferences
        // already hold the new name.
        editor.apply();
        dialog2.dismiss();
    }
    private  void addNewFlt(View v){
        //输入操作，事件流程控制
        toggleSoftInput();
        if (!checkEditTextValid(flight,"请填写航班号")){
            return;
        }else if (!Pattern.compile(".*\\d+.*").matcher(flight.getText().toString().toUpperCase()).matches()){
            Toast.makeText(mcontext, "请输入有效航班号！", Toast.LENGTH_LONG).show();
            return;
        }
        if (!checkEditTextValid(flightDateY,"请填写计飞的年")){
            return;
        }
        if (!checkEditTextValid(flightDateM,"请填写计飞的月")){
            return;
        }
        if (!checkEditTextValid(flightDateD,"请填写计飞的日")){
            return;
        }
        if (!checkEditTextValid(flightDateH,"请填写计飞的时")){
            return;
        }
        if (!checkEditTextValid(flightDatem,"请填写计飞的分")){
            return;
        }
        // Non-lenient parsing rejects out-of-range parts instead of rolling them over. A month of
        // 13 or a day of 31 in a 30-day month throws ParseException, while single-digit fields
        // such as month "3" still parse.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        boolean isRight = false;
        try {
            format.setLenient(false);
            format.parse(flightDateY.getText().toString() + "-" + flightDateM.getText().toString() + "-" +
                                flightDateD.getText().toString() + " " + flightDateH.getText().toString() +
                                ":" + flightDatem.getText().toString());
            isRight = true;
        }catch (ParseException e){
            // 时间无效，isRight 保持 false
        }
        if (!isRight){
            Toast.makeText(mcontext, "请输入有效计飞时间！", Toast.LENGTH_LONG).show();
            return;
        }
        // The dialog closes only after all checks pass; a failed check returns early and leaves it
        // open with the input intact.
        dialog.dismiss();
        Flight mFlight = new Flight();
        // The number is trimmed and uppercased here, after validation. The digit check above ran
        // on the untrimmed text.
        mFlight.setFlight(flight.getText().toString().trim().toUpperCase());
        // Each one-character field gets a leading zero. For example, month "3", day "7", hour "9"
        // and minute "5" build fsdtd as year + "-03-07 09:05:00", with the year used as typed and
        // seconds fixed at 00.
        String theMonth = flightDateM.getText().toString().length() == 1 ? "0" + flightDateM.getText().toString() : flightDateM.getText().toString();
        String theDay = flightDateD.getText().toString().length() == 1 ? "0" + flightDateD.getText().toString() : flightDateD.getText().toString();
        String theHour = flightDateH.getText().toString().length() == 1 ? "0" + flightDateH.getText().toString() : flightDateH.getText().toString();
        String theMinute = flightDatem.getText().toString().length() == 1 ? "0" + flightDatem.getText().toString() : flightDatem.getText().toString();
        mFlight.setFsdtd(flightDateY.getText().toString() + "-" + theMonth + "-" + theDay + " "+ theHour + ":" + theMinute + ":00");
        insertFlight(mFlight);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.addFltBtn:
                // Pre-fills the date fields with the current time in each part's pattern, so the
                // user edits only what differs.
                flightDateY.setText(Calculation.getNowTimeFormat("yyyy"));
                flightDateM.setText(Calculation.getNowTimeFormat("MM"));
                flightDateD.setText(Calculation.getNowTimeFormat("dd"));
                flightDateH.setText(Calculation.getNowTimeFormat("HH"));
                flightDatem.setText(Calculation.getNowTimeFormat("mm"));
                dialog.show();
                // Focus and keyboard wait popupSoftTime after show, for the same reason as in
                // onResume.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        flight.requestFocus();
                        toggleSoftInput();
                    }
                }, popupSoftTime);
                break;
            case R.id.uploadBtn:
                Intent intent = new Intent(mcontext, OfflineLoadUpload.class);
                startActivity(intent);
                break;
            case R.id.clear:
                clearAllData();
                break;
        }
    }

    /**
     * Only the first id is used by the task; callers pass exactly one.
     */
    private void deleteFlightAndRelatedData(Integer ... flight_id){
        new DeleteFlightAndRelatedDataAsyncTask(mcontext, mListener).execute(flight_id);
    }

    private void clearAllData(){
        new ClearAllDataAsyncTask(mcontext, mListener).execute();
    }

    private void getEntireList(){
        new GetEntireListAsyncTask(mcontext, mListener).execute();
    }

    private void insertFlight(Flight flight){
        new InsertFlightAsyncTask(mcontext, mListener).execute(flight);
    }

    //检查 EditText 输入有效性
    private boolean checkEditTextValid(EditText editText, String toastString){
        // Empty means zero length. On failure it optionally toasts, then focuses the field and
        // toggles the keyboard so the user can type straight away.
        if (editText.getText().toString().length() == 0){
            if (toastString != null) Toast.makeText(mcontext,toastString, Toast.LENGTH_SHORT).show();
            editText.requestFocus();
            toggleSoftInput();
            return false;
        }else{
            return true;
        }
    }

    /**
     * 切换软键盘的显示状态
     */
    private void toggleSoftInput()
    {
        //开启关闭软键盘
        InputMethodManager imm=(InputMethodManager)OfflineLoadMain.this.getSystemService(INPUT_METHOD_SERVICE);
        //将当前软键盘显示，或隐藏
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Like the other three tasks, it holds the context only through a WeakReference. When the
     * context has been collected, no database work or callback runs, and a default result is
     * returned.
     */
    private static class InsertFlightAsyncTask extends AsyncTask<Flight, Void, Flight>{
        private WeakReference<Context> contextWeakReference;
        private IGenerateOLMainListener iGenerateFlightListener;

        InsertFlightAsyncTask(Context context, IGenerateOLMainListener mListener){
            contextWeakReference = new WeakReference<>(context);
            iGenerateFlightListener = mListener;
        }

        @Override
        protected Flight doInBackground(Flight ... flights) {
            Flight insertFlight = flights[0];
            // Stays -1 when the context is gone, which the listener reports as an insert failure.
            long res = -1;
            if (contextWeakReference.get() != null){
                DataBaseHelper dataBaseHelper = new DataBaseHelper(contextWeakReference.get());
                res = dataBaseHelper.insertFlight(insertFlight);
            }
            // Results of -2 and above, including the -1 and -2 codes, are stored as the flight's
            // id for the listener to inspect. Anything lower yields null, which the listener also
            // treats as failure. The long-to-int cast assumes the row id fits in an int.
            if(res >= -2){
                insertFlight.setId((int)res);
                return insertFlight;
            }else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Flight flight) {
            super.onPostExecute(flight);
            // Skips the callback once the context has been collected, so no toast or list update
            // targets a finished screen.
            if (contextWeakReference.get() != null) {
                iGenerateFlightListener.gInsertFlight(flight);
            }
        }
    }

    private static class GetEntireListAsyncTask extends AsyncTask<Void, Void, List<EntireList>>{
        private WeakReference<Context> contextWeakReference;
        private IGenerateOLMainListener iGenerateOLMainListener;

        GetEntireListAsyncTask(Context context, IGenerateOLMainListener mListener){
            contextWeakReference = new WeakReference<>(context);
            iGenerateOLMainListener = mListener;
        }
        @Override
        protected List<EntireList> doInBackground(Void ... voids) {
            // Returns an empty list when the context is gone; onPostExecute then skips the
            // callback anyway.
            List<EntireList> entireLists = new ArrayList<>();
            if (contextWeakReference.get() != null) {
                DataBaseHelper dataBaseHelper = new DataBaseHelper(contextWeakReference.get());
                entireLists = dataBaseHelper.getEntireList();
            }
            return entireLists;
        }

        @Override
        protected void onPostExecute(List<EntireList> flights) {
            super.onPostExecute(flights);
            if (contextWeakReference.get() != null) {
                iGenerateOLMainListener.gGetEntireList(flights);
            }
        }
    }

    private static class ClearAllDataAsyncTask extends AsyncTask<Void, Void, Integer>{
        private WeakReference<Context> contextWeakReference;
        private IGenerateOLMainListener iGenerateOLMainListener;

        ClearAllDataAsyncTask(Context context, IGenerateOLMainListener mListener){
            contextWeakReference = new WeakReference<>(context);
            iGenerateOLMainListener = mListener;
        }

        @Override
        protected Integer doInBackground(Void ... voids) {
            // Defaults to 0, which the listener reads as nothing cleared and so does not reload.
            int res = 0;
            if (contextWeakReference.get() != null) {
                DataBaseHelper dataBaseHelper = new DataBaseHelper(contextWeakReference.get());
                res = dataBaseHelper.clearAllData();
            }
            return res;
        }

        @Override
        protected void onPostExecute(Integer res) {
            super.onPostExecute(res);
            if (contextWeakReference.get() != null) {
                iGenerateOLMainListener.gClearAllData(res);
            }
        }
    }

    private static class DeleteFlightAndRelatedDataAsyncTask extends AsyncTask<Integer, Void, Integer>{
        private WeakReference<Context> contextWeakReference;
        private IGenerateOLMainListener iGenerateOLMainListener;

        DeleteFlightAndRelatedDataAsyncTask(Context context, IGenerateOLMainListener mListener){
            contextWeakReference = new WeakReference<>(context);
            iGenerateOLMainListener = mListener;
        }

        @Override
        protected Integer doInBackground(Integer ... flight_id) {
            // Unboxes the first id; passing no ids would throw here.
            int id = flight_id[0];
            // Defaults to 0 so a collected context is reported to the listener as a failed delete.
            int res = 0;
            if (contextWeakReference.get() != null) {
                DataBaseHelper dataBaseHelper = new DataBaseHelper(contextWeakReference.get());
                res = dataBaseHelper.deleteFlightAndRelatedData(id);
            }
            return res;
        }
        @Override
        protected void onPostExecute(Integer res) {
            super.onPostExecute(res);
            if (contextWeakReference.get() != null) {
                iGenerateOLMainListener.gDeleteFlightAndRelatedData(res);
            }
        }
    }
}
