/*
 * Receives the install referrer connection result for an AttributionTracker. On success it reads
 * the referrer string and install begin time and passes them to the owner's handleReferrer, unless
 * the owner already has install info. A failure code or RemoteException is reported through
 * notifyReferrer with a response code. A disconnect starts a new connection with a fresh listener
 * of this class and reports failure with code -1.
 */
package unnamed;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import org.joda.time.DateTime;

public class ReferrerStateListener implements InstallReferrerStateListener {

    public final AttributionTracker owner;
    public final Context context;

    public ReferrerStateListener(final AttributionTracker owner,
                                 final Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void onInstallReferrerServiceDisconnected() {
        if (owner.verboseLogging) {
            Log.d("TR@CK_Attribution", "Trying to reconnect to GP...");
        }

        // Reconnection starts before the failure is reported, and each disconnect builds another
        // listener, so repeated disconnects keep reconnecting.
        owner.referrerClient.startConnection(new ReferrerStateListener(owner, context));

        owner.notifyReferrer(false, -1);
    }

    @Override
    public void onInstallReferrerSetupFinished(final int responseCode) {
        String err = null;

        switch (responseCode) {
            case InstallReferrerClient.InstallReferrerResponse.OK:
                try {
                    // If install info already exists, the referrer is not read and notifyReferrer is
                    // not called on this path; the connection is ended.
                    if (owner.installInfo != null) {
                        if (owner.verboseLogging) {
                            Log.d("TR@CK_Attribution",
                                    "Connected to GP, but install info is not empty - skip install ref API");
                        }
                        owner.referrerClient.endConnection();
                        return;
                    }

                    if (owner.verboseLogging) {
                        Log.d("TR@CK_Attribution", "Connected to GP");
                    }

                    ReferrerDetails response = owner.referrerClient.getInstallReferrer();
                    String referrerStr = response.getInstallReferrer();
                    // The install begin time is in seconds and is wrapped in DateTime before being
                    // passed to handleReferrer.
                    long installSec = response.getInstallBeginTimestampSeconds();

                    // Seconds become milliseconds for DateTime, e.g. 1500000000 s gives
                    // 1500000000000 ms; a value of 0 yields the epoch.
                    DateTime installTime = new DateTime(installSec * 1000);
                    if (owner.verboseLogging) {
                        Log.d("TR@CK_Attribution", "Install time " + installTime.toString());
                    }

                    if (owner.verboseLogging) {
                        Log.d("TR@CK_Attribution", "Install referrer " + referrerStr);
                    }

                    owner.handleReferrer(context, referrerStr, installTime);

                    // The connection is closed only after the referrer has been handled. A
                    // RemoteException skips both steps: the connection is ended and the owner told
                    // of the failure, as on a disconnect.
                    owner.referrerClient.endConnection();
                } catch (
                        RemoteException ex) {
                    ex.printStackTrace();
                    owner.referrerClient.endConnection();
                    owner.notifyReferrer(false, InstallReferrerClient.InstallReferrerResponse.SERVICE_DISCONNECTED);
                }
                // The OK branch returns here, so the shared logging and notifyReferrer below run
                // only for the other codes.
                return;

            case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE: {
                err = "GP connection SERVICE_UNAVAILABLE";
            }
            break;

            case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED: {
                err = "GP connection is not supported";
            }
            break;

            default: {
                err = "GP connection unknown error";
            }
        }

        // err is set on this path, since each non-OK case assigns it.
        if (owner.verboseLogging) {
            Log.d("TR@CK_Attribution", err);
        }

        // The raw response code is passed on, so the owner receives distinct codes for
        // unavailable, unsupported and other failures.
        owner.notifyReferrer(false, responseCode);
    }

}
