/*
 * Drives a UHF RFID reader from a single screen. installUHF powers the module through OtgUtils,
 * opens a serial connector and registers mObserver on the reader helper; uninstallUHF reverses
 * these steps. The start/stop button or the trigger key calls startStop, which clears the
 * collected EPCs, sets the inventory flag and issues one real-time inventory round. mObserver's
 * callbacks add each EPC to detactedData, and at each round's end they either request another
 * round while inventory is true or report the result: one tag is written to the text view, and
 * several open a choice dialog through myHandler. The inventory flag, mCount and detactedData are
 * shared between the UI methods and these callbacks.
 */
package com.example.wholeprocess.test;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.example.wholeprocess.R;
import com.example.wholeprocess.util.OtgUtils;
import com.module.interaction.ModuleConnector;
import com.rfid.RFIDReaderHelper;
import com.rfid.ReaderConnector;
import com.rfid.rxobserver.RXObserver;
import com.rfid.rxobserver.ReaderSetting;
import com.rfid.rxobserver.bean.RXInventoryTag;

import java.security.InvalidParameterException;
import java.util.HashSet;

public class UhfTest  extends AppCompatActivity {

    private Handler myHandler;
    private TextView mScanText;
    private TextView mStartStop;
    private RFIDReaderHelper mReaderHelper;
    /**
     * Number of tag reports counted before the observer clears inventory. With 1, the first report
     * raises mCount from 0 to 1, and the second report finds 1 >= 1 and stops further rounds.
     */
    private static final int MAX_COUNT = 1;
    /**
     * The button label doubles as state: the listener and the trigger handler compare mStartStop's
     * text with these two strings to decide whether to start or stop.
     */
    private static final String startBtn = "开始读取";
    private static final String endBtn = "关闭读取";
    private SoundPool mSoundPool;
    /**
     * EPCs seen in the current session. Duplicate reports collapse, so size() counts distinct
     * tags.
     */
    private HashSet<String> detactedData = new HashSet<String>();
    private int mCount = 0;
    private boolean inventory = false;
    /**
     * True once mObserver has been registered, so uninstallUHF unregisters only after a
     * registration.
     */
    private boolean registedFlag = false;
    public static ModuleConnector connector;
    private static ReaderSetting m_curReaderSetting;
    /**
     * False until the first power-related status arrives. That first status forces output power to
     * 20, and later statuses only display the power in the EditText.
     */
    private Boolean m_checkPowerReady = Boolean.valueOf(false);
    private final static String TAG2 = "UHFDETACTED";
    private Context mcontext;
    private EditText power;

    private RXObserver mObserver = new RXObserver() {

        @Override
        protected void onExeCMDStatus(byte cmd, byte status) {
            // The work moves to the UI thread because it may write the power EditText.
            UhfTest.this.runOnUiThread(new Runnable() {
                public void run() {
                    // 设置功耗
                    if (cmd == 119 || cmd == 118) {
                        if (!m_checkPowerReady) {
                            // The & 0xff reads the signed byte as 0..255 before comparing. The new
                            // value is also mirrored into the cached setting so that later
                            // displays show 20.
                            if ((m_curReaderSetting.btAryOutputPower[0] & 0xff) != 20) {
                                mReaderHelper.setOutputPower(m_curReaderSetting.btReadId, (byte) 20);
                                m_curReaderSetting.btAryOutputPower = new byte[]{(byte) 20};
                            }

                            m_checkPowerReady = true;
                        } else {
                            // Shows the cached first power byte as an unsigned number.
                            power.setText(String.valueOf(m_curReaderSetting.btAryOutputPower[0] & 0xff));
                        }
                    }
                }
            });
        }


        /**
         * @param tag : 其中的 tag.strEPC 是EPC号
         */
        @Override
        protected void onInventoryTag(RXInventoryTag tag) {
            Log.e(TAG2, "onInventoryTag: " + tag.strEPC);
            detactedData.add(tag.strEPC);
            // Once the limit is reached, clearing inventory makes the next onInventoryTagEnd
            // report instead of starting another round.
            if (mCount >= MAX_COUNT) {
                SystemClock.sleep(300);
                inventory = false;
            } else {
                mCount++;
            }
        }

        @Override
        protected void onInventoryTagEnd(RXInventoryTag.RXInventoryTagEnd tagEnd) {
            // Each round end either chains the next round or finishes the session.
            if (inventory) {
                mReaderHelper.realTimeInventory(m_curReaderSetting.btReadId, (byte) 0x01);
            } else {
                int len = detactedData.size();
                if (len >= 1) {
                    // Plays sound ID 2 once at full left and right volume, with no loop and normal
                    // rate.
                    mSoundPool.play(2, 1, 1, 0, 0, 1);
                    if (len > 1) {
                        Log.e(TAG2, "MULTI-END: " + String.valueOf(detactedData));
                        // Several tags: what = 1 is routed to handleMessage, which opens the
                        // choice dialog.
                        Message message = new Message();
                        message.what = 1;
                        myHandler.sendMessage(message);
                    } else if (len == 1) {
                        Log.e(TAG2, "END: " + String.valueOf(detactedData));
                        // One tag: the loop visits the set's single element and writes it 200 ms
                        // later.
                        myHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                for (String temp : detactedData) {
                                    mScanText.setText(temp);
                                }
                            }
                        }, 200);
                    }
                }
                // The button resets after every finished session, including one that found no
                // tags.
                myHandler.post(() -> {
                    mStartStop.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background));
                    mStartStop.setText(startBtn);
                });
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uhf_test);


        //初始化声音池
        myHandler = new Handler(){
            @Override
            public void handleMessage(@NonNull Message msg) {
                // Only what == 1 is acted on; any other message is ignored.
                if(msg.what == 1){
                    showMultiUHF();
                }
            }
        };
        // The pool plays at most one stream at a time, on the music stream.
        mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 5);

        // The same resource is loaded twice with different priorities, producing two sound IDs.
        mSoundPool.load(this, R.raw.scan_new , 1);
        mSoundPool.load(this, R.raw.scan_new , 2);

        //UI初始化
        mStartStop = (TextView) findViewById(R.id.startstop);
        mScanText = (TextView) findViewById(R.id.uhf_test_text);
        mStartStop.setText(startBtn);
        mStartStop.setOnClickListener(new StartStopListener());
        mcontext = this;
        power = (EditText) findViewById(R.id.power);

        // The reader is connected as soon as the screen is created; startUHF can run installUHF
        // again later.
        this.installUHF();

    }




    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {

        if (mSoundPool != null){
            mSoundPool.release();
        }

        // Tears down the observer and the connection after the sound pool has been released.
        this.uninstallUHF();

        super.onDestroy();
    }

    public void readPower(View source) {
        if (mReaderHelper == null || m_curReaderSetting == null) return;
        // The reply arrives through onExeCMDStatus, which updates the power field once
        // m_checkPowerReady is true.
        mReaderHelper.getOutputPower(m_curReaderSetting.btReadId);
    }

    public void setPower(View source) {
        if (mReaderHelper == null || m_curReaderSetting == null) return;
        byte nPo = 0;
        try {
            // Non-numeric input leaves nPo at 0. The cast to byte wraps values above 127, for
            // example 300 becomes 44.
            nPo = (byte) Integer.parseInt(power.getText().toString());
        } catch (Exception e) {
            // nothing
        }
        mReaderHelper.setOutputPower(m_curReaderSetting.btReadId, nPo);
        // The local cache is updated so that onExeCMDStatus later displays this value.
        m_curReaderSetting.btAryOutputPower = new byte[]{nPo};

    }


    public void installUHF() {
        try {
            // The module is switched on, and the code waits 150 ms before the port is opened.
            OtgUtils.set53CGPIOEnabled(true);
            SystemClock.sleep(150);
            connector = new ReaderConnector();
            boolean connected = connector.connectCom("/dev/ttyHSL0", 115200, mcontext);

            if (!connected) {
                // On failure mReaderHelper stays unset; startStop then sees the connector as not
                // connected and does nothing.
                return;
            }

            try {
                mReaderHelper = RFIDReaderHelper.getDefaultHelper();

                m_curReaderSetting = ReaderSetting.newInstance();

                // The flag is set before registering, so uninstallUHF unregisters even if
                // registerObserver throws.
                registedFlag = true;
                mReaderHelper.registerObserver(mObserver);

                // After a 500 ms wait the power is queried; its status reply takes the
                // first-status path that enforces power 20.
                SystemClock.sleep(500);
                mReaderHelper.getOutputPower(m_curReaderSetting.btReadId);

            } catch (Exception e) {
                e.printStackTrace();

                Toast.makeText(this, "打开失败，未知错误", Toast.LENGTH_SHORT).show();
                finish();
            }

        } catch (SecurityException e) {
            Toast.makeText(this, "该串口号没有读写权限", Toast.LENGTH_SHORT).show();
        } catch (InvalidParameterException e) {
            Toast.makeText(this, "请先配置", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void uninstallUHF() {
        if (registedFlag) {
            mReaderHelper.unRegisterObserver(mObserver);
            registedFlag = false;
        }
        // Disconnects and powers the module down only while the connector is still connected, so
        // repeated calls are harmless.
        if (connector != null && connector.isConnected()) {
            connector.disConnect(mcontext);
            OtgUtils.set53CGPIOEnabled(false);
        }
    }



    public void showMultiUHF(){
        SystemClock.sleep(300);
        // The one-element array lets the anonymous listeners change the chosen index; the default
        // is the first item.
        int[] checkedItem = new int[1];
        checkedItem[0] = 0;
        // The dialog items are a snapshot of the set in HashSet iteration order.
        String[] items = detactedData.toArray(new String[detactedData.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
        builder.setTitle("检测到多个标签，请选择：");
        builder.setSingleChoiceItems(items, checkedItem[0], new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface action, int pos) {
                checkedItem[0] = pos;
            }
        });
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirm writes the selected EPC 200 ms later; Cancel leaves the text view
                // unchanged.
                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mScanText.setText(items[checkedItem[0]]);
                    }
                },200);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * 根据参数开启或结束UHF读取
     */
    public void startStop(boolean isStart) {
        // Nothing happens unless the serial connector reports a connection.
        boolean connected = connector.isConnected();
        if (connected) {
            if (isStart) {
                mStartStop.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_disenabled_background));
                mStartStop.setText(endBtn);

                //开始读取开启循环
                detactedData.clear();

                inventory = true;
                mCount = 0;

                // Only the first round is issued here; later rounds are chained from
                // onInventoryTagEnd.
                mReaderHelper.realTimeInventory(m_curReaderSetting.btReadId, (byte) 0x01);

            } else {
                mStartStop.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background));
                mStartStop.setText(startBtn);
                //关闭读取退出循环
                inventory = false;
            }
        }
    }

    public void startUHF(View source) {
        this.installUHF();
    }

    public void stopUHF(View source) {
        this.uninstallUHF();
    }


    /**
     * 开始停止的监听器，仅在读取状态为开启或停止时进行相反动作
     */
    private class StartStopListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.startstop) {
                // A label equal to startBtn means idle, so a click starts reading; any other label
                // stops it.
                startStop(mStartStop.getText().toString().equals(startBtn));
            }
        }
    }

    /**
     * Set while the trigger is held, so repeated ACTION_DOWN events do not restart reading.
     */
    private boolean flagKeyDown = false;

    /**
     * 处理设备扳机按键（键码523）按下开始读取、抬起停止读取
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == 523) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (mStartStop.getText().toString().equals(endBtn)) {
                    // Runs only while reading, so the argument is always false and reading stops.
                    startStop(mStartStop.getText().toString().equals(startBtn));
                }
                flagKeyDown = false;
            } else if (event.getAction() == KeyEvent.ACTION_DOWN && flagKeyDown == false) {
                if (mStartStop.getText().toString().equals(startBtn)) {
                    // Runs only while idle, so the argument is always true and reading starts.
                    startStop(mStartStop.getText().toString().equals(startBtn));
                }
                flagKeyDown = true;
            }
            // Trigger events are consumed and never reach the default key handling.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }


}
