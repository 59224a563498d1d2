// Stand-in for the game's servers as a whole: starts the HTTP(S) stand-in (HttpStub) and the realtime
// stand-in (RealtimeServer) in this JVM, once.
package stubserver;

public class StubServers {

    /** The address the stand-ins listen on; the hosts file must point the app's host names at it. */
    static final String IP = System.getProperty("stub.ip", "127.0.0.1");

    private static boolean started;

    /** Starts both stand-ins; later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (started) return;
        HttpStub.start();
        RealtimeServer.start();
        started = true;
    }

    /** Starts the stand-ins and waits, for manual runs. */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stub servers running");
        Thread.currentThread().join();
    }
}
