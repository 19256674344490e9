/*
 * Holds the permission name that senders of upload-finished broadcasts must hold.
 */
package com.sydelia.nationfinder;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.sydelia.nationfinder.permission.C2D_MESSAGE";
  }
}
