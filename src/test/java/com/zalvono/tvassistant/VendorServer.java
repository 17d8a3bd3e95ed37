package com.zalvono.tvassistant;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Runs the vendor server stand-in of stubs/ on 127.0.0.1:80 for a test. */
public final class VendorServer implements AutoCloseable {
    private final Process process;

    private VendorServer(Process process) {
        this.process = process;
    }

    public static VendorServer start(String... args) throws Exception {
        List<String> command = new ArrayList<String>(Arrays.asList("python3", "stubs/vendor_server.py"));
        command.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(new File("target/vendor-server.log")).start();
        // Each try waits up to 200 ms to connect and then sleeps 100 ms, so it gives up after
        // about 30 s.
        for (int i = 0; i < 100; i++) {
            try (Socket s = new Socket()) {
                s.connect(new InetSocketAddress("127.0.0.1", 80), 200);
                return new VendorServer(p);
            } catch (java.io.IOException notYet) {
                // A process that has already exited will never listen, so polling stops early.
                if (!p.isAlive()) {
                    break;
                }
                Thread.sleep(100);
            }
        }
        p.destroy();
        throw new IllegalStateException("vendor server did not start, see target/vendor-server.log");
    }

    @Override
    public void close() throws InterruptedException {
        process.destroy();
        // Waiting for the exit frees port 80 before the next test binds it.
        process.waitFor();
    }
}
