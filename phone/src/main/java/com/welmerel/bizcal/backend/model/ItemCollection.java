/*
 * A GenericJson model read and written by the Google API client's JSON parser. The @Key fields map
 * to the JSON keys of the same name. Each setter returns this so calls chain, and set and clone
 * only narrow their return type to ItemCollection.
 */
package com.welmerel.bizcal.backend.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.Key;

import java.util.List;

/**
 * Model definition for ItemCollection: the entities changed since the requested time and the
 * time to ask from next.
 */
@SuppressWarnings("javadoc")
public final class ItemCollection extends GenericJson {

  @Key
  private List<Item> entities;

  @Key
  @JsonString
  private Long updatedMin;

  /**
   * A response without an entities key leaves this null, not empty.
   */
  public List<Item> getEntities() {
    return entities;
  }

  public ItemCollection setEntities(List<Item> entities) {
    this.entities = entities;
    return this;
  }

  public Long getUpdatedMin() {
    return updatedMin;
  }

  public ItemCollection setUpdatedMin(Long updatedMin) {
    this.updatedMin = updatedMin;
    return this;
  }

  @Override
  public ItemCollection set(String fieldName, Object value) {
    return (ItemCollection) super.set(fieldName, value);
  }

  @Override
  public ItemCollection clone() {
    return (ItemCollection) super.clone();
  }
}
