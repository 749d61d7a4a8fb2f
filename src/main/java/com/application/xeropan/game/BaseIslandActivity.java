package com.application.xeropan.game;

import com.application.xeropan.core.XActivity;

public class BaseIslandActivity extends XActivity {
}
