package com.zalvanor.games.bubbles.tools;

/**
 * Callback for confirmation box
 */
public interface IConfirmationListener {
    /**
     * Exactly one of these is called, depending on the button pressed in the confirmation box.
     */
    public void validate();
    public void cancel();
}
