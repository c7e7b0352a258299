package com.welmerel.bizcal.watch.model;

/**
 * The contact linked to an item, as sent with "/linked_contact" and with alerts. The lookup URI is
 * null when the phone could not build one.
 */
public class WatchLinkedContact {

    private String name;
    private String phone;
    private String lookUpUri;

    public WatchLinkedContact(String name, String phone, String lookUpUri) {
        this.name = name;
        this.phone = phone;
        this.lookUpUri = lookUpUri;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getLookUpUri() {
        return lookUpUri;
    }
}
