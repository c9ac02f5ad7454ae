/*
 * Represents one coloured bubble as an image view placed at a grid cell, holding its column, row,
 * pixel position and colour index. Its image, size and pixel coordinates come from MainView
 * statics, so MainView must be set up before any bubble is built. Edge bubbles share one click
 * listener: the first tap selects a bubble through Grid, and a second tap throws it inward. pop
 * fades a bubble out while MainView's animation counter blocks clicks, then removes it.
 */
package com.zalvanor.games.bubbles.activities.game;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.zalvanor.games.bubbles.MainActivity;

import java.util.Random;

/**
 * Bubble view
 * <p>
 */
public class BubbleView extends ImageView {

   /**
    * Shared by all bubbles. A colour is drawn with nextInt(nbColors), so it lies in 0..nbColors-1.
    */
   private static Random random_ = new Random();

   private int col_;
   private int row_;
   private int xpos_;
   private int ypos_;
   private int colorIndex_;

   /**
    * Taps are ignored while any pop animation runs. A tap on the selected bubble throws it and
    * clears the selection; a tap on any other bubble moves the selection to it.
    */
   private static OnClickListener onClickListener_ = new OnClickListener() {

      @Override
      public void onClick(View view) {

         if (MainView.getNbAnimations() == 0) {
            BubbleView bubble = (BubbleView) view;
            if (Grid.getSelected() == bubble) {
               bubble.throwBubble();
               Grid.setSelected(null);
            } else {
               Grid.setSelected(bubble);
            }
         }
      }
   };

   public BubbleView(Context context) {
      super(context);
   }

   /**
    * Builds a bubble with a random colour; the view's context is MainActivity's instance.
    */
   public BubbleView(int col, int row, int nbColors) {

      super(MainActivity.instance());

      init(col, row, random_.nextInt(nbColors));
   }

   /**
    * Copies only the cell and the colour; init then recomputes the image, the listener and the
    * pixel position.
    */
   public BubbleView(BubbleView copied) {

      super(MainActivity.instance());
      init(copied.getCol(), copied.getRow(), copied.getColorIndex());
   }

   private void init(int col, int row, int colorIndex) {

      setCol(col);
      setRow(row);

      colorIndex_ = colorIndex;

      // colorIndex_ indexes MainView's table of colour images.
      setImageResource(MainView.getColors()[colorIndex_]);
      setScaleType(ImageView.ScaleType.FIT_XY);
      setPadding(2, 2, 2, 2);

      int size = MainView.getCellSize();
      setMaxWidth(size);
      setMaxHeight(size);
      setAdjustViewBounds(true);

      // Set a click listener only on the first or last columns or rows
      if ((col == 0) || (col == MainView.getNbCols() - 1)
            || (row == 0) || (row == MainView.getNbRows() - 1)) {
         // Only edge bubbles can be thrown; inner bubbles are made non-clickable.
         setOnClickListener(onClickListener_);
      } else {
         setClickable(false);
      }

      updatePosition();
   }

   /**
    * Derives the pixel position from the cell, so it must be called again after col or row
    * changes.
    */
   void updatePosition() {
      setXpos(MainView.computeXPos(col_));
      setYpos(MainView.computeYPos(row_));
   }

   @Override
   public String toString() {
      return "BubbleView [col=" + col_ + ", row=" + row_ + ", xpos=" + xpos_
            + ", ypos=" + ypos_ + ", colorIndex=" + colorIndex_ + "]";
   }

   public int getCol() {
      return col_;
   }

   public void setCol(int col) {
      this.col_ = col;
   }

   public int getRow() {
      return row_;
   }

   public void setRow(int row) {
      this.row_ = row;
   }

   public int getXpos() {
      return xpos_;
   }

   public void setXpos(int xpos) {
      this.xpos_ = xpos;
   }

   public int getYpos() {
      return ypos_;
   }

   public void setYpos(int ypos) {
      this.ypos_ = ypos;
   }

   /**
    * Scans from the bubble's edge across its row or column to the first occupied cell and targets
    * the empty cell just before it; the filled opposite edge always stops the scan. Example with 8
    * columns: for a bubble at col 0, row 3, whose first occupied cell is col 4, the target is col
    * 3 and the bubble moves. If col 1 is occupied, the target is col 0, which is unchanged, so
    * nothing moves. If the row is empty, the scan reaches the edge bubble at col 7, the target is
    * col 6 (nbCols-2), and that throw is refused too.
    */
   public void throwBubble() {
      // Throw a bubble into the grid by moving it as far as possible find the
      // last free space in the relevant direction stop on the penultimate space
      // if they meet in the middle

      boolean moved = true;
      Grid grid = MainView.getGrid();
      int col = col_;
      int row = row_;

      if (col == 0) {
         do {
            ++col;
         } while (grid.getBubbleView(col, row) == null);

         --col;

         if ((col == col_) || (col >= MainView.getNbCols() - 2)) {
            moved = false;
         }
      } else if (col == MainView.getNbCols() - 1) {
         do {
            --col;
         } while (grid.getBubbleView(col, row) == null);

         ++col;

         if ((col == col_) || (col <= 1)) {
            moved = false;
         }
      } else if (row == 0) {
         do {
            ++row;
         } while (grid.getBubbleView(col, row) == null);

         --row;

         if ((row == row_) || (row >= MainView.getNbRows() - 2)) {
            moved = false;
         }
      } else if (row == MainView.getNbRows() - 1) {
         do {
            --row;
         } while (grid.getBubbleView(col, row) == null);

         ++row;

         if ((row == row_) || (row <= 1)) {
            moved = false;
         }
      }

      if (moved) {
         // Drops the listener, since the bubble now sits inside the grid.
         setOnClickListener(null);
         grid.moveBubble(this, col, row);
      }
   }

   public int getColorIndex() {
      return colorIndex_;
   }

   /**
    * Raises MainView's animation count for the fade, so clicks are ignored until onAnimationEnd
    * lowers it. The removal from the view tree is posted rather than done inline.
    */
   public void pop() {

      MainView.incAnimations();
      // Fade away a bubble and then remove it
      Animation anim = new AlphaAnimation(1, 0);
      // Fades from opaque to transparent over 500 ms.
      anim.setDuration(500);
      anim.setAnimationListener(new Animation.AnimationListener() {

         @SuppressWarnings("unused")
         @Override
         public void onAnimationRepeat(Animation animation) {}

         @SuppressWarnings("unused")
         @Override
         public void onAnimationStart(Animation animation) {}

         @Override
         public void onAnimationEnd(Animation animation) {
            // Post the removal of the bubble to the message loop
            // so that all UI is guaranteed to be complete before
            // removing it

            post(new Runnable() {

               @Override
               public void run() {
                  MainView.removeBubble(BubbleView.this);
               }
            });

            MainView.decAnimations();
         }
      });

      startAnimation(anim);
   }
}
