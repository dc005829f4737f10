/*
 * Tests the chest snapshots: which chests enabling counts, rescans, and restoring chests after a
 * match. Chests are placed or changed through script lines passed to run, and the printed block
 * contents are compared with the saved ones. One test uses two runs on the same directory, so the
 * second run starts from the arenas.yml written by the first.
 */
package net.selrizo.cores;

import static net.selrizo.cores.StandIn.MATCH;
import static net.selrizo.cores.StandIn.has;
import static net.selrizo.cores.StandIn.reply;
import static net.selrizo.cores.StandIn.run;
import static net.selrizo.cores.StandIn.setup;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Chests snapshotted when an arena is enabled or rescanned, and put back after each match. */
class ChestSnapshotTest {

    @TempDir
    Path dir;

    @Test
    void enableCountsTheChestsInsideTheBoxOnly() throws Exception {
        // Four chests are placed, two inside the box built from a's team spawns plus padding and
        // two just outside it. The assert expects exactly two.
        String out = run(dir, "chest 230 64 0 DIAMOND:2\nchest -230 -136 -200 BREAD:1\nchest 231 64 0 DIAMOND:1\nchest 0 64 201 BREAD:1\n"
            + setup("a") + "Admin /cores enable a\ntick 2\n");
        has(out, "[Admin] [Cores] Arena a enabled. (2 chests snapshotted)");
    }

    @Test
    void rescanIsSavedAndRefusedDuringAMatch() throws Exception {
        // The first rescan happens during the match and must be refused. After the one-second time
        // limit and the wait, the two newly placed chests are rescanned and saved.
        String first = run(dir, MATCH + """
            Admin /cores rescanchests a
            Admin /cores setmaxtime a 1
            tick 200
            chest 5 64 5 DIAMOND:2 BREAD:5
            chest 6 64 5 ARROW:7
            Admin /cores rescanchests a
            tick 2
            """);
        has(first, "[Admin] Cannot rescan while a game is running.", "[Admin] Rescan complete. 2 chests snapshotted and saved.");
        // The second run starts from the snapshot saved to arenas.yml. One chest is replaced by
        // air and the other is refilled with stone, then a match is played to its end.
        String out = run(dir, """
            setblock 6 64 5 AIR
            chest 5 64 5 STONE:1
            login Ann
            login Bob
            Ann /cores join
            click Ann 11
            Bob /cores join
            click Bob 11
            tick 1400
            block 5 64 5
            block 6 64 5
            """);
        // Both chests hold the saved items again. The air block at 6 64 5 is back because restore
        // sets a chest where none stands.
        has(out, "[console] CHEST: 0: DIAMOND x2, 1: BREAD x5\n", "[console] CHEST: 0: ARROW x7\n");
    }

    @Test
    void chestsAreRestoredAfterAMatch() throws Exception {
        // During the match, Ann refills one chest and breaks the other, and the two core breaks
        // end the match.
        String out = run(dir, "chest 5 64 5 DIAMOND:2 BREAD:5\nchest 6 64 5 IRON_SWORD:1\n" + MATCH + """
            chest 5 64 5 STONE:1 STONE:1 STONE:1 BREAD:1
            break Ann 6 64 5
            break Ann -30 64 20
            break Ann -30 64 -20
            tick 160
            block 5 64 5
            block 6 64 5
            """);
        has(reply(out, "break Ann 6 64 5"), "[console] Ann broke CHEST");
        // After the wait, both chests again hold exactly the items they had when the arena was
        // enabled.
        has(out, "[console] CHEST: 0: DIAMOND x2, 1: BREAD x5\n", "[console] CHEST: 0: IRON_SWORD x1\n");
    }
}
