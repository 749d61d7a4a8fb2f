/*
 * Stand-in for the Branch SDK's BranchEvent (the Branch SDK is not served). There is no
 * attribution service here: an event is built, and logging it records nothing.
 */
package io.branch.referral.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class BranchEvent {
    private final String eventName;
    private final Map<String, String> customData = new HashMap<>();
    private String customerEventAlias;
    private String transactionId;

    public BranchEvent(BRANCH_STANDARD_EVENT event) {
        this.eventName = event.name();
    }

    public BranchEvent setCustomerEventAlias(String customerEventAlias) {
        this.customerEventAlias = customerEventAlias;
        return this;
    }

    public BranchEvent setTransactionID(String transactionId) {
        this.transactionId = transactionId;
        return this;
    }

    public BranchEvent addCustomDataProperty(String propertyName, String propertyValue) {
        customData.put(propertyName, propertyValue);
        return this;
    }

    /**
     * Nothing is recorded, so this answers false.
     */
    public boolean logEvent(Context context) {
        return false;
    }
}
