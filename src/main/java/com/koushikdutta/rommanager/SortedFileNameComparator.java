/*
 * Compares File objects by their bare names, ignoring case, the same order FileNameComparator
 * gives. Non-File arguments make the casts throw ClassCastException.
 */
package com.koushikdutta.rommanager;

import java.io.File;
import java.util.Comparator;

class SortedFileNameComparator implements Comparator {
        final InstallRom installRom;

        SortedFileNameComparator(InstallRom installRom) {
            this.installRom = installRom;
        }
        public int compareByFileName(File f1, File f2) {
            return f1.getName().compareToIgnoreCase(f2.getName());
        }
        
        @Override
        public int compare(Object lhsObj, Object rhsObj) {
            File f1 = (File)lhsObj;
            File f2 = (File)rhsObj;
            
            return compareByFileName(f1, f2);
        }
    }
