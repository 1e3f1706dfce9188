/*
 * Holds one city name in a public field set by the constructor.
 */
package app.Lists.Citys;

public class MyCitysListItem {
	public String name;

	public MyCitysListItem(String name) {
		this.name = name;
	}
}
