package com.application.xeropan.utils;

import com.facebook.shimmer.ShimmerFrameLayout;

/**
 * Runs a shimmer over placeholder content while something loads. onLoading fills in the
 * placeholders when loading starts, and onLoaded runs once the shimmer is stopped.
 */
public abstract class ShimmerLoader {

    private final ShimmerFrameLayout shimmerLayout;

    public ShimmerLoader(ShimmerFrameLayout shimmerLayout) {
        this.shimmerLayout = shimmerLayout;
    }

    protected abstract void onLoading();

    protected abstract void onLoaded();

    public void startLoading() {
        onLoading();
        shimmerLayout.showShimmer(true);
    }

    public void stopLoading() {
        shimmerLayout.stopShimmer();
        shimmerLayout.hideShimmer();
        onLoaded();
    }
}
