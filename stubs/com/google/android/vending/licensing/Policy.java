package com.google.android.vending.licensing;

/**
 * Stand-in for the licensing client's policy (see LicenseChecker).
 */
public interface Policy {

	int LICENSED = 0x0100;
	int NOT_LICENSED = 0x0231;
}
