package app.billing;

/**
 * One purchase, identified by its SKU.
 */
public class Purchase {
    public String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }
}
