/*
 * Serializable holder of a board's width, height and tile array; setTiles keeps the array
 * reference it is given, and serializing succeeds only if Tile is serializable too.
 */
package unnamed;

import com.valsalio.picture.puzzle.activity.Tile;

import java.io.Serializable;

public class BoardState implements Serializable {
	private int width;
	private int height;
	private Tile[] tiles;

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public Tile[] getTiles() {
		return tiles;
	}

	public void setTiles(Tile[] tiles) {
		this.tiles = tiles;
	}

}
