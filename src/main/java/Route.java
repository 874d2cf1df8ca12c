/*
 * A named, ordered list of points; toString returns the name so the combo box shows it. getPoints
 * hands out the live list, so the table and the JSON writer see every addPoint and removePoint at
 * once.
 */
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Route implements Serializable {

    private String name;
    private List<PointOfInterest> points;
    private Double routeLenght;

    public Route(String name) {
        this.name = name;
        this.points = new ArrayList<>();
    }
    public Route() {
        this.name = "";
        this.points = new ArrayList<>();
    }

    public void addPoint(PointOfInterest point) {
        this.points.add(point);
    }

    public List<PointOfInterest> getPoints() {
        return points;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return this.name;
    }

    /**
     * Matches with equals, which PointOfInterest does not override, so only that same object is
     * removed.
     */
    public void removePoint(PointOfInterest selectedPoint) {
        points.remove(selectedPoint);
    }


}
