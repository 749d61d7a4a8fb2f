/*
 * Stand-in for Google Play services' Api (Play services are not served): names an API that a
 * GoogleApiClient is built with, and the type of its options.
 */
package com.google.android.gms.common.api;

public final class Api<O> {
}
