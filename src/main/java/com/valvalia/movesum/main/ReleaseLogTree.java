package com.valvalia.movesum.main;

/**
 * Log tree that discards every message
 */
public class ReleaseLogTree extends c.a.c_2 {
  /**
   * Priority, tag and throwable are ignored along with the message.
   */
  @Override protected void a(int priority, String tag, String message, Throwable t) {
  }
}
