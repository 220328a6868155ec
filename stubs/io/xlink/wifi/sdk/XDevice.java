/** Stand-in for the xlink SDK's XDevice (not the real SDK): only named in XlinkNetListener callbacks. */
package io.xlink.wifi.sdk;

public class XDevice {
}
