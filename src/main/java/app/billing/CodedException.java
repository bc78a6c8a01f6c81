/*
 * Checked exception whose message comes from a BillingResult built from a code and message, kept
 * in info for callers.
 */
package app.billing;

/**
 * An Exception that also contains a {@link BillingResult}
 */
public class CodedException extends Exception {
    public BillingResult info;
    public CodedException(int code, String message) {
        this(new BillingResult(code, message), null);
    }
    public CodedException(int code, String message, Exception e) {
        this(new BillingResult(code, message), e);
    }
    /**
     * Both public constructors go through here, so getMessage() always equals info.message; e is
     * null when no cause is given.
     */
    private CodedException(BillingResult info, Exception e) {
        super(info.message, e);
        this.info = info;
    }
}
