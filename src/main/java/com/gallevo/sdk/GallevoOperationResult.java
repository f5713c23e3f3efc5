package com.gallevo.sdk;

/**
 * The outcome of an SDK operation: a success, or a failure with its error message.
 */
public final class GallevoOperationResult {
  private final String errorMessage;

  /**
   * A null error message is a success.
   */
  public GallevoOperationResult(final String errorMessage) {
    this.errorMessage = errorMessage;
  }

  public boolean isSuccess() {
    return errorMessage == null;
  }

  public String getErrorMessage() {
    return errorMessage;
  }
}
