package com.application.xeropan;

import com.application.xeropan.core.XActivity;
import com.application.xeropan.fragments.TitleBar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

/**
 * The chat bot (teach bot) lessons of a level. The level is the island the library was opened on.
 */
@EActivity(R.layout.activity_chat_bot_list)
public class ChatBotListActivity extends XActivity {

    @Extra
    int level;

    @AfterViews
    void init() {
        TitleBar titleBar = getTitleBar();
        if (titleBar != null) {
            titleBar.init(this, getString(R.string.library_teach_bot));
        }
    }
}
