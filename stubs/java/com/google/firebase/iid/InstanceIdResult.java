// Stand-in for the Firebase Instance ID push service (com.google.firebase.iid), written from its callers.
package com.google.firebase.iid;

/**
 * The instance id and the push token of this app install.
 */
public interface InstanceIdResult {

    String getId();

    String getToken();
}
