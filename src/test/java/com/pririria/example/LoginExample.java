/*
 * Runs the sample login flow as one script: a Report named LoginExample gets a row for each step,
 * setup opens the browser session for the emulator-5554 device in Web mode, and the steps fill the
 * username, pick a country by its visible text and click login before quitting.
 */
package com.pririria.example;

import com.pririria.frameworkutility.utilities.Report;
import com.pririria.mobileFramework.BaseMobileDriver;
import com.pririria.mobileFramework.BaseMobileDriver.DropdownOptionBY;

import org.openqa.selenium.By;

/* A test script: the sample login page in Chrome on the Android device of Config/Mobile.ini */
public class LoginExample {
    public static void main(String[] args) {
        Report report = new Report("LoginExample");
        BaseMobileDriver mobile = new BaseMobileDriver(report);

        mobile.setup("emulator-5554", "Web");
        mobile.typeInText(mobile.getDriver().findElement(By.id("username")), "pririria");
        mobile.selectDropdown(mobile.getDriver().findElement(By.id("country")), DropdownOptionBY.VISIBLETEXT, "United Kingdom");
        mobile.clickOn(mobile.getDriver().findElement(By.id("login")));
        System.out.println("Title - " + mobile.getTitle());
        // getScreenShot returns the saved file's name, which the report links under
        // Report/Screenshot.
        System.out.println("Screenshot - " + mobile.getScreenShot());
        mobile.quit();

        System.out.println("Report - Report/LoginExample.html");
    }
}
