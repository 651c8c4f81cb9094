/*
 * Wraps an Appium driver for Android or iOS devices behind IBaseMobileDriver. Each device action
 * is logged through CustomLogging and reported as a pass or a fail to the injected Report. setup
 * must run first: it reads the device's settings and the test type's execution settings from ini
 * files, builds capabilities, and stores the created driver, which every other method reaches
 * through getDriver(). Most actions catch their own exceptions and report the failure, often with
 * a screenshot from getScreenShot, rather than rethrowing, so callers carry on after a failed
 * step. setup instead rethrows as FrameworkException.
 */
package com.pririria.mobileFramework;

import com.pririria.frameworkutility.exception.FrameworkException;
import com.pririria.frameworkutility.utilities.CosmeticsEffects;
import com.pririria.frameworkutility.utilities.CustomLogging;
import com.pririria.frameworkutility.utilities.CustomLogging.LogType;
import com.pririria.frameworkutility.utilities.CustomLoggingManager;
import com.pririria.frameworkutility.utilities.DirectoryOperations;
import com.pririria.frameworkutility.utilities.IniFileOperations;
import com.pririria.frameworkutility.utilities.IniFileOperations.IniFileType;
import com.pririria.frameworkutility.utilities.Report;
import com.pririria.frameworkutility.utilities.Report.ExceptionType;

import io.appium.java_client.AppiumDriver;
import io.appium.java_client.MobileElement;
import io.appium.java_client.android.AndroidDriver;
import io.appium.java_client.android.AndroidTouchAction;
import io.appium.java_client.ios.IOSDriver;
import io.appium.java_client.touch.WaitOptions;
import io.appium.java_client.touch.offset.PointOption;

import java.io.File;
import java.net.URL;
import java.time.Duration;
import java.util.HashMap;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.openqa.selenium.Dimension;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.remote.DesiredCapabilities;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.Select;
import org.openqa.selenium.support.ui.WebDriverWait;

public class BaseMobileDriver implements IBaseMobileDriver {
    /**
     * Chooses how selectDropdown reads its option string: as a numeric index, as the option's
     * visible text, or as its value attribute.
     */
    public static enum DropdownOptionBY { INDEX, VISIBLETEXT, VALUE }

    /**
     * Direction for scrolling(ScrollDirection): UP scrolls back by one full body height and DOWN
     * scrolls forward by one.
     */
    public static enum ScrollDirection { UP, DOWN }

    /**
     * One driver per instance, null until setup or setWebDriver assigns it; calls made before then
     * hit a NullPointerException, which the methods with catch blocks report as a failure.
     */
    AppiumDriver<WebElement> driver = null;
    protected CustomLogging logger = null;
    protected Report reporter = null;
    /**
     * Reassigned to the current driver at the start of each JavaScript-based action; the driver
     * itself serves as the JavascriptExecutor.
     */
    JavascriptExecutor executor;
    /**
     * Resolved once at class load and shared by all instances; screenshots are written beneath it,
     * in Report/Screenshot.
     */
    static String baseDir = DirectoryOperations.getBaseDirectoryLocation();

    /**
     * Takes its logger from CustomLoggingManager and keeps the given Report for pass and fail
     * entries; no driver exists until setup is called.
     */
    public BaseMobileDriver(Report reporter) {
        logger = CustomLoggingManager.getLogger();
        this.reporter = reporter;
    }

    /**
     * udid selects the device's section of the Mobile ini file, and testType selects the
     * "<testType>Testing" section of the Execution ini file. synchronized locks only this
     * instance, so two instances can run setup at the same time on different threads.
     */
    public synchronized void setup(String udid, String testType) {
        logger.Log(LogType.INFO, "Starting setup for Device - " + udid);
        System.out.println("New ...................... Starting setup for Device - " + udid + " Thread - " + Thread.currentThread().getId());

        String appName = "", platformOS, hostURL, platformName, androidDeviceSocket, url;
        int androidSystemPort;

        platformOS = IniFileOperations.getValueFromIniFile(IniFileType.Mobile, udid, "platformOS");
        hostURL = IniFileOperations.getValueFromIniFile(IniFileType.Mobile, udid, "hostURL");
        androidDeviceSocket = IniFileOperations.getValueFromIniFile(IniFileType.Mobile, udid, "androidDeviceSocket");
        // A missing or non-numeric androidSystemPort throws NumberFormatException here, before the
        // try block, so it leaves setup without a LogFail entry.
        androidSystemPort = Integer.parseInt(IniFileOperations.getValueFromIniFile(IniFileType.Mobile, udid, "androidSystemPort"));
        platformName = IniFileOperations.getValueFromIniFile(IniFileType.Mobile, udid, "platformName");
        // For example, testType "Regression" reads MobileBaseURL from the RegressionTesting
        // section; that value decides below between a native app session and a browser session.
        url = IniFileOperations.getValueFromIniFile(IniFileType.Execution, testType + "Testing", "MobileBaseURL");

        logger.Log(LogType.INFO, "Device Name - " + udid);
        logger.Log(LogType.INFO, "OS Version - " + platformOS);
        logger.Log(LogType.INFO, "Device platform - " + platformName);
        logger.Log(LogType.INFO, "Appium server address - " + hostURL);
        logger.Log(LogType.INFO, "Appium Random port- " + androidSystemPort);
        logger.Log(LogType.INFO, "Device Socket - " + androidDeviceSocket);

        try {
            DesiredCapabilities caps = new DesiredCapabilities();
            // The udid doubles as deviceName, while platform and version come from the device's
            // ini section.
            caps.setCapability("deviceName", udid);
            caps.setCapability("udid", udid); //Give Device ID of your mobile phone
            caps.setCapability("platform", platformName);
            caps.setCapability("version", platformOS);

            // An empty MobileBaseURL means a native app test and any other value means a browser
            // test. Native app tests run on Android only; on other platforms setup fails.
            if (url.isEmpty()) {
                if (platformName.equalsIgnoreCase("Android")) {
                    System.out.println("URL Empty and Its Android.. Inside second loop....");
                    logger.Log(LogType.INFO, "URL Empty and Its Android.. Inside second loop....");

                    // Builds the app path as <base directory>/AppFile/<AppName> with the
                    // platform's separator, e.g. base/AppFile/app.apk for AppName app.apk.
                    appName = DirectoryOperations.getBaseDirectoryLocation() + File.separator + "AppFile" + File.separator + IniFileOperations.getValueFromIniFile(IniFileType.Execution, testType + "Testing", "AppName");
                    String appPackage = IniFileOperations.getValueFromIniFile(IniFileType.Execution, testType + "Testing", "AppPackage");
                    String appActivity = IniFileOperations.getValueFromIniFile(IniFileType.Execution, testType + "Testing", "AppActivity");

                    logger.Log(LogType.INFO, "App Name - " + appName);
                    logger.Log(LogType.INFO, "App Activity - " + appActivity);
                    logger.Log(LogType.INFO, "App Package - " + appPackage);

                    caps.setCapability("automationName", "uiautomator2");
                    caps.setCapability("app", appName);
                    caps.setCapability("appPackage", appPackage);
                    caps.setCapability("appActivity", appActivity);
                    // systemPort gives each Android session its own UiAutomator2 port, so parallel
                    // devices on one Appium server use separate ports.
                    caps.setCapability("systemPort", androidSystemPort);

                    try {
                        // The native-app session connects to an Appium server on the local machine
                        // at port 4723, not to the device's hostURL.
                        driver = new AndroidDriver<WebElement>(new URL("http://127.0.0.1:4723/wd/hub"), caps);
                        logger.Log(LogType.INFO, "Successfully, Launched the application. Application Name - " + appName);
                        reporter.LogPass("Successfully, Launched the application. Application Name - " + appName + " On Device - " + udid + " having OS version - " + platformOS);
                    } catch (Exception ex) {
                        // Wrapping in FrameworkException keeps only the message; this LogFail and
                        // the outer catch both record the failure, so a launch error is reported
                        // twice.
                        FrameworkException fe = new FrameworkException(ex.getMessage());
                        reporter.LogFail(ExceptionType.Application, "Exception occured while launching the Application on - " + udid + " having OS version - " + platformOS + ". Exception details - " + fe.getMessage());
                        throw fe;
                    }
                } else {
                    // This throw is also caught by the outer catch, which reports it and then
                    // rethrows a new FrameworkException with the same message.
                    throw new FrameworkException("Native app testing is supported only on Android, not on " + platformName);
                }
            } else {
                if (platformName.equalsIgnoreCase("Android")) {
                    caps.setCapability("automationName", "uiautomator2");
                    caps.setCapability("browserName", "chrome");
                    // Keeps the browser session alive for up to 10000 seconds between commands.
                    caps.setCapability("newCommandTimeout", "10000");
                    caps.setCapability("systemPort", androidSystemPort);
                    caps.setCapability("androidDeviceSocket", androidDeviceSocket);

                    try {
                        driver = new AndroidDriver<WebElement>(new URL("http://" +  hostURL + ":4723/wd/hub"), caps);
                    } catch (Exception ex) {
                        FrameworkException fe = new FrameworkException(ex.getMessage());
                        reporter.LogFail(ExceptionType.Application, "Exception occured while opening browser on - " + udid + " having OS version - " + platformOS + ". Exception details - " + fe.getMessage());
                        throw fe;
                    }
                } else {
                    // On any non-Android platform a browser test drives Safari through XCUITest;
                    // the ini values named for Android are reused as the WebDriverAgent port and
                    // the WebKit debug proxy port.
                    caps.setCapability("startIWDP", true);
                    caps.setCapability("wdaLocalPort", androidSystemPort);
                    caps.setCapability("webkitDebugProxyPort", androidDeviceSocket);
                    caps.setCapability("xcodeConfigFile", "/Users/administrator/Desktop/xcode_appium_1.6_Setup/Config.xcconfig");
                    caps.setCapability("automationName", "xcuitest");
                    caps.setCapability("browserName", "safari");

                    try {
                        driver = new IOSDriver<WebElement>(new URL("http://" +  hostURL + ":4723/wd/hub"), caps);
                    } catch (Exception ex) {
                        FrameworkException fe = new FrameworkException(ex.getMessage());
                        reporter.LogFail(ExceptionType.Application, "Exception occured while opening browser on - " + udid + " having OS version - " + platformOS + ". Exception details - " + fe.getMessage());
                        throw fe;
                    }
                }

                logger.Log(LogType.INFO, "Successfully, Open browser on - " + udid + " having OS version - " + platformOS);

                // Opens MobileBaseURL once either browser branch has created a driver; a native
                // app session instead starts on its launch activity.
                getDriver().navigate().to(url);
                logger.Log(LogType.INFO, "Successfully, Navigate to URL -" + url);

                reporter.LogPass("Successfully, Open browser on - " + udid + " having OS version - " + platformOS);
            }

            // Passes the driver back through setWebDriver, which stores it in the same field.
            setWebDriver(driver);

            System.out.println("End - Starting setup for Device - " + udid + " Thread - " + Thread.currentThread().getId());
        } catch (Exception ex) {
            FrameworkException fe = new FrameworkException(ex.getMessage());
            reporter.LogFail(ExceptionType.Application, "Exception occured while opening browser or Application on - " + udid + " having OS version - " + platformOS + ". Exception details - " + fe.getMessage());
            throw fe;
        }
    }

    /**
     * Returns an empty string when the title cannot be read, after reporting the failure with a
     * screenshot.
     */
    public String getTitle() {
        String title = "";

        try {
            title = getDriver().getTitle();
            logger.Log(LogType.INFO, "Successfully, captured the Title of current window");
            reporter.LogPass("Successfully, captured the Title of current window");
        } catch (Exception e) {
            reporter.LogFailwithScreenCapture(ExceptionType.Application, "Exception occured while getting Title of current Window. Exception details - " + e.getMessage(), getScreenShot());
        }

        return title;
    }

    /**
     * A failure is reported as a Framework error, without a screenshot.
     */
    public void hideKeyboard() {
        try {
            getDriver().hideKeyboard();
            logger.Log(LogType.INFO, "Successfully hide the keyboard.");
            reporter.LogPass("Successfully hide the keyboard");
        } catch (Exception e) {
            reporter.LogFail(ExceptionType.Framework, "Excetion occured while hiding the keyboard. Exception details - " + e.getMessage());
        }
    }

    //Get Appium driver
    public AppiumDriver<WebElement> getDriver() {
        return driver;
    }

    //Set Appium driver
    public void setWebDriver(AppiumDriver<WebElement> driver) {
        this.driver = driver;
    }

    /**
     * A value that is not a WebElement fails the cast with ClassCastException, which is reported
     * like a click failure, with a screenshot.
     */
    public void clickOn(Object element) {
        WebElement webElement = null;

        try {
            webElement = (WebElement) element;
            webElement.click();

            logger.Log(LogType.INFO, "Successfully, clicked on " + webElement);
            reporter.LogPass("Successfully, clicked on " + CosmeticsEffects.formatString(webElement.toString()));
        } catch (Exception e) {
            reporter.LogFailwithScreenCapture(ExceptionType.Application, "Exception occured while clicking on " + element + "Exception details - " + e.getMessage(), getScreenShot());
        }
    }

    /**
     * Does no scrolling itself: it steps through the available contexts until one shows the
     * element, then clicks it. If no context shows it, the driver is left in the last context
     * tried and the click is still attempted.
     */
    public void scrollAndClickOn(Object element) {
        WebElement webElement = null;

        try {
            webElement = (WebElement) element;
            Set<String> contexts = getDriver().getContextHandles();

            for (String context : contexts) {
                getDriver().context(context);

                // If isDisplayed throws in some context, the loop ends and the failure is reported
                // by the catch below.
                if (webElement.isDisplayed()) {
                    break;
                }
            }

            webElement.click();

            logger.Log(LogType.INFO, "Successfully, scrolled and clicked on " + webElement);
            reporter.LogPass("Successfully, scrolled and clicked on " + CosmeticsEffects.formatString(webElement.toString()));
        } catch (Exception e) {
            reporter.LogFailwithScreenCapture(ExceptionType.Application, "Exception occured while scrolling and clicking on " + element + "Exception details - " + e.getMessage(), getScreenShot());
        }
    }

    public void typeInText(Object element, String text) {
        WebElement webElement = null;

        try {
            webElement = (WebElement) element;
            // The text is written to both the log and the report, and is shown in bold in the
            // report.
            webElement.sendKeys(text);

            logger.Log(LogType.INFO, "Successfully, Entered text " + text + " at" + CosmeticsEffects.formatString(webElement.toString()));
            reporter.LogPass("Successfully, Entered text <b>" + text + "</b> at" + CosmeticsEffects.formatString(webElement.toString()));
        } catch (Exception e) {
            reporter.LogFailwithScreenCapture(ExceptionType.Application, "Exception occured while entering text  " + text + " at " + element + "Exception details - " + e.getMessage(), getScreenShot());
        }
    }

    /**
     * Ends the whole session, but the field still holds the quit driver, so later calls fail and
     * are reported by their own catch blocks.
     */
    public void quit() {
        try {
            logger.Log(LogType.INFO, "Killing device with version - " + getDriver().getCapabilities().getVersion());
            System.out.println("Killing device with version - " + getDriver().getCapabilities().getVersion() + " Thread - " + Thread.currentThread().getId());

            getDriver().quit();
            logger.Log(LogType.INFO, "Successfully, Closed the Mobile driver..");
            System.out.println("Successfully, Closed the Mobile driver..- " + Thread.currentThread().getId());
            reporter.LogPass("Successfully, Closed the Mobile driver..");
        } catch (Exception e) {
            reporter.LogFail(ExceptionType.Application, "Exception occured while killing Mobile driver. Exception details - " + e.getMessage());
        }
    }

    /**
     * Calls WebDriver.close, which closes the current window, whereas quit ends the session.
     */
    public void close() {
        try {
            logger.Log(LogType.INFO, "Killing device with version - " + getDriver().getCapabilities().getVersion());

            getDriver().close();
            logger.Log(LogType.INFO, "Successfully, Closed the Mobile driver..");
            reporter.LogPass("Successfully, Closed the Mobile driver..");
        } catch (Exception e) {
            reporter.LogFail(ExceptionType.Application, "Exception occured while closing Mobile driver. Exception details - " + e.getMessage());
        }
    }

    public void navigateTo(String url) {
        try {
            getDriver().navigate().to(url);
            logger.Log(LogType.INFO, "Successfully, Navigate to URL -" + url);
            reporter.LogPass("Successfully, Navigate to URL - <b>" + url + "</b>");
        }

        catch (Exception e) {
            reporter.LogFailwithScreenCapture(ExceptionType.Application, "Exception occured while navigating to URL -" + url + " Exception details - " + e.getMessage(), getScreenShot());
        }
    }

    /**
     * Performs one fast right-to-left swipe across the vertical middle of the screen, starting 100
     * pixels inside the right edge and ending at x 100.
     */
    public void getDimensionAndScroll() {
        try {
            String[] dimensions;
            double  screenWidth, screenHeight;

            // Splits Dimension.toString, which reads like "(1080, 1920)", on every non-digit. The
            // leading "(" gives an empty first token, so the width lands at index 1; after the
            // comma and the space, the height lands at index 3.
            dimensions = getDriver().manage().window().getSize().toString().split("\\D");

            screenWidth = Double.parseDouble(dimensions[1]);
            screenHeight = Double.parseDouble(dimensions[3]);

            JavascriptExecutor js = getDriver();
            HashMap<String, Double> scrollObject = new HashMap<String, Double>();

            // For a 1080 by 1920 screen this swipes from (980, 960) to (100, 960).
            scrollObject.put("startX", screenWidth  - 100);
            scrollObject.put("startY", (screenHeight / 2));

            scrollObject.put("endX", 100.0);//left
            scrollObject.put("endY", (screenHeight / 2));

            scrollObject.put("duration", 1.0); // Drag Fast

            js.executeScript("mobile: swipe", scrollObject);
            logger.Log(LogType.INFO, "Successfully, get the screen dimensions and scrolled");
            reporter.LogPass("Successfully, get the screen dimensions and scrolled");
        } catch (Exception e) {
            reporter.LogFailwithScreenCapture(ExceptionType.Application, "Exception occured while getting the screen dimensions and scrolling Exception details - " + e.getMessage(), getScreenShot());
        }
    }

    /**
     * Returns the file name alone, while the file itself is saved under baseDir/Report/Screenshot.
     * The result is an empty string if the capture fails, or the built name if only the copy
     * fails.
     */
    public String getScreenShot() {
        String fileName = "";
        String screenshotPath = "";

        try {
            // take screenshot and store it as a file format
            File scrShot = getDriver().getScreenshotAs(OutputType.FILE);

            // getting screenshot path and saving it at a particular location
            fileName = "Build No-" + IniFileOperations.getValueFromIniFile(IniFileType.Execution, "ExecutionParameters", "BuildID") + "-" + System.currentTimeMillis() + ".jpg";
            // Names carry the BuildID and the current milliseconds, e.g. "Build No-42-123456.jpg",
            // so shots from one build get distinct names unless two are taken in the same
            // millisecond.
            screenshotPath = baseDir + File.separator + "Report" + File.separator + "Screenshot" + File.separator + fileName;

            // copy the file to a loccation and use try catch block to handle
            // exception
            FileUtils.copyFile(scrShot, new File(screenshotPath));
            logger.Log(LogType.INFO, "Successfully, Captured screenshot at - " + screenshotPath);
        } catch (Exception e) {
            reporter.LogFail(ExceptionType.Application, "Exception occured while capturing screenshot at - " + fileName + " Exception details - " + e.getMessage());
        }

        return fileName;
    }

    /**
     * Returns an empty string when the source cannot be read.
     */
    public String getPageSource() {
        String source = "";

        try {
            source = getDriver().getPageSource();
            logger.Log(LogType.INFO, "Successfully, getting Page source");
            reporter.LogPass("Successfully, getting Page source");
        } catch (Exception e) {
            reporter.LogFail(ExceptionType.Application, "Exception occured while getting Page source" + e.getMessage());
        }

        return source;
    }

    public void selectDropdown(Object element, DropdownOptionBY optionBy, String option) {
        try {
            // Select's constructor rejects any element whose tag is not select, so this works only
            // on browser or web-view pages.
            Select dropdown = new Select((WebElement) element);

            // A null optionBy throws at the switch and is reported as a selection failure.
            switch (optionBy) {
                case INDEX:
                    // In INDEX mode option must parse as an integer. A
                    // NumberFormatException is caught and reported like any other selection
                    // failure.
                    dropdown.selectByIndex(Integer.parseInt(option));
                    break;

                case VALUE:
                    dropdown.selectByValue(option);
                    break;

                case VISIBLETEXT:
                    dropdown.selectByVisibleText(option);
                    break;

                // Not reachable with the three current constants.
                default:
                    logger.Log(LogType.ERROR, "No Matching options found for Dropdown..");
                    break;
            }

            logger.Log(LogType.INFO, "Successfully, selected the value from Dropdown..");
            reporter.LogPass("Successfully, selected the value from Dropdown..");
        } catch (Exception e) {
            reporter.LogFailwithScreenCapture(ExceptionType.Application, "Exception occured while selecting the values from Dropdown. Details - " + e.getMessage(), getScreenShot());
        }
    }

    public void buttonclickByexecutor(Object element) {
        try {
            executor = getDriver();
            // The click is fired through the DOM rather than as a touch, which needs a web
            // context.
            executor.executeScript("arguments[0].click();", (WebElement) element);

            logger.Log(LogType.INFO, "Successfully, clicked the element using JavascriptExecutor..");
            reporter.LogPass("Successfully, clicked the element using JavascriptExecutor..");
        } catch (Exception e) {
            reporter.LogFailwithScreenCapture(ExceptionType.Application, "Exception occured while clicking the element using JavascriptExecutor. Details - " + e.getMessage(), getScreenShot());
        }
    }

    public void scrolling(int xOffset, int yOffset) {
        try {
            executor = getDriver();
            // The offsets go straight into the script, e.g. (0, 500) runs window.scrollBy(0,500);
            // the empty string is an extra argument that the script never reads.
            executor.executeScript("window.scrollBy(" + xOffset + "," + yOffset + ")", "");

            logger.Log(LogType.INFO, "Successfully, scrolled to the given element..");
            reporter.LogPass("Successfully, scrolled to the given element..");
        } catch (Exception e) {
            reporter.LogFailwithScreenCapture(ExceptionType.Application, "Exception occured while scrolling to the given element. Details - " + e.getMessage(), getScreenShot());
        }
    }

    public void scrolling(ScrollDirection direction) {
        try {
            executor = getDriver();

            // Compares the enum's name: any value other than UP scrolls down, and a null direction
            // throws and is reported. One body height is enough to reach the top or the bottom in
            // one call.
            if (direction.toString().equals("UP")) {
                executor.executeScript("window.scrollBy(0,-document.body.scrollHeight)");
            } else {
                executor.executeScript("window.scrollBy(0,document.body.scrollHeight)");
            }

            logger.Log(LogType.INFO, "Successfully, scrolled in " + direction + " direction..");
            reporter.LogPass("Successfully, scrolled in " + direction + " direction..");
        } catch (Exception e) {
            reporter.LogFailwithScreenCapture(ExceptionType.Application, "Exception occured while scrolling in " + direction + " direction.. Details - " + e.getMessage(), getScreenShot());
        }
    }

    /**
     * Percentages are of the window size. For a 1080 by 1920 window, (80, 20, 50, 500) presses at
     * (540, 1536), holds for 500 ms, drags to (540, 384) and releases.
     */
    public void swipeVertical(double startPercent, double endPercent, double anchorPercent, int duration) {
        try {
            Dimension size = getDriver().manage().window().getSize();
            int anchor = (int) (size.width * (anchorPercent / 100));
            int startPoint = (int) (size.height * (startPercent / 100));
            int endPoint = (int) (size.height * (endPercent / 100));

            // AndroidTouchAction is used whatever platform the session runs on.
            new AndroidTouchAction(getDriver()).press(PointOption.point(anchor, startPoint)).waitAction(WaitOptions.waitOptions(Duration.ofMillis(duration)))
                    .moveTo(PointOption.point(anchor, endPoint)).release().perform();

            logger.Log(LogType.INFO, "Scrolling vertically FROM " + startPoint + "y TO " + endPoint + "y, where x is " + anchor);
            reporter.LogPass("Scrolling vertically FROM " + startPoint + "y TO " + endPoint + "y, where x is " + anchor);
        } catch (WebDriverException we) {
            reporter.LogFailwithScreenCapture(ExceptionType.Application, "Exception occured while scrolling vertical.. More Details - " + we.getMessage(), getScreenShot());
        }
    }

    /**
     * Checks at most timeout times. Each round sleeps 1 s and then waits up to 1 s more, so the
     * whole wait can approach twice timeout seconds. A timeout of 0 or less skips the loop and
     * reports the failure at once.
     */
    public void waitForElement(MobileElement elementLocator, int timeout) {
        for (int i = 1; i <= timeout; i++) {
            try {
                // An interrupt during the sleep is swallowed and skips the visibility check for
                // that round.
                Thread.sleep(1000);

                if (isElementVisible(elementLocator, 1)) {
                    logger.Log(LogType.INFO, "Element " + elementLocator + " is visible, after " + i + " seconds");
                    reporter.LogPass("Element " + elementLocator + " is visible, after " + i + " seconds");
                    return;
                }

                logger.Log(LogType.INFO, "Retrying for element " + elementLocator);
            } catch (InterruptedException e) {
            }
        }

        logger.Log(LogType.INFO, "Waited for " + timeout + " seconds, but Element " + elementLocator + " is not visible");
        // Uses the LogFailwithScreenCapture overload that takes no ExceptionType.
        reporter.LogFailwithScreenCapture("Waited for " + timeout + " seconds, but Element " + elementLocator + " is not visible", getScreenShot());
    }

    /**
     * timeout is in seconds for WebDriverWait. A TimeoutException is a WebDriverException, so a
     * timeout returns false instead of propagating.
     */
    public boolean isElementVisible(MobileElement element, int timeout) {
        try {
            WebDriverWait wait = new WebDriverWait(getDriver(), timeout);

            wait.until(ExpectedConditions.visibilityOf(element));
            logger.Log(LogType.INFO, "Element " + element + " is visible now");

            return true;
        } catch (WebDriverException e) {
            logger.Log(LogType.INFO, "Element " + element + " is not visible");
            return false;
        }
    }

    /**
     * These context helpers neither log nor catch, so driver errors reach the caller.
     */
    public Set<String> getAllContext() {
        return getDriver().getContextHandles();
    }

    public String getContext() {
        return getDriver().getContext();
    }

    /**
     * Returns the driver itself after switching it to the named context, such as NATIVE_APP or a
     * WEBVIEW name.
     */
    public WebDriver setContext(String name) {
        return getDriver().context(name);
    }

    /**
     * Switches to a context other than the current one; with exactly two contexts it toggles
     * between native and web view.
     */
    public void switchContext() {
        try {
            Set<String> contextNames = getDriver().getContextHandles();

            logger.Log(LogType.DEBUG, "All available contexts: " + contextNames);

            String currentContext = getDriver().getContext();

            logger.Log(LogType.DEBUG, "Current context: " + currentContext);
            // Removing the current context leaves only candidates. The first one the iterator
            // returns is chosen, so with several web views the choice follows the set's order.
            contextNames.remove(currentContext);

            // With only one context the set is now empty, and next() throws
            // NoSuchElementException, which is not a WebDriverException and so escapes the catch.
            getDriver().context(contextNames.iterator().next());

            currentContext = getDriver().getContext();

            logger.Log(LogType.DEBUG, "Switched context to " + currentContext);
            reporter.LogPass("Successfully switched context to " + currentContext);
        } catch (WebDriverException we) {
            // getContext here can itself throw if the driver is unusable, and that error then
            // propagates.
            reporter.LogFail("Error while switching context, current context: " + getDriver().getContext());
        }
    }
}
