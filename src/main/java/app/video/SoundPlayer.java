/*
 * Plays a step's cached audio file through a MediaPlayer. The constructor only creates the player
 * when the step has an audio URL, is enabled and its layout tree holds no VIDEO node; otherwise
 * sourcePath stays null and play returns at once. play prepares and starts the player only once
 * until stop resets it.
 */
package app.video;

import app.engagement.SlideNode;
import app.engagement.Step;
import app.plotline.view.DebugLog;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

public class SoundPlayer {
    String sourcePath;
    private MediaPlayer player;

    public boolean started = false;

    public SoundPlayer(Context context, Step step) {
        // Any of these early returns leaves both sourcePath and player null, so play, stop and
        // release do nothing.
        if (step.audioUrl.isEmpty()) return;
        if (!step.enabled) return;
        if(containsVideo(step.layout)) return;

        sourcePath = ViewUtils.getCachedFilePath(context, step.audioUrl);
        player = new MediaPlayer();

        // While looping, playback does not complete, so the stop listener below only runs for
        // non-looping audio.
        if(step.audioRepeat){
            player.setLooping(true);
        }
        // Stopping on completion resets the player and clears started, so a later play prepares
        // the file again.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stop();
            }
        });
    }

    /**
     * Walks the layout tree depth first and returns true at the first node whose type is exactly
     * VIDEO.
     */
    private Boolean containsVideo(SlideNode layout){
        if(layout == null)return false;
        if(layout.type.equals("VIDEO")) return true;

        for(SlideNode node : layout.children){
            if(containsVideo(node)) return true;
        }

        return false;
    }

    public void play() {
        // The started check keeps a second play from calling setDataSource on a player already in
        // use.
        if (sourcePath == null || sourcePath.isEmpty())return;
        if(started) return;

        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(sourcePath);
            // prepare runs synchronously; on an IOException the failure is logged and started
            // stays false.
            player.prepare();
            player.start();
            started = true;
        } catch (IOException e) {
            DebugLog.logException(e);
        }
    }

    public void stop() {
        if(started) {
            player.stop();
            // reset returns the player to its idle state, which play needs before it can set the
            // data source again.
            player.reset();
            started = false;
        }
    }

    /**
     * Frees the player once its step is gone. No play() may follow.
     */
    public void release() {
        if (player != null) {
            player.release();
        }
    }
}
