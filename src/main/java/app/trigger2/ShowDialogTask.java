/*
 * Runs on the main thread to show the active dialog and report the step as shown.
 */
package app.trigger2;

import app.video.SoundPlayer;
import app.video.VibrationHelper;

public class ShowDialogTask implements Runnable {
    public final PresentCallback presentCallback;
    public final SoundPlayer soundPlayer;
    public final VibrationHelper vibrationHelper;

    public ShowDialogTask(PresentCallback presentCallback, SoundPlayer soundPlayer, VibrationHelper vibrationHelper) {
        this.presentCallback = presentCallback;
        this.soundPlayer = soundPlayer;
        this.vibrationHelper = vibrationHelper;
    }

    @Override
    public void run() {
        try {
            FlowManager.getInstance().activeDialog.show2();
            FlowLoadCallback callback = presentCallback.flowLoadCallback;
            // Sound and vibration start only when a flow event listener is present, right after
            // onStepShown.
            if (callback.flowEventListener != null) {
                callback.flowEventListener.onStepShown(callback.step.stepId);
                soundPlayer.play();
                vibrationHelper.vibrate();
            }
        } catch (Exception e) {
            // An exception while showing clears the opted-out flag and the active dialog, so a
            // later action finds no dialog to dismiss.
            e.printStackTrace();
            PlotlineSdk.getInstance().setUserOptedOut(false);
            FlowManager.getInstance().activeDialog = null;
        }
    }
}
