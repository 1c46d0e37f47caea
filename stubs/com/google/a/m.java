package com.google.a;

import com.google.gson.JsonObject;

/**
 * Stand-in for the JSON library's object under the one-letter name the app imports; it hands on
 * to Gson's JsonObject.
 */
public class m
{
    private final JsonObject object;

    m(JsonObject object)
    {
        this.object = object;
    }

    /** The member object of that name, or null when there is none. */
    public m a(String name)
    {
        JsonObject member = object.getAsJsonObject(name);
        return member != null ? new m(member) : null;
    }

    /** Adds or replaces a string member. */
    public void a(String name, String value)
    {
        object.addProperty(name, value);
    }

    @Override
    public String toString()
    {
        return object.toString();
    }
}
