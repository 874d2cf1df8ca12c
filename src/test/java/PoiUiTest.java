/*
 * Tests drive a PoiUi window from the JUnit thread by passing every UI action to the JavaFX
 * application thread through fx and run, then waiting for it to finish. Before each test,
 * routes.json and points.json are deleted. A test may then write routes.json and calls start to
 * open a new window. It finds controls by type or by button text with nodes and acts on them.
 * After each test, every open window is hidden. The helpers assume a fixed layout: the first combo
 * box chooses the route, the first table lists its points, and the first three text fields hold
 * name, location and description.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Drives PoiUi through its window; runs in target/test-work (see pom.xml), where routes.json is written.
class PoiUiTest {

    /**
     * A relative path, so it is resolved against the working directory the tests run in.
     */
    static final Path ROUTES = Path.of("routes.json");
    /**
     * Route A has one point and route B has none; a location is written "longitude,latitude", as
     * the assertions on 5.12 and 52.09 below confirm.
     */
    static final String TWO_ROUTES = "[{\"name\":\"A\",\"points\":[{\"name\":\"Dom\",\"location\":\"5.12,52.09\","
            + "\"description\":\"Toren\"}]},{\"name\":\"B\",\"points\":[]}]";
    PoiUi app;
    Stage stage;

    @BeforeAll
    static void startPlatform() {
        // The JavaFX runtime can be started only once per JVM, which is why this runs in a static
        // BeforeAll; turning off implicit exit keeps it alive after closeWindows hides the last
        // window.
        Platform.startup(() -> {});
        Platform.setImplicitExit(false);
    }

    @BeforeEach
    void removeFiles() throws Exception {
        Files.deleteIfExists(ROUTES);
        Files.deleteIfExists(Path.of("points.json"));
    }

    @AfterEach
    void closeWindows() throws Exception {
        // The window list is copied first because hiding a window removes it from
        // Window.getWindows() during the loop.
        run(() -> new ArrayList<>(Window.getWindows()).forEach(Window::hide));
    }

    /**
     * Any exception from the work is carried back, and get wraps it in ExecutionException, which
     * the corrupt-file test expects; if the FX thread is blocked for 10 seconds, get throws
     * TimeoutException instead.
     */
    static <T> T fx(Callable<T> work) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(work.call());
            } catch (Throwable e) {
                result.completeExceptionally(e);
            }
        });
        return result.get(10, TimeUnit.SECONDS);
    }

    static void run(Runnable work) throws Exception {
        fx(() -> { work.run(); return null; });
    }

    /**
     * A null argument leaves routes.json absent; each call makes a new PoiUi and Stage, while
     * earlier windows stay open until closeWindows.
     */
    void start(String routesJson) throws Exception {
        if (routesJson != null) {
            Files.writeString(ROUTES, routesJson);
        }
        app = new PoiUi();
        stage = fx(() -> { Stage s = new Stage(); app.start(s); return s; });
    }

    /**
     * The search is depth-first in scene-graph order, which fixes the indices the helpers use; the
     * children of a node that already matches are not searched.
     */
    static <T extends Node> List<T> nodes(Parent parent, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Node node : parent.getChildrenUnmodifiable()) {
            if (type.isInstance(node)) {
                found.add(type.cast(node));
            } else if (node instanceof Parent) {
                found.addAll(nodes((Parent) node, type));
            }
        }
        return found;
    }

    @SuppressWarnings("unchecked")
    ComboBox<Route> routeBox() {
        return nodes(stage.getScene().getRoot(), ComboBox.class).get(0);
    }

    @SuppressWarnings("unchecked")
    TableView<PointOfInterest> table() {
        return nodes(stage.getScene().getRoot(), TableView.class).get(0);
    }

    List<TextField> fields() {
        return nodes(stage.getScene().getRoot(), TextField.class);
    }

    Button button(String text) {
        return nodes(stage.getScene().getRoot(), Button.class).stream().filter(b -> b.getText().equals(text)).findFirst().get();
    }

    Route choose(String routeName) throws Exception {
        // The Route is taken from the combo box items, so the caller gets the very object the UI
        // holds and can inspect its points list directly.
        Route route = routeBox().getItems().stream().filter(r -> r.getName().equals(routeName)).findFirst().get();
        run(() -> routeBox().setValue(route));
        return route;
    }

    void add(String name, String location, String description) throws Exception {
        run(() -> {
            fields().get(0).setText(name);
            fields().get(1).setText(location);
            fields().get(2).setText(description);
            // fire runs the Add handler at once on the FX thread, so the fields are read before
            // this run returns.
            button("Add").fire();
        });
    }

    String shown() {
        // For example, points Dom and Station give "Dom,Station", and an empty table gives "".
        return table().getItems().stream().map(PointOfInterest::getName).collect(Collectors.joining(","));
    }

    @Test
    void startOffersTheRoutesOfRoutesJson() throws Exception {
        start(TWO_ROUTES);
        assertEquals("Point of Interest UI", stage.getTitle());
        assertEquals("[A, B]", routeBox().getItems().toString());

        // The first 40 characters cut the JSON mid-object; start must fail, and the file must keep
        // the corrupt text rather than be overwritten.
        String corrupt = TWO_ROUTES.substring(0, 40);
        assertThrows(ExecutionException.class, () -> start(corrupt));
        assertEquals(corrupt, Files.readString(ROUTES));
    }

    @Test
    void startWithoutRoutesOffersTheThreeDefaultRoutes() throws Exception {
        // A missing file and an empty array both lead to the three default routes.
        for (String routesJson : new String[] {null, "[]"}) {
            start(routesJson);
            assertEquals("[Histrorische kilometers, Kunst kilometers, Sport kilometers]", routeBox().getItems().toString());
            Route route = choose("Kunst kilometers");
            add("Dom", "5.12,52.09", "Toren");
            assertEquals(1, route.getPoints().size());
        }
    }

    @Test
    void choosingARouteShowsItsPoints() throws Exception {
        start(TWO_ROUTES);
        choose("A");
        assertEquals("Dom", shown());
        choose("B");
        assertEquals("", shown());
    }

    @Test
    void addPutsThePointOnTheChosenRoute() throws Exception {
        start(TWO_ROUTES);
        // With no route chosen, Add keeps the typed text in the fields, while after a successful
        // add all three fields are empty.
        add("Dom", "5.12,52.09", "Toren");
        assertEquals("Dom", fields().get(0).getText());
        Route route = choose("B");
        add("Dom", "5.12,52.09", "Toren");
        assertEquals(5.12, route.getPoints().get(0).getLongitude());
        assertEquals(52.09, route.getPoints().get(0).getLatitude());
        assertEquals("Dom", shown());
        assertEquals("", fields().get(0).getText() + fields().get(1).getText() + fields().get(2).getText());
        // "Utrecht" is not a number pair, yet the point is still added and listed after Dom.
        add("Station", "Utrecht", "Centraal");
        assertEquals("Dom,Station", shown());
    }

    @Test
    void editChangesTheSelectedPoint() throws Exception {
        start(TWO_ROUTES);
        PointOfInterest point = choose("A").getPoints().get(0);
        // Edit with nothing selected must open no second window.
        run(() -> button("Edit").fire());
        assertEquals(1, Window.getWindows().size());
        run(() -> table().getSelectionModel().select(0));
        edit("Domtoren", "5.2,52.1", "Toren");
        assertEquals(52.1, point.getLatitude());
        assertEquals("Domtoren", table().getColumns().get(0).getCellData(0));
        // The non-numeric location still lets the description change, and the single remaining
        // window shows the edit window has closed.
        edit("Domtoren", "Utrecht", "Kerk");
        assertEquals("Kerk", point.getDescription());
        assertEquals(1, Window.getWindows().size());
    }

    void edit(String name, String location, String description) throws Exception {
        run(() -> {
            button("Edit").fire();
            Parent edit = Window.getWindows().stream().filter(w -> "Edit Point of Interest".equals(((Stage) w).getTitle()))
                    .findFirst().get().getScene().getRoot();
            nodes(edit, TextField.class).get(0).setText(name);
            nodes(edit, TextField.class).get(1).setText(location);
            nodes(edit, TextField.class).get(2).setText(description);
            // The first button found in the edit window is taken as the one that applies the
            // changes.
            nodes(edit, Button.class).get(0).fire();
        });
    }

    @Test
    void deleteRemovesTheSelectedPointOnly() throws Exception {
        start(TWO_ROUTES);
        run(() -> button("Delete").fire());
        Route route = choose("A");
        // With a route chosen but no row selected, Delete must remove nothing.
        run(() -> button("Delete").fire());
        assertEquals(1, route.getPoints().size());
        run(() -> { table().getSelectionModel().select(0); button("Delete").fire(); });
        assertEquals(0, route.getPoints().size());
        assertEquals("", shown());
    }

    @Test
    void saveWritesRoutesThatTheNextStartLoads() throws Exception {
        start(null);
        choose("Sport kilometers");
        add("Dom", "5.12,52.09", "Toren");
        run(() -> button("Save").fire());
        start(null);
        assertEquals(3, routeBox().getItems().size());
        assertEquals(52.09, choose("Sport kilometers").getPoints().get(0).getLatitude());

        // The file is removed so that the check below proves the close request writes routes.json
        // again.
        Files.delete(ROUTES);
        run(() -> stage.fireEvent(new WindowEvent(stage, WindowEvent.WINDOW_CLOSE_REQUEST)));
        assertTrue(Files.readString(ROUTES).contains("5.12,52.09"));
    }

    @Test
    void loadPoiFromjsonShowsThePointsOfPointsJson() throws Exception {
        Files.writeString(Path.of("points.json"), "[{\"name\":\"Dom\",\"location\":\"5.12,52.09\",\"description\":\"\"}]");
        start(null);
        // points.json uses the same point format as routes.json.
        run(() -> app.loadPoiFromjson());
        assertEquals("Dom", shown());
    }

    @Test
    void addRouteMakesARouteThatTakesPoints() throws Exception {
        start(null);
        answerAddRoute("Natuur kilometers", ButtonType.OK);
        // Cancel must not add a route, so the count is the three defaults plus Natuur kilometers.
        answerAddRoute("Cancelled", ButtonType.CANCEL);
        assertEquals(4, routeBox().getItems().size());
        Route route = choose("Natuur kilometers");
        add("Dom", "5.12,52.09", "Toren");
        assertEquals(1, route.getPoints().size());
    }

    // the dialog waits in its own event loop, which runs what comes after it
    void answerAddRoute(String name, ButtonType answer) throws Exception {
        // This is posted without waiting, because fire does not return until the dialog closes,
        // and fx would time out.
        Platform.runLater(() -> button("Add Route").fire());
        run(() -> {
            // The dialog is found as the window whose scene root is a DialogPane.
            DialogPane dialog = (DialogPane) Window.getWindows().stream().map(w -> w.getScene().getRoot())
                    .filter(root -> root instanceof DialogPane).findFirst().get();
            ((TextField) dialog.lookup(".text-field")).setText(name);
            ((Button) dialog.lookupButton(answer)).fire();
        });
    }
}
