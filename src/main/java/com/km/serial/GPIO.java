/*
 * Drives a numbered GPIO pin to one of two levels and returns 0 on success or -1 on failure. When
 * the hardware is mt6763, it writes a text command to the pinctrl sysfs file. On any other
 * hardware, it calls the native EmGpio routines in order: initialise, switch the pin to output,
 * then set its level.
 */
package com.km.serial;

import android.os.Build;
import android.util.Log;

import com.mediatek.engineermode.io.EmGpio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class GPIO {
    public static int setGpio(int index, int power) {
        Log.d("TTT", String.format("setGpio %d %d", index, power));
        // The sysfs path runs only when Build.HARDWARE equals mt6763 exactly, and its early return
        // keeps the EmGpio path from also running.
        if (is6763()) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(new File("/sys/bus/platform/drivers/mediatek-pinctrl/10005000.pinctrl/mt_gpio"));
                // Any power other than 1 takes the same branch as 0, both here and in the EmGpio
                // path below.
                String cmd = String.format("set %d %s", index, power == 1 ? "011" : "010");
                fos.write(cmd.getBytes());
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return 0;
        }
        EmGpio.gpioInit();
        EmGpio.setGpioOutput(index);
        if (power == 1) {
            // Only this last call decides the result, because the booleans from gpioInit and
            // setGpioOutput are not checked.
            return EmGpio.setGpioDataHigh(index) ? 0 : -1;
        } else {
            return EmGpio.setGpioDataLow(index) ? 0 : -1;
        }
    }

    private int set6763Gpio(int index, int power) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(new File("/sys/bus/platform/drivers/mediatek-pinctrl/10005000.pinctrl/mt_gpio"));
            String cmd = String.format("set %d %s", index, power == 1 ? "011" : "010");
            fos.write(cmd.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }

    private static boolean is6763() {
        return "mt6763".equals(Build.HARDWARE);
    }
}
