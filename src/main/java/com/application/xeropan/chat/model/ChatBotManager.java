package com.application.xeropan.chat.model;

import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class ChatBotManager {
}
