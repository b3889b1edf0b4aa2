/*
 * Holds one device's manifest values, fixed at construction.
 */
package com.koushikdutta.rommanager;

/**
 * One phone of the devices manifest; lists of them sort by name.
 */
class DeviceInfo implements Comparable<DeviceInfo> {
    final String key;
    final String name;
    final String version;
    final boolean readonlyRecovery;
    final String rebootRecovery;
    final String flashRecovery;
    final boolean officiallySupported;

    DeviceInfo(String key, String name, String version, boolean readonlyRecovery, String rebootRecovery, String flashRecovery, boolean officiallySupported) {
        this.key = key;
        this.name = name;
        this.version = version;
        this.readonlyRecovery = readonlyRecovery;
        this.rebootRecovery = rebootRecovery;
        this.flashRecovery = flashRecovery;
        this.officiallySupported = officiallySupported;
    }

    @Override
    public int compareTo(DeviceInfo other) {
        // String.compareTo is case-sensitive, so Nexus sorts before galaxy because capital letters
        // come before lower-case ones.
        return name.compareTo(other.name);
    }
}
