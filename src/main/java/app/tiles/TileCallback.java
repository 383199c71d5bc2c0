/*
 * Callback that receives the int position of a tile.
 */
package app.tiles;

public interface TileCallback {
	void onTile(int position);
}
