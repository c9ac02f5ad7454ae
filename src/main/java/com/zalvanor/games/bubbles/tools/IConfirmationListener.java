package com.zalvanor.games.bubbles.tools;

/**
 * Callback for confirmation box
 */
public interface IConfirmationListener {
    /**
     * Exactly one of these is called, depending on the button pressed in the confirmation box;
     * closing the box with Back or a touch outside it calls cancel.
     */
    public void validate();
    public void cancel();
}
