/*
 * Stand-in for Play Core's ReviewInfo (the Play Core library is not served): the permission to
 * show the in-app review once. In-app review is not available here, so none is ever given.
 */
package com.google.android.play.core.review;

public abstract class ReviewInfo {
}
