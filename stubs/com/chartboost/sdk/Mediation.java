// Stand-in for Chartboost (com.chartboost.sdk.Mediation): the SDK is not served.
package com.chartboost.sdk;

/** Describes a mediation layer in front of the SDK; the game passes none. */
public class Mediation {
}
