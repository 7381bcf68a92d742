/*
 * Holds four process-wide boolean switches (testing, COPPA, DNT and debug) as static fields with
 * paired static getters and setters, so any code can read the same values without holding an
 * instance. Each flag starts false, the Java default for a static boolean, and keeps that value
 * until its setter is called. Later calls to a setter simply overwrite the earlier value.
 */
package com.brarotra.sdk.common;

/**
 * Global BraroTra object
 */
public class BraroTra {


    /**
     * The global testing flag
     */
    private static boolean testing;

    /**
     * The global COPPA flag
     */
    private static boolean coppa;

    /**
     * The global DNT flag
     */
    private static boolean dnt;

    /**
     * The global debug flag
     */
    private static boolean debugMode;

    /**
     * Indicates whether the testing mode is activated
     *
     * @return  the testing flag
     */
    public static boolean isTesting() {
        return testing;
    }

    /**
     * Indicates whether the COPPA flag is activated
     *
     * @return the COPPA flag
     */
    public static boolean isCoppa() {
        return coppa;
    }

    /**
     * Indicates whether the DNT flag is activated
     *
     * @return the DNT flag
     */
    public static boolean isDnt() {
        return dnt;
    }

    /**
     * Indicates whether the debug mode is activated
     *
     * @return the debug mode flag
     */
    public static boolean isDebugMode() {
		return debugMode;
	}

    /**
     * Activate the testing mode
     *
     * @param testing the testing mode
     */
    public static void setTesting(boolean testing) {
        // The class-name qualifier is needed because the parameter shadows the static field of the
        // same name; without it the assignment would only change the parameter.
        BraroTra.testing = testing;
    }

    /**
     * Set the COPPA flag
     *
     * @param coppa the COPPA flag (activate or not)
     */
    public static void setCoppa(boolean coppa) {
        BraroTra.coppa = coppa;
    }

    /**
     * Set the DNT flag
     *
     * @param dnt the DNT flag (activate or not)
     */
    public static void setDnt(boolean dnt) {
        BraroTra.dnt = dnt;
    }

    /**
     * Activate the debug mode
     *
     * @param enabled activate of deactivate
     */
    public static void setDebugMode(boolean enabled) {
        // No qualifier is needed here because the parameter is named enabled, so debugMode can
        // only mean the static field.
        debugMode = enabled;
	}


}
