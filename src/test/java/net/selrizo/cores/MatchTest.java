/*
 * Plays matches of arena a through StandIn console scripts and checks the printed lines: countdown
 * and forced start, spawn kit and sidebar, core alerts, which breaks, places, hits and chats go
 * through, the end with rewards, stats and block reset, and placeholders. Most tests start from
 * MATCH. Since reply takes a command's last echo, tests with repeated commands cut the output at
 * an index first. Where run is called more than once in one folder, the later runs see data the
 * earlier run saved.
 */
package net.selrizo.cores;

import static net.selrizo.cores.StandIn.ARENA;
import static net.selrizo.cores.StandIn.JOINED;
import static net.selrizo.cores.StandIn.MATCH;
import static net.selrizo.cores.StandIn.has;
import static net.selrizo.cores.StandIn.hasNot;
import static net.selrizo.cores.StandIn.reply;
import static net.selrizo.cores.StandIn.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A match from countdown to reset. */
class MatchTest {

    @TempDir
    Path dir;

    @Test
    void countdownStartCutsAndStops() throws Exception {
        String out = run(dir, ARENA + """
            login Ann
            op Ann
            Ann /cores join
            click Ann 11
            Ann /cores start
            login Bob
            Bob /cores join
            click Bob 11
            tick 20
            show Ann
            Ann /cores start
            tick 20
            Bob /cores leave
            tick 100
            Bob /cores join
            click Bob 11
            Ann /cores forcestart
            """);
        // reply takes the second start, sent while the 60-second countdown runs, which cuts it to
        // 5 seconds; the first, with Ann alone, is only refused.
        has(reply(out, "Ann /cores start"), "[Ann] [Cores] The countdown was set to 5 seconds!");
        has(out, "[Ann] [Cores] Not enough players to start.", "[Bob] [Cores] The game starts in 60 seconds!",
            "| Starting: 59s", "[Ann] [Cores] The game starts in 5 seconds!");
        // setminplayers 1 asks for one player per team, so with Bob gone blue has 0 of 1, the
        // countdown drops back to waiting and the later 100 ticks start nothing.
        has(reply(out, "Bob /cores leave"), "[Ann] [Cores] Waiting for players... (0/1 per team)");
        hasNot(reply(out, "tick 100"), "started");
        has(reply(out, "Ann /cores forcestart"), "[Bob] [Cores] The game has started! Destroy the enemy cores!");
    }

    @Test
    void theStartPutsPlayersAtTheirSpawnsWithTheKit() throws Exception {
        String out = run(dir, MATCH + "show Bob\n");
        // Bob is put on blue's spawn from setup, -30 64 0, with the kit in slots 0 to 3, and the
        // sidebar shows the 10:00 limit and one ✔ per core.
        has(out, "Bob: SURVIVAL at world -30.0 64.0 0.0", "  inventory: 0: IRON_SWORD x1, 1: BOW x1, 2: ARROW x32, 3: COOKED_BEEF x16",
            "  sidebar: CORES | Time left: 10:00 |   | Red: ✔ ✔   | Blue: ✔ ✔    |      | Kills: 0      | Players: 2");
    }

    @Test
    void anEnemyNearACoreSetsItUnderAttack() throws Exception {
        String out = run(dir, MATCH + """
            tp Ann -30 64 17 180 0
            tick 20
            show Ann
            tp Ann -30 64 17 0 20
            tick 20
            show Ann
            show Bob
            tp Ann 0 64 0
            tick 20
            show Ann
            show Bob
            """);
        // Ann, on red, stands three blocks from blue's core at -30 64 20, first facing away (yaw
        // 180, toward -z), then facing it (yaw 0, toward +z, pitch 20 slightly down), then far
        // off; each index marks where a phase begins.
        int lookAway = out.indexOf("> tp Ann -30 64 17 180 0"), look = out.indexOf("> tp Ann -30 64 17 0 20"), gone = out.indexOf("> tp Ann 0 64 0");
        has(out.substring(lookAway, look), "[Bob] [Cores] Your core is under attack!", "[Bob] sound: BLOCK_NOTE_BLOCK_PLING");
        hasNot(out.substring(lookAway, look), "[Ann] [Cores] Your core", "SLOW_DIGGING");
        // Facing the core adds SLOW_DIGGING at amplifier 0 to Ann and puts a ⚠ in place of the
        // first of blue's two ✔.
        has(out.substring(look, gone), "  effects: SLOW_DIGGING 0\n", "| Blue: ⚠ ✔");
        hasNot(out.substring(gone), "SLOW_DIGGING", "⚠", "PLING");
    }

    @Test
    void breakingRules() throws Exception {
        String out = run(dir, JOINED + """
            break Ann 0 64 50
            place Ann 0 64 51 STONE
            Ann /cores forcestart
            login Cid
            Cid /cores join
            click Cid 15
            click Cid 0
            break Cid 0 64 50
            break Bob -30 64 20
            break Ann 30 64 5
            setblock 0 64 50 STONE
            break Ann 0 64 50
            place Ann 0 64 51 OAK_PLANKS
            break Ann -30 64 20
            block 0 64 51
            """);
        // reply takes the later break of this block, after setblock in the match; the first one,
        // while waiting, is checked below as cancelled.
        has(reply(out, "break Ann 0 64 50"), "[console] Ann broke STONE");
        // A spectator's break, a break of one's own core and one 5 blocks from red's spawn at 30
        // 64 0 are refused, while breaking blue's core is announced to all, spectator Cid
        // included.
        has(out, "> break Ann 0 64 50\n[console] break cancelled", "> place Ann 0 64 51 STONE\n[console] place cancelled",
            "> break Cid 0 64 50\n[console] break cancelled", "[Bob] actionbar: You can't break your own core!",
            "[Ann] actionbar: This area is protected!", "[Ann] title: Left Core | [Cores] destroyed by Ann",
            "[Cid] [Cores] A core of team Blue has been destroyed!", "[Ann] [Cores] You destroyed a core of team Blue!",
            "[Bob] sound: ENTITY_WITHER_DEATH", "[console] OAK_PLANKS\n");
    }

    /** Another plug-in's protection, cancelling every break before the arena sees it. */
    public static class Protection implements Listener {
        /**
         * In Bukkit, LOW handlers run before NORMAL and later ones, so any handler at NORMAL or
         * after finds the break already cancelled.
         */
        @EventHandler(priority = EventPriority.LOW)
        public void onBreak(BlockBreakEvent event) { event.setCancelled(true); }
    }

    @Test
    void aBreakCancelledByAnotherPluginDestroysNoCore() throws Exception {
        try (StandIn server = new StandIn(dir)) {
            server.send(MATCH);
            Bukkit.getServer().getPluginManager().registerEvents(new Protection(), null);
            String out = server.send("break Ann -30 64 20\nshow Ann\n");
            has(out, "[console] break cancelled", "| Blue: ✔ ✔");
            hasNot(out, "destroyed");
        }
    }

    @Test
    void damageOnlyBetweenEnemiesInAMatch() throws Exception {
        String out = run(dir, ARENA + """
            login Ann
            op Ann
            login Bob
            login Cid
            Ann /cores join
            click Ann 11
            Bob /cores join
            click Bob 11
            Cid /cores join
            click Cid 11
            hit Ann Bob
            Ann /cores forcestart
            hit Ann Cid
            hit Cid Ann arrow
            hit Bob Ann arrow
            """);
        has(reply(out, "hit Ann Bob"), "[console] hit cancelled");
        has(reply(out, "hit Ann Cid"), "[console] hit cancelled");
        // Hits between Ann and Cid are cancelled both ways, an arrow counting for its shooter,
        // while Bob's arrow on Ann lands.
        has(reply(out, "hit Cid Ann arrow"), "[console] hit cancelled");
        has(reply(out, "hit Bob Ann arrow"), "[console] Bob hit Ann");
    }

    @Test
    void theEndRewardsRecordsAndResets() throws Exception {
        String out = run(dir, MATCH + """
            login Cid
            Cid /cores join
            click Cid 15
            click Cid 0
            kill Bob Ann
            setblock 0 64 50 STONE
            break Ann 0 64 50
            place Ann 0 64 51 STONE
            break Ann -30 64 20
            break Ann -30 64 -20
            login Eve
            Eve /cores join
            click Eve 15
            click Eve 0
            tick 60
            tick 100
            show Ann
            block 0 64 50
            block 0 64 51
            block -30 64 20
            Ann /cores stats
            Bob /cores stats
            Cid /cores stats
            Admin /cores info a
            """);
        // Losing the second blue core ends the game at once; each reward is a console command,
        // which the test server, having no give command, only prints.
        has(reply(out, "break Ann -30 64 -20"), "[Bob] [Cores] Team Red wins the game!", "[console] command: give Ann diamond 1",
            "[console] command: give Ann emerald 1");
        hasNot(out, "give Bob");
        has(reply(out, "tick 60"), "[Bob] [Cores] #1 Ann - 1 kills", "[Bob] [Cores] #1 Ann - 2 cores", "Back to the lobby in 5 seconds.");
        // After the reset Ann is at the lobby, the stone she broke at 0 64 50 is back, the one she
        // placed at 0 64 51 is gone and the core is a beacon again; Cid, who only watched, has no
        // loss.
        has(out, "Ann: SURVIVAL at world 100.0 70.0 100.0", "> block 0 64 50\n[console] STONE\n", "> block 0 64 51\n[console] AIR\n",
            "> block -30 64 20\n[console] BEACON\n", "[Ann] [Cores] Wins: 1", "[Bob] [Cores] Losses: 1", "[Bob] [Cores] Games played: 1",
            "[Admin] Status: WAITING", "[Cid] [Cores] Losses: 0");
        has(reply(out, "click Eve 0"), "[Eve] [Cores] You are spectating a.");
    }

    @Test
    void timeLimitAndEmptyTeamDecideTheWinner() throws Exception {
        // The two later runs reuse this folder, so the 2-second limit that setmaxtime saves here
        // applies to them too; tick 40 lets those 2 seconds run out.
        String draw = run(dir, MATCH.replace("Ann /cores forcestart", "Admin /cores setmaxtime a 2\nAnn /cores forcestart") + "tick 40\n");
        // split with limit -1 keeps trailing empty pieces, so pieces minus one counts the draw
        // lines: one draw line gives two pieces, and the test wants exactly one.
        assertEquals(1, draw.split("\\[Ann] \\[Cores] The game ended in a draw.", -1).length - 1, draw);
        String time = run(dir, MATCH + "break Ann -30 64 20\ntick 40\n");
        has(time, "[Bob] [Cores] Time is up! Team Red has more cores left.", "[Bob] [Cores] Team Red wins the game!");
        String left = run(dir, MATCH + "Bob /cores leave\n");
        has(left, "[Ann] [Cores] Team Red wins the game!");
    }

    @Test
    void chatStaysWithinEachGroup() throws Exception {
        String out = run(dir, "login Out\n" + MATCH + """
            Out /cores join
            click Out 15
            click Out 0
            login Eve
            chat Ann hi team
            chat Out psst
            chat Eve hello
            """);
        // Exact matches show who is left out: Ann's line, tagged with her team, reaches Ann and
        // Bob but not Out, Admin or Eve.
        assertEquals("> chat Ann hi team\n[Ann] [Red] Ann: hi team\n[Bob] [Red] Ann: hi team\n", reply(out, "chat Ann hi team"));
        assertEquals("> chat Out psst\n[Out] [Spectator] Out: psst\n", reply(out, "chat Out psst"));
        assertEquals("> chat Eve hello\n[Admin] <Eve> hello\n[Eve] <Eve> hello\n", reply(out, "chat Eve hello"));
    }

    @Test
    void chatTakesAPercentSignFromThePrefix() throws Exception {
        try (StandIn server = new StandIn(dir)) {
            server.send(MATCH);
            Path config = dir.resolve("plugins/Cores/config.yml");
            Files.writeString(config, Files.readString(config).replace("prefix-placeholder: ''", "prefix-placeholder: '%vault_prefix% '"));
            String out = server.send("Admin /cores reload\nchat Ann 100% sure\n");
            // No expansion answers vault, so %vault_prefix% stays as it is; the line then holds
            // percent signs from both the prefix and the message, and both come out unchanged.
            assertEquals("> chat Ann 100% sure\n[Ann] [Red] %vault_prefix% Ann: 100% sure\n[Bob] [Red] %vault_prefix% Ann: 100% sure\n",
                reply(out, "chat Ann 100% sure"));
        }
    }

    @Test
    void placeholdersInsideAndOutsideAnArena() throws Exception {
        String out = run(dir, MATCH + """
            login Out
            papi Ann %cores_arena_name% %cores_arena_state% %cores_arena_players%/%cores_arena_max_players% %cores_arena_time_left% %cores_arena_red_players% %cores_arena_blue_players%
            papi Ann %cores_player_team% %cores_player_spectator% %cores_player_cores_destroyed% %cores_in_arena% %cores_arena_count% %cores_arena_a_players%
            papi Out %cores_arena_a_players% %cores_arena_A_state% %cores_arena_a_max_players% %cores_arena_a_name% %cores_in_arena% [%cores_player_kills%]
            """);
        // Ann, inside arena a, gets her own arena's values, but %cores_arena_a_players% stays
        // unresolved; Out, outside any arena, gets the a_ fields, with the arena name matched
        // regardless of case, and an empty kill count.
        has(out, "[console] a PLAYING 2/8 10:00 1 1\n", "[console] Red false 0 true 1 %cores_arena_a_players%\n",
            "[console] 2 PLAYING 8 a false []\n");
    }
}
