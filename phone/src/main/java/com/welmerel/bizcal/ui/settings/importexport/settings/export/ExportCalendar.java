package com.welmerel.bizcal.ui.settings.importexport.settings.export;

import java.util.HashMap;
import java.util.Map;

/**
 * One calendar of an old settings backup (keys calName, account, account_type, selected, color,
 * newName, favourite, ringtone), or one of this device's calendars built to be compared with it.
 * It keeps the map it is given.
 */
public class ExportCalendar {

    /** The device calendar's id, set for calendars read from this device. */
    public String id;

    private Map<String, Object> mCalendar = new HashMap<>();

    public ExportCalendar() {
    }

    @SuppressWarnings("unchecked")
    public ExportCalendar(Map<String, ?> calendar) {
        mCalendar = calendar != null ? (Map<String, Object>) calendar : new HashMap<>();
    }

    /** Same name, account and account type when both have an account; else the same name. */
    public boolean sameCalendar(ExportCalendar other) {
        if (other == null) {
            return false;
        }
        if (hasAccount() && other.hasAccount()) {
            return eq(getName(), other.getName()) && eq(getAccount(), other.getAccount())
                    && eq(getAccountType(), other.getAccountType());
        }
        return eq(getName(), other.getName());
    }

    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public boolean hasAccount() {
        return mCalendar.containsKey("account") && mCalendar.containsKey("account_type");
    }

    public boolean hasColor() {
        return mCalendar.get("color") != null;
    }

    public boolean hasNewName() {
        return mCalendar.get("newName") != null;
    }

    public boolean hasRingtone() {
        return mCalendar.get("ringtone") != null;
    }

    public boolean isFavourite() {
        return ExportValues.bool(mCalendar, "favourite");
    }

    public boolean isSelected() {
        return ExportValues.bool(mCalendar, "selected");
    }

    public String getName() {
        return ExportValues.string(mCalendar, "calName");
    }

    public String getAccount() {
        return ExportValues.string(mCalendar, "account");
    }

    public String getAccountType() {
        return ExportValues.string(mCalendar, "account_type");
    }

    /** The colour as the backup holds it, as text (the import stores it so); null if none. */
    public String getColor() {
        return ExportValues.string(mCalendar, "color");
    }

    public String getNewName() {
        return ExportValues.string(mCalendar, "newName");
    }

    public String getRingtone() {
        return ExportValues.string(mCalendar, "ringtone");
    }

    public void setName(String calName) {
        mCalendar.put("calName", calName);
    }

    public void setAccount(String account, String accountType) {
        mCalendar.put("account", account);
        mCalendar.put("account_type", accountType);
    }
}
