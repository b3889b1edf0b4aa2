/*
 * Orders File objects by their bare names, ignoring case and the parent folder, so two same-named
 * files in different folders compare equal. Both arguments must be File instances, or the casts
 * throw ClassCastException.
 */
package com.koushikdutta.rommanager;

import java.io.File;
import java.util.Comparator;

class FileNameComparator implements Comparator {
        final InstallRom installRom;

        FileNameComparator(InstallRom installRom) {
            this.installRom = installRom;
        }

        public int compareByName(File f1, File f2) {
            return f1.getName().compareToIgnoreCase(f2.getName());
        }
        @Override
        public int compare(Object lhsObj, Object rhsObj) {
            File lhs = (File)lhsObj;
            File rhs = (File)rhsObj;
            
            return compareByName(lhs, rhs);
        }
    }
