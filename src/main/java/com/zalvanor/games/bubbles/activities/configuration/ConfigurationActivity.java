/*
 * Lets the player pick the level and number of colours, and stores both in a private
 * SharedPreferences file. The static setters and getters are shared with other screens, so the
 * stored values outlive this activity. When the player closes the screen it calls setResult with
 * an EnumResultCode ordinal and finishes. MainActivity reads that code in onActivityResult. The
 * listener's setters run before validate, so the values are saved before the result comes back.
 */
package com.zalvanor.games.bubbles.activities.configuration;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.zalvanor.games.bubbles.MainActivity;

public class ConfigurationActivity extends Activity
{
  private final static String LOG_TAG = "ConfigurationActivity";

  /**
   * All three constants are public so other classes can read the same file and keys.
   */
  public final static String preferenceFile = "mySharedPrefs";
  public final static String levelKey_ = "Level";
  public final static String nbColorsKey_ = "Nb colors";

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    ConfigurationView view = new ConfigurationView(this);
    view.launch(new IConfigurationListener() {

      @Override
      public void setNbColors(int nbColors)
      {
        ConfigurationActivity.setNbColors(ConfigurationActivity.this, nbColors);
      }

      @Override
      public void setLevel(int level)
      {
        ConfigurationActivity.setLevel(ConfigurationActivity.this, level);
      }

      @Override
      public void validate()
      {
        setResult(MainActivity.EnumResultCode.OK.ordinal());
        finish();
      }

      @Override
      public void cancel()
      {
        setResult(MainActivity.EnumResultCode.CANCEL.ordinal());
        finish();
      }

    });
  }

  static public void setLevel(Activity activity, int level)
  {
    SharedPreferences customSharedPreference = activity.getSharedPreferences(preferenceFile,
        Activity.MODE_PRIVATE);
    SharedPreferences.Editor editor = customSharedPreference.edit();
    editor.putInt(levelKey_, level);
    // commit writes synchronously, so the value can be read as soon as this returns.
    editor.commit();
  }

  static public void setNbColors(Activity activity, int nbColors)
  {
    SharedPreferences customSharedPreference = activity.getSharedPreferences(preferenceFile,
        Activity.MODE_PRIVATE);
    SharedPreferences.Editor editor = customSharedPreference.edit();
    editor.putInt(nbColorsKey_, nbColors);
    editor.commit();
  }

  static public int getNbColors(Activity activity)
  {
    return getInt(activity, nbColorsKey_, 4);
  }

  static public int getLevel(Activity activity)
  {
    // With no stored value, both the level and the colour count fall back to 4.
    return getInt(activity, levelKey_, 4);
  }

  static private int getInt(Activity activity, String key, int defaultValue)
  {
    SharedPreferences customSharedPreference = activity.getSharedPreferences(preferenceFile,
        Activity.MODE_PRIVATE);

    int result = defaultValue;

    try
    {
      // getInt throws ClassCastException if the key holds a non-int value; the catch then keeps
      // the default.
      result = customSharedPreference.getInt(key, result);
    }
    catch (ClassCastException cce)
    {
      Log.e(LOG_TAG, "", cce);
    }
    
    return result;
  }
}
