package com.taldevex.util;

import com.taldevex.testHarness;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;

import static org.junit.jupiter.api.Assertions.assertEquals;

class utilMainsTest
{
    // The digest as utilCryptoMD5 prints it: each byte in hex, upper case.
    private static String md5(String s) throws Exception
    {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes()))
        {
            sb.append(Integer.toHexString(b & 0xff));
        }
        return sb.toString().toUpperCase();
    }

    @Test
    void md5MainPrintsTheDigestOfItsArgument() throws Exception
    {
        for (String s : new String[] {"abc", "The quick brown fox jumps over the lazy dog"})
        {
            String printed = testHarness.printedBy(() -> utilCryptoMD5.main(new String[] {s}));
            assertEquals(md5(s), printed.trim());
        }
    }

    @Test
    void patternMainPrintsTheMatchingTestStrings()
    {
        String n = System.lineSeparator();
        assertEquals("abcdefghij" + n + "abcdef" + n + "abc" + n + "abcxyz" + n,
            testHarness.printedBy(() -> utilPatternMatching.main(new String[] {"abc%"})));
        assertEquals("abc" + n + "xyz" + n,
            testHarness.printedBy(() -> utilPatternMatching.main(new String[] {"___"})));
        assertEquals("abcxyz" + n + "xyz" + n,
            testHarness.printedBy(() -> utilPatternMatching.main(new String[] {"%x_z"})));
    }

    @Test
    void licenceMainTellsMissingFromCorrupted(@TempDir Path dir) throws Exception
    {
        String missing = dir.resolve("none.lic").toString();
        String printed = testHarness.printedBy(() -> utilLicenseManager.main(new String[] {missing, "Embedded"}));
        assertEquals(true, printed.contains("could not be located"), printed);

        Path lic = dir.resolve("bad.lic");
        Files.writeString(lic, "product=Embedded\nlicensee=nobody\nsignature=0123456789ABCDEF\n");
        printed = testHarness.printedBy(() -> utilLicenseManager.main(new String[] {lic.toString(), "Embedded"}));
        assertEquals(true, printed.contains("corrupted"), printed);
    }
}
