package com.google.ads.mediation.admob;

/**
 * Stand-in for the ad SDK's AdMob adapter: the app names it only as the key of its request's
 * network extras.
 */
public class AdMobAdapter
{
}
