package com.google.android.gms.common;

/**
 * Stand-in for Play services' exception for a device without Play services. The stand-ins never
 * throw it.
 */
public class GooglePlayServicesNotAvailableException extends Exception {
}
