package com.application.xeropan;

import android.content.Intent;

import com.application.xeropan.core.ResourceManager;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.fragments.TitleBar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

/**
 * Inviting friends: the invite message with the user's invitation code is shared through any app
 * the user picks.
 */
@EActivity(R.layout.activity_contacts)
public class ContactsActivity extends XActivity {

    @Bean
    ResourceManager resourceManager;

    @AfterViews
    void init() {
        TitleBar titleBar = getTitleBar();
        if (titleBar != null) {
            titleBar.init(this, getString(R.string.contacts_title));
        }
    }

    @Click(R.id.inviteButton)
    void inviteClicked() {
        if (app.getUser_2() == null) {
            return;
        }
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, resourceManager.getContactShareMessage(this, app.getUser_2().getInvitationCode()));
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, getString(R.string.contacts_title)));
    }
}
