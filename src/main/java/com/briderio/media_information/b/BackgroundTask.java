package com.briderio.media_information.b;

/**
 * Runnable that carries two data objects for the task it performs.
 */
public abstract class BackgroundTask implements Runnable
{
    /**
     * Both fields are untyped, so the task must cast them back to whatever type was stored.
     */
    public Object context;
    public Object payload;
}
