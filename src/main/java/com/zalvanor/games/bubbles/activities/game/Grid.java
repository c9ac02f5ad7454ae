/*
 * Holds the board as a column-by-row array of bubble views and applies the moves thrown from the
 * edges. moveBubble puts a thrown bubble in its target cell and refills the edge cell it left with
 * a fresh random bubble. It then pops any same-coloured inner neighbours together with the thrown
 * bubble, and asks MainView to end the grid once the inner area is empty. The selected bubble is
 * static, so every Grid instance shares one selection and one highlight frame.
 */
package com.zalvanor.games.bubbles.activities.game;

import android.widget.RelativeLayout;

import java.util.Random;

/**
 * Holds the bubbles by [col][row]. The outer ring has bubbles on the edges only, with null
 * corners, and the inner cells start with level random bubbles.
 */
public class Grid {

    /**
     * The highlighted bubble, or null; BubbleView's click listener reads and writes it.
     */
    private static BubbleView selected_;

    private BubbleView[][] bubbles_;
    private int nbCols_;
    private int nbRows_;

    public Grid(int level, int nbCols, int nbRows) {

        setNbCols(nbCols);
        setNbRows(nbRows);
        // Corner cells are never filled and stay null.
        bubbles_ = new BubbleView[nbCols][nbRows];

        for (int i = 1; i < (nbCols - 1); ++i) {
            bubbles_[i][0] = new BubbleView(i, 0, MainView.getNbColors());
            bubbles_[i][nbRows - 1] = new BubbleView(
                    i, nbRows - 1, MainView.getNbColors());
        }

        for (int j = 1; j < (nbRows - 1); ++j) {
            bubbles_[0][j] = new BubbleView(0, j, MainView.getNbColors());
            bubbles_[nbCols - 1][j] = new BubbleView(
                    nbCols - 1, j, MainView.getNbColors());
        }

        Random r = new Random();

        int i = 0;

        // Loops until level distinct inner cells are filled, so a level above
        // (nbCols-2)*(nbRows-2) never ends.
        while (i < level) {

            // Pick an inner cell only
            int row = r.nextInt(nbRows - 2) + 1;
            int col = r.nextInt(nbCols - 2) + 1;

            if (bubbles_[col][row] == null) {
                bubbles_[col][row] = new BubbleView(col, row, MainView.getNbColors());
                ++i;
            }
        }
    }

    /**
     * Clears the selection first, then rebuilds every bubble as a new view with the same cell and
     * colour. The copies are not attached to any layout here.
     */
    public Grid(Grid grid) {

        setNbCols(grid.getNbCols());
        setNbRows(grid.getNbRows());
        setSelected(null);
        bubbles_ = new BubbleView[nbCols_][nbRows_];

        for (int col = 0; col < nbCols_; ++col) {

            for (int row = 0; row < nbRows_; ++row) {

                BubbleView bubble = grid.getBubbleView(col, row);

                if (bubble != null) {
                    bubbles_[col][row] = new BubbleView(bubble);
                }
            }
        }
    }

    /**
     * There is no bounds check: col and row must lie inside the grid.
     */
    public BubbleView getBubbleView(int col, int row) {
        return bubbles_[col][row];
    }

    public void moveBubble(BubbleView b, int col, int row) {

        // Move a bubble into a new position, creating a new background bubble
        // in its place.  Then test whether any bubbles have been matched and
        // if so then clear this down and fade the bubbles out.

        int oldCol = b.getCol();
        int oldRow = b.getRow();
        // The target cell is overwritten without a check; throwBubble only picks empty cells.
        bubbles_[col][row] = b;
        // The edge cell the bubble left is refilled with a new random bubble, which MainView adds
        // to its view tree, so the edge ring stays full.
        bubbles_[oldCol][oldRow] = new BubbleView(oldCol, oldRow, MainView.getNbColors());
        MainView.addBubble(bubbles_[oldCol][oldRow]);
        b.setCol(col);
        b.setRow(row);
        b.updatePosition();

        // Expects RelativeLayout params, because the bubble sits in MainView's grid layout; the
        // margins place it at its new pixel position.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) b.getLayoutParams();
        params.leftMargin = b.getXpos();
        params.topMargin = b.getYpos();
        b.setLayoutParams(params);

        boolean popped = false;

        // Only inner neighbours are checked: col > 1 means col-1 is at least 1, so edge bubbles
        // never pop. With 8 columns, a bubble landing at col 1 skips its left neighbour at col 0.
        if (col > 1) {
            popped |= check(b, col - 1, row);
        }

        if (col < (MainView.getNbCols() - 2)) {
            popped |= check(b, col + 1, row);
        }

        if (row > 1) {
            popped |= check(b, col, row - 1);
        }

        if (row < (MainView.getNbRows() - 2)) {
            popped |= check(b, col, row + 1);
        }

        // One match is enough to pop the thrown bubble too. Only direct neighbours pop, with no
        // chain to bubbles further away. Cells are set to null before the fades start, so
        // checkGrid already counts those bubbles as gone.
        if (popped) {

            bubbles_[col][row] = null;
            b.pop();
            checkGrid();
        }
    }

    // Ends the grid once no inner bubble is left
    private void checkGrid() {

        // Counts the non-null inner cells only; edge cells are ignored.
        int cpt = 0;

        for (int i = 1; i < nbCols_ - 1; ++i) {
            for (int j = 1; j < nbRows_ - 1; ++j) {
                if (bubbles_[i][j] != null) {
                    ++cpt;
                }
            }
        }

        if (cpt == 0) {
            MainView.instance().endGrid();
        }
    }

    /**
     * Pops the bubble at col,row when its colour equals b's colour, clears its cell, and returns
     * whether it did.
     */
    private boolean check(BubbleView b, int col, int row) {

        boolean popped = false;
        BubbleView b2 = bubbles_[col][row];

        if ((b2 != null)
                && (b2.getColorIndex() == b.getColorIndex())) {
            bubbles_[col][row] = null;
            b2.pop();
            popped = true;
        }
        return popped;
    }

    public static BubbleView getSelected() {
        return selected_;
    }

    /**
     * If a bubble was already selected, removes the highlight frame first, so the frame is never
     * added twice. For a new bubble, re-adds the frame 2 px larger and offset by 1 px, which gives
     * a 1 px border on each side; passing null only clears the highlight.
     */
    public static void setSelected(BubbleView selected) {
        if (selected_ != null) {
            MainView.getGridLayout().removeView(MainView.getFrameView());
        }

        selected_ = selected;

        if (selected_ != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(selected.getWidth() + 2,
                    selected.getHeight() + 2);
            params.leftMargin = selected.getXpos() - 1;
            params.topMargin = selected.getYpos() - 1;
            MainView.getGridLayout().addView(MainView.getFrameView(), params);
        }
    }

    public int getNbCols() {
        return nbCols_;
    }

    public void setNbCols(int nbCols) {
        nbCols_ = nbCols;
    }

    public int getNbRows() {
        return nbRows_;
    }

    public void setNbRows(int nbRows) {
        nbRows_ = nbRows;
    }
}
