/*
 * Shows the bag records stored locally for one flight or board id and lets the user cancel a
 * placement by tapping a row. The ids come from Intent extras in onCreate, and each onResume runs
 * GetKindOfBagcodeDetailAsyncTask, whose result reaches the mListener callback on the main thread.
 * That callback refills mlist, the backing list of the SimpleAdapter, and keeps the records in
 * r_reconfirmDetails. A confirmed tap runs DeleteReconfirmIdAsyncTask, and a positive result
 * triggers a reload. mListener must be built in onCreate before onResume starts any task, because
 * both tasks capture it.
 */
package com.example.wholeprocess.offlineLoad;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.example.wholeprocess.R;
import com.example.wholeprocess.offlineLoad.database.DataBaseHelper;
import com.example.wholeprocess.offlineLoad.database.IGenerateOLBagListListener;
import com.example.wholeprocess.offlineLoad.model.ReconfirmDetail;
import com.example.wholeprocess.util.StringHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地-行李列表，点击条目可取消放置。
 */
public class OfflineLoadBagList extends AppCompatActivity {
    private Context mcontext;
    private ArrayList<Map<String, String>> mlist = new ArrayList<>();
    private ListView listView;
    /**
     * Stays -1 when the extra is absent, and is then passed as-is into FltOrBoardModel for every
     * query.
     */
    private int  r_flight_id=-1;
    private int  r_board_id=-1;
    /**
     * Records from the latest load, in the same order as the rows in mlist, so a list position
     * indexes straight into this list.
     */
    private List<ReconfirmDetail> r_reconfirmDetails;
    private IGenerateOLBagListListener mListener;
    private DialogInterface r_dialog;

    private SimpleAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_load_bag_list);
        Intent intent = getIntent();
        // The default is -1, so a missing extra and an explicit -1 both leave the field at its
        // initial -1.
        if (intent.getIntExtra("flight_id",-1)!=-1){
            r_flight_id=intent.getIntExtra("flight_id",-1);
        }
        if (intent.getIntExtra("board_id",-1)!=-1){
            r_board_id=intent.getIntExtra("board_id",-1);
        }
        mcontext=this;
        listView = (ListView) findViewById(R.id.listView);
        // The adapter holds a reference to mlist itself, so later loads must clear and refill that
        // same list and call notifyDataSetChanged rather than assign a new list.
        adapter = new SimpleAdapter(this, mlist, R.layout.listview_offline_bag_list,
                new String[]{"bagcode", "time","staff"}, new int[]{R.id.bagcode, R.id.time,R.id.staff});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
                builder.setTitle("取消放置");
                // The clicked position picks the matching record, because the rows were built from
                // r_reconfirmDetails in index order.
                builder.setMessage("行李："+r_reconfirmDetails.get(position).getBagcode());
                builder.setCancelable(true);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        r_dialog=dialog;
                        // The delete runs off the main thread, and its outcome arrives later
                        // through mListener.gDeleteReconfirmId.
                        deleteReconfirmId(r_reconfirmDetails.get(position).getReconfirm_id());
                    }
                });
                builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();

            }
        });

        // One callback object serves both background tasks, and its methods run from onPostExecute
        // on the main thread, so touching mlist and the adapter here is allowed.
        mListener=new IGenerateOLBagListListener(){

            @Override
            public void gGetKindOfBagcodeDetail(List<ReconfirmDetail> reconfirmDetails) {
                r_reconfirmDetails =reconfirmDetails;
                // Clearing first replaces the rows rather than appending to them, and an empty
                // result leaves an empty list on screen.
                mlist.clear();
                for (int i = 0; i < reconfirmDetails.size(); i++) {
                    Map<String, String> map = new HashMap<>();
                    map.put("bagcode", reconfirmDetails.get(i).getBagcode());
                    map.put("time", StringHelper.getTimeString(reconfirmDetails.get(i).getT(), "MM-dd HH:mm"));
                    map.put("staff", reconfirmDetails.get(i).getStaff());
                    mlist.add(map);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void gDeleteReconfirmId(int result) {
                // A positive count means the delete succeeded, so the whole list is queried again.
                // For example, three rows become two, and r_reconfirmDetails is replaced to match
                // the new positions.
                if(result>0){
                    getKindOfBagcodeDetail(new DataBaseHelper.FltOrBoardModel(r_flight_id, r_board_id));
                    Toast.makeText(mcontext, "成功", Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(mcontext, "取消放置失败", Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume keeps the list current when the user returns from another
        // screen, not only on first display.
        getKindOfBagcodeDetail(new DataBaseHelper.FltOrBoardModel(r_flight_id,r_board_id));
    }

    private void deleteReconfirmId(int r_reconfirm_id) {
        new DeleteReconfirmIdAsyncTask(mcontext,mListener).execute(r_reconfirm_id);
    }

    private void getKindOfBagcodeDetail(DataBaseHelper.FltOrBoardModel fltOrBoardModel) {
        new GetKindOfBagcodeDetailAsyncTask(mcontext,mListener).execute(fltOrBoardModel);
    }


    /**
     * Static with a WeakReference so the running query does not keep the activity's Context
     * reachable through this task.
     */
    private static class GetKindOfBagcodeDetailAsyncTask extends AsyncTask<DataBaseHelper.FltOrBoardModel, Void, List<ReconfirmDetail>> {
        private WeakReference<Context> contextWeakReference;
        private IGenerateOLBagListListener iGenerateOLBagListListener;

        GetKindOfBagcodeDetailAsyncTask(Context context, IGenerateOLBagListListener iGenerateOLBagListListener) {
            this.contextWeakReference = new WeakReference<>(context);
            this.iGenerateOLBagListListener = iGenerateOLBagListListener;
        }

        @Override
        protected List<ReconfirmDetail> doInBackground(DataBaseHelper.FltOrBoardModel... fltOrBoardModels) {
            DataBaseHelper.FltOrBoardModel fltOrBoardModel = fltOrBoardModels[0];
            // Starts as an empty list, so an activity that is already collected yields no rows
            // instead of null.
            List<ReconfirmDetail> reconfirmDetails=new ArrayList<>();
            Context context = contextWeakReference.get();
            if (context != null) {
                DataBaseHelper dataBaseHelper = new DataBaseHelper(context);
                reconfirmDetails=dataBaseHelper.getKindOfBagcodeDetail(fltOrBoardModel);
            }
            return reconfirmDetails;
        }

        @Override
        protected void onPostExecute(List<ReconfirmDetail> reconfirmDetails) {
            super.onPostExecute(reconfirmDetails);
            Context context = contextWeakReference.get();
            // Skips the callback when the activity is gone, so no list or adapter update happens
            // after it is destroyed.
            if (context != null) {
                iGenerateOLBagListListener.gGetKindOfBagcodeDetail(reconfirmDetails);
            }
        }
    }
    private static class DeleteReconfirmIdAsyncTask extends AsyncTask<Integer, Void, Integer> {
        private WeakReference<Context> contextWeakReference;
        private IGenerateOLBagListListener iGenerateOLBagListListener;

        DeleteReconfirmIdAsyncTask(Context context, IGenerateOLBagListListener iGenerateOLBagListListener) {
            this.contextWeakReference = new WeakReference<>(context);
            this.iGenerateOLBagListListener = iGenerateOLBagListListener;
        }

        @Override
        protected Integer doInBackground(Integer... integers) {
            Integer  r_reconfirm_id= integers[0];
            Context context = contextWeakReference.get();
            // Stays 0 when the context has been collected, and 0 is the value the callback treats
            // as failure.
            int result=0;
            if (context != null) {
                DataBaseHelper dataBaseHelper = new DataBaseHelper(context);
                result=dataBaseHelper.deleteReconfirmId(r_reconfirm_id);
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            Context context = contextWeakReference.get();
            if (context != null) {
                // Passes the database's count on unchanged, and gDeleteReconfirmId decides between
                // reloading and showing a failure toast.
                iGenerateOLBagListListener.gDeleteReconfirmId(result);
            }
        }
    }
}
