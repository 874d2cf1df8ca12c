/*
 * A JavaFX window for keeping named routes, each holding points of interest, and for adding,
 * editing and deleting those points in a table. At startup it reads routes.json into the shared
 * routes list with Jackson and fills the combo box from that list. Choosing a route copies its
 * points into observablePoints, the table's backing list. Add and delete change the selected Route
 * first and then that copy. save writes the whole routes list back to routes.json, both from the
 * Save button and when the window closes, so only changes made on Route objects are stored.
 */
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javafx.application.Application;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputDialog;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

public class PoiUi extends Application {

    List<PointOfInterest> points = new ArrayList<>();
    /**
     * Backing list of the table (set at 135); it is a copy of the selected route's points, rebuilt
     * after Add and on route change, so clearing it never touches a Route.
     */
    ObservableList<PointOfInterest> observablePoints = FXCollections.observableArrayList();
    private TableView<PointOfInterest> tableView;
    private ObjectMapper mapper = new ObjectMapper();
    /**
     * Shared by the loader, the Add Route dialog and save; created in start before loading so the
     * fallback routes can be appended.
     */
    private List<Route> routes;

    public void start(Stage stage) {
        Label instructions = new Label("Enter the point of interest details:");
        routes = new ArrayList<>();
        TextField nameField = new TextField();
        TextField locationField = new TextField();
        TextField descriptionField = new TextField();

        // initialiseerd ComboBox met routes
        ComboBox<Route> routeComboBox = new ComboBox<>(FXCollections.observableArrayList(routes));

        Button addButton = new Button("Add");
        // Does nothing until a route is chosen; the point goes into the Route itself, then the
        // table copy is rebuilt from that route's list.
        addButton.setOnAction(event -> {
            Route selectedRoute = routeComboBox.getValue();
            if (selectedRoute == null) {
                return;
            }
            String name = nameField.getText();
            String location = locationField.getText();
            String description = descriptionField.getText();

            // The location text is parsed into coordinates here, so "4.9,52.3" gives longitude 4.9
            // and latitude 52.3.
            PointOfInterest poi = new PointOfInterest(name, location, description);
            selectedRoute.addPoint(poi);

            // leeg de velden
            nameField.clear();
            locationField.clear();
            descriptionField.clear();

            // Update ook tabel
            observablePoints.clear();
            observablePoints.addAll(selectedRoute.getPoints());
            tableView.refresh();
        });

        // Reads the combo's current value rather than newValue and replaces the table contents
        // with that route's points.
        routeComboBox.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            Route selectedRoute = routeComboBox.getValue();
            List<PointOfInterest> routePoints = selectedRoute.getPoints();
            // update ook tabel
            observablePoints.clear();
            observablePoints.addAll(routePoints);
            tableView.refresh();
        });

        Button saveButton = new Button("Save");
        mapper = new ObjectMapper();
        List<Route> routesFromFile = routes;
        // A missing file throws IOException, only the stack trace is printed, and routesFromFile
        // still refers to the empty routes list; an existing but unreadable file stops start with
        // a RuntimeException.
        try {

            routesFromFile = mapper.readValue(new File("routes.json"), new TypeReference<List<Route>>(){});
            routes.addAll(routesFromFile);
        } catch (IOException e) {
            if (new File("routes.json").exists()) {
                throw new RuntimeException(e);
            }
            e.printStackTrace();
        }
        // When nothing was loaded (no file or an empty JSON list), three default routes are
        // created so the combo box is never empty.
        if (routesFromFile.size() <= 0 || routesFromFile == null) {
            routes.add(new Route("Histrorische kilometers"));
            routes.add(new Route("Kunst kilometers"));
            routes.add(new Route("Sport kilometers"));
        }
        // observableArrayList copies routes, so later additions must go to both lists, as Add
        // Route does.
        routeComboBox.setItems(FXCollections.observableArrayList(routes));
        observablePoints.addAll(points);
        points.addAll(points);

        saveButton.setOnAction(event -> save());



        tableView = new TableView<>();

        Button deleteButton = new Button("Delete");
        // Removes the selected point from the chosen Route, which is what save writes, and from
        // the table copy.
        deleteButton.setOnAction(event -> {
            PointOfInterest selectedPoint = tableView.getSelectionModel().getSelectedItem();
            if (routeComboBox.getValue() != null) {
                routeComboBox.getValue().removePoint(selectedPoint);
            }
            points.remove(selectedPoint);
            observablePoints.remove(selectedPoint);
        });
        Button addRouteButton = new Button("Add Route");
        // A cancelled dialog adds nothing; the new route goes into routes for saving and into the
        // combo's own item list for display.
        addRouteButton.setOnAction(event -> {
            TextInputDialog dialog = new TextInputDialog();
            dialog.setHeaderText("Name of the new route:");
            dialog.showAndWait().ifPresent(routeName -> {
                Route route = new Route(routeName);
                routes.add(route);
                routeComboBox.getItems().add(route);
            });
        });


        TableColumn<PointOfInterest, String> nameColumn = new TableColumn<>("Name");
        // Each call returns a new property holding the current value, so cells show setter changes
        // only after tableView.refresh().
        nameColumn.setCellValueFactory(cellData -> cellData.getValue().NameProperty());

        TableColumn<PointOfInterest, String> locationColumn = new TableColumn<>("Location");
        locationColumn.setCellValueFactory(cellData -> cellData.getValue().LocationProperty());

        TableColumn<PointOfInterest, String> descriptionColumn = new TableColumn<>("Description");
        descriptionColumn.setCellValueFactory(cellData -> cellData.getValue().DescriptionProperty());

        tableView.getColumns().addAll(nameColumn, locationColumn, descriptionColumn);
        tableView.setItems(observablePoints);

        tableView.getSelectionModel().cellSelectionEnabledProperty().set(true);
        VBox layout = new VBox(10);
        editButton();
        HBox btnBox = new HBox(10);

        HBox name = new HBox(43);
        name.getChildren().addAll(new Label("Name:"),nameField);
        HBox location = new HBox(10);
        location.getChildren().addAll(new Label("Coordinaten:"), locationField);
        HBox description = new HBox(17);
        description.getChildren().addAll(new Label("Description:"), descriptionField);
        btnBox.getChildren().addAll(addButton, saveButton, deleteButton,  editButton());
        layout.getChildren().addAll(instructions, new HBox(10, routeComboBox, addRouteButton), name, location, description, btnBox, tableView);

        Scene scene = new Scene(layout, 300, 250);

        stage.setTitle("Point of Interest UI");
        stage.setScene(scene);
        // Closing the window saves, so changes are kept even without pressing Save.
        stage.setOnCloseRequest(event -> {
            save();});
        stage.show();
    }
    public static void main(String[] args) {
        launch(args);
    }

    /**
     * Reads points.json straight into the table, not into any route; any read failure, including a
     * missing file, becomes a RuntimeException.
     */
    public void loadPoiFromjson() {
        ObjectMapper mapper = new ObjectMapper();
        List<PointOfInterest> pointsFromFile = null;
        try {
            pointsFromFile = mapper.readValue(new File("points.json"), new TypeReference<List<PointOfInterest>>(){});
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        observablePoints.addAll(pointsFromFile);
    }

    /**
     * Each call builds a new Edit button. Its handler opens a separate window for the selected
     * point and writes the fields back through the setters, so setLocation reparses the
     * coordinates. Because that point is the same object held by its Route, the change reaches the
     * next save. The refresh rebuilds the cells' properties.
     */
    public Button editButton() {
        Button editButton = new Button("Edit");
        editButton.setOnAction(event -> {
            // Get the selected item from the table view
            PointOfInterest selectedPoint = tableView.getSelectionModel().getSelectedItem();
            if (selectedPoint == null) {
                return;
            }

            // Display a new window with the editable properties of the selected point
            Stage editWindow = new Stage();
            editWindow.setTitle("Edit Point of Interest");

            TextField nameField = new TextField(selectedPoint.getName());
            TextField locationField = new TextField(selectedPoint.getLocation());
            TextField descriptionField = new TextField(selectedPoint.getDescription());
            Button saveButton = new Button("Save");
            saveButton.setOnAction(actionEvent -> {
                // Update the selected item with the new values
                selectedPoint.setName(nameField.getText());
                selectedPoint.setLocation(locationField.getText());
                selectedPoint.setDescription(descriptionField.getText());

                // Close the edit window and update the table view
                editWindow.close();
                tableView.refresh();
            });

            editWindow.setScene(new Scene(new VBox(10, nameField, locationField, descriptionField, saveButton), 300, 200));
            editWindow.show();
        });
        return editButton;
    }

    /**
     * Writes routes as pretty-printed JSON; an I/O failure is only printed, so the window still
     * closes and unsaved changes are lost.
     */
    public void save() {
        try {
            mapper.writerWithDefaultPrettyPrinter().writeValue(new File("routes.json"), routes);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
