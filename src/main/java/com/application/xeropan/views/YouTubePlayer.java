/*
 * Embeds a YouTube player that plays a video from the asset's start time to its end time, with
 * buttons to start at normal or 0.75x speed. bind registers a player listener, ties the player to
 * the XActivity lifecycle and cues the video once the player is ready. The play buttons get click
 * handlers only when the VIDEO_CUED state arrives. Pressing one sets the speed, starts playback
 * and fades the speed chooser out. At the end time the listener pauses, re-cues the clip and fades
 * the chooser back in with the buttons disabled, so each play runs from the start time.
 */
package com.application.xeropan.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.application.xeropan.R;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.core.XAudioManager_;
import com.application.xeropan.models.content.ContentAssetModel;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.ui.views.YouTubePlayerSeekBar;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.youtube_player)
public class YouTubePlayer extends ConstraintLayout {

    /**
     * Set from the constructors. bind and stopVideo cast it to XActivity, so the view must be
     * created with an XActivity context.
     */
    Context context;
    @ViewById
    YouTubePlayerView youtubePlayer;
    @ViewById
    ConstraintLayout youtubeContainer;
    ContentAssetModel assetDTO;
    ProgressBar progressBar;
    YouTubePlayerSeekBar seekBar;
    @ViewById
    FrameLayout playButton;
    @ViewById
    FrameLayout slowPlayButton;
    @ViewById
    ConstraintLayout youtubePlayerSpeedChooser;
    OnStartVideoListener listener;
    /**
     * Holds the most recent speed listener so the next speed press can remove it before adding
     * another.
     */
    AbstractYouTubePlayerListener speedReadyListener;

    public YouTubePlayer(Context context) {
        super(context);
        init(context);
    }

    public YouTubePlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public YouTubePlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @UiThread
    void cueVideoOnUiThread(com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer youTubePlayer, String youtubeVideoId, int startTime) {
        // Reads the video id and start time from assetDTO when the task runs, 500 ms after the
        // call, on the main looper.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            youTubePlayer.cueVideo(assetDTO.getYoutubeVideoId(), assetDTO.getStartTime());
        }, 500);
    }

    /**
     * The two buttons differ only in speed, 1x or 0.75x. These handlers are installed on each
     * VIDEO_CUED state and removed by showPlaybackSpeedUI, so a press can only start a cued video.
     */
    private void setOnClickListenerForPlayButtons() {
        playButton.setOnClickListener(view -> {
            setPlaybackSpeedAndStart(1f);
            hidePlaybackSpeedUI();
            setYoutubePlayerControllersVisibility(View.VISIBLE);
        });

        slowPlayButton.setOnClickListener(view -> {
            setPlaybackSpeedAndStart(.75f);
            hidePlaybackSpeedUI();
            setYoutubePlayerControllersVisibility(View.VISIBLE);
        });
    }

    /**
     * progressBar and seekBar are shown and hidden together, and each is skipped while null.
     */
    private void setYoutubePlayerControllersVisibility(int visibility) {
        if(progressBar != null) {
            progressBar.setVisibility(visibility);
        }

        if(seekBar != null) {
            seekBar.setVisibility(visibility);
        }
    }

    public void setListener(OnStartVideoListener listener) {
        this.listener = listener;
    }

    /**
     * Needs injected views. Controllers stay hidden until a speed is chosen. Each call adds
     * another player listener and lifecycle observer.
     */
    public void bind(ContentAssetModel assetDTO) {
        this.assetDTO = assetDTO;

        setYoutubePlayerControllersVisibility(View.GONE);

        youtubePlayer.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
            @Override
            public void onCurrentSecond(com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer youTubePlayer, float second) {
                super.onCurrentSecond(youTubePlayer, second);

                // An end time of 0 means no limit. With an end time of 30, the first report at 30
                // s or later pauses, re-cues at the start time and shows the chooser again.
                if(second >= assetDTO.getEndTime() && assetDTO.getEndTime() != 0) {
                    youTubePlayer.pause();
                    cueVideoOnUiThread(youTubePlayer, assetDTO.getYoutubeVideoId(), assetDTO.getStartTime());
                    showPlaybackSpeedUI();
                }
            }

            @Override
            public void onPlaybackRateChange(com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer youTubePlayer, float playbackRate) {
                super.onPlaybackRateChange(youTubePlayer, playbackRate);
                Log.d("PLAYBACK", "Playback changed to:" + playbackRate);
            }

            @Override
            public void onStateChange(com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer youTubePlayer, PlayerConstants.PlayerState state) {
                super.onStateChange(youTubePlayer, state);
                Log.d("YT_PLAYER", "State: " + state);

                // Stops any audio from the app's audio manager so the two never play together.
                // Failures there are swallowed, so the listener is still notified.
                if(state == PlayerConstants.PlayerState.PLAYING) {
                    try {
                        XAudioManager_.getInstance_(context).stopCurrent();
                    } catch (Exception e) {

                    }

                    if (listener != null) {
                        listener.onEvent();
                    }
                }

                // The buttons work again only after a cue finishes, whether from the first cue in
                // bind or the re-cue at the end time.
                if(state == PlayerConstants.PlayerState.VIDEO_CUED) {
                    setOnClickListenerForPlayButtons();
                }
            }

            @Override
            public void onVideoDuration(com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer youTubePlayer, float duration) {
                super.onVideoDuration(youTubePlayer, duration);
            }
        });

        ((XActivity) context).getLifecycle().addObserver(youtubePlayer);
        youtubePlayer.clearCacheAndReInitYoutubePlayer();
        // The first cue waits until the player is ready after the re-initialisation above.
        youtubePlayer.getYouTubePlayerWhenReady(youTubePlayer -> {
            cueVideoOnUiThread(youTubePlayer, assetDTO.getYoutubeVideoId(), assetDTO.getStartTime());
        });
    }

    /**
     * Sets the rate before play so the clip starts at the chosen speed. Removing the previous
     * speedReadyListener keeps repeated presses from piling up listeners.
     */
    void setPlaybackSpeedAndStart(float playSpeed) {
        youtubePlayer.getYouTubePlayerWhenReady(youTubePlayer -> {
            youTubePlayer.setPlaybackRate(playSpeed);
            if (speedReadyListener != null) {
                youTubePlayer.removeListener(speedReadyListener);
            }
            speedReadyListener = new AbstractYouTubePlayerListener() {
                @Override
                public void onReady(com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer youTubePlayer) {
                    super.onReady(youTubePlayer);
                }
            };
            youTubePlayer.addListener(speedReadyListener);
            youTubePlayer.play();
        });
    }

    /**
     * The pause is posted to the UI thread and waits for the player, so it can run after this
     * method returns.
     */
    public void stopVideo() {
        ((XActivity) context).runOnUiThread(() -> {
            youtubePlayer.getYouTubePlayerWhenReady( youTubePlayer -> {
                youTubePlayer.pause();
            });
        });
    }

    /**
     * Fades from the current alpha to 0 over 100 ms, then sets GONE so the hidden chooser takes no
     * touches. A cancelled fade only zeroes the alpha.
     */
    private void hidePlaybackSpeedUI() {
        AnimatorSet animatorSet = new AnimatorSet();
        Animator fade = ObjectAnimator.ofFloat(youtubePlayerSpeedChooser, View.ALPHA, youtubePlayerSpeedChooser.getAlpha(), 0);
        fade.setInterpolator(new LinearInterpolator());
        fade.setDuration(100);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                youtubePlayerSpeedChooser.setAlpha(0f);
                youtubePlayerSpeedChooser.setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                youtubePlayerSpeedChooser.setAlpha(0f);

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.play(fade);
        animatorSet.start();
    }

    final void showPlaybackSpeedUI() {
        // Disable the play buttons until the video is cued again.
        playButton.setOnClickListener(null);
        slowPlayButton.setOnClickListener(null);

        AnimatorSet animatorSet = new AnimatorSet();
        // Fades to full alpha over 200 ms. The chooser becomes VISIBLE when the animation starts,
        // so the fade can be seen.
        Animator fade = ObjectAnimator.ofFloat(youtubePlayerSpeedChooser, View.ALPHA, youtubePlayerSpeedChooser.getAlpha(), 1);
        fade.setInterpolator(new LinearInterpolator());
        fade.setDuration(200);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                youtubePlayerSpeedChooser.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {
                youtubePlayerSpeedChooser.setAlpha(1f);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.play(fade);
        animatorSet.start();
    }

    /**
     * The pause inside stopVideo is queued to the UI thread, while release runs at once.
     */
    public void clear() {
        stopVideo();
        youtubePlayer.release();
    }

    /**
     * Called from every constructor; it sets only context.
     */
    public void init(Context context) {
        this.context = context;
    }

    public interface OnStartVideoListener {
        void onEvent();

    }
}
