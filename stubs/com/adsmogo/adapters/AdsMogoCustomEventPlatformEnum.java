/*
 * Stand-in for the banner ad SDK's enum of custom ad platforms (not the SDK): no platform exists.
 */
package com.adsmogo.adapters;

public enum AdsMogoCustomEventPlatformEnum {
}
