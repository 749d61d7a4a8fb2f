/*
 * Stand-in for the Branch SDK's BRANCH_STANDARD_EVENT (the Branch SDK is not served): the
 * standard event names.
 */
package io.branch.referral.util;

public enum BRANCH_STANDARD_EVENT {
    PURCHASE
}
