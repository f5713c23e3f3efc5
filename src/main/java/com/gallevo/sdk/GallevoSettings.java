package com.gallevo.sdk;

import java.util.List;

/**
 * The device's settings as the SDK sees them: the errors to fix and the warnings.
 */
public final class GallevoSettings {
  public final List<GallevoSettingError> errors;
  public final List<GallevoSettingWarning> warnings;

  GallevoSettings(final List<GallevoSettingError> errors, final List<GallevoSettingWarning> warnings) {
    this.errors = errors;
    this.warnings = warnings;
  }
}
