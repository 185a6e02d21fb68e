/*
 * Global flags, limits and strings kept as public static fields, so any class can read or change
 * them without an instance and every change is seen by all readers. The initial values here apply
 * from class load: auto-save, the full banner and the intro start on, the enemy cap starts at 150
 * and the version reads "0.0.0" until something overwrites it. TitleScreen reads showFullBanner to
 * decide whether to build its banner.
 */
package app.game4;

import app.events.LocalizedStrings;

public abstract class GameSettings {

    public static boolean autoSave = true;
    public static boolean bossDefeated;
    public static boolean cheatsUnlocked;
    public static boolean debugEnabled;
    public static boolean firstLaunch;

    public static boolean fullVersion;
    public static boolean gameOver;
    public static boolean levelComplete;
    public static boolean loadingDone;
    public static boolean paused;
    public static boolean purchased;
    public static boolean rateDialogShown;
    public static boolean showFullBanner = true;
    public static boolean showIntro = true;
    public static boolean tutorialShown;

    public static int maxEnemies = 150;
    public static boolean adsEnabled;

    public static String buildLabel;
    public static String languageCode;
    public static LocalizedStrings languageTable;
    public static String pendingMessage = "";
    public static String versionName = "0.0.0";

    public static boolean rewardedAdReady;
    public static boolean musicEnabled;
    public static boolean vibrationEnabled;

    public static long startTimeMillis;
}
