/*
 * Plain holder for one backup's name, parent directory and date.
 */
package com.koushikdutta.rommanager.nandroid;

import java.util.Date;

public class Backup {
    public String name;
    public String path;
    public Date date;
}
