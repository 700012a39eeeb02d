/*
 * Runs a UHF RFID read test screen. Each resume opens a serial port, binds it to the shared
 * ReaderHelper and registers for reader-setting refresh broadcasts; the first power reply forces
 * output power to 20, and later replies show the power read back. Tapping the start/stop label
 * calls qxStartStop, which arms a one-second inventory loop and a one-second result check on two
 * main-thread handlers. When the check finds tags it stops both loops, then shows a single EPC
 * directly or offers a choice dialog for several. qx_curInventoryBuffer and qxReaderHelper are
 * assigned only in installqxUHF, so everything that uses them depends on it having succeeded
 * first.
 */
package com.example.wholeprocess.test;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.example.wholeprocess.R;
import com.example.wholeprocess.reader.base.PreferenceUtil;
import com.example.wholeprocess.reader.base.ReaderBase;
import com.example.wholeprocess.reader.helper.InventoryBuffer;
import com.example.wholeprocess.reader.helper.ReaderHelper;
import com.example.wholeprocess.reader.helper.ReaderSetting;
import com.example.wholeprocess.reader.tools.Beeper;
import com.nativec.tools.ModuleManager;
import com.nativec.tools.SerialPort;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.HashSet;
import java.util.Set;

public class QxUhfTest extends AppCompatActivity {
    /**
     * Pool with one stream; when the refresh check sees tags, it plays sample id 2 once at full
     * volume on both channels.
     */
    private SoundPool mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 5);
    private static final String TAG2 = "TAG-RFID";
    public SerialPort qxSerialPort = null;
    private EditText power;
    private TextView mStartStop;
    public boolean mKeyF4Pressing = false;
    private TextView mScanText;
    private static final String startBtn = "开始读取";
    private static final String endBtn = "关闭读取";
    private Context mcontext;
    private ReaderBase qxReader;
    private ReaderHelper qxReaderHelper;
    private ReaderSetting qx_curReaderSetting;
    private InventoryBuffer qx_curInventoryBuffer;
    private LocalBroadcastManager lbm;
    private Handler qxHandler = new Handler();
    /**
     * Polls once a second until the inventory buffer holds at least one tag, then stops inventory
     * the same way qxStartStop(false) does and shows the result. With zero tags it only reposts
     * itself, so it keeps running until a tag arrives or a stop or onDestroy removes it.
     */
    private Runnable qxRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (qx_curInventoryBuffer.lsTagList.size() > 0) {
                mSoundPool.play(2, 1, 1, 0, 0, 1);
                mKeyF4Pressing = false;
                qxReaderHelper.setInventoryFlag(false);
                qx_curInventoryBuffer.bLoopInventoryReal = false;
                qxLoopHandler.removeCallbacks(qxLoopRunnable);
                qxHandler.removeCallbacks(qxRefreshRunnable);
                mStartStop.setText(startBtn);
                // Example: one entry goes straight to the text view; two or more entries open the
                // selection dialog, which merges duplicate EPCs.
                if (qx_curInventoryBuffer.lsTagList.size() == 1) {
                    mScanText.setText(qx_curInventoryBuffer.lsTagList.get(0).strEPC);
                } else {
                    showqxMultiUHF();
                }
            } else qxHandler.postDelayed(this, 1000);

        }
    };
    private Handler qxLoopHandler = new Handler();
    /**
     * Re-sends a loop inventory command every second and reposts itself unconditionally, so only
     * qxStartStop(false), the refresh check or onDestroy ends it.
     */
    private Runnable qxLoopRunnable = new Runnable() {
        @Override
        public void run() {
            qxReaderHelper.runLoopInventroy();
            qxLoopHandler.postDelayed(this, 1000);
        }
    };
    private Handler qxDelayLoopHandler = new Handler();
    /**
     * Guards qxRecv so the forced set to 20 happens only on the first power reply; nothing shown
     * resets it, so later replies, even after a reinstall on resume, only update the power field.
     */
    private Boolean qx_checkPowerReady = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qx_uhf_test);
        mSoundPool.load(this, R.raw.scan_new, 1);
        mSoundPool.load(this, R.raw.scan_new, 2);
        mcontext = this;
        initView();

    }

    private void initView() {
        power = findViewById(R.id.power);
        mStartStop = findViewById(R.id.startstop);
        mScanText = findViewById(R.id.uhf_test_text);
        mStartStop.setText(startBtn);
        mStartStop.setOnClickListener(new StartStopListener());
    }

    private class StartStopListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.startstop) {
                // The label text is the state: if it shows the start text the tap starts reading,
                // any other text stops it.
                qxStartStop(mStartStop.getText().toString().equals(startBtn));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reopens the port on every resume; installqxUHF closes any port left from before.
        installqxUHF();
    }

    @Override
    protected void onDestroy() {
        // Both callbacks are removed before the port is closed, so no queued loop command or
        // result check runs afterwards.
        qxLoopHandler.removeCallbacks(qxLoopRunnable);
        qxHandler.removeCallbacks(qxRefreshRunnable);
        uninstallqxUHF();
        super.onDestroy();
    }

    public void qxStartStop(boolean bFlag) {
        // Does nothing while installqxUHF has not reached the buffer fetch, e.g. when opening the
        // serial port threw.
        if (qx_curInventoryBuffer != null) {
            if (bFlag) {
                // Clears old results and parameters, then configures a loop inventory on antenna 0
                // with repeat count 1 and the customised session off, and sends the first command
                // at once instead of waiting for the loop.
                qx_curInventoryBuffer.clearInventoryRealResult();
                mKeyF4Pressing = true;
                qx_curInventoryBuffer.clearInventoryPar();
                qx_curInventoryBuffer.lAntenna.add((byte) (0));
                qx_curInventoryBuffer.bLoopInventoryReal = true;
                qx_curInventoryBuffer.btRepeat = (byte) Integer.parseInt("1");
                qx_curInventoryBuffer.bLoopCustomizedSession = false;
                qxReaderHelper.setInventoryFlag(true);
                qxReaderHelper.clearInventoryTotal();
                qxReaderHelper.runLoopInventroy();
                // Removing before posting keeps at most one pending copy of each runnable, so
                // repeated starts do not stack extra loops.
                qxLoopHandler.removeCallbacks(qxLoopRunnable);
                qxLoopHandler.postDelayed(qxLoopRunnable, 1000);
                qxHandler.removeCallbacks(qxRefreshRunnable);
                qxHandler.postDelayed(qxRefreshRunnable, 1000);
                mStartStop.setText(endBtn);
            } else {
                mKeyF4Pressing = false;
                qxReaderHelper.setInventoryFlag(false);
                qx_curInventoryBuffer.bLoopInventoryReal = false;
                qxLoopHandler.removeCallbacks(qxLoopRunnable);
                qxHandler.removeCallbacks(qxRefreshRunnable);
                mStartStop.setText(startBtn);
            }
        }
    }

    public void startUHF(View view) {
        installqxUHF();
    }

    public void stopUHF(View view) {
        uninstallqxUHF();
    }

    /**
     * Asks the settings app to close RFID, switches the UHF module off, unregisters the receiver
     * and closes the port; the null checks cover a stop before any install.
     */
    private void uninstallqxUHF() {
        Intent intent = new Intent("android.intent.action.CLOSE_RFID");
        intent.setPackage("com.android.settings");
        sendBroadcast(intent);
        ModuleManager.newInstance().setUHFStatus(false);
        if (lbm != null) lbm.unregisterReceiver(qxRecv);
        if (qxSerialPort != null) {
            qxSerialPort.close();
            qxSerialPort = null;
        }
    }

    private void installqxUHF() {
        try {
            // Closes a port left from an earlier install first. The inner try keeps reader-setup
            // failures to a log entry, while port-open failures get a specific toast per exception
            // type.
            if (qxSerialPort != null) qxSerialPort.close();
            // Opens the serial device at 115200 baud with flags 0.
            qxSerialPort = new SerialPort(new File("/dev/ttyMT1"), 115200, 0);
            try {
                qxReaderHelper = ReaderHelper.getDefaultHelper();
                qxReaderHelper.setReader(qxSerialPort.getInputStream(), qxSerialPort.getOutputStream());
                Intent intent = new Intent("android.intent.action.OPEN_RFID");
                intent.setPackage("com.android.settings");
                sendBroadcast(intent);
                qxReader = qxReaderHelper.getReader();
                qx_curReaderSetting = qxReaderHelper.getCurReaderSetting();
                qx_curInventoryBuffer = qxReaderHelper.getCurInventoryBuffer();
                lbm = LocalBroadcastManager.getInstance(this);
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.reader.helper.refresh.readerSetting");
                lbm.registerReceiver(qxRecv, filter);
                // Blocks the main thread for one second after the open broadcast before any
                // command goes out; then the beeper is set quiet and an output-power read is
                // requested, whose reply arrives in qxRecv.
                SystemClock.sleep(1000);
                setQuite();
                qxReader.getOutputPower(qx_curReaderSetting.btReadId);
            } catch (Exception e) {
                Log.i(TAG2, e.getMessage());
                e.printStackTrace();
            }
        } catch (SecurityException e) {
            Log.i(TAG2, e.getMessage());
            Toast.makeText(this, "串口无权读写，请升级版本！", Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Log.i(TAG2, e.getMessage());
            Toast.makeText(this, "IO开启失败，请升级版本！", Toast.LENGTH_LONG).show();
        } catch (InvalidParameterException e) {
            Log.i(TAG2, e.getMessage());
            Toast.makeText(this, "配置出错，请升级版本！", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Log.i(TAG2, e.getMessage());
            e.printStackTrace();
        }
    }

    private final BroadcastReceiver qxRecv = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.reader.helper.refresh.readerSetting")) {
                byte refreshCmd = intent.getByteExtra("cmd", (byte) 0x00);
                // 119 / 118: output power commands
                if (refreshCmd == 119 || refreshCmd == 118) {
                    if (!qx_checkPowerReady) {
                        // Masks to read the signed byte as 0 to 255, e.g. a stored byte of -56
                        // becomes 200.
                        int power_Now = qx_curReaderSetting.btAryOutputPower[0] & 0xff;
                        if (power_Now != 20) {
                            qxReader.setOutputPower(qx_curReaderSetting.btReadId, (byte) 20);
                            // The cached setting is updated at once, so later displays show 20
                            // without waiting for a read-back.
                            qx_curReaderSetting.btAryOutputPower = new byte[]{20};
                            Log.i("ajax", "set power ");
                        } else {
                            power.setText(String.valueOf(qx_curReaderSetting.btAryOutputPower[0] & 0xff));
                            Log.i("ajax", "no need set power ");
                        }
                        qx_checkPowerReady = true;
                    } else {
                        Log.i("ajax", "read set power ");
                        power.setText(String.valueOf(qx_curReaderSetting.btAryOutputPower[0] & 0xff));
                    }
                }
            }
        }
    };

    /**
     * Saves beeper model 1 in preferences and applies the quiet beep mode.
     */
    private void setQuite() {
        Beeper.BeepMode mode = Beeper.BeepMode.QUITE;
        PreferenceUtil.commitInt(Beeper.BEEPER_MODEL, 1);
        Beeper.setBeepMode(mode);
    }

    /**
     * Non-numeric input falls back to 0, and the parsed int is cast to byte without a range check,
     * e.g. "300" becomes 44 and "-1" becomes -1, later shown as 255 after masking.
     */
    private void setQXUHFPower(String pwr) {
        byte p;
        try {
            p = (byte) Integer.parseInt(pwr);
        } catch (Exception e) {
            Log.i(TAG2, "power(input error)：" + e.getMessage());
            p = 0;
        }
        qxReader.setOutputPower(qx_curReaderSetting.btReadId, (byte) p);
        qx_curReaderSetting.btAryOutputPower = new byte[]{p};
    }

    public void readPower(View view) {
        qxReader.getOutputPower(qx_curReaderSetting.btReadId);
    }

    public void setPower(View view) {
        String sPower = power.getText().toString();
        setQXUHFPower(sPower);
    }

    /**
     * Sleeps 300 ms on the main thread, then merges EPCs through a HashSet, so the dialog lists
     * each EPC once in the set's iteration order rather than scan order; tags A, B, A give two
     * choices.
     */
    public void showqxMultiUHF() {
        SystemClock.sleep(300);
        // A one-element array lets the anonymous listeners change the chosen index; it starts at
        // 0, so confirming without touching the list picks the first entry.
        final int[] checkedItem = {0};
        Set<String> hs = new HashSet<>();
        for (int i = 0; i < qx_curInventoryBuffer.lsTagList.size(); i++) {
            hs.add(qx_curInventoryBuffer.lsTagList.get(i).strEPC);
        }
        final String[] epcs = hs.toArray(new String[hs.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
        builder.setTitle("检测到多个标签，请选择：");
        builder.setSingleChoiceItems(epcs, checkedItem[0], new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkedItem[0] = which;
            }
        });
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The chosen EPC is written 200 ms later, after the dialog has been dismissed.
                qxDelayLoopHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mScanText.setText(epcs[checkedItem[0]]);
                    }
                }, 200);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();

    }
}
