/*
 * Runs Serial against a virtual cable made of two linked pseudo-terminals. Before each test, socat
 * creates the links at the SERIAL_TTY prefix plus 0 and 1, and after each test the process is
 * stopped. The tests then check what crosses between ports 0 and 1, and what Serial does when
 * unopened, closed, or given bad arguments.
 */
package com.km.serial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SerialTest {
    /**
     * If the variable is unset, this is null and the links become null0 and null1 in the working
     * directory.
     */
    private static final String TTY = System.getenv("SERIAL_TTY");
    private Process cable;

    /** A cable between ports 0 and 1: two linked ptys. */
    @Before
    public void connect() throws Exception {
        File end0 = new File(TTY + "0"), end1 = new File(TTY + "1");
        cable = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + end0, "pty,raw,echo=0,link=" + end1).start();
        // Waits at most 100 rounds of 50 ms, about five seconds, for both links; if they never
        // appear, the test runs anyway.
        for (int i = 0; i < 100 && !(end0.exists() && end1.exists()); i++) {
            Thread.sleep(50);
        }
    }

    @After
    public void disconnect() throws Exception {
        cable.destroy();
        // Blocks until socat has exited, so the next test's cable starts only after this one is
        // gone.
        cable.waitFor();
    }

    @Test
    public void textCrossesTheCableBothWaysThenPortsClose() throws IOException {
        Serial a = new Serial(), b = new Serial();
        a.openPort(0, 115200, 8, 0, 1);
        b.openPort(1, 115200, 8, 0, 1);
        a.send("ping".getBytes());
        assertEquals("ping", new String(b.recv(1000)));
        b.send("pong".getBytes());
        a.setBlock(true);
        assertEquals("pong", new String(a.recv(300)));
        // With the flag already set, recv must still return within its limit and leave the flag
        // set; Thread.interrupted checks the flag and clears it for the runner.
        Thread.currentThread().interrupt();
        a.recv(1000);
        assertEquals(true, Thread.interrupted());
        a.closePort();
        b.closePort();
        // A closed port must throw on send, unlike a never-opened one, which ignores it.
        assertThrows(IOException.class, () -> a.send("x".getBytes()));
    }

    @Test
    public void unopenedPortSendsAndReceivesNothing() throws IOException {
        Serial serial = new Serial();
        serial.send("x".getBytes());
        assertArrayEquals(new byte[0], serial.recv(0));
    }

    @Test
    public void missingNodeAndUnsupportedBaudRateAreRefused() {
        Serial serial = new Serial();
        // Only ports 0 and 1 were linked, and 12345 is not an accepted rate.
        assertThrows(IllegalArgumentException.class, () -> serial.openPort(9, 115200, 8, 0, 1));
        assertThrows(IllegalArgumentException.class, () -> serial.openPort(0, 12345, 8, 0, 1));
    }
}
