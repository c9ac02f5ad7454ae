/*
 * Builds the game activity and brings it up, settles the main looper, then draws the whole window
 * into a bitmap of its own size. It saves that bitmap as a PNG and prints the header texts before
 * closing the activity.
 */
package com.zalvanor.games.bubbles;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the game in Robolectric, the Android host here, at a phone's size, draws its screen into
 * target/screen.png and prints what the header shows. Run it with: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

  @Test
  public void start() throws Exception {
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity activity = controller.get();
    // Runs queued main-thread work so that the views are laid out and have a size before drawing.
    shadowOf(Looper.getMainLooper()).idle();

    View screen = activity.getWindow().getDecorView();
    // The bitmap takes the decor view's size, and NATIVE graphics mode makes draw produce real
    // pixels.
    Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
    screen.draw(new Canvas(bitmap));
    File file = new File("target/screen.png");
    try (FileOutputStream out = new FileOutputStream(file)) {
      // PNG is lossless, so the quality value has no effect.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }

    System.out.println("Screen: " + file.getAbsolutePath());
    System.out.println("Level: " + ((TextView) activity.findViewById(R.id.level)).getText()
        + ", colors: " + ((TextView) activity.findViewById(R.id.colors)).getText()
        + ", version: " + ((TextView) activity.findViewById(R.id.versionText)).getText());

    // Closing the activity lets the game's own threads end before the run finishes.
    controller.pause().stop().destroy();
  }
}
