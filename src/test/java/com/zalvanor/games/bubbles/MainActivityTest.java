/*
 * Runs the game activity through whole user paths and checks what the screen, the saved settings
 * and the grid show afterwards. Grid state is read through MainView's static accessors, dialogs
 * through the latest alert dialog, and screens opened by the game are built by hand from the
 * intent the game started. Work done on the game's own threads is awaited with waitUntil, and
 * everything else is settled with idle() or fade().
 */
package com.zalvanor.games.bubbles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.zalvanor.games.bubbles.activities.configuration.ConfigurationActivity;
import com.zalvanor.games.bubbles.activities.game.BubbleView;
import com.zalvanor.games.bubbles.activities.game.Grid;
import com.zalvanor.games.bubbles.activities.game.MainView;
import com.zalvanor.games.bubbles.activities.rules.RulesActivity;
import com.zalvanor.games.bubbles.tools.IConfirmationListener;
import com.zalvanor.games.bubbles.tools.Tools;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The game screen's jobs: start, grid completed, new game, restart, help, quit, timer and ads.
 */
public class MainActivityTest extends GameFixture {

  /**
   * Records the colour index of every bubble on the whole 12 by 12 grid, borders included, keyed
   * by "col,row". Two snapshots are equal only when the same cells hold the same colours.
   */
  private static Map<String, Integer> colours() {
    Map<String, Integer> colours = new HashMap<>();
    for (int col = 0; col <= LAST; col++) {
      for (int row = 0; row <= LAST; row++) {
        BubbleView bubble = MainView.getGrid().getBubbleView(col, row);
        if (bubble != null) {
          colours.put(col + "," + row, bubble.getColorIndex());
        }
      }
    }
    return colours;
  }

  /**
   * Clicks the given button of the last alert dialog, then runs the main looper so that the answer
   * is handled.
   */
  private static void answer(int button) {
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    dialog.getButton(button).performClick();
    idle();
  }

  @Test
  public void startShowsTheSavedSettingsAndANewGrid() {
    startGame(6, 3);
    assertEquals("6", text(R.id.level));
    assertEquals("3", text(R.id.colors));
    assertEquals("1.0", text(R.id.versionText));
    Grid grid = MainView.getGrid();
    // Each side has its two corners empty and its other ten cells filled, which gives 4 × 10 = 40
    // border bubbles.
    for (int i = 0; i <= LAST; i++) {
      for (int border : new int[] {0, LAST}) {
        boolean corner = i == 0 || i == LAST;
        assertEquals(corner, grid.getBubbleView(i, border) == null);
        assertEquals(corner, grid.getBubbleView(border, i) == null);
      }
    }
    assertEquals(6, innerBubbles().size());
    Map<String, Integer> colours = colours();
    // The 40 border bubbles plus the 6 inner ones of level 6 make 46, and the layout holds one
    // child per bubble, with no frame view attached.
    assertEquals(46, colours.size());
    assertEquals(46, MainView.getGridLayout().getChildCount());
    assertTrue(colours.values().stream().allMatch(c -> c >= 0 && c < 3));
  }

  @Test
  public void aSavedSettingOfAnotherTypeReadsAsTheDefault() {
    // Settings stored as strings instead of ints make the game fall back to level 4 with 4
    // colours.
    RuntimeEnvironment.getApplication()
        .getSharedPreferences(ConfigurationActivity.preferenceFile, Context.MODE_PRIVATE).edit()
        .putString(ConfigurationActivity.levelKey_, "7")
        .putString(ConfigurationActivity.nbColorsKey_, "5").commit();
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    activity = controller.get();
    assertEquals("4", text(R.id.level));
    assertEquals("4", text(R.id.colors));
  }

  @Test
  public void clearingTheGridShowsTheEndDialogThenTheNextLevel() throws Exception {
    startGame(1, 2);
    // At level 1 there is a single inner bubble, so the target that popMove finds is the last one
    // and the throw clears the grid.
    BubbleView thrower = popMove()[0];
    thrower.performClick();
    thrower.performClick();
    fade();
    // The end dialog comes from the game's own threads in real time, so the test polls for it
    // while running the main looper.
    waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 3000);
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(shadowOf(dialog).getTitle().toString().matches("Level 1 completed in \\d+s"));
    // The dialog closes by itself, and level 2 starts with two inner bubbles and the same number
    // of colours.
    waitUntil(() -> text(R.id.level).equals("2"), 4000);
    assertFalse(dialog.isShowing());
    assertEquals(2, innerBubbles().size());
    assertEquals("2", text(R.id.colors));
  }

  @Test
  public void nextGridRaisesTheLevelThenTheColours() {
    startGame(5, 3);
    MainView view = MainView.instance();
    // Each case gives the saved level and colours, then the level and colours after nextGrid.
    // Level 5 with 3 colours goes to 6 with 3. At the top level, 35, the level goes back to 1 and
    // the colours rise to 4. At 35 with 12 colours nothing changes.
    int[][] cases = {{5, 3, 6, 3}, {35, 3, 1, 4}, {35, 12, 35, 12}};
    for (int[] c : cases) {
      saveSettings(c[0], c[1]);
      view.newGame();
      view.nextGrid();
      assertEquals(String.valueOf(c[2]), text(R.id.level));
      assertEquals(String.valueOf(c[3]), text(R.id.colors));
      // The new values are saved as well as shown.
      assertEquals(c[2], ConfigurationActivity.getLevel(activity));
      assertEquals(c[3], ConfigurationActivity.getNbColors(activity));
    }
  }

  @Test
  public void newGameSavesTheConfigurationAndCancelKeepsTheGame() {
    startGame(4, 4);
    click(R.id.gameNewGrid);
    Intent request = shadowOf(activity).getNextStartedActivity();
    assertEquals(ConfigurationActivity.class.getName(), request.getComponent().getClassName());
    ActivityController<ConfigurationActivity> configuration =
        Robolectric.buildActivity(ConfigurationActivity.class, request).setup();
    ConfigurationActivity screen = configuration.get();
    SeekBar levels = screen.findViewById(R.id.levelSeekBar);
    SeekBar colours = screen.findViewById(R.id.colorsSeekBar);
    TableRow preview = screen.findViewById(R.id.colorsRow);
    // The seek bars count from zero: levels 1 to 35 give a maximum of 34, and 2 to 12 colours give
    // a maximum of 10. So progress 9 reads as level 10, and progress 4 as 6 colours.
    assertEquals(34, levels.getMax());
    assertEquals(10, colours.getMax());
    assertEquals(4, preview.getChildCount());
    levels.setProgress(9);
    colours.setProgress(4);
    assertEquals("10", ((TextView) screen.findViewById(R.id.levelConf)).getText().toString());
    assertEquals(6, preview.getChildCount());
    screen.findViewById(R.id.okButton).performClick();
    assertTrue(screen.isFinishing());
    assertEquals(10, ConfigurationActivity.getLevel(activity));
    assertEquals(6, ConfigurationActivity.getNbColors(activity));
    // The result code of the configuration screen is handed to the game by hand, and the game then
    // starts a level-10 grid with 10 inner bubbles.
    shadowOf(activity).receiveResult(request, shadowOf(screen).getResultCode(), null);
    assertEquals("10", text(R.id.level));
    assertEquals("6", text(R.id.colors));
    assertEquals(10, innerBubbles().size());
    configuration.pause().stop().destroy();

    Grid grid = MainView.getGrid();
    click(R.id.gameNewGrid);
    request = shadowOf(activity).getNextStartedActivity();
    configuration = Robolectric.buildActivity(ConfigurationActivity.class, request).setup();
    screen = configuration.get();
    ((SeekBar) screen.findViewById(R.id.levelSeekBar)).setProgress(0);
    screen.findViewById(R.id.cancelButton).performClick();
    assertTrue(screen.isFinishing());
    shadowOf(activity).receiveResult(request, shadowOf(screen).getResultCode(), null);
    assertEquals(10, ConfigurationActivity.getLevel(activity));
    assertSame(grid, MainView.getGrid());
    assertEquals("10", text(R.id.level));
    configuration.pause().stop().destroy();
  }

  @Test
  public void restartAfterYesPutsTheGridBackAsItStarted() {
    startGame(2, 2);
    BubbleView thrower = popMove()[0];
    // The start snapshot is taken after popMove, because popMove may have replaced the grid.
    Map<String, Integer> start = colours();
    thrower.performClick();
    thrower.performClick();
    fade();
    Map<String, Integer> played = colours();
    assertNotEquals(start, played);

    click(R.id.gameRestartGrid);
    answer(AlertDialog.BUTTON_NEGATIVE);
    // No leaves the played grid as it is. Yes restores every cell's colour, and the child count
    // shows the popped views are back with none extra.
    assertEquals(played, colours());

    click(R.id.gameRestartGrid);
    answer(AlertDialog.BUTTON_POSITIVE);
    assertEquals(start, colours());
    assertEquals(start.size(), MainView.getGridLayout().getChildCount());
  }

  @Test
  public void helpShowsTheRulesUntilOk() {
    startGame(4, 4);
    click(R.id.gameHelp);
    Intent request = shadowOf(activity).getNextStartedActivity();
    assertEquals(RulesActivity.class.getName(), request.getComponent().getClassName());
    ActivityController<RulesActivity> rules = Robolectric.buildActivity(RulesActivity.class, request).setup();
    assertEquals(View.VISIBLE, rules.get().findViewById(R.id.rulesLayout).getVisibility());
    rules.get().findViewById(R.id.rulesButtonOk).performClick();
    assertTrue(rules.get().isFinishing());
    rules.pause().stop().destroy();
  }

  @Test
  public void quitAndBackAskBeforeClosing() {
    startGame(4, 4);
    click(R.id.gameQuit);
    assertEquals(activity.getString(R.string.abort_game),
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    answer(AlertDialog.BUTTON_NEGATIVE);
    assertFalse(activity.isFinishing());

    // Back on the box itself is a No, and the listener hears it.
    boolean[] cancelled = {false};
    Tools.confirmationBox(activity, "?", new IConfirmationListener() {
      public void validate() {}

      public void cancel() {
        cancelled[0] = true;
      }
    });
    ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
    idle();
    assertTrue(cancelled[0]);

    // Back on the game screen asks the same question, and Yes closes the activity.
    activity.onBackPressed();
    idle();
    answer(AlertDialog.BUTTON_POSITIVE);
    assertTrue(activity.isFinishing());
  }

  @Test
  public void timerCountsWhileShownAndStandsStillWhilePaused() throws Exception {
    startGame(4, 4);
    waitUntil(() -> !text(R.id.timeText).isEmpty(), 3000);
    // Within three seconds the counter shows a space, one digit and "s".
    assertTrue(text(R.id.timeText).matches(" [1-9]s"));
    controller.pause();
    // The first reading is taken 1.1 s after pausing, so that a count already on its way has
    // shown. Over the next 2.1 s a running seconds count would have moved.
    Thread.sleep(1100);
    idle();
    String paused = text(R.id.timeText);
    Thread.sleep(2100);
    idle();
    assertEquals(paused, text(R.id.timeText));
    controller.resume();
    waitUntil(() -> !text(R.id.timeText).equals(paused), 3000);
  }

  @Test
  public void adBannerLoadsAnAdWithTheManifestId() {
    startGame(4, 4);
    LinearLayout area = activity.findViewById(R.id.AdMobLayout);
    // The first child of the shown area is the banner. A request being present means loadAd was
    // called, and a positive height means an ad size was set, since AdView measures a zero height
    // without one.
    assertEquals(View.VISIBLE, area.getVisibility());
    AdView ad = (AdView) area.getChildAt(0);
    assertEquals("ca-app-pub-0000000000000000/0000000000", ad.getAdUnitId());
    assertTrue(ad.getAdRequest() != null && ad.getHeight() > 0);
  }

  @Test
  public void adAreaIsHiddenWithoutAConnection() {
    ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    // Wi-Fi and mobile are both reported as disconnected before the game starts, so no banner is
    // added.
    for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
      shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
          NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
    }
    startGame(4, 4);
    LinearLayout area = activity.findViewById(R.id.AdMobLayout);
    assertEquals(View.GONE, area.getVisibility());
    assertNull(area.getChildAt(0));
  }
}
