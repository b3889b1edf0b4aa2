/*
 * Orders package list items by versionCode, lowest first, the opposite direction to the other list
 * comparators; each argument is cast to PackageListItem.
 */
package com.koushikdutta.rommanager;

import java.util.Comparator;

class IndexComparator implements Comparator {
    final DeveloperList list;

    IndexComparator(DeveloperList developerlist) {
        super();
        this.list = developerlist;
    }

    public int compareIndex(ListItem lhs, ListItem rhs) {
        if(((PackageListItem)lhs).versionCode == ((PackageListItem)rhs).versionCode) {
            return 0;
        }

        // The smaller code returns -1 and sorts earlier: versionCode 3 comes before 7, and equal
        // codes compare as 0.
        if(((PackageListItem)lhs).versionCode < ((PackageListItem)rhs).versionCode) {
            return -1;
        }

        return 1;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return this.compareIndex(((ListItem)lhs), ((ListItem)rhs));
    }
}
