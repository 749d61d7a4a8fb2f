package com.application.xeropan.core;

import com.application.xeropan.models.enums.IntroPages;

/**
 * Steps through the intro story pages in order. Going past the last page finishes the story, and
 * going back from the first escapes it.
 */
public abstract class IntroNavigationHandler {

    private int currentPage = -1;

    public abstract void escape();

    public abstract void bindPage(IntroPages introPages, boolean animate);

    public abstract void storyFinished();

    public void addNextPage(boolean animate) {
        IntroPages[] pages = IntroPages.values();
        if (currentPage + 1 < pages.length) {
            currentPage++;
            bindPage(pages[currentPage], animate);
        } else {
            storyFinished();
        }
    }

    public void removePreviousPage() {
        if (currentPage > 0) {
            currentPage--;
            bindPage(IntroPages.values()[currentPage], true);
        } else {
            escape();
        }
    }
}
