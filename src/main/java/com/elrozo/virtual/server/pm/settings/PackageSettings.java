/*
 * Reads one package's settings record from a Parcel in a fixed field order; the caller's version
 * decides whether a trailing settings version is present.
 */
package com.elrozo.virtual.server.pm.settings;

import android.os.Parcel;
import android.util.SparseArray;

import com.elrozo.virtual.server.pm.PackageUserState;

public class PackageSettings {

    public String packageName;
    public boolean enabled;
    public int flags;
    public SparseArray<PackageUserState> userStates;
    public int settingsVersion;

    public void readFromParcel(Parcel in, int version) {
        packageName = in.readString();
        // Read and dropped to advance the Parcel past two string fields.
        in.readString();
        in.readString();

        enabled = in.readByte() != 0;
        flags = in.readInt();

        userStates = in.readSparseArray(PackageUserState.class.getClassLoader());
        // One byte here is also read and dropped.
        in.readByte();
        if (version > 3) {
            settingsVersion = in.readInt();
        }

    }
}
