package com.dravelor.recorder.screen.recorder.main.live.platforms.tamago.model;

/**
 * A Tamago category a live is filed under.
 */
public class GameType {
    public int id;
    public String name;
}
