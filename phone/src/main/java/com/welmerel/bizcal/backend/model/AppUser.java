package com.welmerel.bizcal.backend.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.util.List;

/**
 * Model definition for AppUser.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the Backend.
 * </p>
 */
@SuppressWarnings("javadoc")
public final class AppUser extends GenericJson {

  /**
   * The field names are the JSON keys parsed from the server response. Renaming either field
   * breaks parsing.
   */
  @Key
  private List<String> gcmIds;

  @Key
  private String userId;

  @Override
  public AppUser set(String fieldName, Object value) {
    return (AppUser) super.set(fieldName, value);
  }
  /**
   * The cast keeps clone() typed as AppUser.
   */
  @Override
  public AppUser clone() {
    return (AppUser) super.clone();
  }

}
