package com.google.ads.consent;

/**
 * Stand-in for the ads consent library's lookup callbacks: a(status) on an answer, a(error) on a
 * failure.
 */
public interface ConsentInfoUpdateListener
{
    void a(ConsentStatus consentStatus);

    void a(String errorDescription);
}
