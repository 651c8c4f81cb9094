/*
 * Checks the utility classes against real files: INI lookups read Config/ under the working
 * directory, Report tests reparse the written HTML with jsoup after each batch of calls, and
 * formatString gets raw element strings. reportRows is also used by BaseMobileDriverTest to read
 * its own reports the same way.
 */
package com.pririria.frameworkutility.utilities;

import static com.pririria.frameworkutility.utilities.CosmeticsEffects.formatString;
import static com.pririria.frameworkutility.utilities.IniFileOperations.getValueFromIniFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pririria.frameworkutility.utilities.IniFileOperations.IniFileType;
import com.pririria.frameworkutility.utilities.Report.ExceptionType;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.junit.Test;

public class FrameworkUtilityTest {
    /* The rows of Report/<testName>.html, each as "status|failure type|details|screenshot" */
    public static List<String> reportRows(String testName) throws IOException {
        // "tr:gt(0)" skips the header row and "td:gt(0)" drops the time cell, whose value changes
        // each run, so rows compare as fixed strings; Element::text strips markup, so "<b>x</b>"
        // reads as "x". The relative path resolves against the working directory, where Report
        // writes.
        return Jsoup.parse(new File("Report", testName + ".html"), "UTF-8").select("tr:gt(0)").stream()
                .map(row -> row.select("td:gt(0)").stream().map(Element::text).collect(Collectors.joining("|")))
                .collect(Collectors.toList());
    }

    @Test
    public void iniValuesAreReadBySectionAndKey() {
        // Mobile.ini is expected to have one section per device name, each with a platformName
        // key.
        assertEquals("Android", getValueFromIniFile(IniFileType.Mobile, "emulator-5554", "platformName"));
        assertEquals("iOS", getValueFromIniFile(IniFileType.Mobile, "iPhone-12", "platformName"));
        assertEquals("file:www/login.html", getValueFromIniFile(IniFileType.Execution, "WebTesting", "MobileBaseURL"));
        // An empty value is "", which setup takes for a native app test.
        assertEquals("", getValueFromIniFile(IniFileType.Execution, "AppTesting", "MobileBaseURL"));
        // A missing key and a missing section both give null, unlike an empty value, which gives
        // "".
        assertNull(getValueFromIniFile(IniFileType.Execution, "AppTesting", "NoSuchKey"));
        assertNull(getValueFromIniFile(IniFileType.Execution, "NoSuchTesting", "MobileBaseURL"));
    }

    @Test
    public void reportWritesEachCallAsARowAtOnce() throws IOException {
        Report report = new Report("ReportRules");
        report.LogPass("Successfully, Entered text <b>x</b>");
        // The row is already on disk after a single call, with no close or flush, so a crashed
        // test still leaves its rows.
        assertEquals(List.of("PASS||Successfully, Entered text x|"), reportRows("ReportRules"));

        report.LogFail("switching context");
        report.LogFail(ExceptionType.Framework, "hiding the keyboard");
        report.LogFailwithScreenCapture("not visible", "Build No-1-2.jpg");
        // An empty screenshot name leaves the last cell empty, with no link.
        report.LogFailwithScreenCapture(ExceptionType.Application, "clicking", "");
        assertEquals(List.of("PASS||Successfully, Entered text x|", "FAIL||switching context|", "FAIL|Framework|hiding the keyboard|",
                "FAIL||not visible|Build No-1-2.jpg", "FAIL|Application|clicking|"), reportRows("ReportRules"));

        String html = Files.readString(new File("Report", "ReportRules.html").toPath());
        // The file keeps the markup raw; only reportRows' text extraction removed it.
        assertTrue(html.contains("<b>x</b>"));
        assertTrue(html.contains("<a href=\"Screenshot/Build No-1-2.jpg\">"));

        // A new Report with the same name truncates the file, so only the header row is left and
        // no data rows come back.
        new Report("ReportRules");
        assertEquals(List.of(), reportRows("ReportRules"));
    }

    @Test
    public void formatStringKeepsTheLastLocatorInBold() {
        // The second case has two arrows: lastIndexOf picks the last one, and replaceFirst removes
        // only the final "]", so " css selector: option[value=uk]]" trims to "css selector:
        // option[value=uk]".
        assertEquals(" <b>id: login</b>", formatString("[[AndroidDriver: android on LINUX (1f)] -> id: login]"));
        assertEquals(" <b>css selector: option[value=uk]</b>", formatString("[[[AndroidDriver: android on LINUX (1f)] -> id: country]] -> css selector: option[value=uk]]"));
        assertEquals(" <b>unknown locator</b>", formatString("[AndroidElement (2c) -> unknown locator]"));
    }
}
