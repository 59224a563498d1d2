// Stand-in for the game's servers as a whole: starts the HTTP(S) stand-in (HttpStub) and the realtime
// stand-in (RealtimeServer) in this JVM, once.
package stubserver;

public class StubServers {

    private static boolean started;

    /** Starts both stand-ins; later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (started) return;
        HttpStub.start();
        Class<?> realtime;
        try {
            realtime = Class.forName("stubserver.RealtimeServer");
        } catch (ClassNotFoundException e) {
            realtime = null;
        }
        if (realtime != null) realtime.getMethod("start").invoke(null);
        started = true;
    }

    /** Starts the stand-ins and waits, for manual runs. */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stub servers running");
        Thread.currentThread().join();
    }
}
