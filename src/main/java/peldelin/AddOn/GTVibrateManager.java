/*
 * Static wrappers over one Android Vibrator kept in a static field. The constructor must run
 * before any start or stop call, since they all use that field and throw a NullPointerException
 * while it is null; a later construction replaces the shared instance.
 */
package peldelin.AddOn;

import android.os.Vibrator;
import android.util.Log;

import java.util.Arrays;

public class GTVibrateManager {
    static Vibrator vibrator;

    /**
     * The int duration in milliseconds is widened to long for Vibrator.vibrate.
     */
    public static void vibrateStart(int lVibrateTime) {
        start(lVibrateTime);
    }

    public static void vibrateStart(long[] alVibrateTime, int uRepeatIndex) {
        start(alVibrateTime, uRepeatIndex);
    }

    public static void vibrateStop() {
        stop();
    }

    public GTVibrateManager(Vibrator systemVibrator) {
        vibrator = systemVibrator;
    }

    public static void start(int lVibrateTime) {
        vibrator.vibrate(lVibrateTime);
    }

    public static void start(long[] alVibrateTime, int uRepeatIndex) {
        Log.e("trace" , "vibrateArray = " + Arrays.toString(alVibrateTime));
        Log.e("trace","uRepeatTime" + uRepeatIndex);

        //pattern 为交替的等待/震动时长(毫秒)，uRepeatIndex 为重复起始下标，-1 表示不重复
        vibrator.vibrate(alVibrateTime, uRepeatIndex);
    }

    public static void stop() {
        vibrator.cancel();
    }
}
