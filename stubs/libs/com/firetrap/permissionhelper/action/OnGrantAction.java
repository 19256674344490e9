// Stand-in for com.firetrap:permissionhelper's OnGrantAction: runs when every requested permission is granted.
package com.firetrap.permissionhelper.action;

public abstract class OnGrantAction {
    public abstract void call(int requestCode);
}
