package com.telvevel.logocore.models.multiplayer;

/**
 * A friend in the multiplayer friends list: a player with the same JSON shape as MPPlayer.
 */
public class MPFriend extends MPPlayer {
}
