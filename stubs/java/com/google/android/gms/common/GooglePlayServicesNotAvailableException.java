// Stand-in for Google Play services basement (GooglePlayServicesNotAvailableException): Play services are missing.
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {
}
