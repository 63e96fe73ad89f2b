/*
 * Runs the plugin built into target/classes through Server.run with scripted console lines, then
 * checks what it printed and the config.yml it left behind. Each test gets a fresh @TempDir, so
 * saved state carries over only between run calls inside one test. config and entry reread
 * config.yml from disk after a run, so they see only what the plugin saved.
 */
package com.BrameNo.CommandUpdateSigns;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Each run starts the server stand-in on target/classes in a temporary folder, types the console lines and stops.
class MainTest {

    /**
     * Expected after most /cus replies below, because the server prints the declared usage
     * whenever onCommand returns false.
     */
    static final String USAGE = "/cus <1|2|3|4> <text>\n/cus reload\n/cus preview\n";
    static final String DEFAULT_LINES = "Line 2 Text\nLine 3 Text\nLine 4 Text\n";

    @TempDir
    File folder;

    String run(String... lines) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The input has no "stop", so the loop ends at end of input, onDisable still runs, and
        // output is captured as UTF-8.
        Server.run(folder, new File("target/classes"), new BufferedReader(new StringReader(String.join("\n", lines))),
                new PrintStream(out, true, StandardCharsets.UTF_8));
        return out.toString(StandardCharsets.UTF_8);
    }

    File configFile() {
        return new File(folder, "plugins/CommandUpdateSigns/config.yml");
    }

    FileConfiguration config() throws IOException {
        FileConfiguration config = new FileConfiguration();
        config.load(configFile());
        return config;
    }

    /**
     * Gives "x y z" for Locations.<index>; a missing coordinate shows as "null", so entry(2) reads
     * "1 2 3" after the first registered sign at 1 2 3.
     */
    String entry(int index) throws IOException {
        FileConfiguration config = config();
        String path = "Locations." + index + ".";
        return config.getString(path + "x") + " " + config.getString(path + "y") + " " + config.getString(path + "z");
    }

    // The server constructs Main before any world exists, so this also fails if the constructor reads the world.
    @Test
    void enableWritesDefaultsOnceUntilMarkerIsDeleted() throws IOException {
        run();
        FileConfiguration config = config();
        assertEquals("1", config.getString("Count"));
        assertEquals("Line 1 Text", config.getString("Message.LineOne"));
        assertEquals("Line 4 Text", config.getString("Message.LineFour"));
        assertEquals("0 0 0", entry(1));
        File marker = new File(folder, "plugins/CommandUpdateSigns/DELETETORESETCONFIG.FILE");
        assertTrue(marker.exists());

        // The player must be op, since Player.hasPermission returns op.
        run("op", "/cus 2 Edited");
        // A restart while the marker exists must keep the edit rather than rewrite defaults.
        run();
        // The stored words each end in a space, so "Edited" becomes "Edited ".
        assertEquals("Edited ", config().getString("Message.LineTwo"));
        assertTrue(marker.delete());
        run();
        assertEquals("Line 2 Text", config().getString("Message.LineTwo"));
    }

    @Test
    void signChangeRegistersSignAndRefreshesEarlierOnes() throws IOException {
        // Entry 1 is the default 0 0 0, so the two signs land in entries 2 and 3 and Count reaches
        // 3; "&Z" stays literal because Z is not a colour code.
        String out = run("op", "sign 1 2 3 [CUSIGNS]", "/cus 1 &aHi &Zyou", "sign 5 64 5 [cusigns]", "look 1 2 3", "look 5 64 5");
        String lines = "§aHi &Zyou \n" + DEFAULT_LINES;
        // The sign placed before the edit shows the same lines as the one placed after it.
        assertTrue(out.endsWith(lines + lines), out);
        assertEquals("3", config().getString("Count"));
        assertEquals("1 2 3", entry(2));
        assertEquals("5 64 5", entry(3));
    }

    @Test
    void signIsNotRegisteredWithoutTagOrOp() throws IOException {
        String out = run("sign 1 1 1 [CUSIGNS]", "op", "sign 2 2 2 hello|[CUSIGNS]", "look 1 1 1");
        assertEquals("[CUSIGNS]\n\n\n\n", out);
        assertEquals("1", config().getString("Count"));
    }

    @Test
    void breakZeroesOnlyTheBrokenSignsEntry() throws IOException {
        // Breaking entry 2 leaves Count at 3, so that index is not reused.
        run("op", "sign 5 64 5 [CUSIGNS]", "sign 6 64 5 [CUSIGNS]", "break 5 64 5");
        assertEquals("0 0 0", entry(2));
        assertEquals("6 64 5", entry(3));
        assertEquals("3", config().getString("Count"));
    }

    @Test
    void lineCommandsStoreWordsWithTrailingSpaces() throws IOException {
        String out = run("op", "/cus 1 &aHello there", "/cus 2", "/cus 3 c", "/cus 4 d");
        assertEquals("Line 1: &aHello there \n" + USAGE + "Line 2: \n" + USAGE + "Line 3: c \n" + USAGE + "Line 4: d \n" + USAGE, out);
        assertEquals("&aHello there ", config().getString("Message.LineOne"));
        assertEquals("", config().getString("Message.LineTwo"));
        assertEquals("d ", config().getString("Message.LineFour"));
    }

    @Test
    void previewShowsStoredLinesUntranslated() throws IOException {
        String out = run("op", "/cus 1 &aHi", "/cus preview");
        assertTrue(out.endsWith("Line 1: &aHi \nLine 2: Line 2 Text\nLine 3: Line 3 Text\nLine 4: Line 4 Text\n" + USAGE), out);
    }

    @Test
    void reloadAppliesStoredLinesToStandingSigns() throws IOException {
        // Sign 6 is broken before the reload, so looking there gives "No sign there".
        String out = run("op", "sign 5 64 5 [CUSIGNS]", "sign 6 64 5 [CUSIGNS]", "break 6 64 5", "/cus 1 &aHello there",
                "/cus reload", "look 5 64 5", "look 6 64 5");
        String reloaded = "CommandUpdateSigns Reloading...\nCommandUpdateSigns Reloaded Successfully.\n" + USAGE;
        assertTrue(out.endsWith(reloaded + "§aHello there \n" + DEFAULT_LINES + "No sign there\n"), out);
    }

    @Test
    void commandAnswersOnlyOpPlayers() throws IOException {
        // The first two lines get usage without any other reply, one from the non-op player and
        // one from the console; after op, a bare "/cus" gets the help hint before the usage.
        String out = run("/cus preview", "cus preview", "op", "/cus");
        assertEquals(USAGE + USAGE + "Use '/help cus' for a list of commands!\n" + USAGE, out);
    }

    // Signs do not outlast a run, so the sign is placed after the start that reads the edited config.yml.
    @Test
    void reloadReportsBrokenConfig() throws IOException {
        run();
        FileConfiguration config = config();
        // Removing LineThree makes a registered sign show the four red error lines after reload.
        config.set("Message.LineThree", null);
        config.save(configFile());
        assertTrue(run("op", "sign 5 64 5 [CUSIGNS]", "/cus reload", "look 5 64 5").endsWith("§cERROR\n§cLOADING\n§cCONFIG\n§cFILE\n"));

        config = config();
        // With Count 3 but only Locations.1 saved, reload prints the failure message.
        config.set("Count", 3);
        config.save(configFile());
        assertTrue(run("op", "/cus reload").contains("CommandUpdateSigns Reload Failed, Check Stack Trace\n"));
    }
}
