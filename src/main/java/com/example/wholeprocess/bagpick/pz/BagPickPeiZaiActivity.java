/*
 * Hosts two tabbed list pages in one container, plus a send bar that starts an upload for a typed
 * flight. onCreate gets the ViewModel scoped to this activity before any fragment is attached,
 * then wires the views. A fresh start shows the flight tab; a recreated activity keeps the
 * fragment the FragmentManager restored and only re-marks the buttons from that fragment's type.
 * The send bar is shown only to users holding the BagPick_PZHF claim.
 */
package com.example.wholeprocess.bagpick.pz;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.example.wholeprocess.Login.UserRepository;
import com.example.wholeprocess.R;

/**
 * 配载单：航班配载列表 / 当前配载列表两页（共用 BagPickPZViewModel），配载回复人可发出配载信息
 */
public class BagPickPeiZaiActivity extends AppCompatActivity {
    // 两页 Fragment 通过 getActivity() 取到同一个 ViewModel
    BagPickPZViewModel viewModel;
    Button btn_tab_flight;
    Button btn_tab_current;
    LinearLayout layout_send;
    EditText editText_send_flight;
    Button btn_send;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bag_pick_pei_zai);
        setTitle("配载单");

        viewModel = new ViewModelProvider(this).get(BagPickPZViewModel.class);

        initView();
        // A fragment is added only on a first start; after recreation the previous fragment is
        // already back in the container, and adding another would replace it.
        if (savedInstanceState == null) {
            showTab(true);
        } else {
            markTab(getSupportFragmentManager().findFragmentById(R.id.layout_bagpick_pz_container) instanceof BagPickPZFlightFragment);
        }
    }

    private void initView() {
        btn_tab_flight = findViewById(R.id.btn_bagpick_pz_tab_flight);
        btn_tab_flight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTab(true);
            }
        });
        btn_tab_current = findViewById(R.id.btn_bagpick_pz_tab_current);
        btn_tab_current.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTab(false);
            }
        });

        // 发出配载信息：只有配载回复人（BagPick_PZHF）可用
        layout_send = findViewById(R.id.layout_bagpick_pz_send);
        // The claim is read once, in onCreate, so a claim change while the screen is open shows
        // only after the activity is created again.
        layout_send.setVisibility(UserRepository.getInstance().getClaim("BagPick_PZHF") ? View.VISIBLE : View.GONE);
        editText_send_flight = findViewById(R.id.editText_bagpick_pz_send_flight);
        btn_send = findViewById(R.id.btn_bagpick_pz_send);
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed and upper-cased, so " ab123 " is passed on as "AB123"; a blank entry
                // stops here with a toast.
                String flight = editText_send_flight.getText().toString().trim().toUpperCase();
                if (TextUtils.isEmpty(flight)) {
                    Toast.makeText(BagPickPeiZaiActivity.this, "请输入航班号", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(BagPickPeiZaiActivity.this, BagPickPZImageUploadActivity.class);
                intent.putExtra(BagPickPZImageUploadActivity.BAGPICK_PZ_FLIGHT, flight);
                startActivity(intent);
            }
        });
    }

    /**
     * 切换页：true 航班配载列表，false 当前配载列表
     */
    private void showTab(boolean flight) {
        // Each call builds a fresh fragment, and replace removes the current one, so switching
        // tabs back and forth always recreates the page.
        Fragment fragment = flight ? new BagPickPZFlightFragment() : new BagPickPZCurrentFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.layout_bagpick_pz_container, fragment)
                .commit();
        markTab(flight);
    }

    // 当前页的按钮不可点
    private void markTab(boolean flight) {
        // Called both after replace and after recreation, so the disabled button always matches
        // the fragment type in the container.
        btn_tab_flight.setEnabled(!flight);
        btn_tab_current.setEnabled(flight);
    }
}
