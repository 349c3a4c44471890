// Stand-in for the push service's instance id result (the push service cannot be reached here).
package com.google.firebase.iid;

public interface InstanceIdResult {
}
