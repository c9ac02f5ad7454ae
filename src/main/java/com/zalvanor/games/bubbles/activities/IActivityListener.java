/*
 * Single callback signalling that an action has finished.
 */
package com.zalvanor.games.bubbles.activities;

public interface IActivityListener
{
  public void actionDone();
}
