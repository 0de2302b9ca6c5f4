/*
 * Holds the recipient address used by the feedback form's email intent.
 */
package com.bralavex.dialoglib;

public class AppConstant {
    public static final String EMAIL_FEEDBACK = "feedback@mail.example";
}
