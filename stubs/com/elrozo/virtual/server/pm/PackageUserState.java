// Stand-in for the VirtualApp-style engine com.elrozo.virtual (a host engine, not rebuilt): a
// package's per-user state, as read by server.pm.settings.PackageSettings.
package com.elrozo.virtual.server.pm;

public class PackageUserState {
}
