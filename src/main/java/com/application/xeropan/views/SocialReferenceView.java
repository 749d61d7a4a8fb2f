/*
 * The annotation framework inflates view_social_reference and fills the @ViewById fields, then
 * calls init() to wire the email line. A host must call bind() with a FragmentManager to fill both
 * pagers, attach their indicators and start their timers. dispose() stops those timers, and
 * resetPagersPosition() rewinds both pagers to their first page.
 */
package com.application.xeropan.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.application.xeropan.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator;

/**
 * The shop's references: what science says about the method and what students say about the
 * app, each in its own self-turning pager, and the support email.
 */
@EViewGroup(R.layout.view_social_reference)
public class SocialReferenceView extends FrameLayout {

    @ViewById
    WrapAutoSwipeViewPager sciencePager;
    @ViewById
    WrapAutoSwipeViewPager studentsPager;
    @ViewById
    ScrollingPagerIndicator scienceIndicator;
    @ViewById
    ScrollingPagerIndicator studentsIndicator;
    @ViewById
    TextView socialReferenceSupportEmail;

    public SocialReferenceView(Context context) {
        super(context);
    }

    public SocialReferenceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SocialReferenceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SocialReferenceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @AfterViews
    void init() {
        // The address comes from a string resource; ACTION_SENDTO with a mailto: URI offers the
        // user only apps that send email.
        String email = getResources().getString(R.string.mailAdress);
        socialReferenceSupportEmail.setText(email);
        socialReferenceSupportEmail.setOnClickListener(v ->
                getContext().startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email))));
    }

    public void bind(FragmentManager fragmentManager) {
        // The science pager passes 0 as its image array, so its pages hide their image views; the
        // students pager shows one image per page.
        sciencePager.bindPages(fragmentManager, R.layout.view_social_reference_page, 0,
                R.array.social_reference_science_titles, R.array.social_reference_science_texts);
        studentsPager.bindPages(fragmentManager, R.layout.view_social_reference_page, R.array.social_reference_students_images,
                R.array.social_reference_students_titles, R.array.social_reference_students_texts);
        // Each indicator is attached only after bindPages has given its pager an adapter.
        scienceIndicator.attachToPager(sciencePager);
        studentsIndicator.attachToPager(studentsPager);
        // startAutoSwipe clears any step already queued, so calling bind() twice still leaves one
        // swipe every interval.
        sciencePager.startAutoSwipe();
        studentsPager.startAutoSwipe();
    }

    public void resetPagersPosition() {
        // Passing false jumps straight to the first page without the scroll animation.
        sciencePager.setCurrentItem(0, false);
        studentsPager.setCurrentItem(0, false);
    }

    public void dispose() {
        // Detaching the pagers also stops their timers; this stops them while the view is still
        // attached.
        sciencePager.stopAutoSwipe();
        studentsPager.stopAutoSwipe();
    }
}
