package com.google.a;

import com.google.gson.JsonParser;

/**
 * Stand-in for the JSON library's parser under the one-letter name the app imports; it hands on
 * to Gson.
 */
public class o
{
    /** Parses json text whose top is an object. */
    public m a(String json)
    {
        return new m(JsonParser.parseString(json).getAsJsonObject());
    }
}
