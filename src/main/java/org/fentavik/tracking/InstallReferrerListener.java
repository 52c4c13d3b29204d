package org.fentavik.tracking;

import java.util.Hashtable;

/**
 * Told the outcome of reading the install referrer: the raw referrer with its parsed name/value
 * pairs, or the install referrer client's response code when it could not be read.
 */
public interface InstallReferrerListener {
    /**
     * parsedParams is a Hashtable, so it can hold neither null keys nor null values.
     */
    void onReferrerReady(String referrer, Hashtable parsedParams);

    void onReferrerFailed(int errorCode);
}
