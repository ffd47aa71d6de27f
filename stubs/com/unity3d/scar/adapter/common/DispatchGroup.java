// Stand-in for Unity's SCAR adapter common (an ad service, not rebuilt): a dispatch group that
// runs its notify task once every entered job has left.
package com.unity3d.scar.adapter.common;

public class DispatchGroup {
    private int count;
    private Runnable notify;

    public synchronized void enter() {
        count++;
    }

    public void leave() {
        Runnable r = null;
        synchronized (this) {
            count--;
            if (count <= 0 && notify != null) {
                r = notify;
                notify = null;
            }
        }
        if (r != null) {
            r.run();
        }
    }

    /** Runs r once the group is empty. */
    public void notify(Runnable r) {
        synchronized (this) {
            if (count > 0) {
                notify = r;
                return;
            }
        }
        r.run();
    }
}
