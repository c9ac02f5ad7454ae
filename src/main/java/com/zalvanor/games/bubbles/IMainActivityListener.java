/*
 * Callbacks from the main game view, run by the hosting activity.
 */
package com.zalvanor.games.bubbles;

public interface IMainActivityListener
{
  public void help();
  public void newGame();
  public void quitGame();
  public void gridCompleted();
}
