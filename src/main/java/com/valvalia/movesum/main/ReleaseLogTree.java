package com.valvalia.movesum.main;

import timber.log.Timber;

/**
 * Log tree that discards every message
 */
public class ReleaseLogTree extends Timber.Tree {
  /**
   * Priority, tag and throwable are ignored along with the message.
   */
  @Override protected void log(int priority, String tag, String message, Throwable t) {
  }
}
