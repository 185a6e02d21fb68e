/*
 * Draws a stored path of interleaved x,y floats as red line segments under a given projection
 * matrix.
 */
package app.game3;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;

public class PathDebugRenderer {

	private ShapeRenderer renderer;
	private float[] points;

	public PathDebugRenderer(float[] path) {
		renderer = new ShapeRenderer();
		points = path;
	}

	public void dispose() {
		renderer.dispose();
	}

	public void drawPath(Matrix4 matrix) {
		renderer.begin(ShapeRenderer.ShapeType.Line);
		renderer.setColor(1, 0, 0, 1);
		renderer.setProjectionMatrix(matrix);
		// n points give n - 1 segments, so six floats draw two lines.
		for (int i = 0; i < points.length / 2 - 1; i++) {
			renderer.line(points[i * 2], points[(i * 2) + 1], points[(i * 2) + 2], points[(i * 2) + 3]);
		}
		renderer.end();
	}
}
