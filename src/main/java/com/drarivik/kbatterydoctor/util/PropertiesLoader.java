/*
 * Loads a properties file from the given path and returns it, never null. Any failure to open or
 * parse the file is swallowed, so the result may be empty or only partly filled. The input stream
 * is closed in finally whenever it was opened.
 */
package com.drarivik.kbatterydoctor.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public final class PropertiesLoader
{
    public PropertiesLoader()
    {
    }

    public static Properties loadProperties(String s)
    {
        File file = new File(s);
        Properties properties = new Properties();
        FileInputStream fileinputstream = null;
	try
	{
        fileinputstream = new FileInputStream(file);
        properties.load(fileinputstream);
	}
	catch (Exception ex)
	{
	}
	finally
	{
        if(fileinputstream != null)
        try
        {
            fileinputstream.close();
        }
        catch(IOException ioexception) { }
	}
    return properties;
    }
}
