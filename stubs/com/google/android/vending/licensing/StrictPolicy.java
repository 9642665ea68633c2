package com.google.android.vending.licensing;

/**
 * Stand-in for the licensing client's strict policy: only a licensed answer from the server
 * allows (see LicenseChecker).
 */
public class StrictPolicy implements Policy {
}
