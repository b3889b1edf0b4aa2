/*
 * Orders package list items by download count, highest first; each argument is cast to
 * PackageListItem, so any other item type throws ClassCastException.
 */
package com.koushikdutta.rommanager;

import java.util.Comparator;

class DownloadCountComparator implements Comparator {
    final DeveloperList list;

    DownloadCountComparator(DeveloperList developerlist) {
        super();
        this.list = developerlist;
    }

    public int compareDownloads(ListItem lhs, ListItem rhs) {
        if(((PackageListItem)lhs).downloads == ((PackageListItem)rhs).downloads) {
            return 0;
        }

        // A larger count returns -1 and sorts earlier: 500 downloads comes before 20.
        if(((PackageListItem)lhs).downloads > ((PackageListItem)rhs).downloads) {
            return -1;
        }

        return 1;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return this.compareDownloads(((ListItem)lhs), ((ListItem)rhs));
    }
}
