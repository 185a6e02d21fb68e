/*
 * Queues path requests and solves them one at a time on a background thread, delivering each
 * result through the listener from update. update must be called regularly. It reports a finished
 * path, and when no search is running it applies any grid deferred by setGrid and starts the
 * oldest request. setPath and update are synchronized so that a path and its target are published
 * together.
 */
package app.game3;

import app.collision.GameActor;
import app.geometry.PathSmoother;
import app.pathfinding.PathSolver;
import com.badlogic.gdx.utils.Array;

public class PathFinder {

	public interface PathListener {
		void onPathFound(GameActor target, float[] path);
	}

	private static class PathRequest {
		private GameActor target;
		private float startX;
		private float startY;
		private float endX;
		private float endY;
	}

	private int[][] grid;
	// make a backup, to be initialized later
	private int[][] pendingGrid;

	private final int tileWidth;
	private final int tileHeight;
	private float[] path;

	// do the pathfinding work in its own thread
	private boolean searching;

	private final PathSolver solver;
	private final Array requests = new Array();// <PathRequest>
	private PathRequest request;
	private GameActor target;

	// call when task is done
	private PathListener listener;

	public PathFinder(int[][] map, int tileSize, int tileHeight, PathListener listener) {
		this.listener = listener;

		solver = new PathSolver();
		solver.setMaxNodes(4000);
		tileWidth = tileSize;
		this.tileHeight = tileHeight;

		setGrid(map);
	}

	private void copyGrid(int[][] in, int[][] out) {
		// Assumes a rectangular grid and an out array of the same shape.
		int width = in[0].length;
		int height = in.length;
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				out[y][x] = in[y][x];
			}
		}
	}

	private void searchPath(int px1, int py1, int px2, int py2) {
		int[] tmp = solver.findPath(px1, py1, px2, py2);

		if (tmp != null) {
			tmp = PathSmoother.smooth(tmp, 0.1f);
			setPath(tmp);
		} else {
			setPath(null);
		}
	}

	private synchronized void setPath(int[] tmp) {
		if (tmp != null) {
			path = new float[tmp.length];
			// Converts tile indices to tile centres; for example, tile x 3 with a tile width of 32
			// gives 3 * 32 + 16 = 112.
			for (int i = 0; i < tmp.length / 2; i++) {
				// x
				path[i * 2] = (tmp[i * 2] * tileWidth) + (tileWidth / 2.0f);
				// y
				path[(i * 2) + 1] = (tmp[(i * 2) + 1] * tileHeight) + (tileHeight / 2.0f);
			}
		} else {
			// A failed search still sets target, so the listener receives a null path for that
			// follower.
			path = null;
		}

		// work done
		target = request.target;
		request = null;
		searching = false;
	}

	private void startSearch(PathRequest request) {
		searching = true;
		this.request = request;

		// flatten point
		final int px1 = (int) (request.startX / tileWidth);
		// Coordinates are truncated to tile indices; for example, x 100 with tiles 32 wide becomes
		// tile 3.
		final int py1 = (int) (request.startY / tileHeight);
		final int px2 = (int) (request.endX / tileWidth);
		final int py2 = (int) (request.endY / tileHeight);

		new Thread(new Runnable() {
			@Override
			public void run() {
				searchPath(px1, py1, px2, py2);
			}
		}).start();
	}

	/**
	 * The size check is made before adding, so the queue can reach 26 requests. Start points are
	 * read when the request is made, not when its search begins.
	 */
	public void requestPath(GameActor follower, float destX, float destY) {
		// ignore if too many request already
		if (requests.size <= 25) {
			// make a note
			PathRequest pr = new PathRequest();
			pr.target = follower;
			pr.startX = follower.getX();
			pr.startY = follower.getY();
			pr.endX = destX;
			pr.endY = destY;
			requests.add(pr);
		}
	}

	public int getCost(int x1, int y1) {
		return solver.getCost(x1, y1);
	}

	public int[][] getGrid() {
		return grid;
	}

	public void setGrid(int[][] grid) {
		// While a search runs, the grid is copied into pendingGrid instead of being swapped under
		// the solver; update applies it once the search is done.
		if (searching) {
			pendingGrid = new int[grid.length][grid[0].length];
			copyGrid(grid, pendingGrid);
		} else {
			this.grid = grid;

			solver.setGrid(grid);
		}
	}

	public synchronized void update() {
		if (target != null) {
			listener.onPathFound(target, path);
			target = null;
		}

		if (searching) {
			// do nothing
			return;
		}

		// use updated grid on next request
		if (pendingGrid != null) {
			setGrid(pendingGrid);
			pendingGrid = null;
		}

		// do pathfinding in separated thread
		if (requests.size > 0) {
			PathRequest request = (PathRequest) requests.first();
			requests.removeIndex(0);

			startSearch(request);
		}
	}
}
