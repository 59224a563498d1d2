package mobi.ixvolio.thachdau.model;

/**
 * A shop item that refills a counter (energy, tower turns): its icon, description, current
 * quantity and maximum.
 */
public class Item {
    private int icon;
    private String description;
    private int quantity;
    private int max;

    public Item(int icon, String description, int quantity, int max) {
        this.icon = icon;
        this.description = description;
        this.quantity = quantity;
        this.max = max;
    }

    public int getIcon() {
        return icon;
    }

    public String getDescription() {
        return description;
    }

    public int getQuantity() {
        return quantity;
    }

    public int getMax() {
        return max;
    }

    /**
     * After a refill is bought the quantity is full
     */
    public void fillQuantity() {
        quantity = max;
    }
}
