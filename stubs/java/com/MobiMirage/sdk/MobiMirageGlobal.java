// Stand-in for the MobiMirage engine's MobiMirageGlobal: the engine's global project settings.
package com.MobiMirage.sdk;

public class MobiMirageGlobal {
    /** Project folder name (in assets and on external storage); null until the game activity sets it. */
    public static String ms_str_ProjectPath = null;
    /** Main file of the project folder, used when config.properties gives an empty mainFileName. */
    public static String ms_str_MainFileName = "main.dat";
}
