package com.zalvanor.games.bubbles;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.zalvanor.games.bubbles.activities.configuration.ConfigurationActivity;
import com.zalvanor.games.bubbles.activities.game.BubbleView;
import com.zalvanor.games.bubbles.activities.game.Grid;
import com.zalvanor.games.bubbles.activities.game.MainView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the game as Android does, with the saved settings that a test gives, and closes it after
 * the test so that its Timer thread ends.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameFixture {

  /** Index of the last column and of the last row. */
  protected static final int LAST = 11;

  protected ActivityController<MainActivity> controller;
  protected MainActivity activity;

  /**
   * commit() writes before it returns, so the activity started next reads these values.
   */
  protected static void saveSettings(int level, int nbColors) {
    RuntimeEnvironment.getApplication()
        .getSharedPreferences(ConfigurationActivity.preferenceFile, Context.MODE_PRIVATE).edit()
        .putInt(ConfigurationActivity.levelKey_, level)
        .putInt(ConfigurationActivity.nbColorsKey_, nbColors).commit();
  }

  protected void startGame(int level, int nbColors) {
    saveSettings(level, nbColors);
    // setup() takes the activity through create, start and resume, so the game is running.
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    activity = controller.get();
    idle();
  }

  @After
  public void closeGame() {
    if (controller != null) {
      controller.pause().stop().destroy();
    }
  }

  protected static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Lets the bubbles' 500 ms fade run to its end. */
  protected static void fade() {
    // 600 ms is more than the 500 ms fade, so the callbacks at its end also run.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
  }

  /** Runs the main looper while the game's own threads work in real time, until the condition holds. */
  protected static void waitUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
    long end = System.currentTimeMillis() + timeoutMs;
    // Sleeps 20 ms in real time, then runs what the game's threads posted to the main looper;
    // fails once timeoutMs has passed.
    while (!condition.getAsBoolean()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      Thread.sleep(20);
      idle();
    }
  }

  protected String text(int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  protected void click(int id) {
    activity.findViewById(id).performClick();
    idle();
  }

  protected static List<BubbleView> innerBubbles() {
    List<BubbleView> inner = new ArrayList<>();
    for (int col = 1; col < LAST; col++) {
      for (int row = 1; row < LAST; row++) {
        if (MainView.getGrid().getBubbleView(col, row) != null) {
          inner.add(MainView.getGrid().getBubbleView(col, row));
        }
      }
    }
    return inner;
  }

  /**
   * A border bubble and an inner bubble of its colour in its line, such that its throw stops beside
   * that bubble with no other inner bubble on the way or beside it; new grids until there is one.
   */
  protected static BubbleView[] popMove() {
    int[][] directions = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
    for (int tries = 0; tries < 100; tries++) {
      Grid grid = MainView.getGrid();
      for (BubbleView target : innerBubbles()) {
        for (int[] d : directions) {
          // The thrower stands on the border opposite the way of the throw. Example: target (5, 3)
          // and direction (1, 0) give thrower (0, 3) and landing cell (4, 3).
          int col = d[0] == 0 ? target.getCol() : (d[0] > 0 ? 0 : LAST);
          int row = d[1] == 0 ? target.getRow() : (d[1] > 0 ? 0 : LAST);
          BubbleView thrower = grid.getBubbleView(col, row);
          int landingCol = target.getCol() - d[0];
          int landingRow = target.getRow() - d[1];
          // A target right beside the border gives no move, as the landing cell would be the
          // thrower's own.
          boolean clear = thrower.getColorIndex() == target.getColorIndex()
              && (landingCol != col || landingRow != row);
          for (int c = col + d[0], r = row + d[1]; clear && (c != target.getCol() || r != target.getRow());
              c += d[0], r += d[1]) {
            clear = grid.getBubbleView(c, r) == null;
          }
          // The landing cell's other inner neighbours must be empty so that only the target pops;
          // border cells do not count.
          for (int[] n : directions) {
            int c = landingCol + n[0];
            int r = landingRow + n[1];
            clear &= (c == target.getCol() && r == target.getRow()) || c < 1 || c >= LAST || r < 1
                || r >= LAST || grid.getBubbleView(c, r) == null;
          }
          if (clear) {
            return new BubbleView[] {thrower, target};
          }
        }
      }
      // 100 new grids at most, then the test fails.
      MainView.instance().newGame();
    }
    fail("no grid with a popping throw");
    return null;
  }
}
