package net.selrizo.cores.models;

import java.util.UUID;

/**
 * One player's part in one match: team, spectator flag, and the counts for the end summary.
 */
public class PlayerData {
    private final UUID uuid;
    private Team team;
    private boolean spectator;
    private int kills;
    private int coresDestroyed;

    public PlayerData(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUuid() { return uuid; }
    public Team getTeam() { return team; }
    public void setTeam(Team team) { this.team = team; }
    public boolean isSpectator() { return spectator; }
    public void setSpectator(boolean spectator) { this.spectator = spectator; }
    public int getKills() { return kills; }
    public void addKill() { kills++; }
    public int getCoresDestroyed() { return coresDestroyed; }
    public void addCoreDestroyed() { coresDestroyed++; }
}
