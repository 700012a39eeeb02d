/*
 * Plays a 100 ms beep on the music stream at full volume for each tag, unless the mode is QUITE.
 * The ToneGenerator is made on the first audible beep and reused afterwards. Both methods lock on
 * the class, so a mode change and a beep never run at the same time.
 */
package com.example.wholeprocess.reader.tools;

import android.media.AudioManager;
import android.media.ToneGenerator;
import android.util.Log;

/**
 * QX 读写器读到标签时的提示音；默认每读到一张标签响一声，QUITE 为静音
 */
public class Beeper {
    /** 保存提示音模式的键，值为 BeepMode 的序号（1 为静音） */
    public static final String BEEPER_MODEL = "beeper_model";

    public enum BeepMode {
        BEEP_PER_TAG,
        QUITE
    }

    private static BeepMode sMode = BeepMode.BEEP_PER_TAG;
    private static ToneGenerator sTone;

    public static synchronized void setBeepMode(BeepMode mode) {
        sMode = mode;
    }

    /** 读到一张标签 */
    public static synchronized void beep() {
        if (sMode == BeepMode.QUITE) {
            return;
        }
        // Creating or starting the tone can throw at runtime; it is caught so a tag read never
        // fails because of sound. sTone stays null after a failed creation, so the next beep tries
        // again.
        try {
            if (sTone == null) {
                sTone = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
            }
            sTone.startTone(ToneGenerator.TONE_PROP_BEEP, 100);
        } catch (RuntimeException e) {
            Log.i("Beeper", "beep failed: " + e.getMessage());
        }
    }
}
