/*
 * Shows one audio asset as a play button, a loading spinner and a seek bar, and drives playback
 * through the injected XAudioManager. bind stores the model, applies the style and loads the audio
 * with a ViewBinder. The manager uses that binder to switch the view between loading, playing and
 * paused. A click on playButton starts, pauses or stops playback. While playing, audioRunnable
 * polls the position every 10 ms to move the bar forward, and dragging the bar seeks. setStyle
 * must come before bind, and clear removes the polling and listeners.
 */
package com.application.xeropan.views.Content;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.application.xeropan.R;
import com.application.xeropan.core.XAudioManager;
import com.application.xeropan.models.content.ContentAssetModel;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

import java.util.Arrays;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.content_audio)
public class ContentAudio extends LinearLayout {
    Activity activity;

    @Bean
    XAudioManager audioManager;

    @ViewById
    public SeekBar progressBar;

    @ViewById
    ImageView playButton;

    @ViewById
    CircularProgressView progressView;

    @ViewById
    LinearLayout root;

    Handler mHandler = new Handler();
    /**
     * Highest position in ms already shown on the bar. The poller ignores anything not above it, a
     * user drag sets it to the drag target, and setPlayButton resets it to 0.
     */
    protected int lastPosition = 0;
    /**
     * PAUSE makes the toggle pause and keep the position; STOP resets the bar to 0 and stops. It
     * also picks the pause or stop icon.
     */
    protected MediaControlType mediaControlType = MediaControlType.PAUSE;
    protected Style style = Style.NORMAL;

    public enum Style {
        NORMAL,
        DARK,
        CONTENT;
    }

    /**
     * Reschedules itself on mHandler every 10 ms until setPlayButton or clear removes it. It
     * changes nothing while this model is not the one playing.
     */
    Runnable audioRunnable = new Runnable() {
        @Override
        public void run() {
            if(audioManager.isPlaying(model)) {
                int position = audioManager.getCurrentPosition();

                // Only forward movement is shown. A position that jitters back, such as 1190 ms
                // after 1200 ms, is logged and the bar stays at 1200.
                if(position > lastPosition) {
                    lastPosition = position;
                    Log.d("POSITION__", position + "ms");
                    progressBar.setProgress(position);
                } else {
                    Log.d("POSITION__DROP", position + "ms");
                }
            }

            mHandler.postDelayed(this, 10);
        }
    };

    /**
     * Makes initProgress set the bar maximum and seek listener once per bind; bind resets it for
     * the next audio.
     */
    private boolean progressInitialized = false;
    private boolean playIsClickable = true;
    ContentAssetModel model;
    int page;
    private XAudioManager.ViewBinder viewBinder;

    public ContentAudio(Context context) {
        super(context);
    }

    public ContentAudio(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContentAudio(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bind(ContentAssetModel model, Activity activity, int page) {
        bind(model, activity, page, MediaControlType.PAUSE);
    }

    /**
     * Each step is null-checked, so this can run before views are injected. The seek listener
     * comes back only after a new bind, because bind resets progressInitialized.
     */
    public void clear() {
        if (mHandler != null && audioRunnable != null) {
            mHandler.removeCallbacks(audioRunnable);
        }

        if(progressBar != null) {
            progressBar.setOnSeekBarChangeListener(null);
        }

        if(playButton != null) {
            playButton.setOnClickListener(null);
        }
    }

    @AfterViews
    public void init() {
        // Swaps the thumb in on the first pre-draw and then removes the listener, so this runs
        // once. style is read at that moment.
        progressBar.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            public boolean onPreDraw() {
                Resources resources = getResources();
                Drawable bMap = resources.getDrawable(R.drawable.audio_bar_grabber);
                float iconSize = getResources().getDimension(R.dimen.icon_medium);
                // Scales the grabber to 60% of icon_medium on each side, so a 40 px icon gives a
                // 24 by 24 px thumb. The cast needs audio_bar_grabber to be a BitmapDrawable.
                bMap = new BitmapDrawable(resources, Bitmap.createScaledBitmap(((BitmapDrawable) bMap).getBitmap(), (int)(iconSize * 0.6f), (int)(iconSize * 0.6f), true));
                bMap.setBounds(0, 0, bMap.getIntrinsicWidth(), bMap.getIntrinsicHeight());
                if(style.equals(Style.DARK)) {
                    bMap.setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_IN);
                }

                progressBar.setThumb(bMap);

                progressBar.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }

    public void initProgress() {
        if (!progressInitialized) {
            progressInitialized = true;

            // Uses the duration the manager reports when playback first starts after bind. Bar
            // progress then shares units with getCurrentPosition and seekTo.
            progressBar.setMax(audioManager.getDuration());
            progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    Log.d("onProgressChanged", "" + progress);

                    // Only user drags seek. The poller's own setProgress calls also arrive here
                    // and must not feed back into seekTo. lastPosition follows the drag, so a
                    // backward seek is not dropped as jitter.
                    if(fromUser) {
                        lastPosition = progress;
                        audioManager.seekTo(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }
    }

    @Click(R.id.playButton)
    void play() {
        // While disabled by setPlayEnabled(false), clicks do nothing. If this model is not
        // playing, the listener hears first, then the pause icon shows and play starts with this
        // view's binder.
        if(playIsClickable) {
            if (!audioManager.isPlaying(model)) {
                if(listener != null) {
                    listener.onEvent();
                }

                setPauseButton();
                audioManager.play(model, Arrays.asList(viewBinder));
            } else {
                setPlayButton();

                if(mediaControlType.equals(MediaControlType.PAUSE)) {
                    audioManager.pauseCurrent();
                } else {
                    progressBar.setProgress(0);
                    audioManager.stopCurrent();
                }
            }
        }
    }

    @UiThread
    public void setLoadingButton() {
        progressView.setVisibility(VISIBLE);
        playButton.setVisibility(INVISIBLE);
    }

    @UiThread
    public void setPauseButton() {
        progressView.setVisibility(GONE);
        playButton.setVisibility(VISIBLE);

        if(mediaControlType.equals(MediaControlType.PAUSE)) {
            playButton.setImageResource(R.drawable.pause_03);
        } else {
            playButton.setImageResource(R.drawable.stop_03);
        }

        if(style.equals(Style.DARK)) {
            playButton.getDrawable().setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_IN);
        } else {
            playButton.getDrawable().clearColorFilter();
        }

        initProgress();
        // Starts polling unless the activity is missing or finishing. Each call posts another run
        // of audioRunnable.
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(audioRunnable);
        }
    }

    @UiThread
    public void setPlayButton() {
        // After a pause at 5000 ms, this reset lets a resume from there pass the poller's
        // forward-only check.
        lastPosition = 0;
        progressView.setVisibility(GONE);
        playButton.setVisibility(VISIBLE);
        playButton.setImageResource(R.drawable.play_03);
        if(style.equals(Style.DARK)) {
            playButton.getDrawable().setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_IN);
        } else {
            playButton.getDrawable().clearColorFilter();
        }
        mHandler.removeCallbacks(audioRunnable);
    }

    public void setPlayEnabled(boolean enabled) {
        this.playIsClickable = enabled;
    }


    OnStartAudioListener listener;
    public void setStartAudioListener(OnStartAudioListener listener) {
        this.listener = listener;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    /**
     * Pauses the current audio even when mediaControlType is STOP.
     */
    public void stopAudio() {
        setPlayButton();
        audioManager.pauseCurrent();
    }

    /**
     * Needs injected views, since it touches progressBar and root. NORMAL changes nothing here and
     * leaves the existing background.
     */
    public void bind(ContentAssetModel model, Activity activity, int page, MediaControlType mediaControlType) {
        this.mediaControlType = mediaControlType;
        this.model = model;
        this.activity = activity;
        this.page = page;
        progressInitialized = false;
        progressBar.setProgress(0);

        if(style.equals(Style.DARK)) {
            root.setBackgroundColor(getResources().getColor(R.color.ContentAudio_dark_bg));
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.sound_progress_dark));
        }

        if(style.equals(Style.CONTENT)){
            root.setBackgroundColor(getResources().getColor(R.color.progressbarBackground));
        }

        // Maps manager callbacks to the button. loading shows the spinner, play shows the pause or
        // stop icon and starts polling, and pause shows the play icon and stops polling. Slow mode
        // is refused.
        viewBinder = new XAudioManager.ViewBinder() {
            @Override
            public void loading() {
                setLoadingButton();
            }

            @Override
            public void pause() {
                setPlayButton();
            }

            @Override
            public void play() {
                setPauseButton();
            }

            @Override
            public boolean canPlayInSlowMode() {
                return false;
            }
        };
        // Only loads; playback starts on the first click.
        audioManager.loadAudio(model, Arrays.asList(viewBinder));
    }

    public interface OnStartAudioListener {
        void onEvent();
    }

    public enum MediaControlType {
        PAUSE,
        STOP
    }
}
