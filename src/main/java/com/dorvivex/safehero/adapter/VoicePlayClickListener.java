/*
 * Plays a chat voice message when its view is clicked and animates the speaker icon while the
 * audio runs. The static isPlaying flag and currentPlayListener are shared by all instances, so a
 * new click stops the previous clip before anything else. When the file is not on disk and the
 * message is direct 0 with a status other than 2, it is downloaded to the local path and its
 * status is set to 2 in memory and through MessageDao; hearing it then takes another click. The
 * first play of an unread direct-0 message marks it read, hides its unread marker and stores the
 * change.
 */
package com.dorvivex.safehero.adapter;

import com.dorvivex.safehero.Constants;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.seltador.etshx2.R;
import com.dorvivex.safehero.data.Message;
import com.dorvivex.safehero.data.dao.MessageDao;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class VoicePlayClickListener implements View.OnClickListener {
    private static final String TAG = VoicePlayClickListener.class.getSimpleName();
    /**
     * Shared by all instances; set to true when playVoice starts a clip and back to false in
     * stopPlayVoice.
     */
    public static boolean isPlaying = false;
    /**
     * The instance whose clip is playing; onClick relies on it being set whenever isPlaying is
     * true.
     */
    public static VoicePlayClickListener currentPlayListener = null;
    private AnimationDrawable voiceAnimation = null;
    private MediaPlayer mediaPlayer = null;
    private Message voiceMessage = null;
    private Context ctx;
    private ImageView voiceIconView = null;
    private ImageView unreadImageView;
    private MessageDao msgDao;
    private FinalHttp finalHttp;

    /**
     * iv_talk shows the speaker icon and its animation; readImageView is the unread marker hidden
     * on first playback.
     */
    public VoicePlayClickListener(Context ctx, Message message, ImageView iv_talk, ImageView readImageView) {
        this.voiceMessage = message;
        this.ctx = ctx;
        this.voiceIconView = iv_talk;
        unreadImageView = readImageView;
        msgDao = new MessageDao(ctx);
        finalHttp = new FinalHttp();
        finalHttp.configRequestExecutionRetryCount(1);
    }

    @Override
    public void onClick(View v) {
        // Stops whichever listener is playing, possibly this one, before anything else, so the new
        // clip does not overlap the old one.
        if (isPlaying) {
            currentPlayListener.stopPlayVoice();
        }
        String localUrl = voiceMessage.getLocalUrl();
        File localFile = new File(localUrl);
        if (localFile.exists() && localFile.isFile()) {   //本地文件存在
            playVoice(localUrl);
        } else {                 //文件不存在
            Log.i(TAG, "语音文件不存在");
            // incoming voice not yet downloaded: fetch it to the local path
            if (voiceMessage.getDirect() == 0) {
                // Status 2 marks a completed download, so a message already at 2 is not fetched
                // again.
                if (voiceMessage.getStatus() != 2) {
                    // The message's remoteUrl is appended to the service base URL to form the
                    // download address.
                    String url = Constants.BASE_SERVICE_URL + voiceMessage.getRemoteUrl();
                    finalHttp.download(url, voiceMessage.getLocalUrl(), new AjaxCallBack<File>() {

                        @Override
                        public void onSuccess(File t) {
                            super.onSuccess(t);
                            // Both the in-memory message and its table row are set to 2; playback
                            // is not started here, so the user clicks again to hear the clip.
                            voiceMessage.setStatus(2);
                            msgDao.updateStatus(voiceMessage.getMsgid(), "2");
                        }

                        // A failed download leaves the status unchanged, so the next click tries
                        // again.
                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                            super.onFailure(t, errorNo, strMsg);
                        }
                    });
                }

            }


        }


    }


    /**
     * Puts back the still icon for the message's direction and ends playback. It expects
     * showAnimation to have run first so that voiceAnimation is set.
     */
    public void stopPlayVoice() {
        voiceAnimation.stop();
        if (voiceMessage.getDirect() == 0) {
            voiceIconView.setImageResource(R.drawable.im_voice_other_anim3);
        } else {
            voiceIconView.setImageResource(R.drawable.im_voice_self_anim3);
        }

        // stop play voice
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }

        // Clearing the shared flag means the next click does not try to stop this listener again.
        isPlaying = false;

    }

    // show the voice playing animation
    private void showAnimation() {
        if (voiceMessage.getDirect() == 0) {
            voiceIconView.setImageResource(R.anim.voice_from_icon);
        } else {
            voiceIconView.setImageResource(R.anim.voice_to_icon);
        }
        // Setting the anim resource as the image yields an AnimationDrawable, which is read back
        // and cast so its frames can be started.
        voiceAnimation = (AnimationDrawable) voiceIconView.getDrawable();
        voiceAnimation.start();
    }

    /**
     * Does nothing if the path is missing. Otherwise it sets up, in order, the player, the shared
     * flag and current listener, the read state and the animation.
     */
    public void playVoice(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {

            AudioManager audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
            mediaPlayer = new MediaPlayer();

            // Plays through the loudspeaker in normal mode.
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(true);
            try {
                mediaPlayer.setDataSource(filePath);
                mediaPlayer.prepare();
            } catch (Exception e) {
                e.printStackTrace();
                // A file that cannot be prepared (corrupt or partly written) is not played.
                mediaPlayer.release();
                mediaPlayer = null;
                return;
            }
            // The player is released and cleared before stopPlayVoice runs, so stopPlayVoice does
            // not stop or release it a second time.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                    stopPlayVoice(); // stop animation

                }

            });
            // The flag and current listener are set before start so that a click during playback
            // can stop this clip.
            isPlaying = true;
            currentPlayListener = this;
            mediaPlayer.start();
            if (voiceMessage.getDirect() == 0) {
                // Only the first play of a direct-0 message with unread 0 sets unread to 1 and
                // saves it.
                if (voiceMessage.getUnread() == 0) {
                    voiceMessage.setUnread(1);
                    unreadImageView.setVisibility(View.GONE);
                    msgDao.updateUnReadStatus(voiceMessage.getMsgid(), String.valueOf(1));
                }

            }
            // The animation starts last; stopPlayVoice stops it on completion or when another
            // click comes in.
            showAnimation();
        }
    }
}
