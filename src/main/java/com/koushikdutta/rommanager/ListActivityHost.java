package com.koushikdutta.rommanager;

/**
 * Marks an activity that shows its items in ActivityBase's list.
 */
interface ListActivityHost {
}
