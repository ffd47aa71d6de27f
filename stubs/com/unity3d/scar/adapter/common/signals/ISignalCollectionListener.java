// Stand-in for Unity's SCAR adapter common (an ad service, not rebuilt): the signals listener.
package com.unity3d.scar.adapter.common.signals;

public interface ISignalCollectionListener {
    void onSignalsCollected(String signals);

    void onSignalsCollectionFailed(String error);
}
