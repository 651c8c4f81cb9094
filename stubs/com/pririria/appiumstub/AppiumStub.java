/*
 * A plain stand-in for the Appium server and the phone it drives, which these machines lack. It is
 * not Appium: it answers, in W3C form under /wd/hub, the calls that BaseMobileDriver makes through
 * java-client, and keeps each session's device: the page or app screen loaded (through jsoup), the
 * context, the keyboard, the scroll offset and the gestures received. Tests start it in-process;
 * main() serves on 127.0.0.1:4723 until stopped. File paths and file: URLs are read from the
 * working directory, the project's base directory.
 */
package com.pririria.appiumstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;
import org.openqa.selenium.json.Json;

public class AppiumStub {
    /* The device's screen; a page's document.body.scrollHeight is taken as one screen too */
    public static final int WIDTH = 1080, HEIGHT = 1920;
    /**
     * The context list is fixed, whereas Appium reports the contexts the running app actually has.
     */
    public static final List<String> CONTEXTS = List.of("NATIVE_APP", "WEBVIEW_1");
    private static final String ELEMENT = "element-6066-11e4-a52e-4f735466cecf";
    private static final Pattern SCROLL_BY = Pattern.compile("window\\.scrollBy\\((.+),(.+)\\)");
    private static final Json JSON = new Json();

    /* An error as the W3C protocol names it, with its HTTP status */
    static class Failure extends RuntimeException {
        final int status;
        final String error;

        Failure(int status, String error, String message) {
            super(message);
            this.status = status;
            this.error = error;
        }
    }

    /* One session's device, as a test may read it */
    public static class Device {
        public final Map<String, Object> capabilities;
        public final boolean app;
        public Document page;
        public String context;
        public boolean keyboardShown;
        public int scrollX, scrollY;
        public final List<Object> gestures = new ArrayList<>();
        private final Map<String, Element> elements = new HashMap<>();
        private final Map<Element, String> ids = new IdentityHashMap<>();

        /* With an app capability the app file is the screen; without one it is a browser */
        Device(Map<String, Object> capabilities) throws IOException {
            this.capabilities = capabilities;
            Object appFile = capabilities.get("app");
            app = appFile != null;

            if (app && !new File(appFile.toString()).isFile()) {
                throw new Failure(500, "session not created", "The app file " + appFile + " does not exist");
            }

            page = app ? Jsoup.parse(new File(appFile.toString()), "UTF-8", "", Parser.xmlParser()) : Jsoup.parse("");
            context = CONTEXTS.get(app ? 0 : 1);
        }

        Document page() {
            if (page == null) {
                throw new Failure(404, "no such window", "The page was closed");
            }
            return page;
        }

        void load(String url) throws IOException {
            try (InputStream in = new URL(url).openStream()) {
                page = Jsoup.parse(in, "UTF-8", url);
            }
            elements.clear();
            ids.clear();
            scrollX = scrollY = 0;
        }

        Element element(String id) {
            Element element = elements.get(id);
            if (element == null) {
                throw new Failure(404, "stale element reference", "Element " + id + " is not on the current page");
            }
            return element;
        }

        Object find(Element root, Map<String, Object> params, boolean single) {
            String using = (String) params.get("using"), value = (String) params.get("value");
            Elements found;

            switch (using) {
                case "id": found = root.getElementsByAttributeValue(app ? "resource-id" : "id", value); break;
                case "name": found = root.getElementsByAttributeValue("name", value); break;
                case "accessibility id": found = root.getElementsByAttributeValue("content-desc", value); break;
                case "class name": found = app ? root.getElementsByTag(value) : root.getElementsByClass(value); break;
                case "tag name": found = root.getElementsByTag(value); break;
                case "css selector": found = root.select(value); break;
                case "xpath": found = root.selectXpath(value); break;
                default: throw new Failure(400, "invalid argument", "Unknown locator strategy " + using);
            }

            List<Object> references = found.stream().map(element -> Map.of(ELEMENT, ids.computeIfAbsent(element, e -> {
                String id = UUID.randomUUID().toString();
                elements.put(id, e);
                return id;
            }))).collect(Collectors.toList());

            if (single && references.isEmpty()) {
                throw new Failure(404, "no such element", "No element found by " + using + " " + value);
            }
            return single ? references.get(0) : references;
        }

        /* The select that an option belongs to, or null for anything else */
        static Element selectOf(Element element) {
            return element.tagName().equals("option") ? element.closest("select") : null;
        }

        /* Clicking an option selects it, and in a single select deselects the others */
        void click(Element element) {
            Element select = selectOf(element);
            if (select != null) {
                if (!select.hasAttr("multiple")) {
                    select.getElementsByTag("option").removeAttr("selected");
                }
                element.attr("selected", true);
            }
        }

        static boolean displayed(Element element) {
            for (Element e = element; e != null; e = e.parent()) {
                // Visibility is judged only from a hidden attribute, a displayed attribute and
                // inline style on the element and its ancestors; a real browser uses computed
                // style, so rules from stylesheets are ignored here.
                if (e.hasAttr("hidden") || e.attr("displayed").equals("false") || e.attr("style").replace(" ", "").contains("display:none")) {
                    return false;
                }
            }
            return true;
        }

        Object attribute(Element element, String name) {
            Element select = selectOf(element);
            if (name.equals("index") && select != null) {
                return String.valueOf(select.getElementsByTag("option").indexOf(element));
            }
            return element.hasAttr(name) ? element.attr(name) : null;
        }

        @SuppressWarnings("unchecked")
        void execute(String script, List<Object> args) {
            Matcher scroll = SCROLL_BY.matcher(script);

            if (script.equals("arguments[0].click();")) {
                Map<String, Object> reference = (Map<String, Object>) args.get(0);
                click(element((String) reference.getOrDefault(ELEMENT, reference.get("ELEMENT"))));
            } else if (scroll.matches()) {
                scrollX = Math.max(0, scrollX + offset(scroll.group(1)));
                scrollY = Math.max(0, scrollY + offset(scroll.group(2)));
            } else if (script.equals("mobile: swipe")) {
                gestures.add(args.get(0));
            } else {
                // Only three scripts are recognised and any other fails, whereas a real browser
                // session runs any JavaScript.
                throw new Failure(500, "javascript error", "The stand-in does not run the script " + script);
            }
        }

        static int offset(String term) {
            String value = term.replace(" ", "");
            // The body's scrollHeight is always taken as 1920, whatever the page's length, and
            // scrolling has no lower limit at the page's end, unlike a browser, which stops there.
            int pixels = Integer.parseInt(value.replace("document.body.scrollHeight", String.valueOf(HEIGHT)).replace("-", ""));
            return value.startsWith("-") ? -pixels : pixels;
        }
    }

    public final Map<String, Device> sessions = new ConcurrentHashMap<>();
    private final HttpServer server;

    public AppiumStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/wd/hub/session", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new AppiumStub(4723);
        System.out.println("Appium stand-in serving http://127.0.0.1:4723/wd/hub until stopped");
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object value;

        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, Object> params = body.isBlank() ? Map.of() : JSON.toType(body, Json.MAP_TYPE);
            String[] path = exchange.getRequestURI().getPath().replaceFirst("^/wd/hub/session/?", "").split("/");
            value = command(exchange.getRequestMethod(), path, params);
        } catch (Failure f) {
            status = f.status;
            value = Map.of("error", f.error, "message", String.valueOf(f.getMessage()));
        } catch (Exception e) {
            status = 500;
            value = Map.of("error", "unknown error", "message", String.valueOf(e));
        }

        byte[] response = JSON.toJson(Collections.singletonMap("value", value)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, response.length);
        exchange.getResponseBody().write(response);
        exchange.close();
    }

    @SuppressWarnings("unchecked")
    private Object command(String method, String[] path, Map<String, Object> params) throws IOException {
        if (path[0].isEmpty()) {
            Map<String, Object> capabilities = (Map<String, Object>) params.get("desiredCapabilities");
            String id = UUID.randomUUID().toString();
            sessions.put(id, new Device(capabilities));
            return Map.of("sessionId", id, "capabilities", capabilities);
        }

        Device device = sessions.get(path[0]);
        if (device == null) {
            throw new Failure(404, "invalid session id", "No session " + path[0]);
        }

        // The command is the path after the session, less the element id and the attribute name.
        List<String> parts = new ArrayList<>(Arrays.asList(path).subList(1, path.length));
        Element element = parts.size() > 2 && parts.get(0).equals("element") ? device.element(parts.remove(1)) : null;
        String name = parts.size() > 2 && parts.get(1).equals("attribute") ? parts.remove(2) : null;

        switch (method + " " + String.join("/", parts)) {
            case "DELETE ": sessions.remove(path[0]); return null;
            case "POST url": device.load((String) params.get("url")); return null;
            case "GET title": return device.page().title();
            case "GET source": return device.page().outerHtml();
            case "DELETE window": device.page = null; return List.of();
            // The window size is fixed at 1080x1920 for every session.
            case "GET window/rect": return Map.of("x", 0, "y", 0, "width", WIDTH, "height", HEIGHT);
            case "GET screenshot": return screenshot();
            case "GET contexts": return CONTEXTS;
            case "GET context": return device.context;
            case "POST context":
                if (!CONTEXTS.contains(params.get("name"))) {
                    throw new Failure(404, "no such context", "No context " + params.get("name"));
                }
                device.context = (String) params.get("name");
                return null;
            case "POST element": return device.find(device.page(), params, true);
            case "POST elements": return device.find(device.page(), params, false);
            case "POST element/element": return device.find(element, params, true);
            case "POST element/elements": return device.find(element, params, false);
            case "POST element/click": device.click(element); return null;
            case "POST element/value":
                String field = device.app ? "text" : "value";
                element.attr(field, element.attr(field) + params.get("text"));
                device.keyboardShown = true;
                return null;
            case "GET element/displayed": return Device.displayed(element);
            case "GET element/selected": return element.hasAttr("selected") && !element.attr("selected").equals("false");
            case "GET element/name": return element.tagName();
            case "GET element/text": return device.app ? element.attr("text") : element.text();
            case "GET element/attribute": return device.attribute(element, name);
            case "POST execute/sync": device.execute((String) params.get("script"), (List<Object>) params.get("args")); return null;
            // Touch actions, like "mobile: swipe" scripts, are only recorded: they never move the
            // scroll offset or click anything, unlike on a device.
            case "POST touch/perform": device.gestures.add(params.get("actions")); return null;
            case "POST appium/device/hide_keyboard":
                if (!device.keyboardShown) {
                    throw new Failure(500, "unknown error", "No keyboard is shown");
                }
                device.keyboardShown = false;
                return null;
            default: throw new Failure(404, "unknown command", method + " " + String.join("/", path));
        }
    }

    private static String screenshot() throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The screenshot is always a blank image of the screen size, not a capture of what the
        // page shows.
        ImageIO.write(new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_BYTE_BINARY), "png", png);
        return Base64.getEncoder().encodeToString(png.toByteArray());
    }
}
