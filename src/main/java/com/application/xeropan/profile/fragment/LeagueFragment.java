package com.application.xeropan.profile.fragment;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.application.xeropan.R;
import com.application.xeropan.models.dto.LeagueDTO;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * The classroom's leaderboard page: one row a student, by rank, the user's own row in bold. The
 * hosting screen fetches the league and hands it over through clearAndRebindUi.
 */
@EFragment(R.layout.fragment_league)
public class LeagueFragment extends Fragment {

    protected LeagueDTO league;

    @ViewById
    LinearLayout leagueList;
    @ViewById
    TextView emptyText;

    /**
     * Replaces the league shown before with the given one.
     */
    public void clearAndRebindUi(LeagueDTO league) {
        this.league = league;
        bindUi();
    }

    void bindUi() {
        if (leagueList == null || league == null) {
            return;
        }
        leagueList.removeAllViews();
        for (LeagueDTO.Member member : league.getMembers()) {
            TextView row = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.view_league_row, leagueList, false);
            row.setText(getString(R.string.league_row, member.getRank(), member.getName(), member.getPoints()));
            row.setTypeface(null, member.isMe() ? Typeface.BOLD : Typeface.NORMAL);
            leagueList.addView(row);
        }
        emptyText.setVisibility(league.getMembers().isEmpty() ? View.VISIBLE : View.GONE);
    }
}
