/*
 * Completes CodeInputWithLabelView: the constructors fill the web service and session fields, and
 * the first onFinishInflate inflates the layout and then fills codeInput, so bind can only be
 * called after inflation.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.application.xeropan.classroom.net.ClassRoomWebServerService_;
import com.application.xeropan.dkt.SessionManager_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CodeInputWithLabelView_ extends CodeInputWithLabelView implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CodeInputWithLabelView_(Context context) {
        super(context);
        init_();
    }

    public CodeInputWithLabelView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * A view made in code gets no onFinishInflate from a layout inflater, so build calls it
     * itself; an instance made with the constructor alone keeps codeInput null.
     */
    public static CodeInputWithLabelView build(Context context) {
        CodeInputWithLabelView_ instance = new CodeInputWithLabelView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static CodeInputWithLabelView build(Context context, AttributeSet attrs) {
        CodeInputWithLabelView_ instance = new CodeInputWithLabelView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
        // The register call goes to whichever notifier is current, so this view's own notifier is
        // swapped in for it and the previous one is restored afterwards, leaving any enclosing
        // inflation's notifier unchanged.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        classRoomWebServerService = ClassRoomWebServerService_.getInstance_(getContext());
        sessionManager = SessionManager_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onFinishInflate() {
        // The flag makes repeated calls inflate and look up views only once, while
        // super.onFinishInflate still runs on every call.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), com.application.xeropan.R.layout.view_code_input_with_label, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        codeInput = hasViews.internalFindViewById(com.application.xeropan.R.id.codeInput);
    }
}
