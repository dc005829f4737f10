package net.selrizo.cores;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import standin.Console;

/**
 * Test helper: the plug-in as the stand-in server loads it, fed console lines; each send returns
 * what was printed since the last one.
 */
final class StandIn implements AutoCloseable {

    /** Lines that set up an arena (one player per team needed) and a lobby at 100 70 100. */
    static String setup(String arena) {
        return """
            login Admin
            op Admin
            Admin /cores createarena %1$s
            tp Admin 0 64 0
            Admin /cores setwaiting %1$s
            tp Admin 10 64 0
            Admin /cores setspectator %1$s
            tp Admin 30 64 0
            Admin /cores setspawn %1$s red
            tp Admin 30 64 20
            Admin /cores setcore %1$s red 1
            tp Admin 30 64 -20
            Admin /cores setcore %1$s red 2
            tp Admin -30 64 0
            Admin /cores setspawn %1$s blue
            tp Admin -30 64 20
            Admin /cores setcore %1$s blue 1
            tp Admin -30 64 -20
            Admin /cores setcore %1$s blue 2
            Admin /cores setminplayers %1$s 1
            tp Admin 100 70 100
            Admin /cores setlobby
            """.formatted(arena);
    }

    static final String ARENA = setup("a") + "Admin /cores enable a\ntick 2\n";

    /** Ann (red, an op) and Bob (blue) waiting in arena "a". */
    static final String JOINED = ARENA + """
        login Ann
        op Ann
        login Bob
        Ann /cores join
        click Ann 11
        Bob /cores join
        click Bob 11
        """;

    /** JOINED, and the match has just started. */
    static final String MATCH = JOINED + "Ann /cores forcestart\n";

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final Console console;
    private int read;

    StandIn(Path dir) throws Exception {
        console = new Console(dir.toFile(), new PrintStream(bytes, true, StandardCharsets.UTF_8));
        console.load(new File("target/classes"));
    }

    String send(String lines) {
        lines.lines().forEach(console::handle);
        String all = bytes.toString(StandardCharsets.UTF_8);
        String out = all.substring(read);
        read = all.length();
        return out;
    }

    @Override
    public void close() {
        console.stop();
    }

    /** Starts the server, sends the lines, stops it, and returns everything printed. */
    static String run(Path dir, String lines) throws Exception {
        try (StandIn server = new StandIn(dir)) {
            return server.send(lines);
        }
    }

    /** What the line (its last occurrence) printed, up to the next line. */
    static String reply(String out, String line) {
        int start = out.lastIndexOf("> " + line + "\n");
        assertTrue(start >= 0, "no line " + line);
        int end = out.indexOf("\n> ", start + 1);
        return out.substring(start, end < 0 ? out.length() : end + 1);
    }

    static void has(String out, String... parts) {
        for (String part : parts) assertTrue(out.contains(part), "missing \"" + part + "\" in:\n" + out);
    }

    static void hasNot(String out, String... parts) {
        for (String part : parts) assertFalse(out.contains(part), "unexpected \"" + part + "\" in:\n" + out);
    }
}
