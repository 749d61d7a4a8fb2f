package com.application.xeropan.dkt;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

/**
 * The login providers of the login screens, which depend on the session.
 */
@EBean(scope = EBean.Scope.Singleton)
public class AuthProviderManager {

    @Bean
    protected SessionManager sessionManager;
}
