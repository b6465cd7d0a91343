// Stand-in for the StartApp ad SDK (not served by any registry): see README, "stubs/".
package com.startapp.sdk.adsbase;

public class Ad {
}
