/*
 * Loads the GarbeviaSend plugin into a StandInProxy with servers lobby and survival, types console
 * lines at it and compares the exact printed text, which pins the wording, the sender tag and the
 * order of replies. Each test gets a fresh temp data directory and adds players with join lines.
 * run clears the capture first, so only the output of its own lines is compared.
 */
package com.garbevia.tartansend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInProxy;

class GarbeviaSendTest {

    @TempDir
    Path dir;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final StandInProxy proxy = new StandInProxy(new PrintStream(printed, true), "lobby", "survival");

    private String run(String... lines) {
        printed.reset();
        for (String line : lines) proxy.console(line);
        return printed.toString();
    }

    @Test
    void startWritesFilesAndLoadsChosenLanguage() throws Exception {
        Files.writeString(dir.resolve("config.yml"), "language: [\n");
        // The test expects config that is not valid YAML to leave the plugin with no command
        // registered, so the proxy itself answers.
        proxy.load(GarbeviaSend.class, dir);
        assertEquals("Unknown command: sendall\n", run("sendall"));

        Files.delete(dir.resolve("config.yml"));
        proxy.load(GarbeviaSend.class, dir);
        assertTrue(Files.exists(dir.resolve("config.yml")) && Files.exists(dir.resolve("languages/messages_it.yml")));
        assertEquals("[console] [GarbeviaSend] Usage: /sendall <server>\n", run("sendall"));

        Files.writeString(dir.resolve("config.yml"), "language: it\n");
        // Each load registers its commands again in the same proxy, and register replaces an entry
        // by alias, so only the latest plugin instance answers.
        proxy.load(GarbeviaSend.class, dir);
        assertEquals("[console] [GarbeviaSend] Uso: /sendall <server>\n", run("sendall"));

        Files.writeString(dir.resolve("config.yml"), "language: xx\n");
        Files.writeString(dir.resolve("languages/messages_en.yml"), "prefix: '<red>! '\nusage-sendall: Edited\n");
        // An unknown language code is expected to fall back to messages_en.yml and to read the
        // edited file rather than rewrite it. The colour tag drops out of the plain-text output.
        proxy.load(GarbeviaSend.class, dir);
        assertEquals("[console] ! Edited\n", run("sendall"));
    }

    @Test
    void sendMovesPlayerAndRepliesToEachError() throws Exception {
        proxy.load(GarbeviaSend.class, dir);
        proxy.console("join alice lobby");
        // Alice matches the player who joined as alice because getPlayer lowercases the name.
        assertEquals("[console] [GarbeviaSend] Sending alice to survival.\n[alice] [GarbeviaSend] You are being sent to survival.\n", run("send Alice survival"));
        assertEquals("[console] [GarbeviaSend] The player is already connected to that server.\n", run("send alice survival"));
        assertEquals("[console] [GarbeviaSend] Player not found.\n"
                + "[console] [GarbeviaSend] Server not found.\n"
                + "[console] [GarbeviaSend] Usage: /send <player> <server>\n"
                + "[alice] [GarbeviaSend] You don't have permission to use this command.\n",
                run("send bob lobby", "send alice nether", "send alice", "as alice send alice lobby"));
    }

    @Test
    void sendAllMovesEveryPlayer() throws Exception {
        proxy.load(GarbeviaSend.class, dir);
        proxy.console("join alice lobby");
        proxy.console("join bob lobby");
        // Player messages come in join order, since players is a LinkedHashMap, and they come
        // before the console summary.
        assertEquals("[alice] [GarbeviaSend] You are being sent to survival.\n"
                + "[bob] [GarbeviaSend] You are being sent to survival.\n"
                + "[console] [GarbeviaSend] Sending all players to survival.\n", run("sendall survival"));
    }
}
