package com.application.xeropan.profile.fragment;

import androidx.fragment.app.Fragment;

import com.application.xeropan.models.dto.LeagueDTO;

import org.androidannotations.annotations.EFragment;

/**
 * The classroom's leaderboard page. The hosting screen fetches the league and hands it over
 * through clearAndRebindUi.
 */
@EFragment
public class LeagueFragment extends Fragment {

    protected LeagueDTO league;

    /**
     * Replaces the league shown before with the given one.
     */
    public void clearAndRebindUi(LeagueDTO league) {
        this.league = league;
    }
}
