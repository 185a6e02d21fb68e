package app.pathfinding;

import java.util.PriorityQueue;

/**
 * A* search on a tile grid indexed [y][x], where -1 marks a blocked cell and any other value is
 * the cost of entering the cell. Moves go to the four neighbours and, when both side cells are
 * free, diagonally. Paths come back as flat x,y tile pairs from start to end.
 */
public class PathSolver {

    private int[][] grid;
    private int maxNodes = Integer.MAX_VALUE;

    public void setGrid(int[][] grid) {
        this.grid = grid;
    }

    /** The search gives up (no path) after expanding this many cells. */
    public void setMaxNodes(int maxNodes) {
        this.maxNodes = maxNodes;
    }

    /** The cell's value, or -1 outside the grid. */
    public int getCost(int x, int y) {
        if (grid == null || y < 0 || y >= grid.length || x < 0 || x >= grid[0].length) {
            return -1;
        }
        return grid[y][x];
    }

    /** The tiles from (x1, y1) to (x2, y2), or null when either end is blocked or none is found. */
    public int[] findPath(int x1, int y1, int x2, int y2) {
        if (getCost(x1, y1) == -1 || getCost(x2, y2) == -1) {
            return null;
        }
        int width = grid[0].length;
        int height = grid.length;
        float[] score = new float[width * height];
        int[] from = new int[width * height];
        boolean[] closed = new boolean[width * height];
        java.util.Arrays.fill(score, Float.MAX_VALUE);
        PriorityQueue<float[]> open = new PriorityQueue<>((a, b) -> Float.compare(a[0], b[0]));
        int start = y1 * width + x1;
        int end = y2 * width + x2;
        score[start] = 0;
        from[start] = -1;
        open.add(new float[]{distance(x1, y1, x2, y2), start});
        int expanded = 0;
        while (!open.isEmpty()) {
            int cell = (int) open.poll()[1];
            if (closed[cell]) {
                continue;
            }
            if (cell == end) {
                return trace(from, end, width);
            }
            closed[cell] = true;
            if (++expanded > maxNodes) {
                return null;
            }
            int cx = cell % width;
            int cy = cell / width;
            for (int dy = -1; dy <= 1; dy++) {
                for (int dx = -1; dx <= 1; dx++) {
                    int nx = cx + dx;
                    int ny = cy + dy;
                    if ((dx == 0 && dy == 0) || getCost(nx, ny) == -1) {
                        continue;
                    }
                    // No corner cutting: a diagonal step needs both side cells free.
                    if (dx != 0 && dy != 0 && (getCost(cx + dx, cy) == -1 || getCost(cx, cy + dy) == -1)) {
                        continue;
                    }
                    int next = ny * width + nx;
                    float step = (dx != 0 && dy != 0 ? 1.4142135f : 1f) * getCost(nx, ny);
                    if (!closed[next] && score[cell] + step < score[next]) {
                        score[next] = score[cell] + step;
                        from[next] = cell;
                        open.add(new float[]{score[next] + distance(nx, ny, x2, y2), next});
                    }
                }
            }
        }
        return null;
    }

    private static float distance(int x1, int y1, int x2, int y2) {
        return (float) Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
    }

    private static int[] trace(int[] from, int end, int width) {
        int count = 0;
        for (int c = end; c != -1; c = from[c]) {
            count++;
        }
        int[] path = new int[count * 2];
        int i = count - 1;
        for (int c = end; c != -1; c = from[c], i--) {
            path[i * 2] = c % width;
            path[i * 2 + 1] = c / width;
        }
        return path;
    }
}
