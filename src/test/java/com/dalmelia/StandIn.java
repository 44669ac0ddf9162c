package com.dalmelia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Runs a stand-in of stubs/ as its own program, as the real server or robot would run, and reads
 * what it prints.
 */
public class StandIn implements AutoCloseable {

    private final Process process;
    private final BlockingQueue<String> lines = new LinkedBlockingQueue<>();

    public StandIn(String source, String... args) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "stubs/" + source));
        command.addAll(Arrays.asList(args));
        process = new ProcessBuilder(command).redirectErrorStream(true).start();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                for (String line; (line = in.readLine()) != null; ) {
                    System.out.println("[" + source + "] " + line);
                    lines.add(line);
                }
            } catch (Exception e) {
                lines.add(e.toString());
            }
        });
        reader.setDaemon(true);
        reader.start();
        awaitLine(source.startsWith("Robot") ? "robot stand-in ready" : "account stand-in ready");
    }

    /** Waits for the stand-in to print a line that starts with the prefix, and returns the line. */
    public String awaitLine(String prefix) throws InterruptedException {
        for (String line; (line = lines.poll(60, TimeUnit.SECONDS)) != null; ) {
            if (line.startsWith(prefix)) {
                return line;
            }
        }
        throw new AssertionError("the stand-in printed no line that starts with " + prefix);
    }

    @Override
    public void close() throws InterruptedException {
        process.destroy();
        process.waitFor();
    }

    /** Runs the main looper, as Android would, until the condition holds: answers come in real time. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
