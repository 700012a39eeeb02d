/*
 * Shows the boards stored in the local database for one flight, and lets the user add a board,
 * open a board's bag screen, or delete a board. The flight comes from the intent's "detail" list
 * and is kept in r_flight_id, r_flight and r_fsdtd. Every database call runs in one of the static
 * AsyncTask classes, whose onPostExecute hands the result on the main thread to mListener. The
 * listener then refreshes mManifestLists, which the adapter shares, or reacts to an insert or
 * delete result code. onCreate assigns mListener after initThisView, so it is set before onResume
 * or any click can start a task.
 */
package com.example.wholeprocess.offlineLoad;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.wholeprocess.R;
import com.example.wholeprocess.offlineLoad.adapter.OLManifestRecyclerViewAdapter;
import com.example.wholeprocess.offlineLoad.database.DataBaseHelper;
import com.example.wholeprocess.offlineLoad.database.IGenerateOLManifestListener;
import com.example.wholeprocess.offlineLoad.model.BoardsOverview;
import com.example.wholeprocess.widget.UppercaseEdittext;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OfflineLoadManifest extends AppCompatActivity{
    private Context mcontext;
    private IGenerateOLManifestListener mListener;

    private RecyclerView recyclerView;
    /**
     * The same list instance is handed to the adapter, so it is only cleared and refilled in
     * place; assigning a new list would leave the adapter showing stale rows.
     */
    private ArrayList<BoardsOverview> mManifestLists = new ArrayList<>();
    //adapter
    private OLManifestRecyclerViewAdapter mAdapter;

    //dialog
    private AlertDialog dialog;
    /**
     * Inflated once in initThisView; the single add-board dialog and its input field are reused
     * each time goAddBoard shows it.
     */
    private View dialogView;

    //new board
    private EditText newBoard;
    //参数
    private String r_flight;
    private String r_fsdtd;
    /**
     * Stays 0 when no extras arrive, and onResume treats any value that is not positive as bad
     * input and closes the screen.
     */
    private int r_flight_id = 0;
    //删除dialog
    private DialogInterface r_dialog;

    /**
     * Expects extras holding a list under "detail" whose first map has an Integer "flight_id" and
     * String "flight" and "fsdtd"; the first map is the only one read.
     */
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_load_manifest);
        mcontext = this;

        List<Map<String, Object>> flightList = new ArrayList<>();

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            flightList = (List<Map<String, Object>>) bundle.getSerializable("detail");
            // The (int) cast unboxes the Integer the caller stored, so the caller must put an
            // Integer, not a Long or String, under this key.
            r_flight_id = (int)flightList.get(0).get("flight_id");
            r_flight = (String) flightList.get(0).get("flight");
            r_fsdtd = (String) flightList.get(0).get("fsdtd");
        }

        initThisView();

        // Every callback below is reached from an AsyncTask's onPostExecute, so it runs on the
        // main thread and may touch views and the adapter directly.
        mListener = new IGenerateOLManifestListener() {
            @Override
            public void gGetBoardsOverview(List<BoardsOverview> list) {
                // Clearing and notifying before refilling keeps the adapter from seeing a size
                // that does not match its data; the list is copied row by row into the shared
                // instance.
                mManifestLists.clear();
                mAdapter.notifyDataSetChanged();
                for (int i = 0; i < list.size(); i++){
                    mManifestLists.add(list.get(i));
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void gInsertBoard(long l) {
                // The insert result is either a negative status code or the new board's id: -4
                // means the flight id was empty, -3 an empty board name, -2 a duplicate and -1 a
                // failed insert. Only -4 and -2 close the dialog; -3 and -1 leave it open so the
                // user can correct the name and retry.
                if (l == -4L){
                    Toast.makeText(mcontext, "增加板箱失败，航班ID空", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                } else if (l == -3L){
                    Toast.makeText(mcontext, "板箱名不能为空", Toast.LENGTH_SHORT).show();
                    newBoard.requestFocus();
                    InputMethodManager imm = (InputMethodManager) newBoard.getContext().getSystemService(mcontext.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                } else if (l == -2L){
                    Toast.makeText(mcontext, "重复创建", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                } else if (l == -1L){
                    Toast.makeText(mcontext, "创建失败", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mcontext, "创建成功", Toast.LENGTH_SHORT).show();

                    dialog.dismiss();

                    // On success, opens the bag screen for the new board, passing flight_id and
                    // the returned id narrowed to int as board_id in the same list-of-maps
                    // "detail" shape that the item click uses.
                    Intent intent = new Intent(mcontext, OfflineLoadBag.class);
                    List<Map<String, Object>> flightList = new ArrayList<>();
                    Map<String, Object> map = new HashMap<>();
                    map.put("flight_id", r_flight_id);
                    map.put("board_id", (int)l);
                    flightList.add(map);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("detail", (Serializable) flightList);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }

            @Override
            public void gDeleteBoardAndReconfirmData(int i) {
                // A positive count means the delete took effect, so the list is reloaded and the
                // confirmation dialog saved in r_dialog is closed. A count of zero or less only
                // shows a toast.
                if (i > 0){
                    getBoardsOverview(r_flight_id);
                    r_dialog.dismiss();
                } else {
                    Toast.makeText(mcontext, "删除失败", Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Runs every time the screen returns to the front, for example back from OfflineLoadBag,
        // so board counts reflect any scans made there.
        if (r_flight_id > 0){
            getBoardsOverview(r_flight_id);
        } else {
            Toast.makeText(mcontext, "页面传值出错：" + r_flight_id, Toast.LENGTH_SHORT).show();
            this.finish();
        }
    }

    /**
     * Sets up the board list with its tap and long-press handlers, and builds the add-board dialog
     * once.
     */
    private void initThisView(){
        recyclerView = findViewById(R.id.my_recycler_view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mcontext);
        recyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new OLManifestRecyclerViewAdapter(mManifestLists, mcontext);
        mAdapter.setOnItemClickLitener(new OLManifestRecyclerViewAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                List<Map<String, Object>> flightList = new ArrayList<>();
                Map<String, Object> map = new HashMap<>();
                // Both ids come from the tapped row rather than from r_flight_id, so the bag
                // screen receives exactly the row's stored values.
                map.put("board_id", mManifestLists.get(position).getBoard_id());
                map.put("flight_id", mManifestLists.get(position).getFlight_id());
                flightList.add(map);

                Intent intent = new Intent(mcontext, OfflineLoadBag.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("detail", (Serializable) flightList);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        mAdapter.setOnItemLongClickLitener(new OLManifestRecyclerViewAdapter.OnItemLongClickLitener() {
            @Override
            public void onItemLongClick(View view, int position) {
                // The prompt depends on whether bags are scanned onto the board. With a scan_count
                // of 3, the message asks whether to unload those 3 bags and delete the board;
                // otherwise it only asks whether to delete the board. Both confirmations run the
                // same delete.
                if (mManifestLists.get(position).getScan_count() > 0){
                    AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
                    builder.setTitle("删除板箱并卸载其行李");
                    builder.setMessage("是否卸载板箱上的" + mManifestLists.get(position).getScan_count() + "件行李，并删除板箱" + mManifestLists.get(position).getBoard() + "?");
                    builder.setCancelable(true);
                    builder.setPositiveButton(
                            "确定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The dialog is kept so that gDeleteBoardAndReconfirmData can
                                    // dismiss it once the delete reports success.
                                    r_dialog = dialog;
                                    deleteBoardAndReconfirmData(new Integer(mManifestLists.get(position).getBoard_id()));
                                }
                            });
                    builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
                    builder.setTitle("删除板箱");
                    builder.setMessage("是否删除板箱" + mManifestLists.get(position).getBoard() + "?");
                    builder.setCancelable(true);
                    builder.setPositiveButton(
                            "确定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    r_dialog = dialog;
                                    deleteBoardAndReconfirmData(new Integer(mManifestLists.get(position).getBoard_id()));
                                }
                            });
                    builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }

            }
        });
        recyclerView.setAdapter(mAdapter);

        // A single dialog instance is reused; addNewBoard reads newBoard, and the insert callback
        // dismisses or keeps this dialog.
        dialog = new AlertDialog.Builder(mcontext).create();
        dialogView = View.inflate(mcontext, R.layout.dialog_offline_query_one, null);
        dialog.setView(dialogView);

        newBoard = (EditText) dialogView.findViewById(R.id.query);
        // A TransformationMethod changes only how the text is displayed, which is why addNewBoard
        // uppercases the text itself before inserting.
        newBoard.setTransformationMethod(new UppercaseEdittext());
        // Board names are capped at 50 characters at input time.
        newBoard.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        newBoard.setHint("输入板箱号");

        Button dialog_button = (Button) dialogView.findViewById(R.id.dialog_button);

        dialog_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNewBoard(v);
            }
        });
    }

    /**
     * Takes a View so it can serve as a click handler. The focus and keyboard toggle are posted
     * after OfflineLoadMain.popupSoftTime so that the dialog's window is already showing when the
     * keyboard is requested.
     */
    public void goAddBoard(View view){
        dialog.show();
        //虚拟键盘弹出
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                newBoard.requestFocus();
                InputMethodManager imm = (InputMethodManager) newBoard.getContext().getSystemService(mcontext.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, OfflineLoadMain.popupSoftTime);
    }

    private void addNewBoard(View view){
        // Only an empty field is rejected here; a name of spaces passes to insertBoard, which
        // reports -3 for an empty name.
        if (newBoard.getText().toString().length() == 0){
            Toast.makeText(mcontext, "请填写板箱号", Toast.LENGTH_SHORT).show();
            return;
        }

        insertBoard(r_flight_id,newBoard.getText().toString().toUpperCase());
    }

    /**
     * This and the next two helpers each create a new task, because an AsyncTask instance can be
     * executed only once.
     */
    private void deleteBoardAndReconfirmData(Integer board_id){
        new DeleteBoardAndReconfirmDataAsyncTask(mcontext, mListener).execute(board_id);
    }

    private void getBoardsOverview(Integer flight_id){
        new GetBoardsOverviewAsyncTask(mcontext, mListener).execute(flight_id);
    }

    private void insertBoard(int flight_id, String board){
        DataBaseHelper.FltBoardModel fltBoardModel = new DataBaseHelper.FltBoardModel(flight_id, board);
        new InsertBoardAsyncTask(mcontext, mListener).execute(fltBoardModel);
    }

    /**
     * Holds the Context only weakly; if it has been collected, the task skips the database call
     * and does not deliver the result to the listener.
     */
    private static class InsertBoardAsyncTask extends AsyncTask<DataBaseHelper.FltBoardModel, Void, Long> {
        private WeakReference<Context> contextWeakReference;
        private IGenerateOLManifestListener iGenerateOLManifestListener;

        InsertBoardAsyncTask(Context context, IGenerateOLManifestListener listener){
            contextWeakReference = new WeakReference<>(context);
            iGenerateOLManifestListener = listener;
        }

        @Override
        protected Long doInBackground(DataBaseHelper.FltBoardModel... model) {
            DataBaseHelper.FltBoardModel fltBoard = model[0];
            // Starts at -1, so a collected Context is reported the same way as a failed insert.
            Long backlong = -1L;
            if (contextWeakReference.get() != null){
                backlong = new DataBaseHelper(contextWeakReference.get()).insertBoard(fltBoard);
            }
            return backlong;
        }

        @Override
        protected void onPostExecute(Long id) {
            super.onPostExecute(id);
            if (contextWeakReference.get() != null){
                iGenerateOLManifestListener.gInsertBoard(id);
            }
        }
    }

    /**
     * Loads the overview rows for one flight id off the main thread, or yields an empty list when
     * the Context is gone.
     */
    private static class GetBoardsOverviewAsyncTask extends AsyncTask<Integer, Void, List<BoardsOverview>> {
        private WeakReference<Context> contextWeakReference;
        private IGenerateOLManifestListener iGenerateOLManifestListener;

        GetBoardsOverviewAsyncTask(Context context, IGenerateOLManifestListener listener){
            contextWeakReference = new WeakReference<>(context);
            iGenerateOLManifestListener = listener;
        }

        @Override
        protected List<BoardsOverview> doInBackground(Integer... integers) {
            Integer flight_id = integers[0];
            List<BoardsOverview> boardsOverviewList = new ArrayList<>();
            if (contextWeakReference.get() != null){
                boardsOverviewList = new DataBaseHelper(contextWeakReference.get()).getBoardsOverview(flight_id);
            }
            return boardsOverviewList;
        }

        @Override
        protected void onPostExecute(List<BoardsOverview> boardsOverviews) {
            super.onPostExecute(boardsOverviews);
            if (contextWeakReference.get() != null){
                iGenerateOLManifestListener.gGetBoardsOverview(boardsOverviews);
            }
        }
    }

    /**
     * Deletes one board together with its reconfirm data by board id, and reports how many rows
     * the helper said were affected.
     */
    private static class DeleteBoardAndReconfirmDataAsyncTask extends AsyncTask<Integer, Void, Integer>{
        private WeakReference<Context> contextWeakReference;
        private IGenerateOLManifestListener iGenerateOLManifestListener;

        DeleteBoardAndReconfirmDataAsyncTask(Context context, IGenerateOLManifestListener listener){
            contextWeakReference = new WeakReference<>(context);
            iGenerateOLManifestListener = listener;
        }

        @Override
        protected Integer doInBackground(Integer... integers) {
            Integer board_id = integers[0];
            // Zero is the default when the Context is gone, which the callback treats as a failed
            // delete.
            int intback = 0;
            if (contextWeakReference.get() != null){
                intback = new DataBaseHelper(contextWeakReference.get()).deleteBoardAndReconfirmData(board_id);
            }
            return intback;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            if (contextWeakReference.get() != null){
                iGenerateOLManifestListener.gDeleteBoardAndReconfirmData(integer);
            }
        }
    }
}
