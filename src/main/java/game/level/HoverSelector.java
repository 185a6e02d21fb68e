/*
 * Tracks which rectangular region the pointer is over and tells a listener. Entering a new enabled
 * region passes that region's stored x, y, width and height to the listener, and leaving every
 * region resets it. A region marked final is disabled as soon as the pointer moves off it, so it
 * can be picked only once.
 */
package game.level;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;

import java.util.Iterator;

public class HoverSelector {
	private Region current,previous;
	private Array regions=new Array();
	private Listener target;
	public HoverSelector(Listener target) {
		this.target=target;
	}
	private void applyCurrent() {
		// a fixed region can be chosen only once: leaving it disables it
		if(previous!=null) {
			if(previous.fixed) {
				previous.enabled=false;
			}
			previous=null;
		}
		if(current!=null) {
			target.apply(current.x,current.y,current.width,current.height);
		}
		else {
			target.reset();
		}
	}
	public void addRegion(Rectangle bounds,float x,float y,float width,float height,boolean finalChoice) {
		Region r=new Region();
		r.bounds=bounds;
		r.x=x;
		r.y=y;
		r.width=width;
		r.height=height;
		r.fixed=finalChoice;
		regions.add(r);
	}
	/**
	 * Re-sends the current state to the listener without changing which region is current.
	 */
	public void reapply() {
		if(current!=null) {
			target.apply(current.x,current.y,current.width,current.height);
		}
		else {
			target.reset();
		}
	}
	public void updateHover(float mx,float my) {
		boolean containsHover=false;
		// Regions are checked in insertion order. The first enabled region that holds the point
		// and is not current takes over, even when the current region also holds the point.
		for(Iterator it=regions.iterator();it.hasNext();) {
			Region r=(Region)it.next();
			if(r.enabled && r.bounds.contains(mx,my)) {
				if(r!=current) {
					previous=current;
					current=r;
					applyCurrent();
					return;
				}
				else {
					containsHover=true;
				}
			}
		}
		if(!containsHover && current!=null) {
			previous=current;
			current=null;
			applyCurrent();
		}
	}
	public interface Listener {
		void apply(float x,float y,float w,float h);
		void reset();
	}

	private static class Region {
		/**
		 * Only height defaults to 1; x, y and width start at 0.
		 */
		public float x,y,width,height=1;
		public boolean fixed,enabled=true;
		public Rectangle bounds=new Rectangle();
	}
}
