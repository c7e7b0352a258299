/*
 * Dagger factory with no dependencies: get and newInstance each construct a fresh
 * ColorsApiDefaults, and create returns a new factory.
 */
package com.dorderex.noos.microsoft.api;

import dagger.internal.Factory;

public final class ColorsApiDefaults_Factory implements Factory<ColorsApiDefaults> {

  @Override
  public ColorsApiDefaults get() {
    return newInstance();
  }

  public static ColorsApiDefaults_Factory create() {
    return new ColorsApiDefaults_Factory();
  }

  public static ColorsApiDefaults newInstance() {
    return new ColorsApiDefaults();
  }
}
