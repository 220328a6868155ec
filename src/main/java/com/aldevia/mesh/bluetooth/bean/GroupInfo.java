/*
 * Holds one picker row: an id and a name fixed at construction, and a chosen flag the picker
 * toggles.
 */
package com.aldevia.mesh.bluetooth.bean;

/**
 * A group row (a room) of the expandable device picker.
 */
public class GroupInfo {
    private String id;
    private String name;
    /**
     * False until setChoosed is called.
     */
    private boolean isChoosed;

    public GroupInfo(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isChoosed() {
        return isChoosed;
    }

    public void setChoosed(boolean choosed) {
        isChoosed = choosed;
    }
}
