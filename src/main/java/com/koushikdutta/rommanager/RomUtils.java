package com.koushikdutta.rommanager;

/**
 * Helper under the name the listeners use.
 */
public class RomUtils extends Helper {
}
