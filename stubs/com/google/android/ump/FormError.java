/*
 * Stand-in for the User Messaging Platform's form error: this stand-in never fails.
 */
package com.google.android.ump;

public class FormError {
}
