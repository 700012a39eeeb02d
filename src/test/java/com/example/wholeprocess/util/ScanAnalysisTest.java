/*
 * Checks that ScanAnalysis sorts scanned codes and UHF tag reads into kinds, returning a
 * ScanResult whose getCode flag says whether the code was accepted and whose detail holds the code
 * and its type.
 */
package com.example.wholeprocess.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.example.wholeprocess.bean.ScanResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScanAnalysisTest {

    private static void assertKind(ScanResult result, String code, String type) {
        // An accepted result must keep the code as given and report the expected type.
        assertTrue(result.getCode());
        assertEquals(code, result.getScanDetail().getResult());
        assertEquals(type, result.getScanDetail().getType());
    }

    @Test
    public void sortsEachKindOfScannedCode() {
        assertKind(ScanAnalysis.analyseScan("3784123456"), "3784123456", "XL");
        assertKind(ScanAnalysis.analyseScan("BX0001"), "BX0001", "BX");
        // A lowercase ck03 is still typed CK, and the result keeps it lowercase.
        assertKind(ScanAnalysis.analyseScan("ck03"), "ck03", "CK");
        assertKind(ScanAnalysis.analyseScan("TP1234"), "TP1234", "TP");
        assertKind(ScanAnalysis.analyseScan("CD09A"), "CD09A", "CD");
        assertKind(ScanAnalysis.analyseScan("AKE12345CA"), "AKE12345CA", "AKE");
    }

    @Test
    public void turnsDownMalformedCodes() {
        assertFalse(ScanAnalysis.analyseScan("378412345").getCode());
        // BX takes exactly four digits; with five, the code is refused.
        assertFalse(ScanAnalysis.analyseScan("BX00012").getCode());
        assertFalse(ScanAnalysis.analyseScan("CK3").getCode());
        assertFalse(ScanAnalysis.analyseScan("HELLO").getCode());
    }

    @Test
    public void readsUhfTags() {
        // A hex tag read, spaced or not, comes out as an XL bag code; plain codes pass through as
        // scans, and E2000017 is refused.
        assertKind(ScanAnalysis.analyseUHF("0C 21 05 37 84 12 34 56"), "3784123456", "XL");
        assertKind(ScanAnalysis.analyseUHF("0C1105E177DE0EA0"), "968378683040", "XL");
        assertKind(ScanAnalysis.analyseUHF("BX0002"), "BX0002", "BX");
        assertFalse(ScanAnalysis.analyseUHF("E2000017").getCode());
    }
}
