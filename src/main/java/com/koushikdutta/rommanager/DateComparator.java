/*
 * Orders package list items by their size field, largest first; DeveloperItem shows that same
 * field as a date, so this puts the newest entries first.
 */
package com.koushikdutta.rommanager;

import java.util.Comparator;

class DateComparator implements Comparator {
    final DeveloperList list;

    DateComparator(DeveloperList developerlist) {
        super();
        this.list = developerlist;
    }

    public int compareDate(ListItem lhs, ListItem rhs) {
        if(((PackageListItem)lhs).size == ((PackageListItem)rhs).size) {
            return 0;
        }

        // A larger size returns -1 and sorts earlier: 2000 comes before 1000, and equal sizes
        // compare as 0.
        if(((PackageListItem)lhs).size > ((PackageListItem)rhs).size) {
            return -1;
        }

        return 1;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return this.compareDate(((ListItem)lhs), ((ListItem)rhs));
    }
}
