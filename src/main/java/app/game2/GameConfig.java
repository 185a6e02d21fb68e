package app.game2;

import app.events.LocalizedStrings;

public abstract class GameConfig
{
	/**
	 * Base and banner sizes both default to 150 by 200.
	 */
	public static float baseWidth = 150, baseHeight = 200;
	public static float bannerWidth = 150, bannerHeight = 200;
	public static LocalizedStrings ads;
	/**
	 * Both flags default to false.
	 */
	public static boolean soundEnabled, musicEnabled;
	/**
	 * Ghost walk and chase speeds for the hard (2) and easy (1) difficulty.
	 */
	public static float walkSpeedHard = 150, chaseSpeedHard = 200;
	public static float walkSpeedEasy = 120, chaseSpeedEasy = 170;
}
