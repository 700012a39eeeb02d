/*
 * Parses a fixed JSON string of three tasks into row maps and shows them in a ListView whose
 * adapter can color a row red. Tapping a row starts ApronLoadWhole with that row's fields. The
 * parsed jsonArray is kept as a field because ColorAdapter reads each row's color flag from it by
 * position, so the list rows and the array must stay in the same order. jumpToConfiguration opens
 * MyTasksConfiguration.
 */
package com.example.wholeprocess.myTasks;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.wholeprocess.R;
import com.example.wholeprocess.apronLoad.ApronLoadWhole;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTasksList extends AppCompatActivity {
    private ListView lv1;
    /**
     * Each task holds id, flight, etd, seat, total, pick, type, taskType and color. Only
     * ColorAdapter reads color, and it is not copied into the row maps.
     */
    private String json = "{\"tasks\":[{\"id\":1,\"flight\":\"CA1324\",\"etd\":\"12:00(20)\",\"seat\":\"211\",\"total\":100,\"pick\":90,\"type\":\"无人交接\",\"taskType\":\"机坪装机\",\"color\":\"red\"}," +
            "{\"id\":2,\"flight\":\"CZ266442\",\"etd\":\"11:46(6)\",\"seat\":\"120\",\"total\":80,\"pick\":76,\"type\":\"已装车\",\"taskType\":\"机坪装机\",\"color\":\"grey\"}," +
            "{\"id\":3,\"flight\":\"HS5138\",\"etd\":\"12:06(26)\",\"seat\":\"126\",\"total\":240,\"pick\":235,\"type\":\"\",\"taskType\":\"机坪装机\",\"color\":\"grey\"}]}";
    /**
     * Set in onCreate and read in ColorAdapter.getView; list position i matches index i here.
     */
    private JSONArray jsonArray = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_tasks_list);

        lv1 = findViewById(R.id.sim_list);
        List<Map<String, Object>> mLists = new ArrayList<>();
        JSONObject jsonObject;

        // If parsing throws, the rows added before the failure stay in mLists and onCreate still
        // goes on to set the adapter.
        try {
            jsonArray = new JSONObject(json).getJSONArray("tasks");
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);

                Map<String, Object> item = new HashMap<>();
                item.put("flight", jsonObject.getString("flight"));
                item.put("etd", jsonObject.getString("etd"));
                item.put("seat", jsonObject.getString("seat"));
                // total and pick are stored as strings so that every value in the map is a String,
                // which the click handler's cast to Map<String, String> depends on.
                item.put("total", String.valueOf(jsonObject.getInt("total")));
                item.put("pick", String.valueOf(jsonObject.getInt("pick")));
                // For the first task, total 100 and pick 90 give the remark 总数:100,分拣:90.
                String remark = "总数:" + jsonObject.getInt("total") + ",分拣:" + jsonObject.getInt("pick");
                item.put("remark", remark);
                item.put("type", jsonObject.getString("type"));
                item.put("taskType", jsonObject.getString("taskType"));
                // getString on a numeric field returns its text, so id 1 becomes the string 1.
                item.put("id", jsonObject.getString("id"));
                mLists.add(item);
            }
        } catch (JSONException e) { e.printStackTrace(); }

        // The from keys and to ids pair by index; remark and type are the two views that
        // ColorAdapter may recolor.
        ColorAdapter simAdapter = new ColorAdapter(this, mLists, R.layout.listview_my_tasks_list, new String[]{"flight", "etd", "seat", "remark", "type", "taskType"}, new int[]{R.id.flight, R.id.etd, R.id.seat, R.id.remark, R.id.type, R.id.taskType});
        lv1.setAdapter(simAdapter);

        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ListView listView = (ListView) adapterView;
                Map<String, String> map = (Map<String, String>) listView.getItemAtPosition(i); //获取选中行的HashMap

                // Only the tapped row is sent, wrapped in an ArrayList so it can go into the
                // Bundle as a Serializable. remark and color are left out.
                List<Map<String, String>> arrayList = new ArrayList<>();
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("id", map.get("id"));
                hashMap.put("flight", map.get("flight"));
                hashMap.put("etd", map.get("etd"));
                hashMap.put("seat", map.get("seat"));
                hashMap.put("total", map.get("total"));
                hashMap.put("pick", map.get("pick"));
                hashMap.put("type", map.get("type"));
                hashMap.put("taskType", map.get("taskType"));
                arrayList.add(hashMap);

                Intent intent = new Intent(MyTasksList.this, ApronLoadWhole.class);
                Bundle bundle = new Bundle();
                // The receiving activity must use the key detail to read the list back out of its
                // extras.
                bundle.putSerializable("detail", (Serializable) arrayList);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    public void jumpToConfiguration(View view) {
        // Starts MyTasksConfiguration with no extras.
        Intent intent = new Intent(MyTasksList.this, MyTasksConfiguration.class);
        startActivity(intent);
    }

    //重设simpleAdapter
    private class ColorAdapter extends SimpleAdapter {
        /**
         * Passes every argument straight to SimpleAdapter; only getView behaves differently.
         */
        public ColorAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // super.getView binds all the text first, so the color change below is applied on top
            // of the bound row.
            View view = super.getView(position, convertView, parent);
            JSONObject jsonObject;

            try {
                // Looks up the source task at the same position, relying on the rows and jsonArray
                // sharing order. A task whose color is red gets red remark and type text; any
                // other value leaves those views' colors as they are.
                jsonObject = jsonArray.getJSONObject(position);
                if (jsonObject.getString("color").equals("red")) {
                    TextView remark = view.findViewById(R.id.remark);
                    TextView type = view.findViewById(R.id.type);
                    remark.setTextColor(getResources().getColor(R.color.red));
                    type.setTextColor(getResources().getColor(R.color.red));
                }
            } catch (JSONException e) { e.printStackTrace(); }
            return view;
        }
    }
}
