package omid.core;

/**
 * Switches shared by the view-tracking classes.
 */
public abstract class OmidSettings {
	/** OmidLogger writes info messages only while this is on. */
	public static boolean loggingEnabled;
}
