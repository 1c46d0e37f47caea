package com.google.ads.consent;

/**
 * Stand-in for the ads consent library's answers.
 */
public enum ConsentStatus
{
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
