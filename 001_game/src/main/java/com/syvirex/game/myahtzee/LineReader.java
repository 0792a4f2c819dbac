/*
 * Reads a stream byte by byte into lines, splitting at either \n or \r, and returns in order the
 * non-empty lines that do not start with '#'.
 */
package com.syvirex.game.myahtzee;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * <p>Utility class to slurp a line-oriented file into a vector of strings.
 * 
 */
public class LineReader
{

    public static Vector readLines(InputStream is)
    {
        
        String line = "";
        Vector result = new Vector(10);
        
        try
        {
            
            while (true)
            {
                
                // read gives -1 at end of stream; masking to 255 and casting back to byte restores
                // -1, which the test below takes as the end.
                byte b = (byte)(is.read() & 255);
                
                if ((b == '\n') || (b == '\r') || (b == -1))
                {
                    // A \r\n pair yields an empty line between the two bytes, and this check
                    // discards it.
                    if ((!"".equals(line)) && (line.charAt(0) != '#'))
                        result.addElement(line);
                    line = "";
                    if (b == -1) break;
                }
                else
                {
                    // Each byte becomes one char directly, so only single-byte text comes through
                    // unchanged.
                    line += ((char)b);
                }
            
            }
            is.close();
            
        }
        catch (IOException e) { e.printStackTrace(); }

        // On an I/O error the lines gathered so far are still returned.
        result.trimToSize();

        return result;
    
    }

}
