package com.valsalio.picture.puzzle.activity;

import java.io.Serializable;

/**
 * One piece of the puzzle board: the board index where it belongs. Serializable so that a
 * BoardState can be saved across a rotation; the piece's bitmap is cut again from the photo.
 */
public class Tile implements Serializable {
    /**
     * Set once in the constructor and serialized with the tile, so it survives a rotation.
     */
    private final int homeIndex;

    public Tile(int homeIndex) {
        this.homeIndex = homeIndex;
    }

    public int getHomeIndex() {
        return homeIndex;
    }
}
