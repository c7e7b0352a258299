/*
 * Holds one category, either as a row of the general categories table or as its assignment to an
 * event or task at a given position. Instances are filled from cursors or copied from another
 * category, and their position can be shifted. They produce the insert or delete operations that
 * link them to an item or unlink them, choosing the task or event table by the item's type. The
 * fields travel through Parcels in a fixed order.
 */
package com.welmerel.bizcal.data.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.welmerel.bc2contract.TasksContract;
import com.welmerel.bizcal.data.model.tasks.Task;
import com.welmerel.bizcal.data.ops.CalendarOperation;

public class Category implements Parcelable {

    private String idInEventOrTaskCategoriesTable; // The row id of event/task positions in event/task categories table
    private String categoryId; // The category id in categories table
    private String name;
    private int color;
    private int position;
    private String itemId; // Id of the event or task the category is assigned to
    private String accountName; // Account name of the category in categories table

    public Category() {

    }

    /**
     * Expects the columns in the order row id, item id, category id, position, name, color; any
     * other order silently mixes up fields. Returns this so the call can follow the constructor
     * directly.
     */
    public Category fromEventOrTaskCategoriesCursor(Cursor cursor) {
        this.idInEventOrTaskCategoriesTable = cursor.getString(0);
        this.itemId = cursor.getString(1);
        this.categoryId = cursor.getString(2);
        this.position = cursor.getInt(3);
        this.name = cursor.getString(4);
        this.color = cursor.getInt(5);

        return this;
    }

    /**
     * Column 3 is not read, and the assignment fields (row id, item id, position) keep whatever
     * they held before.
     */
    public Category fromCategoriesCursor(Cursor cursor) {
        this.categoryId = cursor.getString(0);
        this.name = cursor.getString(1);
        this.color = cursor.getInt(2);
        this.accountName = cursor.getString(4);

        return this;
    }

    /**
     * Copies all seven fields into this instance, so later position changes on the copy do not
     * affect the source.
     */
    public Category fromCategory(Category copyCategory) {
        this.idInEventOrTaskCategoriesTable = copyCategory.idInEventOrTaskCategoriesTable;
        this.itemId = copyCategory.itemId;
        this.categoryId = copyCategory.categoryId;
        this.position = copyCategory.position;
        this.name = copyCategory.name;
        this.color = copyCategory.color;
        this.accountName = copyCategory.accountName;

        return this;
    }

    public String getIdInEventOrTaskCategoriesTable() {
        return idInEventOrTaskCategoriesTable;
    }

    public void setIdInEventOrTaskCategoriesTable(String idInEventOrTaskCategoriesTable) {
        this.idInEventOrTaskCategoriesTable = idInEventOrTaskCategoriesTable;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getName() {
        return name;
    }

    public String getAccountName() {
        return accountName;
    }

    public int getColor() {
        return color;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void incPosition() {
        this.position++;
    }

    public void decPosition() {
        this.position--;
    }

    public ContentValues toValues(BaseItem item) {
        boolean isTask = item instanceof Task;
        ContentValues values = new ContentValues();

        // The key column depends on the item type: a Task gets "taskId" and any other item gets
        // "eventId". Name, color and the row id are not written.
        values.put(isTask ? "taskId" : "eventId", item.getItemId());
        values.put("_categoryId", getCategoryId());
        values.put("position", getPosition());

        return values;
    }

    public CalendarOperation getItemSaveContentProviderOperation(BaseItem item) {
        boolean isTask = item instanceof Task;
        // The same Task check picks the link table, so an event and a task with the same category
        // go to different tables.
        Uri parentUri = isTask ? TasksContract.TaskCategories.CONTENT_URI : TasksContract.EventCategories.CONTENT_URI;
        return new CalendarOperation(this, 2, ContentProviderOperation.newInsert(parentUri)
                .withValues(toValues(item))
                .build());
    }

    public CalendarOperation getItemDeleteContentProviderOperation(BaseItem item) {
        boolean isTask = item instanceof Task;
        // The row id from the item-categories table becomes the last path segment, so it must have
        // been filled by fromEventOrTaskCategoriesCursor, fromCategory or the setter before a
        // delete is built.
        Uri uri = (isTask ? TasksContract.TaskCategories.CONTENT_URI : TasksContract.EventCategories.CONTENT_URI).buildUpon()
                .appendPath(getIdInEventOrTaskCategoriesTable()).build();

        return new CalendarOperation(this, 4, ContentProviderOperation.newDelete(uri).build());
    }

    /**
     * Only name and position are compared, so id, color and account differences are ignored. This
     * side's name must be non-null, because equals is called on it.
     */
    public boolean valuesEqual(Category category) {
        if (!this.name.equals(category.getName())) return false;
        if (this.position != category.getPosition()) return false;

        return true;
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(idInEventOrTaskCategoriesTable);
        dest.writeString(categoryId);
        dest.writeString(name);
        dest.writeInt(color);
        dest.writeInt(position);
        dest.writeString(itemId);
        dest.writeString(accountName);
    }

    protected Category(Parcel in) {
        idInEventOrTaskCategoriesTable = in.readString();
        categoryId = in.readString();
        name = in.readString();
        color = in.readInt();
        position = in.readInt();
        itemId = in.readString();
        accountName = in.readString();
    }
}
