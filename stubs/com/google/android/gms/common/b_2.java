package com.google.android.gms.common;

/**
 * Stand-in for Play services' exception "Play services not available", under the name the app
 * catches it by. The stand-ins never throw it.
 */
public class b_2 extends Exception {
}
