/*
 * Shows one page of lesson content in a pager-style fragment. Text blocks are built as web views,
 * and audio and video assets become player views, all stacked in position order inside a scrolling
 * container. The data comes in through bind. Either afterViews (when the page is already visible)
 * or setUserVisibleHint (after a 400 ms delay) calls startLoading, which runs init once. After a
 * further 400 ms, init fades the content in, and the end of that fade sets up the sticky header.
 * The done button shares buttonState with showHelp and hideHelp: it either moves to the next page
 * or closes the methodic help panel, which cross-fades with the content.
 */
package com.application.xeropan.uielements;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.application.xeropan.ContentActivity;
import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication;
import com.application.xeropan.core.ResourceManager;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.core.event.ExpressionPopupShownEvent;
import com.application.xeropan.core.event.ShowLessonMethodicEvent;
import com.application.xeropan.dkt.SessionManager;
import com.application.xeropan.models.content.ContentAssetModel;
import com.application.xeropan.models.content.ContentModel;
import com.application.xeropan.models.content.ContentTextModel;
import com.application.xeropan.models.content.ContentsVM;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.enums.AssetType;
import com.application.xeropan.models.enums.LessonType;
import com.application.xeropan.net.AnalyticsManager;
import com.application.xeropan.tests.view.TestHelpContainerView;
import com.application.xeropan.utils.RunTask;
import com.application.xeropan.views.ButtonView;
import com.application.xeropan.views.Content.ContentAudio;
import com.application.xeropan.views.Content.ContentAudio_;
import com.application.xeropan.views.Content.ContentVideoAudioSwitcher;
import com.application.xeropan.views.Content.ContentVideoAudioSwitcher_;
import com.application.xeropan.views.Content.ContentWebView;
import com.application.xeropan.views.Content.ContentWebView_;
import com.application.xeropan.views.LoadingIconView;
import com.application.xeropan.views.XStickyScrollView;
import com.application.xeropan.views.YouTubePlayer;
import com.application.xeropan.views.YouTubePlayer_;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;

/**
 * Registered on the ServiceBus from onCreate to onDestroy, so its subscriber methods get events
 * for the whole life of the fragment, not only while it is visible.
 */
@EFragment(R.layout.content_container)
public class ContentContainer extends Fragment {

    @ViewById
    RelativeLayout root;
    @ViewById
    ImageView doctor;
    @ViewById
    LinearLayout textContainer;
    @ViewById
    ButtonView doneButton;
    @ViewById
    XStickyScrollView scrollView;
    @ViewById
    LinearLayout container;
    @ViewById
    LinearLayout arrowContainer;
    @ViewById
    TextView title;
    @ViewById
    ImageView arrow;
    @ViewById
    RelativeLayout scrollContentRoot;
    @ViewById
    RelativeLayout contentView;
    @ViewById
    TestHelpContainerView helpTextContainer;
    @ViewById
    LoadingIconView loadingIcon;
    @ViewById
    LinearLayout shareLessonContentButton;

    @App
    XeropanApplication app;

    /**
     * Set once the views are injected; setUserVisibleHint checks it so it never schedules loading
     * before the views exist.
     */
    boolean afterViews = false;
    /**
     * Set only after init passes its null checks, so an init that returns early can be retried on
     * a later startLoading.
     */
    boolean afterInit = false;

    @Bean
    AnalyticsManager analyticsManager;

    /**
     * NEXT means the done button stops video and advances to the next page. BACK_TO_LESSON means
     * the help panel is showing and the button closes it. Only the end callbacks of the showHelp
     * and hideHelp fades change it.
     */
    private ButtonState buttonState = ButtonState.NEXT;
    ContentsVM contents;

    /**
     * Passed through to every ContentAudio that init builds.
     */
    int pageId = 0;

    /**
     * Both fields point at the last video asset built in init; stopAllVideo, onPause and clear act
     * only on that player.
     */
    YouTubePlayer youTubePlayer;
    FrameLayout youTubeFrameLayout;

    /**
     * These two flags decide whether init adds the audio/video switcher and which view
     * initStickyHeader pins.
     */
    boolean hasVideo;
    boolean hasAudio = false;

    /**
     * The most recently built audio view, used as the sticky header when the page has audio but no
     * video.
     */
    ContentAudio contentAudio;

    @Bean
    SessionManager sessionManager;

    /**
     * Duration in milliseconds of each half of the help cross-fade, so a full swap takes 300 ms.
     */
    protected static final int FADE_DURATION = 150;
    /**
     * Key passed with the "TestInfo." prefix to look up the methodic help text.
     */
    private String infoTextKey = "content";


    @Bean
    protected ResourceManager resourceManager;

    /**
     * Set when setUserVisibleHint schedules loading, so afterViews does not start a second load
     * for the same page.
     */
    private boolean loadingStarted = false;

    private Display display;

    /**
     * Must be called before init runs: init returns early while lessonDTO is null and reads
     * contents without a null check.
     */
    public void bind(ContentsVM contents, LessonDTO lessonDTO, int pageId) {
        this.contents = contents;

        this.lessonDTO = lessonDTO;
        this.pageId = pageId;
    }

    /**
     * Wires the done button and starts loading at once if the page is already visible and no
     * delayed load has been scheduled yet.
     */
    @AfterViews
    public void afterViews() {

        afterViews = true;

        // One button serves two roles. In NEXT state it stops the video before telling the
        // activity to advance; otherwise it only closes the help panel.
        doneButton.bind(getResources().getString(R.string.next), view -> {

            if (buttonState == ButtonState.NEXT) {
                stopAllVideo();
                getContentActivity().next();
            } else {
                hideHelp();
            }
        });

        doneButton.setEnableProgressBar(false);

        if (!loadingStarted && getUserVisibleHint()) {
            startLoading();
        }

    }

    /**
     * Fades contentView from its current alpha to fully opaque over 500 ms. The local copy of the
     * field guards against the views not being injected.
     */
    @UiThread
    public void animateIn() {
        RelativeLayout contentView = this.contentView;
        if (contentView != null) {
            ObjectAnimator animation = ObjectAnimator.ofFloat(contentView, "alpha", contentView.getAlpha(), 1.0f);
            animation.setDuration(500);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animat) {

                }

                // The sticky header is set up only after the fade ends. By then the views have
                // been laid out, so the getTop offsets it reads are real.
                @Override
                public void onAnimationEnd(Animator animat) {
                    LoadingIconView loadingIcon = ContentContainer.this.loadingIcon;
                    if (loadingIcon != null) {
                        loadingIcon.stopAnimation();
                    }
                    initStickyHeader();
                }

                @Override
                public void onAnimationCancel(Animator animat) {
                    ContentContainer.this.loadingIcon.stopAnimation();
                }

                @Override
                public void onAnimationRepeat(Animator animat) {

                }
            });
            animation.start();
        }
    }

    // Renumbers text and asset models so their positions are consecutive in sorted order
    private void correctContentModelPositions(){

        List<ContentModel> allContentModels = new ArrayList<>();
        allContentModels.addAll(contents.getContents());
        allContentModels.addAll(contents.getAssets());
        Collections.sort(allContentModels, new ContentModelComparator());
        int newPosition = 0;
        while (newPosition < allContentModels.size()){
            ContentModel contentModel = allContentModels.get(newPosition);

            for (ContentTextModel contentTextModel : contents.getContents()){
                if(contentTextModel.getId() == contentModel.getId()){
                    contentTextModel.setPosition(newPosition);
                }
            }
            for (ContentAssetModel contentAssetModel : contents.getAssets()) {
                if(contentAssetModel.getId() == contentModel.getId()){
                    contentAssetModel.setPosition(newPosition);
                }
            }

            newPosition++;
        }

    }

    /**
     * Returns true at the first IMAGE asset; an empty asset list gives false.
     */
    private boolean getHasImage() {
        for (ContentAssetModel asset : this.contents.getAssets()) {
            if (asset.getAssetType() == AssetType.IMAGE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Releases the page's players. The video frame is detached and emptied, and its player loses
     * its listener before being cleared. Every audio and web view child is then cleared before the
     * container drops all its children. Each view field is null-checked, so this is harmless
     * before the views are injected.
     */
    public void clear() {

        if (container != null) {
            container.removeView(youTubeFrameLayout);
        }

        if (youTubeFrameLayout != null) {
            youTubeFrameLayout.removeAllViews();
            youTubeFrameLayout = null;
        }

        if (youTubePlayer != null) {
            youTubePlayer.setListener(null);
            youTubePlayer.clear();
            youTubePlayer = null;
        }


        if (scrollView != null) {
            scrollView.setOnGenericMotionListener(null);
        }

        if (container != null) {

            for (int i = 0; i < container.getChildCount(); i++) {
                if (container.getChildAt(i) instanceof ContentAudio) {
                    ((ContentAudio) container.getChildAt(i)).clear();
                } else if (container.getChildAt(i) instanceof ContentWebView) {
                    ((ContentWebView) container.getChildAt(i)).clear();
                }
            }
            container.removeAllViews();

        }
    }

    public ButtonState getButtonState() {
        return buttonState;
    }

    /**
     * Casts the host activity, so this fragment must be hosted by a ContentActivity; getActivity
     * gives null once the fragment is detached.
     */
    protected ContentActivity getContentActivity() {
        return (ContentActivity) getActivity();
    }


    /**
     * Fades the help panel out over FADE_DURATION. When that fade ends, the views swap visibility,
     * the content fades back in, and the button returns to NEXT with its "next" label.
     */
    public void hideHelp() {

        Animator hideOld = ObjectAnimator.ofFloat(helpTextContainer, "alpha", 1f, 0f);
        final Animator showNew = ObjectAnimator.ofFloat(container, "alpha", 0f, 1f);
        hideOld.setDuration(FADE_DURATION);
        showNew.setDuration(FADE_DURATION);
        hideOld.start();

        hideOld.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // NOP
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                container.setVisibility(View.VISIBLE);
                helpTextContainer.setVisibility(View.GONE);

                showNew.start();
                buttonState = ButtonState.NEXT;
                doneButton.setText(ContentContainer.this.getResources().getString(R.string.next));
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // NOP
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // NOP
            }
        });

        // Restores the share button hidden by showHelp, except for DKT members, who keep it
        // invisible as in init.
        if(shareLessonContentButton != null){
            if(sessionManager.isDktMember()){
                shareLessonContentButton.setVisibility(View.INVISIBLE);
            }else{
                shareLessonContentButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Picks the view that the scroll view pins while scrolling. The video frame wins whenever
     * there is video, with or without audio. The start offset is the container's top plus the
     * child's top inside it; for example, a container at 120 with the frame at 0 gives 120. With
     * neither video nor audio, nothing is pinned.
     */
    private void initStickyHeader() {
        if (hasVideo && !hasAudio) {
            if(youTubeFrameLayout != null && scrollView != null){
                int scrollContainerStartY = container.getTop() + youTubeFrameLayout.getTop();
                scrollView.initHeaderView(youTubeFrameLayout, scrollContainerStartY);
            }
        } else if (hasAudio && !hasVideo) {
            if(contentAudio != null && scrollView != null){
                int scrollContainerStartY = container.getTop() + contentAudio.getTop();
                scrollView.initHeaderView(contentAudio, scrollContainerStartY);
            }
        } else if (hasVideo && hasAudio) {
            if(youTubeFrameLayout != null && scrollView != null){
                int scrollContainerStartY = container.getTop() + youTubeFrameLayout.getTop();
                scrollView.initHeaderView(youTubeFrameLayout, scrollContainerStartY);
            }
        }
    }

    /**
     * Full heights remembered for the switcher's animations. audioHeight is measured on the audio
     * view's first layout, and videoHeight when the video is collapsed, so expanding restores the
     * height seen before the last collapse.
     */
    private int videoHeight = 0;
    private int audioHeight = 0;
    /**
     * Builds all of the page's views once. It lays out the models in position order, adds the
     * switcher when both audio and video exist, sets the title, and schedules the fade-in. It does
     * nothing until bind has supplied a lesson and the scroll view exists.
     */
    public void init() {

        Log.d("CONTENT_TUTOR" , "init");

        if (lessonDTO == null || scrollView == null) {
            return;
        }

        afterInit = true;

        // Returning false leaves generic motion events unconsumed, so the scroll view still
        // handles them.
        scrollView.setOnGenericMotionListener((v, event) -> {
            return false;
        });

        display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        if(shareLessonContentButton != null && sessionManager.isDktMember()){
            shareLessonContentButton.setVisibility(View.INVISIBLE);
        }

        hasVideo = false;

        List<View> orderedViews = new ArrayList<>();

        getHasImage();

        // Must run before the loop, which walks positions 0 to getAllContentsSize() - 1 and only
        // finds models whose positions are consecutive.
        correctContentModelPositions();

        boolean contentTitleAdded = false;

        // For each position, texts are placed before assets, so a text and an asset sharing a
        // position appear text first.
        for (int j = 0; j < contents.getAllContentsSize(); j++) {

            for (ContentTextModel contentTextModel : contents.getContents()) {
                if (j == contentTextModel.getPosition()) {

                    ContentWebView webView = ContentWebView_.build(getActivity());
                    String text = contentTextModel.getText();
                    // Translation paragraphs become spans. Note that the second replacement turns
                    // every closing p tag in the text into a closing span, not only the
                    // translation's.
                    if (text.contains("contentTranslation")) {
                        text = text.replaceAll("<p id=\"contentTranslation\">", "<span id=\"contentTranslation\">");
                        text = text.replaceAll("</p>", "</span>");
                    }
                    // Only the first text block gets the extra title prefix, which is empty for
                    // lesson types other than the four in getExtraTitle.
                    if (!contentTitleAdded) {
                        contentTitleAdded = true;
                        webView.bind("<div class=\"content\">" + getExtraTitle() + text + "</div>");
                    } else {
                        webView.bind("<div class=\"content\">" + text + "</div>");
                    }
                    orderedViews.add(webView);
                }
            }

            for (ContentAssetModel contentAsset : contents.getAssets()) {
                if (j == contentAsset.getPosition()) {
                    if (contentAsset.getAssetType() == AssetType.AUDIO) {
                        Log.d("CONTENT-->", "In assets loop: it is audio");
                        hasAudio = true;
                        contentAudio = ContentAudio_.build(getActivity());
                        contentAudio.setStyle(ContentAudio.Style.CONTENT);
                        contentAudio.bind(contentAsset, getActivity(), pageId);
                        // Starting any audio stops all audio and the video first, so only one
                        // source plays at a time.
                        contentAudio.setStartAudioListener(() -> {
                            stopAllAudio();
                            stopAllVideo();
                        });
                        // Audio views are inserted at the front, not in position order; several
                        // audio assets would end up in reverse order at the top.
                        orderedViews.add(0, contentAudio);
                    } else if (contentAsset.getAssetType() == AssetType.VIDEO || contentAsset.getAssetType() == AssetType.YOUTUBE) {
                        hasVideo = true;
                        // The frame takes the full screen width with a 16:9 height, truncated; for
                        // example, a 1080 px width gives 1080 / 16 * 9 = 607.5, so 607 px.
                        Point size = new Point();
                        ((XActivity)getContext()).getWindowManager().getDefaultDisplay().getSize(size);
                        int pWidth = size.x;

                        youTubeFrameLayout = new FrameLayout(getContext());
                        youTubeFrameLayout.setTag("sticky");
                        youTubeFrameLayout.setLayoutParams(new LinearLayout.LayoutParams(pWidth, (int) ((double) pWidth / (double) 16 * 9)));
                        orderedViews.add(youTubeFrameLayout);

                        youTubePlayer = YouTubePlayer_.build(getContext());
                        youTubeFrameLayout.addView(youTubePlayer);

                        youTubePlayer.bind(contentAsset);
                        // Starting the video stops every audio view in the container.
                        youTubePlayer.setListener(() -> stopAllAudio());
                    }
                }
            }
        }

        // The switcher is added only when both media kinds exist and is placed at index 0, so it
        // sits above the audio views.
        if (hasVideo && hasAudio) {
            ContentVideoAudioSwitcher switcher = ContentVideoAudioSwitcher_.build(getContext());
            // When onSilent is true, the video frame collapses to 0 and the audio view grows from
            // 0 to audioHeight, each over 500 ms; false reverses this. The switcher's state is set
            // only when each animation ends, and it is set once per animated view.
            switcher.bind((compoundButton, onSilent) -> {
                if (onSilent) {
                    for (View header : orderedViews) {
                        if (header instanceof FrameLayout) {
                            // The collapse starts from the frame's current measured height, which
                            // is saved so the reverse animation can expand back to it.
                            videoHeight = header.getMeasuredHeight();
                            ValueAnimator hideVideoHeaderAnim = ValueAnimator.ofInt(videoHeight, 0);
                            hideVideoHeaderAnim.addUpdateListener(animation -> {
                                int newHeight = (int) animation.getAnimatedValue();
                                header.getLayoutParams().height = newHeight;
                                header.requestLayout();
                            });
                            hideVideoHeaderAnim.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    switcher.setOnSilent(true);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            });
                            hideVideoHeaderAnim.setDuration(500);
                            hideVideoHeaderAnim.start();
                        }

                        if (header instanceof ContentAudio) {
                            // audioHeight comes from the one-time layout listener below; it is
                            // still 0 if that listener has not run yet.
                            ValueAnimator showAudioHeaderAnim = ValueAnimator.ofInt(0, audioHeight);
                            showAudioHeaderAnim.addUpdateListener(animation -> {
                                int newHeight = (int) animation.getAnimatedValue();
                                header.getLayoutParams().height = newHeight;
                                header.requestLayout();
                            });
                            showAudioHeaderAnim.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    switcher.setOnSilent(true);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            });
                            showAudioHeaderAnim.setDuration(500);
                            showAudioHeaderAnim.start();
                        }
                    }
                } else {
                    for (View header : orderedViews) {
                        if (header instanceof FrameLayout) {
                            // Expands back to the height saved at the last collapse, or to 0 if
                            // the video was never collapsed.
                            ValueAnimator showVideoAnim = ValueAnimator.ofInt(0, videoHeight);
                            showVideoAnim.addUpdateListener(animation -> {
                                int newHeight = (int) animation.getAnimatedValue();
                                header.getLayoutParams().height = newHeight;
                                header.requestLayout();
                            });
                            showVideoAnim.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    switcher.setOnSilent(false);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            });
                            showVideoAnim.setDuration(500);
                            showVideoAnim.start();
                        }

                        if (header instanceof ContentAudio) {
                            // Shrinks the audio view from its recorded height to 0 so the video
                            // takes its place.
                            ValueAnimator hideAudioHeaderAnim = ValueAnimator.ofInt(audioHeight, 0);
                            hideAudioHeaderAnim.addUpdateListener(animation -> {
                                int newHeight = (int) animation.getAnimatedValue();
                                header.getLayoutParams().height = newHeight;
                                header.requestLayout();
                            });
                            hideAudioHeaderAnim.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    switcher.setOnSilent(false);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            });
                            hideAudioHeaderAnim.setDuration(500);
                            hideAudioHeaderAnim.start();
                        }
                    }
                }
            });
            orderedViews.add(0, switcher);
        }

        // Views are added in the order built above: the switcher, then the audio views, then texts
        // and video by position.
        for (View view : orderedViews) {
            container.addView(view);

            // With both media kinds, the audio view starts hidden. Its real height is recorded on
            // its first layout and its layout height is then set to 0, so the video shows by
            // default.
            if (hasVideo && hasAudio && view instanceof ContentAudio) {
                view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener is removed first so the measuring and collapsing happen
                        // only once.
                        XActivity.removeOnGlobalLayoutListener(view, this);
                        audioHeight = view.getMeasuredHeight();
                        view.getLayoutParams().height = 0;
                    }
                });
            }

        }

        // The title depends on the media: one string for any video, another for grammar lessons
        // with neither video nor audio, and a third otherwise.
        if (hasVideo) {
            title.setText(getContext().getResources().getString(R.string.Test_video_and_text));
        } else {
            if (getContext() != null) {
                if ((lessonDTO.getLessonType() != null && lessonDTO.getLessonType().equals(LessonType.GRAMMAR)) && !hasAudio) {
                    title.setText(getContext().getResources().getString(R.string.Test_video_and_text_without_video_without_audio));
                } else {
                    title.setText(getContext().getResources().getString(R.string.Test_video_and_text_without_video));
                }
            }
        }


        // The 400 ms delay gives the new views time to be laid out before the fade-in and the
        // sticky header setup that follows it.
        RunTask.statTask(400, () -> {
            animateIn();
        });


    }

    /**
     * Returns the transcript heading for lesson, daily, bonus and onboarding lessons, and an empty
     * string otherwise. equals is called on the constant, so a null lesson type also gives an
     * empty string.
     */
    private String getExtraTitle() {
        if (LessonType.LESSON.equals(lessonDTO.getLessonType()) || LessonType.DAILY.equals(lessonDTO.getLessonType())  || LessonType.BONUS_LESSON.equals(lessonDTO.getLessonType()) || LessonType.ONBOARDING_LESSON.equals(lessonDTO.getLessonType())) {
            return getResources().getString(R.string.lesson_content_transcript);
        }

        return "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ServiceBus.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ServiceBus.unregister(this);
    }

    LessonDTO lessonDTO;

    /**
     * An expression popup pauses the video so it does not play behind the popup.
     */
    @Subscribe
    public void onExpressionPopupShownEvent(ExpressionPopupShownEvent event) {
        stopAllVideo();
    }

    /**
     * Stops the video when the fragment pauses; audio views are not stopped here.
     */
    @Override
    public void onPause() {
        super.onPause();

        if(youTubePlayer != null){
            youTubePlayer.stopVideo();
        }
    }

    /**
     * Every live page receives this event, so only the visible one responds. A zero resource id is
     * treated as no help text, and the panel stays hidden.
     */
    @Subscribe
    public void onShowLessonMethodicEvent(ShowLessonMethodicEvent event) {
        if (getUserVisibleHint()) {

            int resId = resourceManager.getStringResIdRespectingLearningLanguage(getContext(), "TestInfo.", infoTextKey);
            if (resId != 0) {
                String infoText = getResources().getString(resId);

                helpTextContainer.bind(TestHelpContainerView.TestHelpContainerType.METHODIC, Collections.singletonList(infoText));
                showHelp();
            }
        }
    }

    /**
     * On becoming visible after views exist but before init has run, the load is flagged and
     * scheduled 400 ms later. On becoming hidden, any open word dialogs in the text web views are
     * closed.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && !afterInit && afterViews) {
            loadingStarted = true;

            RunTask.statTask(400, () -> {
                startLoading();
            });
        }

        if (!isVisibleToUser && container != null) {
            for (int i = 0; i < container.getChildCount(); i++) {
                if (container.getChildAt(i) instanceof ContentWebView) {
                    ((ContentWebView) container.getChildAt(i)).closeWordDialogs();
                }
            }
        }
    }

    @Click(R.id.shareLessonContentButton)
    public void shareLessonContentClick(){
        // An analytics failure is swallowed so that sharing still goes ahead.
        try {
            analyticsManager.trackEvent(AnalyticsManager.CTAEvent.LESSON_SHARE_CONTENT);
        } catch (Exception ignored) {
        }

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // The shared message embeds the signed-in user's invitation code, and the Intent is sent
        // as plain text through a system chooser.
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.contact_share_message, app.getSignedInUser().getInvitationCode()));
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, getString(R.string.share_lesson_content)));
    }

    /**
     * Fades the doctor image in over 200 ms, and then over another 200 ms fades the text container
     * in while sliding it up 40 px. Both alphas are set to 0 at the start so nothing shows before
     * its turn.
     */
    @UiThread
    public void showDoctorImages() {

        AnimatorSet set = new AnimatorSet();

        ObjectAnimator alpha = ObjectAnimator.ofFloat(doctor, "alpha", 0, 1f);
        alpha.setInterpolator(new LinearInterpolator());
        alpha.setDuration(200);

        ObjectAnimator alpha2 = ObjectAnimator.ofFloat(textContainer, "alpha", 0, 1f);
        alpha2.setInterpolator(new LinearInterpolator());
        alpha2.setDuration(200);

        ObjectAnimator translation = ObjectAnimator.ofFloat(textContainer, "translationY", 40, 0);
        translation.setInterpolator(new LinearInterpolator());
        translation.setDuration(200);

        set.play(alpha);
        set.play(alpha2).with(translation).after(alpha);

        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                doctor.setAlpha(0);
                textContainer.setAlpha(0);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        set.start();
    }

    /**
     * Does nothing if the help panel is already visible. Otherwise it fades the content out, then
     * swaps visibility, fades the help in and switches the button to its back label. The share
     * button is removed from layout while the help shows.
     */
    public void showHelp() {

        if (helpTextContainer.getVisibility() == View.VISIBLE) {
            return;
        }

        final Animator hideOld = ObjectAnimator.ofFloat(container, "alpha", 1f, 0f);
        final Animator showNew = ObjectAnimator.ofFloat(helpTextContainer, "alpha", 0f, 1f);
        hideOld.setDuration(FADE_DURATION);
        showNew.setDuration(FADE_DURATION);
        hideOld.start();

        hideOld.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // NOP
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                container.setVisibility(View.GONE);
                helpTextContainer.setVisibility(View.VISIBLE);

                showNew.start();
                buttonState = ButtonState.BACK_TO_LESSON;
                doneButton.setText(ContentContainer.this.getResources().getString(R.string.Checker_back));
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // NOP
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // NOP
            }
        });

        if(shareLessonContentButton != null){
            shareLessonContentButton.setVisibility(View.GONE);
        }

    }

    /**
     * Runs on the UI thread even when called from a RunTask callback, and calls init only until
     * init has fully run.
     */
    @UiThread
    public void startLoading() {

        if (!afterInit) {
            init();
        }

    }

    public enum ButtonState {
        NEXT,
        BACK_TO_LESSON
    }

    /**
     * Stops only the ContentAudio views that are direct children of the container; container must
     * already be injected.
     */
    public void stopAllAudio(){
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof ContentAudio) {
                ((ContentAudio) container.getChildAt(i)).stopAudio();
            }
        }
    }

    /**
     * Only the player referenced by youTubePlayer is stopped.
     */
    public void stopAllVideo(){
        if (youTubePlayer!=null) {
            youTubePlayer.stopVideo();
        }
    }

    /**
     * Orders models by ascending position. It uses comparisons rather than subtraction, so large
     * position values cannot overflow the result.
     */
    public class ContentModelComparator implements Comparator<ContentModel> {

        @Override
        public int compare(ContentModel lhs, ContentModel rhs) {

            if(lhs.getPosition() > rhs.getPosition()){
                return 1;
            }else if(lhs.getPosition() < rhs.getPosition()){
                return -1;
            }else {
                return 0;
            }
        }
    }

}
