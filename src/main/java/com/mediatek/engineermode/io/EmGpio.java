/*
 * Declares native GPIO calls from the em_gpio_jni library, which loads when the class initialises;
 * each call reports success as a boolean.
 */
package com.mediatek.engineermode.io;

public class EmGpio {

    static {
        System.loadLibrary("em_gpio_jni");
    }

    public static native boolean gpioInit();

    public static native boolean setGpioOutput(int offset);

    public static native boolean setGpioDataHigh(int offset);

    public static native boolean setGpioDataLow(int offset);

    public static native boolean gpioUnInit();

}
