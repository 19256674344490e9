// Stand-in for com.firetrap:permissionhelper's OnDenyAction: runs when a requested permission is denied.
package com.firetrap.permissionhelper.action;

public abstract class OnDenyAction {
    public abstract void call(int requestCode, boolean shouldShowRationale);
}
