/*
 * Shows 21 in-memory sample flight rows in a ListView. Tapping a row opens a three-button dialog,
 * and each button only writes a log line. onCreate calls initView first because the adapter is set
 * on the ListView that this lookup fills. SimpleAdapter copies flight, etd and seat from each row
 * map into the row layout, while clearText and searchFlight act on the two input fields.
 */
package com.example.wholeprocess.myTasks;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.wholeprocess.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyTasksConfiguration extends AppCompatActivity {
    private TextView inputSeat = null;
    private TextView inputFlight = null;
    private ListView listView = null;
    /**
     * Adapter data; each row maps id, flight, etd and seat to strings.
     */
    private List<Map<String, String>> mLists = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_tasks_configuration);

        initView();

        //模拟data
        for (int i = 0; i < 21; i++) {
            Map<String, String> item = new HashMap<>();
            // Ids run from 0 to 20. The other fields are the same in all rows, and id is not bound
            // to any view.
            item.put("id", String.valueOf(i));
            item.put("flight", "CA173");
            item.put("etd", "16:41");
            item.put("seat", "50");
            mLists.add(item);
        }

        // The from keys and to ids pair by index, so flight fills R.id.flight, etd fills R.id.etd
        // and seat fills R.id.seat.
        SimpleAdapter simAdapter = new SimpleAdapter(this, mLists, R.layout.listview_my_tasks_configuration, new String[]{"flight", "etd", "seat"}, new int[]{R.id.flight, R.id.etd, R.id.seat});
        listView.setAdapter(simAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ListView listView = (ListView) adapterView;
                Map<String, String> map = (Map<String, String>) listView.getItemAtPosition(i); //获取选中行的HashMap

                AlertDialog alertDialog = new AlertDialog.Builder(MyTasksConfiguration.this)
                        .setTitle("航班：" + map.get("flight"))
                        .setMessage("提示：请选择")
                        .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Log.i("TAG", "取消了");
                            }
                        })
                        .setNeutralButton("前往保障", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Log.i("TAG", "前往保障");
                            }
                        })
                        .setNegativeButton("关注航班", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Log.i("TAG", "关注航班");
                            }
                        }).create();

                // Button sizes are set after show() because the dialog builds its buttons when it
                // is shown, and before that getButton can return null. The positive button,
                // labelled as cancel, gets size 15, and the neutral and negative buttons get 20.
                alertDialog.show();
                //通过AlertDialog返回的alertDialog设置Button文字大小
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(15);
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(20);
                alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextSize(20);
            }
        });
    }

    private void initView() {
        inputSeat = findViewById(R.id.inputSeat);
        inputFlight = findViewById(R.id.inputFlight);
        listView = findViewById(R.id.listview);
    }

    private void clearText(View view) {
        // Empties both input fields; this relies on initView having run.
        inputSeat.setText("");
        inputFlight.setText("");
    }

    private void searchFlight(View view) {
        // Only logs the two inputs; String.valueOf turns each CharSequence into text for the log.
        Log.i("TAG-seat", String.valueOf(inputSeat.getText()));
        Log.i("TAG-flight", String.valueOf(inputFlight.getText()));
    }
}
