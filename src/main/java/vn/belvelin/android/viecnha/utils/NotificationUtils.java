/*
 * Gives the user a short notification cue: a beep on the notification stream at full volume, or a
 * 500 ms vibration.
 */
package vn.belvelin.android.viecnha.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

public class NotificationUtils {

	public static void playBeep(Context context) {
		new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME)
				.startTone(ToneGenerator.TONE_PROP_BEEP);
	}

	public static void vibrate(Context context) {
		((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
	}
}
