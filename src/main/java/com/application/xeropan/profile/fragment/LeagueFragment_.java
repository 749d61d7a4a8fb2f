/*
 * Concrete subclass of LeagueFragment that does the view wiring its annotations declare. It
 * inflates fragment_league when the parent class supplies no view, looks up leagueList and
 * emptyText once the view exists, and then calls bindUi. Instances come from builder().build(),
 * which copies the builder's arguments onto the fragment. The content view is held only between
 * onCreateView and onDestroyView, so view lookups return null outside that span.
 */
package com.application.xeropan.profile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.application.xeropan.R;
import java.util.HashMap;
import java.util.Map;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LeagueFragment_
    extends LeagueFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Store used by putBean and getBean, keyed by class; a lookup for a class that was never put
     * returns null.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static LeagueFragment_.FragmentBuilder_ builder() {
        return new LeagueFragment_.FragmentBuilder_();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped in for the duration of init_, so
        // registerOnViewChangedListener attaches this fragment to its own notifier. The previous
        // notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    private void injectFragmentArguments_() {
        Bundle args = this.getArguments();
        if (args != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_league, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This triggers onViewChanged, which fills the view fields and binds the league.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the reference makes internalFindViewById return null once the view is gone.
        contentView_ = null;
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        leagueList = ((LinearLayout) hasViews.internalFindViewById(R.id.leagueList));
        emptyText = ((TextView) hasViews.internalFindViewById(R.id.emptyText));
        // A league handed over through clearAndRebindUi before the view existed was skipped,
        // because leagueList was still null. This call draws it.
        bindUi();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<LeagueFragment_.FragmentBuilder_, LeagueFragment> {
        @Override
        public LeagueFragment build() {
            // The fragment is always created as this subclass, so the wiring above applies even
            // when callers hold it as a LeagueFragment.
            LeagueFragment_ fragment_ = new LeagueFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
