package app.video;

import app.engagement.Step;
import app.engagement.VibrationPattern;

import app.plotline.view.DebugLog;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

/**
 * The fields stay null when the pattern is invalid or permission is missing, which turns vibrate
 * and cancelVibration into no-ops.
 */
public class VibrationHelper {

    public Vibrator vibrator;
    public VibrationPattern vibrationPattern;

    public VibrationHelper(Context context, Step step) {
        // Pass the vibration pattern here to play the vibration
        try {
            if (step != null && step.hapticConfig != null && step.hapticConfig.valid && hasVibratePermission(context)) {
                vibrator = context.getSystemService(Vibrator.class);
                vibrationPattern = step.hapticConfig;
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }

    }

    public VibrationHelper(Context context, VibrationPattern pattern) {
        // Pass the vibration pattern here to play the vibration
        try {
            if (pattern != null && pattern.valid && hasVibratePermission(context)) {
                vibrator = context.getSystemService(Vibrator.class);
                vibrationPattern = pattern;
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    public boolean hasVibratePermission(Context context) {
        // Below API 29 this returns true without checking.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return context.checkSelfPermission(android.Manifest.permission.VIBRATE) == android.content.pm.PackageManager.PERMISSION_GRANTED;
        } else {
            return true; // For older versions, we assume permission is granted
        }
    }

    //Function to play vibration
    public void vibrate() {
        // This method is used to play the vibration
        // It uses the VibrationPattern to create a vibration effect
        try {
            // Only plays on API 29 and above. The pattern and amplitude arrays must be the same
            // length, or createWaveform throws, which is caught and logged.
            if (vibrationPattern != null && vibrationPattern.valid &&  Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && vibrator != null) {
                // Repeat index 1 loops back to the second entry, skipping the first after the
                // first pass. -1 plays the waveform once.
                VibrationEffect vibrationEffect = VibrationEffect.createWaveform(vibrationPattern.pattern, vibrationPattern.amplitude, vibrationPattern.repeat ? 1 : -1);
                if (vibrationEffect != null) {
                    vibrator.vibrate(vibrationEffect);
                }
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    // Function to cancel vibration
    public void cancelVibration() {
        // This method is used to cancel the vibration
        // It uses the cancel method of the Vibrator object
        try {
            if (vibrationPattern != null && vibrationPattern.valid && vibrator != null) {
                vibrator.cancel();
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

}
