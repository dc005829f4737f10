/*
 * Starts the plug-in in StandIn with short scripts and checks what it prints for help, reload, the
 * lobby and stats; one test runs twice in one folder so that the saved lobby is read back after a
 * restart.
 */
package net.selrizo.cores;

import static net.selrizo.cores.StandIn.ARENA;
import static net.selrizo.cores.StandIn.has;
import static net.selrizo.cores.StandIn.hasNot;
import static net.selrizo.cores.StandIn.reply;
import static net.selrizo.cores.StandIn.run;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The plug-in as the server starts it: help, reload, lobby and stats. */
class PluginTest {

    @TempDir
    Path dir;

    @Test
    void helpShowsTheAdminPartOnlyToAdmins() throws Exception {
        String out = run(dir, "console /cores\nlogin Bob\nBob /cores\nBob /cores nonsense\n");
        has(out, "[console] Enabled Cores 1.0.0", "[console] --- Admin Commands ---", "[console] /cores reload",
            "[Bob] /cores join - Open arena selection GUI");
        // A player without admin rights sees the player commands but none of the admin ones.
        hasNot(out, "[Bob] --- Admin Commands ---", "[Bob] /cores forcestart");
        // An unknown subcommand answers with the help text.
        has(reply(out, "Bob /cores nonsense"), "[Bob] /cores stats - View your stats");
    }

    @Test
    void reloadReadsTheEditedConfig() throws Exception {
        try (StandIn server = new StandIn(dir)) {
            server.send("login Admin\nop Admin\nlogin Bob\n");
            Path config = dir.resolve("plugins/Cores/config.yml");
            Files.writeString(config, Files.readString(config).replace("&aLobby set.", "&aLobby moved."));
            // Bob's reload is refused; the admin's reload then picks up the edited lobby message.
            String out = server.send("Bob /cores reload\nAdmin /cores reload\nAdmin /cores setlobby\n");
            has(reply(out, "Bob /cores reload"), "[Bob] [Cores] You do not have permission to do that.");
            has(reply(out, "Admin /cores reload"), "[Admin] [Cores] Plugin reloaded.\n");
            has(out, "[Admin] [Cores] Lobby moved.");
        }
    }

    @Test
    void lobbyIsKeptAcrossARestart() throws Exception {
        has(run(dir, ARENA + "console /cores setlobby\n"), "[console] [Cores] Only players can use this command.");
        // A second server on the same folder: the lobby that ARENA's setlobby saved at 100 70 100
        // is where Ann lands after leaving.
        String out = run(dir, "login Ann\nAnn /cores join\nclick Ann 11\nAnn /cores leave\nshow Ann\n");
        has(out, "Ann: SURVIVAL at world 100.0 70.0 100.0");
    }

    @Test
    void statsStartAtZeroAndResolveAsPlaceholders() throws Exception {
        String out = run(dir, "login Bob\nBob /cores stats\nconsole /cores stats\n"
            + "papi Bob %cores_stats_games_played% %cores_stats_wins% %cores_stats_losses% %other_thing%\n");
        // Fresh stats are zero, and %other_thing%, whose identifier no expansion registered, is
        // left as it is.
        has(out, "[Bob] [Cores] Games played: 0", "[Bob] [Cores] Wins: 0", "[Bob] [Cores] Losses: 0",
            "[console] [Cores] Only players can use this command.", "[console] 0 0 0 %other_thing%");
    }
}
