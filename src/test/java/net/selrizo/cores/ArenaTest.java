/*
 * Tests arena setup commands, persistence across a restart, joining through the menus, quick join,
 * leaving, and tab completion. Each test passes a line-per-action script to run together with its
 * own temporary directory, then checks the returned text with has, hasNot and reply. ARENA and
 * setup(...) are script prefixes prepared elsewhere for these tests.
 */
package net.selrizo.cores;

import static net.selrizo.cores.StandIn.ARENA;
import static net.selrizo.cores.StandIn.has;
import static net.selrizo.cores.StandIn.hasNot;
import static net.selrizo.cores.StandIn.reply;
import static net.selrizo.cores.StandIn.run;
import static net.selrizo.cores.StandIn.setup;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Setting arenas up, keeping them, and joining and leaving them. */
class ArenaTest {

    /**
     * A new empty directory for each test. Only tests that call run twice with it share files
     * between the two calls.
     */
    @TempDir
    Path dir;

    @Test
    void setupCommandsAndTheirErrors() throws Exception {
        // Arena names are given in mixed case on purpose, and several lines are meant to be
        // rejected: a wrong team, a bad index, a bad number, an unknown arena, a missing argument,
        // the console, a non-op and a duplicate name.
        String out = run(dir, """
            login Admin
            op Admin
            login Bob
            Admin /cores createarena Alpha
            tp Admin 5 64 5
            Admin /cores setwaiting alpha
            Admin /cores setcore ALPHA red 1
            block 5 64 5
            Admin /cores setspawn alpha green
            Admin /cores setcore alpha red 3
            Admin /cores setcore alpha red x
            Admin /cores setmaxplayers alpha many
            Admin /cores setmaxtime alpha 90
            Admin /cores setwaiting nope
            Admin /cores setspawn alpha
            console /cores setspectator alpha
            Bob /cores createarena Beta
            Admin /cores createarena alpha
            Admin /cores info alpha
            """);
        // "ALPHA" and "alpha" reach Alpha because ArenaManager lower-cases names, and the
        // duplicate check therefore rejects "alpha". The "5.0, 64.0, 5.0" and "Not set" forms come
        // from LocationUtils.format.
        has(out, "[Admin] [Cores] Arena Alpha created.", "[Admin] [Cores] Waiting spawn set for Alpha.",
            "[Admin] [Cores] Red core set for Alpha.", "[console] BEACON", "[Admin] Invalid team. Use 'red' or 'blue'.",
            "[Admin] Core index must be 1 or 2.", "[Admin] Invalid core index. Use 1 or 2.", "[Admin] Invalid number.",
            "[Admin] [Cores] Max game time in Alpha set to 90s.", "[Admin] [Cores] Arena nope does not exist.",
            "[Admin] [Cores] Usage: /cores setspawn <arena> <red|blue>", "[console] [Cores] Only players can use this command.",
            "[Bob] [Cores] You do not have permission to do that.", "[Admin] [Cores] Arena alpha already exists.",
            "[Admin] Max Game Time: 90s", "[Admin] Red Cores: 1/2", "[Admin] Waiting Spawn: world: 5.0, 64.0, 5.0",
            "[Admin] Red Spawn: Not set");
    }

    @Test
    void enableOnlyWhenSetUpThenDisableAndDelete() throws Exception {
        // Arena b gets no spawns or cores, so enabling it must be refused, while ARENA sets up and
        // enables a.
        String out = run(dir, "login Admin\nop Admin\nAdmin /cores createarena b\nAdmin /cores enable b\n" + ARENA + """
            Admin /cores disable a
            Admin /cores info a
            Admin /cores deletearena a
            Admin /cores info a
            """);
        has(reply(out, "Admin /cores enable b"), "[Admin] Arena is not fully set up yet!");
        // "0 chests snapshotted" holds because this script places no chests inside a's scan box.
        has(out, "[Admin] [Cores] Arena a enabled. (0 chests snapshotted)", "[Admin] [Cores] Arena a disabled.",
            "[Admin] Status: DISABLED", "[Admin] [Cores] Arena a deleted.");
        // After deletion, info reports the arena as missing, so it is gone from the map.
        has(reply(out, "Admin /cores info a"), "[Admin] [Cores] Arena a does not exist.");
    }

    @Test
    void setupIsKeptAcrossARestart() throws Exception {
        // The first run only sets the max to 3. The second run has no setup lines, so everything
        // asserted there must come back from arenas.yml through loadArenas.
        run(dir, ARENA + "Admin /cores setmaxplayers a 3\n");
        String out = run(dir, "login Admin\nAdmin /cores info a\nblock -30 64 -20\n");
        // Players 0/6 reflects the per-team max of 3 set in the first run. "block -30 64 -20"
        // printing BEACON shows a saved core's block in the world.
        has(out, "[Admin] Status: WAITING", "[Admin] Enabled: true", "[Admin] Fully Setup: true", "[Admin] Players: 0/6",
            "[Admin] Min Per Team: 1", "[Admin] Red Cores: 2/2", "[Admin] Blue Cores: 2/2",
            "[Admin] Spectator Spawn: world: 10.0, 64.0, 0.0", "[Admin] Blue Spawn: world: -30.0, 64.0, 0.0",
            "[console] BEACON");
    }

    @Test
    void joiningThroughTheMenus() throws Exception {
        // Dan is refused while the per-team max is 1. He joins as a spectator after the
        // forcestart. Ann's last join is refused because she is already in a.
        String out = run(dir, ARENA + """
            login Ann
            op Ann
            login Bob
            login Cid
            login Dan
            Ann /cores join
            click Ann 15
            show Ann
            click Ann 8
            click Ann 11
            Bob /cores join
            click Bob 15
            click Bob 0
            Cid /cores join
            click Cid 11
            Admin /cores setmaxplayers a 1
            Dan /cores join
            click Dan 11
            Dan /cores join
            click Dan 15
            click Dan 0
            Admin /cores setmaxplayers a 4
            Ann /cores forcestart
            Dan /cores join
            click Dan 15
            show Dan
            click Dan 0
            show Dan
            Ann /cores join
            """);
        has(reply(out, "click Ann 15"), "[Ann] menu: Select Arena");
        // The arena menu lists a with a green button while waiting. The later assert expects red
        // with "Click to spectate" once the game is playing.
        has(out, "menu: Select Arena | 0: GREEN_CONCRETE x1 'a' [Status: Waiting, Players: 0/8, Click to join], 8: ARROW x1 'Back'");
        has(reply(out, "click Ann 8"), "[Ann] menu: Cores - Play");
        has(reply(out, "click Ann 11"), "[Ann] [Cores] You joined team Red.");
        has(reply(out, "click Bob 0"), "[Bob] [Cores] You joined team Blue.", "[Ann] [Cores] Bob joined a.");
        has(reply(out, "click Cid 11"), "[Cid] [Cores] You joined team Red.");
        has(reply(out, "click Dan 11"), "[Dan] [Cores] No arena is enabled right now.");
        hasNot(reply(out, "Admin /cores setmaxplayers a 4"), "Dan joined");
        has(out, "0: RED_CONCRETE x1 'a' [Status: Playing, Players: 3/8, Click to spectate]",
            "[Dan] [Cores] The game has already started, you are spectating.", "Dan: SPECTATOR at world 10.0 64.0 0.0, flying");
        // getArenaOfPlayer finds Ann as a player in a, so a second join is refused.
        has(reply(out, "Ann /cores join"), "[Ann] [Cores] You are already in an arena.");
    }

    @Test
    void quickJoinPicksTheFullestArena() throws Exception {
        // Ann picks b through the arena menu, then Bob's click on 11 quick-joins.
        // getBestArenaToJoin chooses b because it holds more players than the empty a.
        String out = run(dir, ARENA + setup("b") + """
            Admin /cores enable b
            tick 2
            login Ann
            login Bob
            Ann /cores join
            click Ann 15
            click Ann 1
            Bob /cores join
            click Bob 11
            papi Bob %cores_arena_name%
            """);
        // The placeholder is evaluated for Bob and answers with his arena's name.
        has(reply(out, "papi Bob %cores_arena_name%"), "[console] b");
    }

    @Test
    void leaveReturnsToTheLobby() throws Exception {
        String out = run(dir, ARENA + """
            login Ann
            login Bob
            Ann /cores leave
            Ann /cores join
            click Ann 11
            Bob /cores join
            click Bob 11
            Ann /cores leave
            show Ann
            """);
        // Ann's first leave, while she is in no arena, only tells her so. Her later leave is seen
        // by Bob, who is told the arena is waiting for players again.
        has(reply(out, "Ann /cores leave"), "[Bob] [Cores] Ann left a.", "[Bob] [Cores] Waiting for players... (0/1 per team)");
        hasNot(reply(out, "Ann /cores leave"), "[Ann]");
        // After leaving, Ann is in survival mode at the lobby location with an empty inventory.
        has(out, "[Ann] [Cores] You are not in an arena.", "Ann: SURVIVAL at world 100.0 70.0 100.0", "  inventory: \n");
    }

    @Test
    void tabCompletion() throws Exception {
        String out = run(dir, ARENA + "login Bob\ntab Bob /cores \ntab Admin /cores setc\ntab Admin /cores info \n"
            + "tab Admin /cores setcore a R\ntab Admin /cores setcore a red \ntab Bob /cores info \n");
        // Bob is not an op, so only the player subcommands are offered, and arena names are
        // withheld from him for info.
        has(reply(out, "tab Bob /cores "), "completions: join, leave, stats\n");
        has(reply(out, "tab Admin /cores setc"), "completions: setcore\n");
        has(reply(out, "tab Admin /cores info "), "completions: a\n");
        has(reply(out, "tab Admin /cores setcore a R"), "completions: red\n");
        // After a team, the only core indexes offered are 1 and 2, matching the limit that setcore
        // enforces.
        has(reply(out, "tab Admin /cores setcore a red "), "completions: 1, 2\n");
        has(reply(out, "tab Bob /cores info "), "completions: \n");
    }
}
