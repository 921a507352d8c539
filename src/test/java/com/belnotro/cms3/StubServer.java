/*
 * Starts a separate JVM that runs stubs/CmsServer.java on two adjacent free loopback ports and
 * keeps every line it prints, so tests can wait for the server's log of a command. A daemon thread
 * appends the process output to a list, guarded by locking on that list. The waits call
 * ScreenHolder.run(50) between checks, so the app keeps running while a test waits. The store
 * method writes the three address-book records that point a connection at this server, and close
 * ends the process.
 */
package com.belnotro.cms3;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** Runs the stand-in server, stubs/CmsServer.java, on free ports and keeps the lines it prints. */
public class StubServer implements AutoCloseable {
    /**
     * The video port. CmsServer takes port + 1 as its control port.
     */
    final int port;
    private final Process process;
    /**
     * Filled by the reader thread and read by test threads, so every access locks on the list
     * itself.
     */
    private final List<String> lines = new ArrayList<String>();

    StubServer(String login, String password) throws IOException {
        port = freePorts();
        // Uses the JVM running the tests, in single-file source mode. The path is relative, so the
        // working directory must be the project root. Stderr is merged, so errors also end up in
        // lines.
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/CmsServer.java",
                String.valueOf(port), login, password).redirectErrorStream(true).start();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                for (String line; (line = in.readLine()) != null; )
                    synchronized (lines) {
                        lines.add(line);
                    }
            } catch (IOException e) {
            }
        });
        // A daemon, so a reader still blocked on the pipe does not keep the test JVM alive.
        reader.setDaemon(true);
        reader.start();
        // The constructor blocks for up to 30 s until the server's startup line appears.
        if (!waitFor("CmsServer: video on", 30000))
            throw new IOException("the stand-in server did not start: " + lines());
    }

    /** A port P with P and P + 1 free on this machine. */
    private static int freePorts() throws IOException {
        Random random = new Random();
        InetAddress local = InetAddress.getByName("127.0.0.1");
        for (int i = 0; i < 100; i++) {
            // Always even, from 20000 to 59998, so port + 1 is at most 59999.
            int port = 20000 + 2 * random.nextInt(20000);
            // Both sockets are closed by try-with-resources before the return, so the server
            // process can bind them.
            try (ServerSocket a = new ServerSocket(port, 1, local); ServerSocket b = new ServerSocket(port + 1, 1, local)) {
                return port;
            } catch (IOException busy) {
            }
        }
        throw new IOException("no free ports");
    }

    List<String> lines() {
        synchronized (lines) {
            // A copy, so callers can scan it without holding the lock while the reader adds lines.
            return new ArrayList<String>(lines);
        }
    }

    /** Whether a line holding the text was printed within the time, while the main looper runs. */
    boolean waitFor(String text, long millis) {
        return printedAfter(0, text, millis);
    }

    /** The same for the lines printed after the first n. */
    boolean printedAfter(int n, String text, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            List<String> all = lines();
            // Math.min keeps subList valid when n is larger than the number of lines so far.
            for (String line : all.subList(Math.min(n, all.size()), all.size()))
                if (line.contains(text))
                    return true;
            // The deadline is checked only after a scan, so a matching line is always seen once,
            // even with millis 0.
            if (System.currentTimeMillis() > end)
                return false;
            ScreenHolder.run(50);
        }
    }

    /** The server as NewAddress stores it, with a connection holding it, as NewConnect stores them. */
    ServerAddress3 store(AddressBookDBAdapter db, String name, String password, int connectionId) {
        // The server record has recType 2 and idConnect -1. The link (recType 3) names the server
        // through its address field. The connection (recType 1) shares connectionId with the link
        // and is the one returned.
        ServerAddress3 server = new ServerAddress3();
        server.name = name;
        server.address = "127.0.0.1";
        server.port = port;
        server.login = "demo";
        server.password = password;
        server.recType = 2;
        server.idConnect = -1;
        db.insert(server);
        ServerAddress3 link = new ServerAddress3();
        link.name = name + connectionId;
        link.address = name;
        link.idConnect = connectionId;
        link.index = 0;
        link.recType = 3;
        db.insert(link);
        ServerAddress3 connection = new ServerAddress3();
        connection.name = "LOCAL " + name;
        connection.idConnect = connectionId;
        connection.recType = 1;
        db.insert(connection);
        return connection;
    }

    @Override
    public void close() {
        process.destroy();
        try {
            // Waits up to 5 s. On interrupt, the flag is restored rather than dropped.
            process.waitFor(5, java.util.concurrent.TimeUnit.SECONDS); // its ports are closed then
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
