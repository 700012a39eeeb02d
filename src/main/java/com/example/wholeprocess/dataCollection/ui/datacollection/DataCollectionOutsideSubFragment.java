/*
 * Builds one of two data-entry panels for outside work on a flight, arrival or departure, chosen
 * by the string passed to newInstance. onCreateView finds five label/field pairs and sets the
 * labels and keyboard types for the chosen mode. It also attaches a watcher to each field that
 * parses the text and writes it into the matching record of an activity-scoped
 * DataCollectionViewModel. onActivityCreated then fetches that ViewModel and fills the fields from
 * the stored values, so entries outlive the fragment for as long as the activity lives.
 * setSubEnable locks or unlocks all five fields and works only after the view has been created.
 */
package com.example.wholeprocess.dataCollection.ui.datacollection;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.example.wholeprocess.R;

public class DataCollectionOutsideSubFragment extends Fragment {


    /**
     * The two mode values accepted under ARG_TYPE. Any other value leaves the layout's own labels
     * and input types in place and makes every watcher and the refill in onActivityCreated do
     * nothing.
     */
    public static final String ARG_ARRIVAL = "arrival";
    public static final String ARG_DEPART = "depart";

    /**
     * Bundle key for the mode string, which onCreate reads once into mParam1.
     */
    private static final String ARG_TYPE = "param1";
    EditText editText1;
    EditText editText2;
    EditText editText3;
    EditText editText4;
    EditText editText5;

    TextView textView1;
    TextView textView2;
    TextView textView3;
    TextView textView4;
    TextView textView5;

    /**
     * Assigned in onActivityCreated, which runs after onCreateView has registered the watchers.
     * The watchers dereference it, so they rely on no text change reaching them before that call.
     */
    DataCollectionViewModel mViewModel;
    /**
     * Mode string from the arguments, ARG_ARRIVAL or ARG_DEPART. It is compared with equals in
     * every callback, so it must be non-null by the time onCreateView runs.
     */
    private String mParam1;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public DataCollectionOutsideSubFragment() {
    }

    /**
     * Stores the mode in the arguments bundle rather than a field, so it is still there when the
     * framework recreates the fragment through the empty constructor.
     */
    @SuppressWarnings("unused")
    public static DataCollectionOutsideSubFragment newInstance(String param1) {
        DataCollectionOutsideSubFragment fragment = new DataCollectionOutsideSubFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TYPE, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mParam1 keeps its previous value, which is null on a fresh instance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_data_collection_outside_sub, container, false);



        // The views are kept in fields because the watchers, onActivityCreated and setSubEnable
        // all reach them after this method returns.
        editText1 = (EditText) view.findViewById(R.id.editText_1);
        editText2 = (EditText) view.findViewById(R.id.editText_2);
        editText3 = (EditText) view.findViewById(R.id.editText_3);
        editText4 = (EditText) view.findViewById(R.id.editText_4);
        editText5 = (EditText) view.findViewById(R.id.editText_5);

        textView1 = (TextView) view.findViewById(R.id.textView1);
        textView2 = (TextView) view.findViewById(R.id.textView2);
        textView3 = (TextView) view.findViewById(R.id.textView3);
        textView4 = (TextView) view.findViewById(R.id.textView4);
        textView5 = (TextView) view.findViewById(R.id.textView5);

        // Both modes share the first three labels and their decimal inputs. They differ in rows
        // four and five: arrival takes two whole-number counts, and departure takes a decimal
        // weight followed by a whole-number count.
        if (mParam1.equals(ARG_ARRIVAL) ) {

            textView1.setText("货物重量");
            editText1.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

            textView2.setText("邮件重量");
            editText2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

            textView3.setText("行李重量");
            editText3.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

            textView4.setText("货邮板数");
            editText4.setInputType(InputType.TYPE_CLASS_NUMBER);

            textView5.setText("行李板数");
            editText5.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (mParam1.equals(ARG_DEPART)) {

            textView1.setText("货物重量");
            editText1.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

            textView2.setText("邮件重量");
            editText2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

            textView3.setText("行李重量");
            editText3.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

            textView4.setText("拉货重量");
            editText4.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

            textView5.setText("拉货板数");
            editText5.setInputType(InputType.TYPE_CLASS_NUMBER);
        }


        // Each watcher acts only in afterTextChanged. An empty field is skipped, so clearing a
        // field leaves the model holding the last parsed value rather than zero.
        editText1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // For example, typing "." alone makes parseFloat throw and the exception is
                // swallowed, while "12.5" stores 12.5f.
                if (!TextUtils.isEmpty(s.toString())) {
                    try {
                        if( mParam1.equals(ARG_ARRIVAL) ) {
                            mViewModel.getArrival().setArrivalCargoWeight(Float.parseFloat(s.toString()));
                        } else if( mParam1.equals(ARG_DEPART) ) {
                            mViewModel.getDepart().setDepartCargoWeight(Float.parseFloat(s.toString()));
                        }
                    } catch (NumberFormatException e) {
                        // incomplete number while typing; keep the previous value
                    }
                }
            }
        });

        editText2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s.toString())) {
                    try {
                        if( mParam1.equals(ARG_ARRIVAL) ) {
                            mViewModel.getArrival().setArrivalMailWeight(Float.parseFloat(s.toString()));
                        } else if( mParam1.equals(ARG_DEPART) ) {
                            mViewModel.getDepart().setDepartMailWeight(Float.parseFloat(s.toString()));
                        }
                    } catch (NumberFormatException e) {
                        // incomplete number while typing; keep the previous value
                    }
                }
            }
        });

        editText3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s.toString())) {
                    try {
                        if( mParam1.equals(ARG_ARRIVAL) ) {
                            mViewModel.getArrival().setArrivalBagWeight(Float.parseFloat(s.toString()));
                        } else if( mParam1.equals(ARG_DEPART) ) {
                            mViewModel.getDepart().setDepartBagWeight(Float.parseFloat(s.toString()));
                        }
                    } catch (NumberFormatException e) {
                        // incomplete number while typing; keep the previous value
                    }
                }
            }
        });


        // Row four parses to a different type per mode: arrival uses Integer.valueOf for a count
        // and departure uses parseFloat for a weight, matching the input types set above.
        editText4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s.toString())) {
                    try {
                        if( mParam1.equals(ARG_ARRIVAL) ) {
                            mViewModel.getArrival().setArrivalCargoCount(Integer.valueOf(s.toString()));
                        } else if( mParam1.equals(ARG_DEPART) ) {
                            mViewModel.getDepart().setDepartPullCargoWeight(Float.parseFloat(s.toString()));
                        }
                    } catch (NumberFormatException e) {
                        // incomplete number while typing; keep the previous value
                    }
                }
            }
        });

        // Row five is a whole-number count in both modes, parsed with Integer.valueOf into the
        // arrival bag-board count or the departure board count.
        editText5.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s.toString())) {
                    if( mParam1.equals(ARG_ARRIVAL) ) {
                        mViewModel.getArrival().setArrivalBagBoardCount(Integer.valueOf(s.toString()));
                    } else if( mParam1.equals(ARG_DEPART) ) {
                        mViewModel.getDepart().setDepartCargoBoardCount(Integer.valueOf(s.toString()));
                    }
                }
            }
        });





        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoping the provider to the activity gives every fragment it hosts the same
        // DataCollectionViewModel instance, so the arrival and departure panels write to one
        // shared object.
        mViewModel = new ViewModelProvider(getActivity()).get(DataCollectionViewModel.class);



        // Writing the stored values back fires the watchers registered in onCreateView, which
        // parse the text and store it again. A fresh model's 0.0f shows as "0.0" and parses back
        // to 0.0f. Integer counts start out null, so they are shown as "0", which the watcher then
        // stores as 0.
        if (mParam1.equals(ARG_ARRIVAL) && mViewModel.getArrival() != null) {
            editText1.setText(Float.toString(mViewModel.getArrival().getArrivalCargoWeight()));
            editText2.setText(Float.toString(mViewModel.getArrival().getArrivalMailWeight()));
            editText3.setText(Float.toString(mViewModel.getArrival().getArrivalBagWeight()));
            editText4.setText(mViewModel.getArrival().getArrivalCargoCount() == null? "0":Integer.toString(mViewModel.getArrival().getArrivalCargoCount()));
            editText5.setText(mViewModel.getArrival().getArrivalBagBoardCount() == null? "0":Integer.toString(mViewModel.getArrival().getArrivalBagBoardCount()));
        } else if( mParam1.equals(ARG_DEPART) && mViewModel.getDepart() != null ) {
            editText1.setText(Float.toString(mViewModel.getDepart().getDepartCargoWeight()));
            editText2.setText(Float.toString(mViewModel.getDepart().getDepartMailWeight()));
            editText3.setText(Float.toString(mViewModel.getDepart().getDepartBagWeight()));
            editText4.setText(Float.toString(mViewModel.getDepart().getDepartPullCargoWeight()));
            editText5.setText(mViewModel.getDepart().getDepartCargoBoardCount() == null? "0":Integer.toString(mViewModel.getDepart().getDepartCargoBoardCount()));
        }

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Must be called after onCreateView, because the fields are null until then. Only the inputs
     * change; the labels stay as they are.
     */
    public void setSubEnable(boolean enable) {
        editText1.setEnabled(enable);
        editText2.setEnabled(enable);
        editText3.setEnabled(enable);
        editText4.setEnabled(enable);
        editText5.setEnabled(enable);
    }

}
