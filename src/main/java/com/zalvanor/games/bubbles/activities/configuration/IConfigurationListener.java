/*
 * Lets the configuration view save choices and close its screen.
 */
package com.zalvanor.games.bubbles.activities.configuration;

public interface IConfigurationListener
{
  public void setNbColors(int nbColors);
  public void setLevel(int level);
  public void validate();
  public void cancel();
}
