package com.zalvanor.games.bubbles.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Bunch of static functions to make the code more readable
 */
public class Tools {

    /**
     * Display a confirmation box
     * @param context       current context
     * @param msg           text to display
     * @param listener      callback when validating or canceling
     */
    public static void confirmationBox(Context context, String msg, final IConfirmationListener listener ){
        
        // The context must be able to show a dialog.
        AlertDialog.Builder alertbox = new AlertDialog.Builder(context);

        // set the message to display
        alertbox.setMessage(msg);

        // add the buttons
        String yesTitle = String.format(context.getString(android.R.string.yes), 10);
        // The listener is called on the UI thread when the button is pressed.
        alertbox.setPositiveButton(yesTitle, new DialogInterface.OnClickListener() {

            // do something when the button is clicked
            public void onClick(DialogInterface arg0, int arg1) {
                listener.validate();
            }
        });
        
        String noTitle = String.format(context.getString(android.R.string.no), 10);
        alertbox.setNegativeButton(noTitle, new DialogInterface.OnClickListener() {

            // do something when the button is clicked
            public void onClick(DialogInterface arg0, int arg1) {
                listener.cancel();
            }
        });

        // Back or a touch outside the box cancels it, as No does
        alertbox.setOnCancelListener(new DialogInterface.OnCancelListener() {

            public void onCancel(DialogInterface arg0) {
                listener.cancel();
            }
        });

        // show it
        alertbox.show();

    }
    
}
