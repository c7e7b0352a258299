package com.welmerel.bizcal.backend.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for Item: one synced entity of the backend. itemId is "kind|id", object the
 * entity as JSON, deleted marks a deletion.
 */
@SuppressWarnings("javadoc")
public final class Item extends GenericJson {

  @Key
  private String itemId;

  @Key
  private Boolean deleted;

  @Key
  private String object;

  public String getItemId() {
    return itemId;
  }

  public Item setItemId(String itemId) {
    this.itemId = itemId;
    return this;
  }

  /** The id part of itemId ("kind|id"), or itemId itself when it has no kind. */
  public String getId() {
    if (itemId == null) {
      return null;
    }
    int separator = itemId.indexOf('|');
    return separator >= 0 ? itemId.substring(separator + 1) : itemId;
  }

  public boolean getDeleted() {
    return deleted != null && deleted;
  }

  public boolean isDeleted() {
    return getDeleted();
  }

  public Item setDeleted(boolean deleted) {
    this.deleted = deleted;
    return this;
  }

  public String getObject() {
    return object;
  }

  public Item setObject(String object) {
    this.object = object;
    return this;
  }

  @Override
  public Item set(String fieldName, Object value) {
    return (Item) super.set(fieldName, value);
  }

  @Override
  public Item clone() {
    return (Item) super.clone();
  }
}
