/*
 * Carries a picked address as five final values set once in the constructor; subscribers read the
 * id, consignee name, full address and contact number through the getters.
 */
package event;

/** Posted when an address is picked from the address list, carrying the picked address. */
public class AddressEvent {
    private final String consigneeName;
    private final String isDefault;
    private final String fullAddress;
    private final int id;
    private final String contactNO;

    /**
     * Argument order is name, default flag, full address, id, contact number; all but id are
     * Strings, so swapped strings still compile.
     */
    public AddressEvent(String consigneeName, String isDefault, String fullAddress, int id, String contactNO) {
        this.consigneeName = consigneeName;
        this.isDefault = isDefault;
        this.fullAddress = fullAddress;
        this.id = id;
        this.contactNO = contactNO;
    }

    public int getId() {
        return id;
    }

    public String getConsigneeName() {
        return consigneeName;
    }

    public String getFullAddress() {
        return fullAddress;
    }

    public String getContactNO() {
        return contactNO;
    }
}
