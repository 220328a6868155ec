/** Stand-in for the Telink light SDK's LightPeripheral (not the real SDK). */
package com.telink.bluetooth.light;

public class LightPeripheral {
}
