package com.zalvanor.games.bubbles;

/**
 * Automatic Generated Code for enable/disable logging.
 */
public final class BuildConfig {
  public final static boolean DEBUG = false;
}
