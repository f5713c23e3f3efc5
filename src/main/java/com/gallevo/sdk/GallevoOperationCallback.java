package com.gallevo.sdk;

/**
 * Answered once with the outcome of an SDK operation.
 */
public interface GallevoOperationCallback {
  void onCompletion(GallevoOperationResult gallevoOperationResult);
}
