package com.google.android.gms.common;

/**
 * Stand-in for Play services' exception "Play services need a repair", under the name the app
 * catches it by. The stand-ins never throw it.
 */
public class c_2 extends Exception {
}
