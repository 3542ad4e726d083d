/*
 * Starts StandInDevice in a child JVM with this classpath, port 0 and stubs/ports.txt relative to
 * the working directory, and queues its merged output from a daemon thread. The constructor blocks
 * until the listening line gives the port; close kills the process, so try-with-resources ends it.
 */
package alvodor;

import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Runs stubs/StandInDevice, compiled with the tests, in its own process and reads what it prints. */
class StandIn implements AutoCloseable {
    final Process process;
    final int port;
    private final LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();

    StandIn(String size) throws Exception {
        process = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"), "StandInDevice", "0", "stubs/ports.txt", size)
                .redirectErrorStream(true).start();
        Thread t = new Thread(() -> {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                for (String line; (line = r.readLine()) != null;)
                    lines.add(line);
            } catch (Exception ignored) {
            }
        });
        t.setDaemon(true);
        t.start();
        String first = expect("listening on");
        port = Integer.parseInt(first.replaceAll(".*:(\\d+),.*", "$1"));
    }

    /** The next printed line that contains text; the lines before it are passed over. */
    String expect(String text) throws InterruptedException {
        // Lines passed over are removed from the queue, so a later expect sees only later output;
        // the ten-second wait applies to each line, not to the whole search.
        for (String line; (line = lines.poll(10, TimeUnit.SECONDS)) != null;) {
            if (line.contains(text))
                return line;
        }
        fail("the stand-in printed no line with " + text);
        return null;
    }

    public void close() {
        process.destroy();
    }
}
