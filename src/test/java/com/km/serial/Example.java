package com.km.serial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The README's example: sends text on a port, prints what comes back, then sets a GPIO pin. */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        // Sends Android Log output to the console.
        ShadowLog.stream = System.out;
        Serial serial = new Serial();
        // Port, text, pin and level come only from the -Ddevice, -Dtext, -Dgpio and -Dlevel system
        // properties, none of which has a default.
        serial.openPort(Integer.getInteger("device"), 115200, 8, 0, 1);
        serial.send(System.getProperty("text").getBytes());
        System.out.println("recv: " + new String(serial.recv(500)));
        serial.closePort();
        System.out.println("setGpio: " + GPIO.setGpio(Integer.getInteger("gpio"), Integer.getInteger("level")));
    }
}
