/*
 * Ties a name and an icon id to an id within one kind (device, room or scene), so the same number
 * can name different things of different kinds.
 */
package com.aldevia.mesh.bluetooth.bean;

/**
 * A name and icon given to a device, room or scene id. Equal when type and id are equal.
 */
public class NameIdPair {
    public enum NameType {
        DEVICE, ROOM, SCENE
    }

    /**
     * The kind is kept as the enum constant's name text, e.g. "ROOM", and equals and hashCode
     * compare that text.
     */
    private String type;
    private int id;
    private String name;
    private int iconId;

    public NameIdPair(NameType type) {
        this.type = type.toString();
    }

    public String getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NameIdPair && ((NameIdPair) o).id == id && type.equals(((NameIdPair) o).type);
    }

    @Override
    public int hashCode() {
        // Mixes in the kind so that equal ids of different kinds usually hash apart, in line with
        // equals.
        return 31 * type.hashCode() + id;
    }
}
