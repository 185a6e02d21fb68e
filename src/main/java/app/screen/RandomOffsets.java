/*
 * Spreads qty values evenly from start toward end (end excluded), each jittered by up to
 * ±rndAmount; 0 to 10 with qty 5 gives 0, 2, 4, 6, 8.
 */
package app.screen;

import com.badlogic.gdx.math.MathUtils;

public class RandomOffsets {
	private float []values;
	public RandomOffsets(float start, float end, int qty, float rndAmount) {
		 float step = (end-start)/qty;
		 values = new float[qty];
		 for(int i = 0; i< values.length ;i++){
			 values[i] = (i * step) + start + MathUtils.random(-rndAmount, rndAmount);
		 }		
	}
	
	public float[] getValues(){
		return values;
	}
}
