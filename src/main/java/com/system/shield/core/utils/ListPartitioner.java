package com.system.shield.core.utils;

import com.system.shield.core.model.Problem;

import java.util.Collection;

public class ListPartitioner {

    /**
     * True when one of the problems belongs to the given package.
     */
    public static boolean containsPackage(String packageName, Collection<Problem> problems) {
        for (Problem p : problems) {
            // Compared this way round because SystemProblem gives a null package name.
            if (packageName.equals(p.getPackageName()))
                return true;
        }
        return false;
    }
}
