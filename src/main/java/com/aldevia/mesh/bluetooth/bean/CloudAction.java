/*
 * Holds one step of a scene: the on/off state, the color text, the brightness and the target
 * CloudDevice, all stored as given with no checks.
 */
package com.aldevia.mesh.bluetooth.bean;

public class CloudAction {
    private boolean bulbIsOn;
    private String color;
    private double bright;
    /**
     * Null until setBulb is called.
     */
    private CloudDevice bulb;

    public boolean getBulbIsOn() {
        return bulbIsOn;
    }

    public void setBulbIsOn(boolean bulbIsOn) {
        this.bulbIsOn = bulbIsOn;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public double getBright() {
        return bright;
    }

    public void setBright(double bright) {
        this.bright = bright;
    }

    public CloudDevice getBulb() {
        return bulb;
    }

    public void setBulb(CloudDevice bulb) {
        this.bulb = bulb;
    }
}
