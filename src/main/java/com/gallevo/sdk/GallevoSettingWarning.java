package com.gallevo.sdk;

/**
 * A device setting that may weaken the SDK's recording.
 */
public final class GallevoSettingWarning {
  public final GallevoSettingType type;

  GallevoSettingWarning(final GallevoSettingType type) {
    this.type = type;
  }
}
