/*
 * Builds the configuration screen with two seek bars, one for the level and one for the colour
 * count, plus OK and Cancel buttons. Each bar is offset by its minimum from MainView: progress 0
 * stands for that minimum. The layout stays hidden until launch supplies the listener, so the
 * buttons are not pressed before a listener exists. OK turns the bar positions back into real
 * values and passes them on before calling validate.
 */
package com.zalvanor.games.bubbles.activities.configuration;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;

import com.zalvanor.games.bubbles.R;
import com.zalvanor.games.bubbles.activities.game.MainView;

public class ConfigurationView
{
  private IConfigurationListener listener_;

  private RelativeLayout layout_;

  public ConfigurationView(Activity activity)
  {
    activity.setContentView(R.layout.configuration);    
    layout_ = (RelativeLayout)activity.findViewById(R.id.configurationLayout);
    // Hidden until launch sets listener_, since the button handlers call it.
    layout_.setVisibility(View.INVISIBLE);
    
    // Level
    final SeekBar levelBar = (SeekBar)layout_.findViewById(R.id.levelSeekBar);
    final TextView levelValue = (TextView)layout_.findViewById(R.id.levelConf);
    // Level L is stored as progress L - min; with a minimum of 2, level 4 sits at progress 2.
    levelBar.setMax(MainView.getLevelMax() - MainView.getLevelMin());  // seekbar's minimum is always 0
    levelBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {  
      public void onStopTrackingTouch(SeekBar seekBar)
      {
      }  
      public void onStartTrackingTouch(SeekBar seekBar)
      {
      }  
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
      {
        // Turns the bar position back into a level for display.
        levelValue.setText("" + (MainView.getLevelMin() + progress));
      }  
    });
    levelBar.setProgress(ConfigurationActivity.getLevel(activity) - MainView.getLevelMin());
    // Setting the text directly also covers a start at progress 0, where setProgress may leave the
    // progress unchanged and not call the change listener.
    levelValue.setText("" + ConfigurationActivity.getLevel(activity));
    
    // Colors
    final SeekBar colorsBar = (SeekBar)layout_.findViewById(R.id.colorsSeekBar);
    final TableRow colorsValue = (TableRow)layout_.findViewById(R.id.colorsRow);
    colorsBar.setMax(MainView.getColorsMax() - MainView.getColorsMin());  // seekbar's minimum is always 0
    colorsBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {  
      public void onStopTrackingTouch(SeekBar seekBar)
      {
      }  
      public void onStartTrackingTouch(SeekBar seekBar)
      {
      }  
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
      {
        // Redraws the row of colour samples each time the bar moves, so the preview always matches
        // the count chosen.
        MainView.initColors(activity, 
                            colorsValue, 
                            MainView.getColorsMin() + progress);
      }  
    });
    colorsBar.setProgress(ConfigurationActivity.getNbColors(activity) - MainView.getColorsMin());
    // Draws the stored count at start, for the same reason the level text is set directly above.
    MainView.initColors(activity,
                        colorsValue,
                        ConfigurationActivity.getNbColors(activity));
    
    // OK
    Button okButton = (Button)layout_.findViewById(R.id.okButton);
    okButton.setOnClickListener(new Button.OnClickListener() {
      @Override
      public void onClick(View v)
      {
        // Adding the minimum back undoes the offset used when the bar was set up.
        listener_.setLevel(levelBar.getProgress()+MainView.getLevelMin());
        listener_.setNbColors(colorsBar.getProgress()+MainView.getColorsMin());
        // validate comes after both setters so the values are saved before the activity finishes.
        listener_.validate();
      }
    });

    // Cancel
    Button cancelButton = (Button)layout_.findViewById(R.id.cancelButton);
    cancelButton.setOnClickListener(new Button.OnClickListener() {
      @Override
      public void onClick(View v)
      {
        listener_.cancel();
      }
    });
  }
  
  /**
   * Launch the view.
   */
  public void launch(IConfigurationListener listener)
  {
    listener_ = listener;
    
    // Shown only once a listener is in place.
    layout_.setVisibility(View.VISIBLE);
  }
}
