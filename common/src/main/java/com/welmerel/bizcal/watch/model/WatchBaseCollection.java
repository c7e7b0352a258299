package com.welmerel.bizcal.watch.model;

/**
 * A calendar, task list or birthday type as the phone describes it to the watch ("/collections").
 * Access level follows CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL: 700 and above may
 * insert.
 */
public abstract class WatchBaseCollection {

    protected String id;
    protected String name;
    protected String accountType;
    protected String accountName;
    protected int collectionColor;
    protected boolean primary;
    protected boolean visible;
    protected int accessLevel;

    /**
     * A null account type is stored as "", so sorting and filtering can compare it.
     */
    public WatchBaseCollection fromData(String id, String name, String accountType, String accountName, int color,
                                        boolean primary, boolean visible, int accessLevel) {
        this.id = id;
        this.name = name;
        this.accountType = accountType != null ? accountType : "";
        this.accountName = accountName;
        this.collectionColor = color;
        this.primary = primary;
        this.visible = visible;
        this.accessLevel = accessLevel;
        return this;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAccountType() {
        return accountType != null ? accountType : "";
    }

    public String getAccountName() {
        return accountName;
    }

    public int getCollectionColor() {
        return collectionColor;
    }

    public boolean isPrimary() {
        return primary;
    }

    public boolean isVisible() {
        return visible;
    }

    public int getAccessLevel() {
        return accessLevel;
    }
}
