// Stand-in for the Play in-app billing helper: setup and inventory queries succeed, but there is
// no store to pay through, so a purchase flow always ends in failure. A purchase exists only if a
// test added it with addPurchaseForTest.
package app.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.LinkedHashSet;
import java.util.Set;

public class BillingHelper {
    public static final int RESPONSE_OK = 0;
    public static final int RESPONSE_USER_CANCELED = 1;

    private static final Set<String> purchasedSkus = new LinkedHashSet<>();

    private boolean setupDone;
    private boolean disposed;
    private boolean asyncInProgress;
    private String asyncOperation = "";

    public interface BillingSetupListener {
        void onSetupFinished(BillingResult result);
    }

    public interface InventoryListener {
        void onQueryInventoryFinished(BillingResult result, BillingInventory inventory);
    }

    public interface PurchaseListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    /** There is no store to bind to and no signature to check, so both arguments go unused. */
    public BillingHelper(Context context, String base64PublicKey) {
    }

    /** Records a purchase of sku; only tests call this. */
    public static synchronized void addPurchaseForTest(String sku) {
        purchasedSkus.add(sku);
    }

    public static synchronized void clearPurchasesForTest() {
        purchasedSkus.clear();
    }

    private static synchronized BillingInventory recordedInventory() {
        BillingInventory inventory = new BillingInventory();
        for (String sku : purchasedSkus) {
            inventory.purchases.put(sku, new Purchase(sku));
        }
        return inventory;
    }

    /** Calls l at once, on this thread. */
    public void startSetup(BillingSetupListener l) {
        checkNotDisposed();
        setupDone = true;
        if (l != null) {
            l.onSetupFinished(new BillingResult(RESPONSE_OK, "Setup successful."));
        }
    }

    /** Calls l at once, on this thread, with the purchases recorded so far. */
    public void queryInventoryAsync(InventoryListener l) {
        checkSetupDone("queryInventory");
        startAsyncOperation("queryInventory");
        BillingInventory inventory = recordedInventory();
        endAsyncOperation();
        if (l != null) {
            l.onQueryInventoryFinished(new BillingResult(RESPONSE_OK, "Inventory refresh successful."), inventory);
        }
    }

    /**
     * No store is present to take payment, so the flow ends at once in failure with a null
     * purchase. It never records or grants a purchase.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, PurchaseListener l, String extraData) {
        checkSetupDone("launchPurchaseFlow");
        startAsyncOperation("launchPurchaseFlow");
        endAsyncOperation();
        if (l != null) {
            l.onPurchaseFinished(new BillingResult(RESPONSE_USER_CANCELED, "Not purchased: no store is available to buy " + sku + "."), null);
        }
    }

    /**
     * The stand-in starts no activity, and its flows finish before launchPurchaseFlow returns,
     * so no activity result is ever its own.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        disposed = true;
        setupDone = false;
        endAsyncOperation();
    }

    public void resetPendingRequest() {
        endAsyncOperation();
    }

    public void endAsyncOperation() {
        asyncInProgress = false;
        asyncOperation = "";
    }

    private void startAsyncOperation(String operation) {
        if (asyncInProgress) {
            throw new IllegalStateException("Can't start " + operation + ": " + asyncOperation + " is in progress.");
        }
        asyncInProgress = true;
        asyncOperation = operation;
    }

    private void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("Billing helper was disposed.");
        }
    }

    private void checkSetupDone(String operation) {
        checkNotDisposed();
        if (!setupDone) {
            throw new IllegalStateException("Billing helper is not set up: can't " + operation + ".");
        }
    }
}
