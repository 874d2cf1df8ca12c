/*
 * Holds one point of interest: a name, a free-text location and a description, with longitude and
 * latitude derived from the location whenever it is set through the constructor or setLocation.
 * The no-argument constructor gives empty strings and 0.0 coordinates, which Jackson needs to
 * create objects when reading JSON. The property methods wrap the current value in a new property
 * on each call, so they are not bound to later changes.
 */
import java.io.Serializable;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class PointOfInterest implements Serializable {

    private String name;
    private String location;
    private double longitude;
    private double latitude;
    private String description;

    public PointOfInterest(String name, String location, String description) {
        this.name = name;
        this.location = location;
        this.description = description;
        // The first comma part is longitude, the second latitude; each call parses the string
        // again.
        this.latitude = separator(location)[1];
        this.longitude = separator(location)[0];
    }

    public PointOfInterest() {
        this.name = "";
        this.location = "";
        this.description = "" ;
        this.longitude = 0.0;
        this.latitude = 0.0;
    }

    public String getName() {
        return name;
    }

    public String getLocation() {
        return location;
    }

    public String getDescription() {
        return description;
    }

    public StringProperty NameProperty() {
        return new SimpleStringProperty(name);
    }

    public StringProperty LocationProperty() {
        return new SimpleStringProperty(location);
    }

    public StringProperty DescriptionProperty() {
        return new SimpleStringProperty(description);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLocation(String location) {
        this.location = location;
        this.longitude = separator(location)[0];
        this.latitude = separator(location)[1];
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Splits on commas and parses only the first two parts, ignoring any more; parseDouble trims
     * spaces, so "4.9, 52.3" works. Text without a comma ("5") or with a non-number ("abc", "")
     * returns {0.0, 0.0}, while null input is not caught.
     */
    public static Double[] separator(String coordinates) {
        String[] parts = coordinates.split(",");
        Double[] coords = new Double[2];
        try {
            coords[0] = Double.parseDouble(parts[0]);
            coords[1] = Double.parseDouble(parts[1]);
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            // geen coordinaten: 0.0 zoals bij een lege locatie
            return new Double[] {0.0, 0.0};
        }
        return coords;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }
}
