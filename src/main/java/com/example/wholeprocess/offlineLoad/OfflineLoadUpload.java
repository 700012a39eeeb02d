/*
 * Lists locally stored reconfirm records and uploads the ones not yet uploaded to the server in
 * batches of at most 20. onResume loads the records through GetReconfirmDetailAsyncTask into
 * uploaddataList, the list the adapter shows. The upload button disables itself and calls
 * uploadData. uploadData picks a batch from the in-memory flags and posts it through Retrofit and
 * RxJava with retry. On success it marks the batch uploaded in the database through
 * UploadedAsyncTask and in memory, then calls itself for the next batch. The button is re-enabled
 * when no pending rows remain or when a request fails.
 */
package com.example.wholeprocess.offlineLoad;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.wholeprocess.R;
import com.example.wholeprocess.beanHttp.beanDepartReconfirm.ReconfirmOfflineDataModel;
import com.example.wholeprocess.beanHttp.beanDepartReconfirm.ReconfirmOfflineRequestModel;
import com.example.wholeprocess.component.MyProgressBar;
import com.example.wholeprocess.component.MyThrowableFunction;
import com.example.wholeprocess.net.Http_Reconfirm;
import com.example.wholeprocess.net.RetryWithDelay;
import com.example.wholeprocess.offlineLoad.adapter.OLUploadRecyclerViewAdapter;
import com.example.wholeprocess.offlineLoad.database.DataBaseHelper;
import com.example.wholeprocess.offlineLoad.database.IGenerateOLUploadListener;
import com.example.wholeprocess.offlineLoad.model.ReconfirmDetail;
import com.example.wholeprocess.util.MyRetrofitUtils;
import com.example.wholeprocess.util.StringHelper;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

/**
 * 断网重开 记录上传界面
 */

public class OfflineLoadUpload extends AppCompatActivity {
    private Context mcontext;
    private IGenerateOLUploadListener mListener;

    private RecyclerView recyclerView;
    /**
     * Shared with the adapter and changed only in place. Its upload flags decide which rows
     * uploadData sends next.
     */
    private ArrayList<ReconfirmDetail> uploaddataList = new ArrayList<>();
    //adapter
    private OLUploadRecyclerViewAdapter mAdapter;

    //上传按钮
    private Button uploadBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_load_upload);
        mcontext = this;

        initThisView();

        mListener = new IGenerateOLUploadListener() {
            @Override
            public void gGetReconfirmDetail(List<ReconfirmDetail> data) {
                pGetReconfirmDetail(data);
            }

            @Override
            public void gUploaded(int a) {
                // A positive count of updated rows triggers a reload from the database, so the
                // list shows the stored upload state.
                if (a > 0){
                    getReconfirmDetail();
                }
            }
        };

        uploadBtn = findViewById(R.id.uploadBtn);
        uploadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button keeps a second upload chain from starting while one is
                // running. onComplete, or the branch for no pending rows, turns it back on.
                uploadBtn.setEnabled(false);
                uploadBtn.setText("上传中");
                uploadData(v);
            }
        });
    }

    @Override
    protected void onResume(){
        super.onResume();
        getReconfirmDetail();
    }

    private void initThisView(){
        recyclerView = findViewById(R.id.my_recycler_view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mcontext);
        recyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new OLUploadRecyclerViewAdapter(uploaddataList, mcontext);
        mAdapter.setOnItemClickLitener(new OLUploadRecyclerViewAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                Log.i("zxc", uploaddataList.get(position).toString());
            }
        });
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * view may be null, in which case no progress bar is shown. The same view is passed to each
     * recursive call, so one progress bar covers every batch.
     */
    private void uploadData(View view){

        if (view != null){
            MyProgressBar.getInstance().showProgressBar(view, true);
        }
        Http_Reconfirm client = new MyRetrofitUtils().GetRetrofitReconfirm().create(Http_Reconfirm.class);
        List<ReconfirmOfflineDataModel> offlineReconfirmDataList = new ArrayList<>();
        // Walks the list from the end and collects rows whose upload flag is false, stopping at
        // the 21st pending row. For example, with 45 pending rows the calls send 20, 20 and then
        // 5, and a fourth call finds none and reports completion.
        for (int i = uploaddataList.size() - 1; i >= 0; i--){
            if (uploaddataList.get(i).getUpload() == false){
                if (offlineReconfirmDataList.size() < 20){
                    // The date goes out as yyyy-MM-dd, and the seventh field is sent as null.
                    offlineReconfirmDataList.add(new ReconfirmOfflineDataModel(
                            uploaddataList.get(i).getFlight(),
                            StringHelper.getTimeString(uploaddataList.get(i).getFsdtd(), "yyyy-MM-dd"),
                            uploaddataList.get(i).getBagcode(),
                            uploaddataList.get(i).getT(),
                            uploaddataList.get(i).getBoard(),
                            uploaddataList.get(i).getStaff(),
                            null,
                            uploaddataList.get(i).getReconfirm_id()
                    ));
                } else {
                    break;
                }
            }
        }

        if (offlineReconfirmDataList.size() > 0){
            // Requests run on the io scheduler with the retry policy applied, and results come
            // back on the main thread because the handlers touch the button and the list.
            client.ReconfirmOffline(new ReconfirmOfflineRequestModel(offlineReconfirmDataList))
                    //错误重连
                    .retryWhen(new RetryWithDelay())
                    //异步请求
                    .subscribeOn(Schedulers.io())
                    //响应回调
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ResponseBody>() {
                        // Set when onNext has started the next batch. The next chain then owns the
                        // button and progress bar, so this request's completion must not reset
                        // them.
                        private boolean nextBatchStarted = false;

                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(ResponseBody responseBody) {
                            // Joins the batch's reconfirm ids, e.g. 7, 9 and 12 become "7,9,12",
                            // the form the database helper's uploaded call takes.
                            String reconfirmIdsString = "";
                            for (int p = 0; p < offlineReconfirmDataList.size(); p++){
                                if (reconfirmIdsString.equals("")){
                                    reconfirmIdsString = Integer.toString(offlineReconfirmDataList.get(p).getReconfirm_id());
                                } else {
                                    reconfirmIdsString += "," + Integer.toString(offlineReconfirmDataList.get(p).getReconfirm_id());
                                }
                            }
                            uploaded(reconfirmIdsString);
                            // Marking the rows in memory stops the recursive call below from
                            // picking the same rows again, since the database reload started
                            // through gUploaded finishes later. Both strings are wrapped in commas
                            // so that id 1 does not match inside ",7,9,12,", while id 12 matches
                            // ",12,".
                            for (ReconfirmDetail row : uploaddataList) {
                                if (("," + reconfirmIdsString + ",").contains("," + row.getReconfirm_id() + ",")) row.setUpload(true);
                            }
                            nextBatchStarted = true;
                            uploadData(view);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // RxJava does not call onComplete after onError, so it is called here
                            // to restore the button. nextBatchStarted is still false at this
                            // point, so the reset does happen.
                            MyThrowableFunction.wordsToast(mcontext, e);
                            onComplete();
                        }

                        @Override
                        public void onComplete() {
                            if (nextBatchStarted) {
                                return;
                            }
                            if (view != null){
                                MyProgressBar.getInstance().showProgressBar(view, false);
                            }
                            uploadBtn.setEnabled(true);
                            uploadBtn.setText("点击上传");
                        }
                    });
        } else {
            // No pending rows remain, either at first click or after the last batch, so the UI is
            // reset and the user is told everything has been uploaded.
            if (view != null){
                MyProgressBar.getInstance().showProgressBar(view, false);
            }
            uploadBtn.setEnabled(true);
            uploadBtn.setText("点击上传");
            Toast.makeText(mcontext, "全部上传完毕", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Refills the shared adapter list in place, clearing and notifying first so the adapter never
     * sees stale rows against a new size.
     */
    private void pGetReconfirmDetail(List<ReconfirmDetail> data){
        uploaddataList.clear();
        mAdapter.notifyDataSetChanged();
        for (int i = 0; i < data.size(); i++){
            uploaddataList.add(data.get(i));
        }
        mAdapter.notifyDataSetChanged();
    }

    private void uploaded(String uploadedIds){
        new UploadedAsyncTask(mcontext, mListener).execute(uploadedIds);
    }

    private void getReconfirmDetail(){
        new GetReconfirmDetailAsyncTask(mcontext, mListener).execute();
    }

    /**
     * Reads all reconfirm records off the main thread, or returns an empty list when the Context
     * has been collected.
     */
    private static class GetReconfirmDetailAsyncTask extends AsyncTask<Void, Void, List<ReconfirmDetail>> {
        private WeakReference<Context> contextWeakReference;
        private IGenerateOLUploadListener iGenerateOLUploadListener;

        GetReconfirmDetailAsyncTask(Context context, IGenerateOLUploadListener listener){
            contextWeakReference = new WeakReference<>(context);
            iGenerateOLUploadListener = listener;
        }

        @Override
        protected List<ReconfirmDetail> doInBackground(Void... map) {
            List<ReconfirmDetail> data = new ArrayList<>();
            if (contextWeakReference.get() != null){
                data = new DataBaseHelper(contextWeakReference.get()).getReconfirmDetail();
            }
            return data;
        }

        @Override
        protected void onPostExecute(List<ReconfirmDetail> mapList) {
            super.onPostExecute(mapList);
            if (contextWeakReference.get() != null){
                iGenerateOLUploadListener.gGetReconfirmDetail(mapList);
            }
        }
    }

    /**
     * Marks the given comma-separated ids as uploaded in the database. It returns 0 when the
     * Context is gone, so gUploaded then skips the reload.
     */
    private static class UploadedAsyncTask extends AsyncTask<String, Void, Integer> {
        private WeakReference<Context> contextWeakReference;
        private IGenerateOLUploadListener iGenerateOLUploadListener;

        UploadedAsyncTask(Context context, IGenerateOLUploadListener listener){
            contextWeakReference = new WeakReference<>(context);
            iGenerateOLUploadListener = listener;
        }

        @Override
        protected Integer doInBackground(String... map) {
            String uploadedIds = map[0];
            int a = 0;
            if (contextWeakReference.get() != null){
                a = new DataBaseHelper(contextWeakReference.get()).uploaded(uploadedIds);
            }
            return a;
        }

        @Override
        protected void onPostExecute(Integer a) {
            super.onPostExecute(a);
            if (contextWeakReference.get() != null){
                iGenerateOLUploadListener.gUploaded(a);
            }
        }
    }

}
