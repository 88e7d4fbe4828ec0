/*
 * Pins Utils.formatDataSize to 1024-based units with two decimals, where a value equal to a unit's
 * size still prints in the unit below, so 1024 reads "1024.00 Bytes" while 1536 gives "1.50 KB".
 */
package com.lantatia.ott.amazetv;

import static org.junit.Assert.assertEquals;

import com.lantatia.ott.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataSizeTest {

    @Test
    public void eachUnitStartsAboveOneOfIt() {
        long kb = 1024, mb = kb * kb, gb = mb * kb, tb = gb * kb;
        assertEquals("0.00 Bytes", Utils.formatDataSize(0));
        assertEquals("1024.00 Bytes", Utils.formatDataSize(kb));
        assertEquals("1.50 KB", Utils.formatDataSize(kb + kb / 2));
        assertEquals("1024.00 KB", Utils.formatDataSize(mb));
        // mb + kb is 1049600 bytes, which is 1.0009765625 MB and prints as 1.00 MB.
        assertEquals("1.00 MB", Utils.formatDataSize(mb + kb));
        assertEquals("1024.00 MB", Utils.formatDataSize(gb));
        assertEquals("2.25 GB", Utils.formatDataSize(2 * gb + gb / 4));
        assertEquals("1024.00 GB", Utils.formatDataSize(tb));
        assertEquals("3.00 TB", Utils.formatDataSize(3 * tb));
    }
}
