package com.application.xeropan.utils;

import com.application.xeropan.net.WebServerService;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

/**
 * Searches the lesson catalogue in the background. No screen searches the catalogue yet, so the
 * search has nothing to look through.
 */
@EBean
public class CatalogueSearchHelper {

    @Bean
    protected WebServerService webServerService;

    @Background
    protected void searchInCatalogueLessons() {
    }
}
