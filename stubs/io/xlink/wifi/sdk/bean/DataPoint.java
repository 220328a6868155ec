/** Stand-in for the xlink SDK's DataPoint (not the real SDK): only named in XlinkNetListener callbacks. */
package io.xlink.wifi.sdk.bean;

public class DataPoint {
}
