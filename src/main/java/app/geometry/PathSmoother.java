package app.geometry;

/**
 * Thins a path of flat x,y pairs: a point is dropped when it lies on the line between its kept
 * neighbours, within the given distance, so straight runs keep only their ends.
 */
public final class PathSmoother {

    private PathSmoother() {
    }

    public static int[] smooth(int[] path, float tolerance) {
        int count = path.length / 2;
        if (count < 3) {
            return path;
        }
        int[] kept = new int[path.length];
        kept[0] = path[0];
        kept[1] = path[1];
        int n = 1;
        for (int i = 1; i < count - 1; i++) {
            float ax = kept[(n - 1) * 2];
            float ay = kept[(n - 1) * 2 + 1];
            float bx = path[(i + 1) * 2];
            float by = path[(i + 1) * 2 + 1];
            float px = path[i * 2];
            float py = path[i * 2 + 1];
            float length = (float) Math.sqrt((bx - ax) * (bx - ax) + (by - ay) * (by - ay));
            float offLine = length == 0f
                    ? (float) Math.sqrt((px - ax) * (px - ax) + (py - ay) * (py - ay))
                    : Math.abs((bx - ax) * (py - ay) - (by - ay) * (px - ax)) / length;
            if (offLine > tolerance) {
                kept[n * 2] = path[i * 2];
                kept[n * 2 + 1] = path[i * 2 + 1];
                n++;
            }
        }
        kept[n * 2] = path[(count - 1) * 2];
        kept[n * 2 + 1] = path[(count - 1) * 2 + 1];
        n++;
        int[] result = new int[n * 2];
        System.arraycopy(kept, 0, result, 0, result.length);
        return result;
    }
}
