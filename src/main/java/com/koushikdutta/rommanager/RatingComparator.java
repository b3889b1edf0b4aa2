/*
 * Orders package list items by rating, highest first; equal ratings compare as 0, and each
 * argument is cast to PackageListItem.
 */
package com.koushikdutta.rommanager;

import java.util.Comparator;

class RatingComparator implements Comparator {
    final DeveloperList list;

    RatingComparator(DeveloperList developerlist) {
        super();
        this.list = developerlist;
    }

    public int compareRating(ListItem lhs, ListItem rhs) {
        if(((PackageListItem)lhs).rating == ((PackageListItem)rhs).rating) {
            return 0;
        }

        // A higher rating returns -1 and sorts earlier: 4.5 comes before 3.0.
        if(((PackageListItem)lhs).rating > ((PackageListItem)rhs).rating) {
            return -1;
        }

        return 1;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return this.compareRating(((ListItem)lhs), ((ListItem)rhs));
    }
}
