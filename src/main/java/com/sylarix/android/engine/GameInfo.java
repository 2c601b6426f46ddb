/*
 * Exposes key-value settings held by the native library "fel" through static native getters and
 * setters for strings, ints and booleans; each getter also takes a fallback value def.
 */
package com.sylarix.android.engine;

public class GameInfo 
{
	static 
	{
		try 
		{
            // A load failure is only logged, so the class still initializes, but any native call
            // afterwards throws UnsatisfiedLinkError.
            System.loadLibrary("fel");
        }
		catch (UnsatisfiedLinkError e) 
		{
        	System.err.println("Native code library failed to load.\n" + e);
        }
	}
	
	public static native String getGlobalString(final String key, final String def);
	public static native void   setGlobalString(final String key, final String val);

	public static native int    getGlobalInt(final String key, final int def);
	public static native void   setGlobalInt(final String key, final int val);

	public static native boolean getGlobalBool(final String key, final boolean def);
	public static native void    setGlobalBool(final String key, final boolean val);
}
