/*
 * Stand-in for AppLovin's consent-flow error. The consent stand-in never fails, so none is made.
 */
package com.applovin.sdk;

public class AppLovinCmpError {
}
