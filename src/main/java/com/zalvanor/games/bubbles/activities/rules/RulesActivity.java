/*
 * Shows the game rules screen when the activity is created, and closes the activity once the user
 * presses OK.
 */
package com.zalvanor.games.bubbles.activities.rules;

import android.app.Activity;
import android.os.Bundle;

import com.zalvanor.games.bubbles.activities.IActivityListener;

/**
 * Rules of the game
 */
public class RulesActivity extends Activity {

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        RulesView view = new RulesView(this);
        // launch stores this listener for the OK button and makes the rules layout, hidden by the
        // constructor, visible.
        view.launch(new IActivityListener() {
            public void actionDone() {
                finish();
            }
        });
    }
    
}
