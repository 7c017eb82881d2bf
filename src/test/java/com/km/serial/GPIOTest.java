/*
 * Checks the status GPIO.setGpio returns: 0 for driving pin 5 high then low on default hardware,
 * and -1 both for pin 256 and for pin 5 once the hardware reports mt6763.
 */
package com.km.serial;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class GPIOTest {
    @Test
    public void setsPinHighThenLowThroughEmGpio() {
        assertEquals(0, GPIO.setGpio(5, 1));
        assertEquals(0, GPIO.setGpio(5, 0));
    }

    @Test
    public void pinOutOfRangeFails() {
        assertEquals(-1, GPIO.setGpio(256, 1));
    }

    @Test
    public void mt6763WritesTheSysfsNodeThatThisMachineLacks() {
        // Robolectric resets shadowed Build values between tests, so this hardware name affects
        // only this case.
        ShadowBuild.setHardware("mt6763");
        assertEquals(-1, GPIO.setGpio(5, 1));
    }
}
