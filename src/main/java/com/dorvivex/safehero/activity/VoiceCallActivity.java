/*
 * Declares an empty public class with no fields, methods or behaviour.
 */
package com.dorvivex.safehero.activity;

public class VoiceCallActivity {
}
