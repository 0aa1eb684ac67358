package com.zaldenex.poweredbydub.assoc.application;

import android.app.Application;

/**
 * Application base of the association apps; the branded application class extends it and
 * applies its own framework settings in onCreate.
 */
public class AssocDubApp extends Application {
}
