/*
 * Hosts the game screen: it builds a MainView, hands it a listener that opens the rules or
 * configuration screen, asks before quitting and moves to the next grid. It also keeps the view's
 * timer in step with the activity lifecycle. Screens are opened with an EnumActivity ordinal as
 * request code, and onActivityResult maps that code back to start a new game. A static reference
 * to the last created instance is exposed through instance().
 */
package com.zalvanor.games.bubbles;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.zalvanor.games.bubbles.activities.configuration.ConfigurationActivity;
import com.zalvanor.games.bubbles.activities.game.MainView;
import com.zalvanor.games.bubbles.activities.rules.RulesActivity;
import com.zalvanor.games.bubbles.tools.IConfirmationListener;
import com.zalvanor.games.bubbles.tools.Tools;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainActivity extends Activity
{
  private final static Logger logger_ = LoggerFactory.getLogger(MainActivity.class);

  public enum EnumResultCode {OK, CANCEL}
  public enum EnumActivity {CONFIGURATION, RULES}

  private MainView view_;
  /**
   * Set in onCreate and never cleared, so it holds the most recently created activity, or null
   * before the first onCreate.
   */
  private static MainActivity instance_ = null;

  static public MainActivity instance()
  {
    return instance_;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    instance_ = this;

    // The content view must be set before MainView is built, since the view is created from this
    // activity.
    setContentView(R.layout.main);
    
    view_ = new MainView(this);
    view_.launch(this, new IMainActivityListener() {
      @Override
      public void help()
      {
        Intent intent = new Intent(getBaseContext(),
            RulesActivity.class);
        // The request code is the enum ordinal, which onActivityResult turns back into an
        // EnumActivity.
        startActivityForResult(intent, EnumActivity.RULES.ordinal());
      }
      
      @Override
      public void newGame()
      {
        Intent intent = new Intent(getBaseContext(),
            ConfigurationActivity.class);
        startActivityForResult(intent, EnumActivity.CONFIGURATION.ordinal());
      }
      
      @Override
      public void quitGame()
      {
        String title = String.format(getString(R.string.abort_game), 10);
        Tools.confirmationBox(MainActivity.this, title, new IConfirmationListener() {
          @Override
          public void validate()
          {
            // Confirming closes the activity, which ends the game.
            finish();
          }
          
          @Override
          public void cancel()
          {
            // Nothing to do.
          }
        });
      }

      @Override
      public void gridCompleted()
      {
        // The view itself decides what the next grid holds.
        view_.nextGrid();
        
      }
    });
  }

  @Override
  public void onPause()
  {
    logger_.debug("onPause");
    // The timer is paused here and again in onStop; onResume restarts it when the screen comes
    // back.
    view_.pauseTimer();

    super.onPause();
  }

  @Override
  public void onResume()
  {
    logger_.debug("onResume");

    view_.resumeTimer();

    super.onResume();
  }

  @Override
  public void onStart()
  {
    logger_.debug("onStart");
    super.onStart();
  }

  @Override
  public void onStop()
  {
    logger_.debug("onStop");

    view_.pauseTimer();

    super.onStop();
  }

  @Override
  public void onDestroy()
  {
    logger_.debug("onDestroy");

    super.onDestroy();

    // The view is released only after the framework's own teardown has run.
    view_.destroy();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    try
    {
      // A code outside the enum's range throws ArrayIndexOutOfBoundsException, which the catch
      // below logs instead of crashing.
      switch (EnumActivity.values()[requestCode])
      {
        case CONFIGURATION:
          // ConfigurationActivity reports its result as an EnumResultCode ordinal, so only its
          // validate path starts a new game; cancel leaves the current game running.
          if (resultCode == MainActivity.EnumResultCode.OK.ordinal())
          {
            view_.newGame();
          }
          break;

        default:
          break;
      }
    }
    catch (Exception e)
    {
      logger_.error("requestCode={}, requestCode={}", requestCode, data, e);
    }
  }

  @Override
  public void onBackPressed()
  {
    String title = String.format(getString(R.string.abort_game), 10);
    // Back asks for the same confirmation as quitGame instead of leaving at once.
    Tools.confirmationBox(MainActivity.this, title, new IConfirmationListener() {
      @Override
      public void validate()
      {
        finish();
      }

      @Override
      public void cancel()
      {
        // Do nothing
      }
    });
  }

  /**
   * @return the version of the application.
   */
  public String getVersion()
  {
    String appVersion = "";
    try
    {
      // Flag 0 asks for the basic package info only, which is enough for versionName.
      PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

      appVersion = packageInfo.versionName;
    }
    catch (PackageManager.NameNotFoundException e)
    {
      logger_.error("Could not get versionName from manifest!", e);
    }
    
    logger_.debug("appVersion={}", appVersion);
    
    // Returns an empty string if the package lookup failed.
    return appVersion;
  }
}
