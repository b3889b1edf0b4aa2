package com.koushikdutta.rommanager;

/**
 * FileUtils under the name some callers use.
 */
public class StreamUtility extends FileUtils {
}
