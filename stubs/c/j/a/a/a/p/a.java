// Stand-in for Unity's SCAR adapter common (an ad service, not rebuilt): the signals listener.
package c.j.a.a.a.p;

public interface a {
    void onSignalsCollected(String signals);

    void onSignalsCollectionFailed(String error);
}
