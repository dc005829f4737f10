// Stand-in for Bukkit's Sound: the sounds the plug-in plays and config.yml may choose.
package org.bukkit;

public enum Sound {
    BLOCK_NOTE_BLOCK_BASS, BLOCK_NOTE_BLOCK_PLING, BLOCK_BELL_USE, ENTITY_PLAYER_LEVELUP, ENTITY_WITHER_DEATH,
    ENTITY_EXPERIENCE_ORB_PICKUP
}
