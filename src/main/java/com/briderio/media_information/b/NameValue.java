/*
 * Pairs a name with a value, both set by the constructor.
 */
package com.briderio.media_information.b;

public class NameValue
{
    public String name;
    public String value;

    public NameValue(String n, String v)
    {
        name = n;
        value = v;
    }
}
