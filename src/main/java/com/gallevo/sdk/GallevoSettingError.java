package com.gallevo.sdk;

/**
 * A device setting that keeps the SDK from recording: its type, and a description for the user.
 */
public final class GallevoSettingError {
  public final GallevoSettingType type;
  private final String description;

  GallevoSettingError(final GallevoSettingType type, final String description) {
    this.type = type;
    this.description = description;
  }

  @Override
  public String toString() {
    return description;
  }
}
