package com.aldevia.mesh.bluetooth.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** The byte rules the mesh replies, the scene week days and the firmware versions rest on. */
public class XlinkUtilsTest {

    @Test
    public void readsMeshReplies() {
        // A scene reply's colour: a leading zero byte, then red, green, blue (signed bytes).
        assertEquals(0xFF8800, XlinkUtils.bytesToInt2(new byte[]{0, (byte) 0xFF, (byte) 0x88, 0}));
        // A group reply: little-endian addresses, 0xFF 0xFF for an empty slot.
        assertEquals(Arrays.asList(0x8001, 0x8081),
                XlinkUtils.getLightGroups(new byte[]{1, (byte) 0x80, (byte) 0xFF, (byte) 0xFF, (byte) 0x81, (byte) 0x80}));
    }

    @Test
    public void togglesWeekDayBitsAndReversesVersions() {
        // Bit 0 and bit 6 make 0x41 (1 + 64).
        byte days = XlinkUtils.setByteBit(0, (byte) 0, true);
        days = XlinkUtils.setByteBit(6, days, true);
        assertEquals(0x41, days);
        assertTrue(XlinkUtils.readFlagsBit(days, 6));
        // Clearing a bit has to reset only that bit.
        assertFalse(XlinkUtils.readFlagsBit(XlinkUtils.setByteBit(6, days, false), 6));
        // The characters are reversed as a whole: "1.2" becomes "2.1".
        assertEquals("2.1", XlinkUtils.reverse("1.2"));
    }
}
