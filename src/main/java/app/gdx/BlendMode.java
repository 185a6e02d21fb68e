/*
 * Four blend modes, each holding OpenGL blend factors that it applies to a libGDX Batch as
 * separate color and alpha functions.
 */
package app.gdx;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;

/** A collection of blend modes. */
public enum BlendMode {
	/** Alpha blending. */
	normal(GL20.GL_SRC_ALPHA, GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA, GL20.GL_ONE),
	/** Additive blending. */
	additive(GL20.GL_SRC_ALPHA, GL20.GL_ONE, GL20.GL_ONE, GL20.GL_ONE),
	/** Multiply blending. */
	multiply(GL20.GL_DST_COLOR, GL20.GL_DST_COLOR, GL20.GL_ONE_MINUS_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA),
	/** Screen blending. */
	screen(GL20.GL_ONE, GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_COLOR, GL20.GL_ONE_MINUS_SRC_COLOR);

	/**
	 * Cached copy, since values() builds a new array on each call.
	 */
	public static final BlendMode[] all = values();

	public final int srcFactor, srcFactorPremult, dstFactor, dstFactorAlpha;

	BlendMode (int srcFactor, int srcFactorPremult, int dstFactor, int dstFactorAlpha) {
		this.srcFactor = srcFactor;
		this.srcFactorPremult = srcFactorPremult;
		this.dstFactor = dstFactor;
		this.dstFactorAlpha = dstFactorAlpha;
	}

	public void apply (Batch batch, boolean premultipliedAlpha) {
		// For normal with premultiplied alpha this sets color to ONE, ONE_MINUS_SRC_ALPHA and
		// alpha to ONE, ONE_MINUS_SRC_ALPHA.
		batch.setBlendFunctionSeparate(premultipliedAlpha ? srcFactorPremult : srcFactor, dstFactor, dstFactorAlpha, dstFactor);
	}
}
