package com.google.a;

import com.google.a.a.c;
import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Field;

/**
 * Stand-in for the JSON library's converter under the one-letter name the app imports; it hands
 * on to Gson, naming each field as its annotation c says.
 */
public class e_2
{
    private final Gson gson = new GsonBuilder().setFieldNamingStrategy(new FieldNamingStrategy()
    {
        @Override
        public String translateName(Field field)
        {
            c name = field.getAnnotation(c.class);
            return name != null ? name.a() : field.getName();
        }
    }).create();

    /** Parses json into a new object of the given class. */
    public <T> T a(String json, Class<T> type)
    {
        return gson.fromJson(json, type);
    }
}
