// Stand-in for Unity's SCAR adapter common (an ad service, not rebuilt; names as its callers use
// them): a dispatch group that runs its notify task once every entered job has left.
package c.j.a.a.a;

public class b_2 {
    private int count;
    private Runnable notify;

    /** Enter. */
    public synchronized void a() {
        count++;
    }

    /** Leave. */
    public void b() {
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

    /** Notify: runs r once the group is empty. */
    public void a(Runnable r) {
        synchronized (this) {
            if (count > 0) {
                notify = r;
                return;
            }
        }
        r.run();
    }
}
