/*
 * Checks how Command frames a request and how Revice judges a reply against it. A request is 0x2A,
 * a length byte, the two command bytes, any data and 0x23. A reply is 0x26, the two command bytes,
 * a status byte, any payload and 0x23. Status ends as OK with the payload kept, as Error with the
 * status byte kept, or stays NOT when the reply is set aside.
 */
package com.obvania.bt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.obvania.bt.btusb.Command.Command;
import com.obvania.bt.btusb.Command.CommandStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommandTest {

    @Test
    public void buildsTheRequestFrame() {
        Command cmd = new Command(new byte[]{0x6C, 0x01}, new byte[]{0x0A, 0x0B, 0x0C});
        // The length byte is one more than command plus data: 2 + 3 + 1 = 6, and 2 + 0 + 1 = 3
        // when the data is null.
        assertArrayEquals(new byte[]{0x2A, 6, 0x6C, 0x01, 0x0A, 0x0B, 0x0C, 0x23}, cmd.GetWriteCmd());
        assertArrayEquals(new byte[]{0x2A, 3, 0x6C, 0x03, 0x23}, new Command(new byte[]{0x6C, 0x03}, null).GetWriteCmd());
    }

    @Test
    public void acceptsOrRefusesTheReply() {
        Command ok = new Command(new byte[]{0x6C, 0x01}, null);
        ok.Revice(new byte[]{0x26, 0x6C, 0x01, 0x01, 0x11, 0x22, 0x23});
        // Status byte 0x01 means success, and the bytes between it and the closing 0x23, here 0x11
        // 0x22, become ResponseData.
        assertEquals(CommandStatus.OK, ok.Status);
        assertArrayEquals(new byte[]{0x11, 0x22}, ok.ResponseData);

        Command refused = new Command(new byte[]{0x6C, 0x01}, null);
        refused.Revice(new byte[]{0x26, 0x6C, 0x01, 0x05, 0x23});
        assertEquals(CommandStatus.Error, refused.Status);
        // Any other status byte, here 0x05, is kept in Response.
        assertEquals(5, refused.Response);

        // a reply to another request, or a short one, is ignored
        Command other = new Command(new byte[]{0x6C, 0x01}, null);
        other.Revice(new byte[]{0x26, 0x6C, 0x02, 0x01, 0x23});
        // This reply matches the request but stops after the status byte, with no closing 0x23.
        other.Revice(new byte[]{0x26, 0x6C, 0x01, 0x01});
        assertEquals(CommandStatus.NOT, other.Status);

        // a request without its two bytes cannot match any reply
        Command blank = new Command(new byte[]{}, null);
        blank.Revice(new byte[]{0x26, 0x6C, 0x01, 0x01, 0x23});
        // Unlike the mismatches above, which leave NOT, this ends as Error.
        assertEquals(CommandStatus.Error, blank.Status);
    }
}
