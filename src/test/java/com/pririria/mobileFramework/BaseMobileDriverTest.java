/*
 * Exercises BaseMobileDriver through a real java-client session against an in-process AppiumStub
 * on port 4723, checking both the device state the stub records and the rows the driver writes to
 * Report/<test method>.html. One AppiumStub serves the whole class, while each test gets a fresh
 * BaseMobileDriver and Report named after its method. device() reads the stub's Device by the
 * driver's session id, so it works only after a successful setup. endSession quits any session
 * left open, so the stub's sessions do not pile up across tests.
 */
package com.pririria.mobileFramework;

import static com.pririria.frameworkutility.utilities.FrameworkUtilityTest.reportRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.pririria.appiumstub.AppiumStub;
import com.pririria.frameworkutility.exception.FrameworkException;
import com.pririria.frameworkutility.utilities.Report;
import com.pririria.mobileFramework.BaseMobileDriver.DropdownOptionBY;
import com.pririria.mobileFramework.BaseMobileDriver.ScrollDirection;

import io.appium.java_client.MobileElement;
import io.appium.java_client.ios.IOSDriver;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.TestName;
import org.openqa.selenium.By;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.WebElement;

/* Each job of BaseMobileDriver against the Appium stand-in, as a test script uses it */
public class BaseMobileDriverTest {
    /**
     * Shared by all tests; setupFailuresAreReportedAndThrown stops it and puts a new one in its
     * place.
     */
    private static AppiumStub appium;

    /**
     * The method name serves as the report name, so each test reads only its own rows.
     */
    @Rule
    public TestName test = new TestName();
    /**
     * Holds the page for navigateToLoadsThePageToRead and is deleted after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private BaseMobileDriver mobile;

    @BeforeClass
    public static void startAppium() throws IOException {
        appium = new AppiumStub(4723);
    }

    @AfterClass
    public static void stopAppium() {
        appium.stop();
    }

    @Before
    public void createDriver() {
        // Creating the Report truncates the file left by an earlier run of the same test.
        mobile = new BaseMobileDriver(new Report(test.getMethodName()));
    }

    @After
    public void endSession() {
        // The null check covers tests in which no driver was created; quitting removes the session
        // from the stub's map.
        if (mobile.getDriver() != null) {
            mobile.getDriver().quit();
        }
    }

    private AppiumStub.Device device() {
        // java-client's session id is the key that AppiumStub gave the session when it was
        // created.
        return appium.sessions.get(mobile.getDriver().getSessionId().toString());
    }

    private WebElement find(String id) {
        return mobile.getDriver().findElement(By.id(id));
    }

    private String lastRow() throws IOException {
        List<String> rows = reportRows(test.getMethodName());
        // Throws IndexOutOfBoundsException when the report has only its header row.
        return rows.get(rows.size() - 1);
    }

    /* A failed step's row names the failure and links a screenshot that was saved */
    private void assertFailedWithScreenshot(String rowStart) throws IOException {
        String row = lastRow();
        assertTrue(row, row.startsWith(rowStart));
        // The screenshot name is the text after the last '|'; an empty name would point at the
        // folder itself, and isFile would then fail.
        assertTrue(new File("Report/Screenshot", row.substring(row.lastIndexOf('|') + 1)).isFile());
    }

    @Test
    public void setupStartsTheNativeApp() throws IOException {
        // In App mode the stub's device reads the app file as its screen and matches By.id against
        // resource-id, hence the package-qualified id; getText then reads the element's text
        // attribute.
        mobile.setup("emulator-5554", "App");

        assertTrue(device().app);
        assertEquals("com.pririria.sample", device().capabilities.get("appPackage"));
        assertEquals("Login", find("com.pririria.sample:id/login").getText());
        // startsWith, since the row may carry more after this text.
        assertTrue(lastRow().startsWith("PASS||Successfully, Launched the application."));
    }

    @Test
    public void setupOpensChromeOnAndroid() throws IOException {
        mobile.setup("emulator-5554", "Web");

        assertEquals("chrome", device().capabilities.get("browserName"));
        assertEquals("Sample Login", device().page.title());
        assertEquals("PASS||Successfully, Open browser on - emulator-5554 having OS version - 11.0|", lastRow());
    }

    @Test
    public void setupOpensSafariOnIos() throws IOException {
        mobile.setup("iPhone-12", "Web");

        assertTrue(mobile.getDriver() instanceof IOSDriver);
        assertEquals("safari", device().capabilities.get("browserName"));
        // The port comes back as 8100L because JSON numbers are read back as Long.
        assertEquals(8100L, device().capabilities.get("wdaLocalPort"));
        assertEquals("Sample Login", device().page.title());
        assertEquals("PASS||Successfully, Open browser on - iPhone-12 having OS version - 14.5|", lastRow());
    }

    @Test
    public void setupFailuresAreReportedAndThrown() throws IOException {
        // The stub refuses a session whose app file is missing, and its message comes back inside
        // the FrameworkException.
        FrameworkException missingApp = assertThrows(FrameworkException.class, () -> mobile.setup("emulator-5554", "MissingApp"));
        assertTrue(missingApp.getMessage(), missingApp.getMessage().contains("Missing.apk does not exist"));
        // The launch failure is reported by the inner catch and again by the outer one.
        assertEquals(2, reportRows(test.getMethodName()).stream().filter(row -> row.startsWith("FAIL|Application|")).count());

        // With the server down, setup cannot connect at all, which is a different failure from a
        // refused session.
        appium.stop();
        try {
            assertThrows(FrameworkException.class, () -> mobile.setup("emulator-5554", "Web"));
            assertTrue(lastRow().startsWith("FAIL|Application|Exception occured while opening browser or Application on - emulator-5554"));
        } finally {
            // Restarting in finally keeps a server for the later tests and for stopAppium; the new
            // instance starts with no sessions.
            appium = new AppiumStub(4723);
        }
    }

    @Test
    public void navigateToLoadsThePageToRead() throws IOException {
        mobile.setup("emulator-5554", "Web");
        File page = folder.newFile("welcome.html");
        Files.writeString(page.toPath(), "<title>Welcome</title><p id=\"greeting\">Hello</p>");

        // A file: URI lets the stub load the page from disk, as the stub's device opens any URL it
        // is given.
        mobile.navigateTo(page.toURI().toString());

        assertEquals("Welcome", mobile.getTitle());
        assertTrue(mobile.getPageSource().contains("<p id=\"greeting\">Hello</p>"));
        // subList(1, 4) skips setup's row at index 0 and requires exactly these three rows next,
        // in call order.
        assertEquals(List.of("PASS||Successfully, Navigate to URL - " + page.toURI() + "|", "PASS||Successfully, captured the Title of current window|",
                "PASS||Successfully, getting Page source|"), reportRows(test.getMethodName()).subList(1, 4));
    }

    @Test
    public void stepsActOnElements() throws IOException {
        mobile.setup("emulator-5554", "Web");
        WebElement username = find("username");

        mobile.typeInText(username, "pririria");
        // The typed text is appended to the field's value attribute, and the typing also marks the
        // keyboard as shown on the stub.
        assertEquals("pririria", username.getAttribute("value"));
        assertEquals("PASS||Successfully, Entered text pririria at id: username|", lastRow());

        // Hiding succeeds here only because typeInText just showed the keyboard; without it, see
        // failedStepsAreReportedWithAScreenshot.
        mobile.hideKeyboard();
        assertFalse(device().keyboardShown);
        assertEquals("PASS||Successfully hide the keyboard|", lastRow());

        WebElement uk = mobile.getDriver().findElement(By.cssSelector("option[value=uk]"));
        mobile.clickOn(uk);
        assertTrue(uk.isSelected());

        WebElement us = mobile.getDriver().findElement(By.xpath("//option[@value='us']"));
        // The executor sends "arguments[0].click();", which the stub turns into a click; in a
        // single-select list this deselects uk.
        mobile.buttonclickByexecutor(us);
        assertTrue(us.isSelected());
        assertFalse(uk.isSelected());
        assertEquals("PASS||Successfully, clicked the element using JavascriptExecutor..|", lastRow());
    }

    @Test
    public void failedStepsAreReportedWithAScreenshot() throws IOException {
        mobile.setup("emulator-5554", "Web");

        // This step is called with the String overload of clickOn and is expected to fail, with
        // the locator text in its message.
        mobile.clickOn("login");
        assertFailedWithScreenshot("FAIL|Application|Exception occured while clicking on login");

        // "two" is not an index, so the step is expected to fail and report with a screenshot.
        mobile.selectDropdown(find("country"), DropdownOptionBY.INDEX, "two");
        assertFailedWithScreenshot("FAIL|Application|Exception occured while selecting the values from Dropdown");

        // With no keyboard shown there is nothing to hide, and no screenshot is taken.
        mobile.hideKeyboard();
        assertTrue(lastRow().startsWith("FAIL|Framework|Excetion occured while hiding the keyboard."));
    }

    @Test
    public void selectDropdownPicksByIndexValueAndText() throws IOException {
        mobile.setup("emulator-5554", "Web");
        WebElement country = find("country");

        // Index "2" counts from zero here, so United States is the page's third option; each pick
        // leaves exactly one selected option.
        mobile.selectDropdown(country, DropdownOptionBY.INDEX, "2");
        assertEquals("United States", device().page.select("option[selected]").text());
        mobile.selectDropdown(country, DropdownOptionBY.VALUE, "uk");
        assertEquals("United Kingdom", device().page.select("option[selected]").text());
        mobile.selectDropdown(country, DropdownOptionBY.VISIBLETEXT, "India");
        assertEquals("India", device().page.select("option[selected]").text());
        assertEquals("PASS||Successfully, selected the value from Dropdown..|", lastRow());
    }

    @Test
    public void scrollingAndSwipesReachTheDevice() throws IOException {
        mobile.setup("emulator-5554", "Web");

        mobile.scrolling(ScrollDirection.DOWN);
        // DOWN scrolls by the body's scrollHeight, which the stub takes as one screen, 1920, so
        // the offset goes from 0 to 1920; the 0, -500 scroll then gives 1420.
        assertEquals(AppiumStub.HEIGHT, device().scrollY);
        mobile.scrolling(0, -500);
        assertEquals(AppiumStub.HEIGHT - 500, device().scrollY);
        assertEquals("PASS||Successfully, scrolled to the given element..|", lastRow());

        mobile.getDimensionAndScroll();
        // From the 1080x1920 window: startY 960 is half the height, startX 980 is 100 short of the
        // width, and endX is 100 from the left edge.
        assertEquals(Map.of("startX", 980L, "startY", 960L, "endX", 100L, "endY", 960L, "duration", 1L), device().gestures.get(0));

        mobile.swipeVertical(80, 20, 50, 500);
        // swipeVertical(80, 20, 50, 500) takes percentages of the window: x is 50% of 1080 = 540,
        // the start is 80% of 1920 = 1536, the end is 20% of 1920 = 384, and the wait is 500 ms.
        assertEquals(List.of(Map.of("action", "press", "options", Map.of("x", 540L, "y", 1536L)), Map.of("action", "wait", "options", Map.of("ms", 500L)),
                Map.of("action", "moveTo", "options", Map.of("x", 540L, "y", 384L)), Map.of("action", "release", "options", Map.of())), device().gestures.get(1));
        assertEquals("PASS||Scrolling vertically FROM 1536y TO 384y, where x is 540|", lastRow());
    }

    @Test
    public void scrollingUpMovesThePageUp() throws IOException {
        mobile.setup("emulator-5554", "Web");
        mobile.scrolling(ScrollDirection.DOWN);

        // UP scrolls back by a screen, from 1920 to 0; the stub never lets an offset go below 0.
        mobile.scrolling(ScrollDirection.UP);

        assertEquals(0, device().scrollX);
        assertEquals(0, device().scrollY);
        assertEquals("PASS||Successfully, scrolled in UP direction..|", lastRow());
    }

    @Test
    public void scrollAndClickOnStaysInTheContextThatShowsTheElement() throws IOException {
        mobile.setup("emulator-5554", "Web");
        WebElement uk = mobile.getDriver().findElement(By.cssSelector("option[value=uk]"));

        // A Web setup starts in WEBVIEW_1 (see contextsCanBeListedAndSwitched), yet after this
        // step the device is expected in NATIVE_APP.
        mobile.scrollAndClickOn(uk);

        assertTrue(uk.isSelected());
        assertEquals("NATIVE_APP", device().context);
        assertEquals("PASS||Successfully, scrolled and clicked on css selector: option[value=uk]|", lastRow());
    }

    @Test
    public void waitsTellWhetherAnElementShows() throws IOException {
        mobile.setup("emulator-5554", "Web");
        // The casts fit the MobileElement parameters of isElementVisible and waitForElement.
        MobileElement username = (MobileElement) find("username");
        MobileElement error = (MobileElement) find("error");

        assertTrue(mobile.isElementVisible(username, 1));
        mobile.waitForElement(username, 2);
        // The PASS row embeds the element's toString, driver part included, so only its start is
        // fixed.
        assertTrue(lastRow().startsWith("PASS||Element [[io.appium.java_client.android.AndroidDriver"));

        assertFalse(mobile.isElementVisible(error, 1));
        // The error element is hidden on the page, so the one-second wait ends in a FAIL row with
        // no failure type and a screenshot.
        mobile.waitForElement(error, 1);
        assertFailedWithScreenshot("FAIL||Waited for 1 seconds, but Element");
    }

    @Test
    public void contextsCanBeListedAndSwitched() throws IOException {
        mobile.setup("emulator-5554", "Web");

        assertEquals(Set.of("NATIVE_APP", "WEBVIEW_1"), mobile.getAllContext());
        assertEquals("WEBVIEW_1", mobile.getContext());
        mobile.setContext("NATIVE_APP");
        assertEquals("NATIVE_APP", device().context);

        // With only two contexts, switching from NATIVE_APP leads to WEBVIEW_1.
        mobile.switchContext();
        assertEquals("WEBVIEW_1", mobile.getContext());
        assertEquals("PASS||Successfully switched context to WEBVIEW_1|", lastRow());

        // An unknown context is refused by the stub, and setContext lets the client's
        // WebDriverException out instead of wrapping it in FrameworkException.
        assertThrows(WebDriverException.class, () -> mobile.setContext("WEBVIEW_9"));
    }

    @Test
    public void getScreenShotSavesTheScreenUnderReport() throws IOException {
        mobile.setup("emulator-5554", "Web");

        String name = mobile.getScreenShot();

        assertTrue(name, name.matches("Build No-1-\\d+\\.jpg"));
        // The saved image's width matches the device screen, so the file holds the device capture
        // at full size.
        assertEquals(AppiumStub.WIDTH, ImageIO.read(new File("Report/Screenshot", name)).getWidth());
    }

    @Test
    public void closeClosesThePageAndQuitEndsTheSession() throws IOException {
        mobile.setup("emulator-5554", "Web");
        String session = mobile.getDriver().getSessionId().toString();

        mobile.close();
        // close only drops the page; the session stays until quit.
        assertNull(device().page);
        assertEquals("PASS||Successfully, Closed the Mobile driver..|", lastRow());

        mobile.quit();
        assertFalse(appium.sessions.containsKey(session));
        // quit is expected to write the same row text as close.
        assertEquals("PASS||Successfully, Closed the Mobile driver..|", lastRow());
    }
}
