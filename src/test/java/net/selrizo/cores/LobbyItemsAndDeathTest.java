/*
 * Runs StandIn console scripts built on JOINED or MATCH and checks the printed lines: the lobby
 * hotbar and team menu, a kill in a match with its respawn and counts, and the name colours and
 * hiding set when a match starts. Because reply returns only the last echo of a command, a
 * repeated command is told apart by first cutting the output at another command's echo.
 */
package net.selrizo.cores;

import static net.selrizo.cores.StandIn.JOINED;
import static net.selrizo.cores.StandIn.MATCH;
import static net.selrizo.cores.StandIn.has;
import static net.selrizo.cores.StandIn.hasNot;
import static net.selrizo.cores.StandIn.reply;
import static net.selrizo.cores.StandIn.run;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The waiting lobby's items, deaths in a match, and the tab list at the start. */
class LobbyItemsAndDeathTest {

    @TempDir
    Path dir;

    @Test
    void lobbyItemsChooseTeamsAndLeave() throws Exception {
        String out = run(dir, JOINED + """
            show Ann
            click Ann inv 0
            click Ann inv 8
            use Ann 0
            show Ann
            click Ann 15
            use Bob 0
            click Bob 15
            use Ann 8
            show Ann
            """);
        has(out, "  inventory: 0: NETHER_STAR x1 'Choose Team', 8: RED_BED x1 'Leave Arena'\n",
            "  menu: Choose Your Team | 11: RED_CONCRETE x1 'Red Team' [Players: 1/4], 15: BLUE_CONCRETE x1 'Blue Team' [Players: 1/4]");
        has(reply(out, "click Ann inv 0"), "[console] click cancelled");
        has(reply(out, "click Ann inv 8"), "[console] click cancelled");
        // Slot 15 of the menu is blue: Ann moves there, and Bob's later click on it is refused as
        // full.
        has(reply(out, "click Ann 15"), "[Ann] [Cores] You joined team Blue.");
        has(reply(out, "click Bob 15"), "[Bob] [Cores] That team is full.");
        has(reply(out, "use Ann 8"), "[Bob] [Cores] Ann left a.");
        // This is the last show Ann, after she used the bed: she is back at the lobby point setup
        // saved, 100 70 100, with an empty inventory.
        has(reply(out, "show Ann"), "Ann: SURVIVAL at world 100.0 70.0 100.0", "  inventory: \n");
    }

    @Test
    void aKillIsCountedAndTheVictimRespawnsWithTheKit() throws Exception {
        String out = run(dir, MATCH + """
            use Ann 0
            tp Bob 0 64 50
            kill Bob Ann
            block 0 64 50
            tick 2
            show Bob
            show Ann
            papi Ann %cores_player_kills%
            kill Bob Admin
            tick 2
            show Bob
            break Ann -30 64 20
            break Ann -30 64 -20
            tick 60
            """);
        hasNot(reply(out, "use Ann 0"), "menu:");
        has(reply(out, "kill Bob Ann"), "[Ann] [Cores] Bob was killed by Ann", "[Bob] [Cores] Bob was killed by Ann");
        has(reply(out, "block 0 64 50"), "[console] AIR\n");
        hasNot(reply(out, "block 0 64 50"), "on the ground");
        // Cutting the output at the second kill lets reply find the first show Bob, which it would
        // otherwise skip for the later one.
        int outsider = out.indexOf("> kill Bob Admin");
        has(reply(out.substring(0, outsider), "show Bob"), "Bob: SURVIVAL at world -30.0 64.0 0.0", "0: IRON_SWORD x1, 1: BOW x1, 2: ARROW x32");
        has(reply(out, "kill Bob Admin"), "[Ann] [Cores] Bob was killed by Admin");
        has(reply(out.substring(outsider), "show Bob"), "Bob: SURVIVAL at world -30.0 64.0 0.0", "0: IRON_SWORD x1, 1: BOW x1, 2: ARROW x32");
        has(reply(out, "show Ann"), "| Kills: 1");
        has(reply(out, "papi Ann %cores_player_kills%"), "[console] 1\n");
        // Ann breaking both blue cores ends the match, and its summary still ranks her with one
        // kill after Admin's kill of Bob.
        has(out, "[Ann] [Cores] #1 Ann - 1 kills");
    }

    @Test
    void theStartColoursNamesAndHidesOutsiders() throws Exception {
        String out = run(dir, "login Out\n" + MATCH + "show Ann\nshow Out\nAnn /cores leave\nshow Ann\n");
        int leave = out.indexOf("> Ann /cores leave");
        // Before Ann leaves, her names list colours Ann red and Bob blue, and her hidden list
        // holds Out and Admin, who are outside the arena; Out's own list is empty, and after
        // leaving both of Ann's lists are empty.
        has(out.substring(0, leave), "  names: Ann=RED, Bob=BLUE\n", "  hidden: Out, Admin\n");
        has(reply(out, "show Out"), "  hidden: \n");
        has(out.substring(leave), "  hidden: \n", "  names: \n");
    }
}
