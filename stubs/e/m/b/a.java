/*
 * Stand-in for an outside purchase-tracking SDK that the code names only by its shrunk names
 * (e.m.b.a; the SDK is not served and its real names can't be known from the code, so these are
 * the names the caller uses). The caller hands it a purchase's JSON and signature. There is no
 * tracking service here: nothing is recorded.
 */
package e.m.b;

public final class a {
    private static final a INSTANCE = new a();

    private a() {
    }

    /**
     * The SDK's shared instance.
     */
    public static a c() {
        return INSTANCE;
    }

    /**
     * The SDK's purchase tracker (the stand-in is its own tracker).
     */
    public a a() {
        return this;
    }

    /**
     * Tracks a purchase; nothing is recorded.
     */
    public void a(String purchaseData, String signature) {
    }
}
