/*
 * Checks single moves on a live game screen. A first click on a border bubble selects it and shows
 * the frame view, and a second click throws it. popMove supplies a throw that is known to pop,
 * while the other two tests build their lines on a level-0 grid by moving border bubbles into
 * inner cells. Popped cells empty at once, but their views stay on screen until fade() lets the
 * fade end.
 */
package com.zalvanor.games.bubbles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zalvanor.games.bubbles.activities.game.BubbleView;
import com.zalvanor.games.bubbles.activities.game.Grid;
import com.zalvanor.games.bubbles.activities.game.MainView;

import org.junit.Test;

/**
 * Moves: selecting and throwing border bubbles, where a throw stops and what pops.
 */
public class BubbleViewTest extends GameFixture {

  @Test
  public void clicksSelectThenThrowAndSameColouredNeighboursPop() {
    startGame(2, 2);
    BubbleView[] move = popMove();
    BubbleView thrower = move[0];
    BubbleView target = move[1];
    int col = thrower.getCol();
    int row = thrower.getRow();
    Grid grid = MainView.getGrid();

    thrower.performClick();
    assertSame(thrower, Grid.getSelected());
    assertSame(MainView.getGridLayout(), MainView.getFrameView().getParent());

    thrower.performClick();
    // The thrower lands in the cell beside the target, one step along a row or column, so the sum
    // of its column and row distances is exactly 1.
    assertEquals(1, Math.abs(thrower.getCol() - target.getCol()) + Math.abs(thrower.getRow() - target.getRow()));
    assertNull(MainView.getFrameView().getParent());
    // The border cell that the thrower left gets a new bubble, which is already in the layout.
    BubbleView refill = grid.getBubbleView(col, row);
    assertNotSame(thrower, refill);
    assertSame(MainView.getGridLayout(), refill.getParent());
    // Both popped cells are cleared in the grid straight away, before their views leave the
    // screen.
    assertNull(grid.getBubbleView(target.getCol(), target.getRow()));
    assertNull(grid.getBubbleView(thrower.getCol(), thrower.getRow()));

    // Clicks are ignored while the bubbles fade; then both leave the screen.
    refill.performClick();
    assertNull(Grid.getSelected());
    assertSame(MainView.getGridLayout(), target.getParent());
    fade();
    assertNull(target.getParent());
    assertNull(thrower.getParent());
    // Level 2 starts with two inner bubbles, and with the target popped one is left.
    assertEquals(1, innerBubbles().size());
    refill.performClick();
    assertSame(refill, Grid.getSelected());
  }

  /** Puts the bubble that stands on the border cell (1, 0) into an inner cell. */
  private static BubbleView place(int col, int row) {
    BubbleView bubble = MainView.getGrid().getBubbleView(1, 0);
    MainView.getGrid().moveBubble(bubble, col, row);
    return bubble;
  }

  @Test
  public void throwStopsBeforeTheFirstBubbleOrDoesNotMove() {
    startGame(0, 2);
    // thrower col, row, then the bubble put in its line (-1: none), then where the thrower ends
    int[][] cases = {
        {0, 2, 6, 2, 5, 2}, {LAST, 8, 3, 8, 4, 8}, {3, 0, 3, 5, 3, 4}, {8, LAST, 8, 4, 8, 5},
        {0, 5, 1, 5, 0, 5}, {LAST, 6, 10, 6, LAST, 6}, {7, 0, 7, 1, 7, 0}, {2, LAST, 2, 10, 2, LAST},
        {0, 9, -1, -1, 0, 9}, {LAST, 9, -1, -1, LAST, 9}, {9, 0, -1, -1, 9, 0}, {9, LAST, -1, -1, 9, LAST}};
    // Every placement is made before any throw. Where one line holds two placements, as column 3
    // holds (3, 8) and (3, 5), the thrower from (3, 0) stops at (3, 4), before the nearer one.
    for (int[] c : cases) {
      if (c[2] >= 0) {
        place(c[2], c[3]);
      }
    }
    Grid grid = MainView.getGrid();
    for (int[] c : cases) {
      BubbleView thrower = grid.getBubbleView(c[0], c[1]);
      thrower.throwBubble();
      String where = "thrown from " + c[0] + "," + c[1];
      assertEquals(where, c[4], thrower.getCol());
      assertEquals(where, c[5], thrower.getRow());
      // A thrower's start cell still holds it only when its end equals its start. That happens
      // when a bubble sits right beside the border, such as (1, 5) for (0, 5), or when its line
      // holds no bubble (-1), in which case it does not move.
      assertEquals(where, c[0] == c[4] && c[1] == c[5], grid.getBubbleView(c[0], c[1]) == thrower);
    }
    // Lets any fade that these throws started run out before the game closes.
    fade();
  }

  @Test
  public void onlyInnerNeighboursOfTheThrownColourPop() {
    startGame(0, 2);
    // A throw down column 1 that stops on row r, beside the border bubble (0, r) of its colour.
    int r = 0;
    // Up to 50 grids are tried for a left-border bubble in rows 1 to 9 that has the colour of the
    // top bubble (1, 0). Capping r at 9 keeps r + 1 inside the inner rows.
    for (int tries = 0; r == 0 && tries < 50; tries++) {
      for (int row = 1; row < 10 && r == 0; row++) {
        if (MainView.getGrid().getBubbleView(0, row).getColorIndex()
            == MainView.getGrid().getBubbleView(1, 0).getColorIndex()) {
          r = row;
        }
      }
      if (r == 0) {
        MainView.instance().newGame();
      }
    }
    Grid grid = MainView.getGrid();
    BubbleView thrower = grid.getBubbleView(1, 0);
    BubbleView border = grid.getBubbleView(0, r);
    int colour = thrower.getColorIndex();
    BubbleView other = null;
    BubbleView same = null;
    // Bubbles from the bottom border are moved in. The first one of the thrower's colour goes to
    // (2, r), and the first of another colour goes to (1, r + 1), which stops the throw at row r.
    for (int col = 2; col < LAST && (other == null || same == null); col++) {
      BubbleView bubble = grid.getBubbleView(col, LAST);
      if (bubble.getColorIndex() == colour && same == null) {
        grid.moveBubble(bubble, 2, r);
        same = bubble;
      } else if (bubble.getColorIndex() != colour && other == null) {
        grid.moveBubble(bubble, 1, r + 1);
        other = bubble;
      }
    }
    assertNotNull(same);
    assertNotNull(other);

    thrower.throwBubble();
    assertEquals(r, thrower.getRow());
    // The thrower and its inner neighbour of the same colour pop. The other-coloured bubble below
    // stays, and so does the border bubble (0, r), even though it shares the colour.
    assertNull(grid.getBubbleView(2, r));
    assertNull(grid.getBubbleView(1, r));
    assertSame(other, grid.getBubbleView(1, r + 1));
    assertSame(border, grid.getBubbleView(0, r));
    fade();
    assertTrue(innerBubbles().contains(other));
    assertSame(MainView.getGridLayout(), border.getParent());
  }
}
