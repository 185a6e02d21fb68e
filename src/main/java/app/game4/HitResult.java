/*
 * Names the four kinds of hit a collision check can report.
 */
package app.game4;

public enum HitResult {
	hitCeil,
	hitGround,
	hitWall,
	hitStatic;
}
