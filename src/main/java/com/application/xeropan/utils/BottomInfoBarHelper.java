package com.application.xeropan.utils;

import org.androidannotations.annotations.EBean;

/**
 * Shared helper of the bottom info bar. No screen uses it yet.
 */
@EBean(scope = EBean.Scope.Singleton)
public class BottomInfoBarHelper {
}
