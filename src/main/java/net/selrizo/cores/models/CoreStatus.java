/*
 * Per-core state, drawn on the scoreboard as an intact, attacked or destroyed symbol.
 */
package net.selrizo.cores.models;

public enum CoreStatus {
    INTACT,
    UNDER_ATTACK,
    DESTROYED
}
