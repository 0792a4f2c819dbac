/*
 * Loads a text resource of named rectangles into a table of SpriteFrame values, one per line in
 * the form name=x,y,w,h, after LineReader has dropped blank lines and lines starting with '#'.
 * Lookups by name never return null.
 */
package com.syvirex.game.myahtzee;

import java.util.Hashtable;
import java.util.Vector;

/**
 * <p>
 * A class for reading sprite or tile sheet information.
 * 
 */
public class ImageMap
{
    Hashtable entries = new Hashtable(7);

    ImageMap(String resource)
    {
        super();

        // The resource name is resolved through this class, as getResourceAsStream does.
        Vector v = LineReader.readLines(getClass().getResourceAsStream(resource));
        for (int i = 0; i < v.size(); i++)
        {
            String line = (String)v.elementAt(i);
            // Splits at the first '=' and then the first three commas; e.g. "a=10, 20,8,8" gives x
            // 10, y 20, w 8, h 8 once each part is trimmed.
            int ei = line.indexOf('=');
            String key = line.substring(0, ei);
            String value = line.substring(ei +1);
            int c0 = value.indexOf(',', 0);
            int c1 = value.indexOf(',', c0 + 1);
            int c2 = value.indexOf(',', c1 + 1);
            int x = Integer.parseInt(value.substring(0, c0).trim());
            int y = Integer.parseInt(value.substring(c0 + 1, c1).trim());
            int w = Integer.parseInt(value.substring(c1 + 1, c2).trim());
            int h = Integer.parseInt(value.substring(c2 + 1).trim());
            entries.put(key, new SpriteFrame(x, y, w, h));
        }

    }

    SpriteFrame get(String name)
    {
        SpriteFrame e = (SpriteFrame)entries.get(name);
        // Unknown names give a zero-size frame at the origin rather than null.
        if (e == null) e = new SpriteFrame(0, 0, 0, 0);
        return e;
    }

}
