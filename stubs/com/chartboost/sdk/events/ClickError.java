// Stand-in for Chartboost (com.chartboost.sdk.events.ClickError): the SDK is not served.
package com.chartboost.sdk.events;

/** The stand-in's ads take no clicks, so none is ever made. */
public class ClickError {
}
