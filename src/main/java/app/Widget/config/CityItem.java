/*
 * A plain data holder for one row of the widget city list: ConfigActivity fills it from stored
 * city data, and CityListAdapter reads the name, country, icon and location flag back when it
 * draws the row.
 */
package app.Widget.config;

public class CityItem {
    String name;
    String country = null;
    String id = null;
    String icon = null;
    /**
     * This is true when the row stands for the device-location entry rather than a saved city.
     * CityListAdapter turns it into the accent marker next to the name.
     */
    Boolean location;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public Boolean getLocation() {
        return location;
    }

    public void setLocation(Boolean location) {
        this.location = location;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
