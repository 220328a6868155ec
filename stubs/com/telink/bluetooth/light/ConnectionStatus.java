/** Stand-in for the Telink light SDK's ConnectionStatus (not the real SDK). */
package com.telink.bluetooth.light;

public enum ConnectionStatus {
    OFF, ON, OFFLINE
}
