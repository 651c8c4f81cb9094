package com.pririria.mobileFramework;

import com.pririria.mobileFramework.BaseMobileDriver.DropdownOptionBY;
import com.pririria.mobileFramework.BaseMobileDriver.ScrollDirection;

import io.appium.java_client.AppiumDriver;
import io.appium.java_client.MobileElement;

import java.util.Set;

import org.openqa.selenium.WebDriver;

/* Common interface to be used for mobile Android or iOS driver */
public interface IBaseMobileDriver {
    public void setup(String udid,String testType);                                     // To load the Mobile site or Application.
    /**
     * The wildcard type lets either an Android or an iOS Appium driver be returned.
     */
    public AppiumDriver<?> getDriver();                                                 // To fetch and share the Current driver
    public void navigateTo(String url);                                                 // To Navigate to the specific Website mentioned by parameter.
    public void clickOn(Object element);                                                // To clicks an element on the current page example - radio button, check box, link, etc
    public void hideKeyboard();                                                         // To hide the keyboard from the screen
    public void scrollAndClickOn(Object element);                                       // To scroll and clicks the element on the current page example - radio button, check box, link, etc
    public void typeInText(Object element, String text);                                // To enters text into an element example - password, username textboxes.
    public void getDimensionAndScroll();                                                // Swipes horizontally on Screen with fixed coordinates
    public String getScreenShot();                                                      // To take Screenshot and return its file name
    public String getTitle();                                                           // Returns pages title
    public String getPageSource() ;                                                     // Returns page source
    public void quit();                                                                 // To kill the device driver
    public void scrolling(ScrollDirection direction);			                        // To scroll the page.
    public void scrolling(int xOffset, int yOffset);                                    // To scroll the page by the given offsets
    public void buttonclickByexecutor(Object element);                                  // To click an element using JavascriptExecutor.
	/**
	 * option is an index, an option value or visible text, depending on optionBy.
	 */
	public void selectDropdown(Object element, DropdownOptionBY optionBy, String option);
	public void close();
	/**
	 * The percentages are of the screen size (0 to 100) and duration is in milliseconds.
	 */
	public void swipeVertical(double startPercentage, double finalPercentage, double anchorPercentage, int duration);
	/**
	 * timeout is the number of one-second polls before failing with a screenshot.
	 */
	public void waitForElement(MobileElement elementLocator,int timeout);
	/**
	 * timeout is in seconds. Returns false instead of throwing when the element does not show.
	 */
	public boolean isElementVisible(MobileElement element, int timeout);
	
	public Set<String> getAllContext();                        //get a list of available contexts
    public String getContext();									// get the current context
    public WebDriver setContext(String name);                 //switch to the desired context
    /**
     * Moves to a context other than the current one. Needs at least two contexts.
     */
    public void switchContext();
}
