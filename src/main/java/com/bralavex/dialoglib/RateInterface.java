package com.bralavex.dialoglib;

/**
 * Callbacks of the rate and feedback dialogs in MyDialog.
 */
public interface RateInterface {
    void onRate();

    void onDismiss();
}
