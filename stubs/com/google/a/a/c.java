package com.google.a.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the JSON library's field-name annotation, under the one-letter name the app
 * imports: a is the name of the field in the JSON text. e_2 hands it on to Gson.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface c
{
    String a();
}
