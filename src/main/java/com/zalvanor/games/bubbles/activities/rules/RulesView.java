package com.zalvanor.games.bubbles.activities.rules;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.zalvanor.games.bubbles.R;
import com.zalvanor.games.bubbles.activities.IActivityListener;

/**
 * Displays the rules of the game
 */
class RulesView {

    private RelativeLayout view_;   // layout where to display the rules
    private IActivityListener listener_;    // listener used when user clicks on OK
    
    
    public RulesView(Activity activity) {
        activity.setContentView(R.layout.game_rules);
        
        // Hidden at first, the layout becomes visible only when launch is called.
        view_ = (RelativeLayout) activity.findViewById(R.id.rulesLayout);
        view_.setVisibility(View.INVISIBLE);
        
        // user clicks on OK
        Button buttonOk = (Button) activity.findViewById(R.id.rulesButtonOk);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The listener is set only by launch, so a click before launch has no listener to
                // call.
                listener_.actionDone();
            }
        });
    }
    
    
    
    /**
     * Show the rules and wait for when user clicks on OK
     * @param listener  callback when the user clicks on OK
     */
    public void launch(IActivityListener listener) {
        // The listener must be stored before the layout is shown, so OK always has a callback.
        listener_ = listener;
        view_.setVisibility(View.VISIBLE);
    }
    
}
