/*
 * Adds app-specific constants to AppConfig; the debug-library flag is mutable and defaults to
 * false.
 */
package com.bradeno.fahrenheit;

import com.bradeno.base.AppConfig;

public class FahrenheitAppConfig extends AppConfig{

	final public static String	FAHRENHEIT_AMAZON_DOWNLOAD_URL 	= "https://downloads.example/fip/";
	public static boolean	USE_FMOD_DEBUG_LIB		= false;

}
