/*
 * Holds one carousel entry; CarouselLayout.updateItem rewrites its pixel span, depth, brightness
 * and onScreen flag on each frame.
 */
package app.carousel;

public class CarouselItem {
	/**
	 * draw is stored as selected; null strings throw.
	 */
	public CarouselItem(int index, String name, String code, String iconName, boolean draw) {
		this.index = index;
		this.selected = draw;
		this.name = new String(name);
		this.code = new String(code);
		this.iconName = new String(iconName);
		this.left = 0;
		this.right = 0;
		this.depth = 0;
		this.onScreen = false;
	}

	public int centerX;

	public double brightness;
	public int index;
	public boolean selected;
	public String name;
	public String code;
	public String iconName;
	
	public int left;
	public int right;
	public double depth;
	boolean onScreen;
}
