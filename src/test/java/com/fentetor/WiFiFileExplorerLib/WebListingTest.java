/*
 * Requests folder listings in their view modes, sort orders and pages. It checks the HTML for
 * checkboxes, breadcrumbs, thumbnails, storage figures and the battery and Wi-Fi elements.
 * Robolectric shadows supply the external storage state and size, the battery broadcast and the
 * Wi-Fi signal, which the server reads while building pages and the three XML status files.
 * Sorting is checked by comparing the positions of link texts in the page.
 */
package com.fentetor.WiFiFileExplorerLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

/** Job 4: details, thumbnails and grid views, sort orders, pages, breadcrumbs, storage, battery and Wi-Fi. */
public class WebListingTest extends WebCase {

    @Test
    public void viewsShowTheFolderWithBreadcrumbsAndFigures() throws Exception {
        file("sub/pic.jpg", "");
        file("sub/notes.txt", "");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With the shadow's 4096-byte blocks, 65536000 blocks make 250 GiB and 16384000 free
        // blocks make 62.5 GiB, the figures expected in the page.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 65536000, 16384000, 16384000);
        String details = get(dir + "sub/?view=23").text();
        // The details view puts one checkbox per file, named after the file.
        assertTrue(details.contains("<input value=\"\" type=\"checkbox\" id=\"id_chk1\" class=\"chkbox\" name=\"notes.txt\">"));
        // Breadcrumbs link each folder from home down to sub, each with its absolute path and a
        // closing slash.
        assertTrue(details.contains("<li><a href=\"" + dir + "\">home/</a></li><li><a href=\"" + dir + "sub/\">sub/</a></li></ul>"));
        assertTrue(details.contains("Int.: 62.5 GB / 250.0 GB") && details.contains("id=\"doob_batt_remaining\"") && details.contains("id=\"doob_wifi_strength\""));
        String thumbnails = get(dir + "sub/?view=24").text();
        assertTrue(thumbnails.contains("<img class=\"thumbImage\" src=\"pic.jpg?action=25\" alt=\"pic.jpg\">"));
        String grid = get(dir + "sub/?view=38").text();
        assertTrue(grid.contains("<td width=\"25%\""));
        // The grid view lays out cells a quarter wide and has no selection checkboxes.
        assertFalse(grid.contains("type=\"checkbox\""));
    }

    @Test
    public void ordersSortFilesAndKeepFoldersTogether() throws Exception {
        new File(home, "m").mkdir();
        // b.txt is largest and oldest, c.bin is in the middle on both, and a.dat is smallest and
        // newest; m is a folder.
        file("b.txt", "bbb").setLastModified(1000000000000L);
        file("c.bin", "cc").setLastModified(1100000000000L);
        file("a.dat", "a").setLastModified(1200000000000L);
        // Each pair of order codes lists one sort both ways: by name, by size, by modification
        // time and by extension. The folder m stays at the start in one direction and at the end
        // in the other.
        String[][] expected = {
            {"10", "m a.dat b.txt c.bin"}, {"9", "c.bin b.txt a.dat m"},
            {"12", "m a.dat c.bin b.txt"}, {"11", "b.txt c.bin a.dat m"},
            {"8", "m b.txt c.bin a.dat"}, {"7", "a.dat c.bin b.txt m"},
            {"16", "m c.bin a.dat b.txt"}, {"15", "b.txt a.dat c.bin m"}};
        for (String[] order : expected) {
            String page = get(dir + "?order=" + order[0]).text();
            String[] names = order[1].split(" ");
            for (int i = 1; i < names.length; i++)
                assertTrue(order[0] + ": " + order[1], page.indexOf(">" + names[i - 1] + "</a>") < page.indexOf(">" + names[i] + "</a>"));
        }
    }

    @Test
    public void slideshowButtonQuotesAPictureNameWithAnApostrophe() throws Exception {
        file("it's.jpg", "");
        // The apostrophe is escaped with a backslash inside the single-quoted JavaScript string.
        assertTrue(get(dir).text().contains("],['it\\'s.jpg'],["));
    }

    @Test
    public void thumbnailPagesSplitTheFolder() throws Exception {
        // Creates 33 files, f10.txt to f42.txt.
        for (int i = 10; i < 43; i++)
            file("f" + i + ".txt", "");
        String first = get(dir + "?view=24").text();
        assertTrue(first.contains(">[1]</a>") && first.contains("<a href=\"?page=2&amp;view=24\">2</a>"));
        assertTrue(first.contains(">f41.txt</a>"));
        // The first page ends at f41.txt after 32 names, so the last file goes to page 2.
        assertFalse(first.contains("f42.txt"));
        String second = get(dir + "?view=24&page=2").text();
        assertTrue(second.contains(">[2]</a>") && second.contains(">f42.txt</a>"));
        assertFalse(second.contains("f41.txt"));
    }

    @Test
    public void batteryWifiAndProgressComeAsXml() throws Exception {
        ct.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // Idling the main looper delivers the battery broadcast to receivers registered on it.
        shadowOf(Looper.getMainLooper()).idle();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setRssi(-60);
        shadowOf((WifiManager) ct.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        String xml = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?><DOCUMENT>";
        assertEquals(xml + "<BATTREMAINING>40</BATTREMAINING></DOCUMENT>", get(dir + "x99_fentetor_batt_remaining.xml").text());
        // The server turns the shadow RSSI of -60 into 85, the value this test expects.
        assertEquals(xml + "<WIFISIGNALSTRENTH>85</WIFISIGNALSTRENTH></DOCUMENT>", get(dir + "x99_fentetor_wifi_signal_strength.xml").text());
        // No operation is running, so progress reads 0.
        assertEquals(xml + "<PROGRESS>0</PROGRESS></DOCUMENT>", get(dir + "x99_fentetor_progress.xml").text());
    }
}
