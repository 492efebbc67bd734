package com.google.android.gms.common;

/**
 * Stand-in for Play services' exception for Play services that need a repair. The stand-ins never
 * throw it.
 */
public class GooglePlayServicesRepairableException extends Exception {
}
