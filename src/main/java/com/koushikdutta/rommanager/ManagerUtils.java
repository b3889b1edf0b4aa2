package com.koushikdutta.rommanager;

/**
 * Helper under the name RomManager uses.
 */
public class ManagerUtils extends Helper {
}
