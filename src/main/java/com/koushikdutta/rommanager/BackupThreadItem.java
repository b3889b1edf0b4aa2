package com.koushikdutta.rommanager;

/**
 * A list row as RomManager names it; ListItem is the one in use.
 */
interface BackupThreadItem {
    void setSummary(String summary);
    void setSummaryResource(int res);
    void setEnabled(boolean enabled);
}
