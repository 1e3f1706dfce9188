/*
 * Plain holder for the text fields of one search-result row, read directly by the list adapter in
 * the same package.
 */
package app.Lists.items;

public class CityItem {
    String city, state, country, distance, countryCode;

    public CityItem(String city, String state, String country, String distance, String countryCode) {
        this.city = city;
        this.state = state;
        this.country = country;
        this.distance = distance;
        this.countryCode = countryCode;
    }

}
