/*
 * Phases an arena can be in; the scoreboard picks its layout from the current one.
 */
package net.selrizo.cores.models;

public enum ArenaState {
    DISABLED,
    WAITING,
    STARTING,
    PLAYING,
    ENDING
}
