package com.google.ads.consent;

/**
 * Stand-in for the ads consent library's form callbacks: a() loaded, b() opened, a(status,
 * adFree) closed with the answer, a(error) failed.
 */
public abstract class ConsentFormListener
{
    public void a()
    {
    }

    public void b()
    {
    }

    public void a(ConsentStatus consentStatus, Boolean userPrefersAdFree)
    {
    }

    public void a(String errorDescription)
    {
    }
}
