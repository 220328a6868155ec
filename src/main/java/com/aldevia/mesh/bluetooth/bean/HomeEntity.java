package com.aldevia.mesh.bluetooth.bean;

/**
 * A home (mesh) the user owns or shares. Its mesh name, the hub MAC, identifies it: homes with
 * the same mesh name are equal.
 */
public class HomeEntity {
    /**
     * The cloud id of the hub device, the number share requests take.
     */
    private int deviceId;
    private String meshName;
    private String meshPassword;
    /**
     * Owner e-mail.
     */
    private String owner;
    private String ownerNickName;
    /**
     * Display name of a shared home, null to show the owner.
     */
    private String nickName;
    /**
     * Number of users sharing the home.
     */
    private String families;
    /**
     * Whether this home is the one chosen in the list; not part of equality.
     */
    private boolean selected;

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public String getMeshName() {
        return meshName;
    }

    public void setMeshName(String meshName) {
        this.meshName = meshName;
    }

    public String getMeshPassword() {
        return meshPassword;
    }

    public void setMeshPassword(String meshPassword) {
        this.meshPassword = meshPassword;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getOwnerNickName() {
        return ownerNickName;
    }

    public void setOwnerNickName(String ownerNickName) {
        this.ownerNickName = ownerNickName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getFamilies() {
        return families;
    }

    public void setFamilies(String families) {
        this.families = families;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object o) {
        // Equals is false whenever this mesh name is null, even against itself. Password, owner
        // and names are ignored.
        return o instanceof HomeEntity && meshName != null && meshName.equals(((HomeEntity) o).meshName);
    }

    @Override
    public int hashCode() {
        // A null mesh name hashes to 0; equal homes share the mesh name and so the hash.
        return meshName != null ? meshName.hashCode() : 0;
    }
}
