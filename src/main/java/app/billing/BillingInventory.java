package app.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases owned by the user, keyed by SKU.
 */
public class BillingInventory {
    public Map<String, Purchase> purchases = new HashMap<>();
}
