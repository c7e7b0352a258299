/*
 * A compact copy of a watch calendar item, filled from a WatchBaseItem by fromWatchBaseItem, which
 * stores the all-day and synced states as 0/1 ints and keeps only whether a sync id exists, not
 * the id itself. Subclasses reach the protected fields directly and can cap text lengths with
 * cutLongStrings. getHashCode and getBytes let callers compare item content and estimate its
 * encoded size.
 */
package com.welmerel.bizcal.watch.model;

import android.text.TextUtils;

import com.welmerel.bizcal.watch.model.util.WatchModelUtil;

public abstract class MinimalBaseItem {
    protected String i; // item id
    protected String t; // title
    protected long b; // begin
    protected long e; // end
    protected int a; // all day (1) or not (0)
    protected String l; // location
    protected String d; // description
    protected int c; // color
    protected String r; // rrule
    protected int s; // synced (1) or not (0)
    protected String z; // collection id

    /**
     * Overwrites every field from src and returns this, so it can be chained after a constructor.
     */
    public MinimalBaseItem fromWatchBaseItem(WatchBaseItem src) {

        this.i = src.getItemId();
        this.t = src.getTitle();
        this.b = src.getBegin();
        this.e = src.getEnd();
        this.a = src.isAllDay() ? 1 : 0;
        this.l = src.getLocation();
        this.d = src.getDescription();
        this.c = src.getColor();
        this.r = src.getRrule();
        this.s = src.getSyncId() != null ? 1 : 0;
        this.z = src.getCollectionId();

        return this;
    }

    /**
     * Lengths are counted in Java chars, not bytes, so a title cut to 80 chars may still take more
     * than 80 bytes in getBytes.
     */
    protected void cutLongStrings() {
        if (t != null && t.length() > 80) {
            t = t.substring(0, 80);
        }
        if (l != null && l.length() > 250) {
            l = l.substring(0, 250);
        }
        if (d != null && d.length() > 400) {
            d = d.substring(0, 400);
        }
    }

    public String getTitle() {
        return t;
    }

    public long getBegin() {
        return b;
    }

    public void setBegin(long begin) {
        this.b = begin;
    }

    public long getEnd() {
        return e;
    }

    public void setEnd(long end) {
        this.e = end;
    }

    public int getColor() {
        return c;
    }

    public boolean isAllDay() {
        return a == 1;
    }

    public String getItemId() {
        return i;
    }

    public String getLocation() {
        return l;
    }

    public String getDescription() {
        return d;
    }

    public String getRrule() {
        return r;
    }

    public boolean isSynced() {
        return s == 1;
    }

    public String getCollectionId() {
        return z;
    }

    /**
     * The hash covers title, times, color, all-day, location, description, rrule and collection
     * id, but not the item id or the synced flag.
     */
    public long getHashCode() {
        return WatchModelUtil.getItemHashCode(t, b, e, c, a == 1, l, d, r, z);
    }

    /**
     * Sums byte lengths in the platform default charset; null or empty optional strings add
     * nothing.
     */
    public int getBytes() {
        int bytes = 0;
        if(!TextUtils.isEmpty(t)) {
            bytes += t.getBytes().length;
        }
        if(!TextUtils.isEmpty(l)) {
            bytes += l.getBytes().length;
        }
        if(!TextUtils.isEmpty(d)) {
            bytes += d.getBytes().length;
        }
        if(!TextUtils.isEmpty(r)) {
            bytes += r.getBytes().length;
        }

        // Item id and collection id are read without a null check, so both must be set before
        // calling.
        bytes += i.getBytes().length;
        bytes += z.getBytes().length;
        // Color is counted as its decimal text, e.g. -16777216 adds 9 bytes.
        bytes += String.valueOf(c).getBytes().length;

        return bytes;
    }
}
