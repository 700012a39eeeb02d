/*
 * Gives feedback through three outputs: a preloaded sample in a one-stream SoundPool for the scan
 * beep, one lazily created ToneGenerator for the acknowledge, negative and alert tones, and the
 * system Vibrator. The sample loads asynchronously from the constructor. BeepHelper and the load
 * listener share two flags, so a beep requested during loading still plays once loading finishes.
 */
package com.example.wholeprocess.component;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.ToneGenerator;
import android.os.Vibrator;
import android.util.Log;

import com.example.wholeprocess.R;

/**
 * 操作反馈（单例）：扫描提示音、成功音、出错警告音与振动
 */
public class MyErrorHelper {
    private static MyErrorHelper instance;

    private final Context context;
    /**
     * At most one stream plays at a time.
     */
    private final SoundPool soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 5);
    private final int scanSound;
    private boolean scanSoundLoaded = false;
    private boolean beepPending = false;
    private ToneGenerator toneGenerator;

    private MyErrorHelper(Context context) {
        // Uses the application context, because the static singleton would otherwise keep the
        // first caller's Activity alive.
        this.context = context.getApplicationContext();
        // The listener is registered before load is called, so the completion callback cannot be
        // missed.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                // Status 0 means the sample loaded; a failed load leaves scanSoundLoaded false.
                scanSoundLoaded = status == 0;
                if (scanSoundLoaded && beepPending) {
                    pool.play(sampleId, 1, 1, 0, 0, 1);
                }
                beepPending = false;
            }
        });
        scanSound = soundPool.load(this.context, R.raw.scan_new, 1);
    }

    public static synchronized MyErrorHelper getInstance(Context context) {
        if (instance == null) {
            instance = new MyErrorHelper(context);
        }
        return instance;
    }

    /**
     * 收到扫描内容：扫描提示音
     */
    public void BeepHelper() {
        // If loading failed, scanSoundLoaded never becomes true, and each call only sets
        // beepPending.
        if (scanSoundLoaded) {
            // Plays at full volume on both channels, priority 0, with no loop, at normal rate.
            soundPool.play(scanSound, 1, 1, 0, 0, 1);
        } else {
            beepPending = true;   // 第一次用时声音还在加载，加载完再响
        }
    }

    /**
     * 上一条还在处理，本次扫描无效：短促的否定音并振动
     */
    public void HandlingHelper() {
        // Plays a 300 ms tone plus a 200 ms vibration. WarnHelper uses 800 ms for both, and
        // SuccessHelper plays a tone without vibration.
        tone(ToneGenerator.TONE_PROP_NACK, 300);
        vibrate(200);
    }

    /**
     * 操作失败/结果错误：警告音并长振动
     */
    public void WarnHelper() {
        tone(ToneGenerator.TONE_CDMA_ABBR_ALERT, 800);
        vibrate(800);
    }

    /**
     * 操作成功：确认音
     */
    public void SuccessHelper() {
        tone(ToneGenerator.TONE_PROP_ACK, 300);
    }

    private void tone(int toneType, int durationMs) {
        try {
            // Created on first use and reused afterwards; if construction throws, the field stays
            // null and the next call tries again.
            if (toneGenerator == null) {
                toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
            }
            toneGenerator.startTone(toneType, durationMs);
        } catch (RuntimeException e) {
            // 设备无可用音频通道时 ToneGenerator 创建会失败，只记录
            Log.e("MyErrorHelper", "tone: " + e.getMessage());
        }
    }

    private void vibrate(long ms) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // getSystemService can return null, and then no vibration happens.
        if (vibrator == null) {
            return;
        }
        try {
            vibrator.vibrate(ms);
        } catch (SecurityException e) {
            // 清单未声明 android.permission.VIBRATE
            Log.e("MyErrorHelper", "vibrate: " + e.getMessage());
        }
    }
}
