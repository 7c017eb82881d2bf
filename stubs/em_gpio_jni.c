/*
 * Stand-in for the device's libem_gpio_jni.so, MediaTek's EngineerMode GPIO library that ships
 * with the firmware: pins kept in memory, each level set printed to stderr.
 */
#include <jni.h>
#include <stdio.h>

#define PINS 256

static int opened;
static char output[PINS], high[PINS];

static jboolean usable(jint pin) {
    return opened && pin >= 0 && pin < PINS;
}

static jboolean set_level(jint pin, int level) {
    if (!usable(pin) || !output[pin]) {
        return JNI_FALSE;
    }
    high[pin] = level;
    fprintf(stderr, "GPIO %d %s\n", pin, level ? "high" : "low");
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_mediatek_engineermode_io_EmGpio_gpioInit(JNIEnv *env, jclass clazz) {
    return opened = JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_mediatek_engineermode_io_EmGpio_gpioUnInit(JNIEnv *env, jclass clazz) {
    jboolean was = opened;
    opened = 0;
    return was;
}

JNIEXPORT jboolean JNICALL Java_com_mediatek_engineermode_io_EmGpio_setGpioOutput(JNIEnv *env, jclass clazz, jint pin) {
    return usable(pin) && (output[pin] = 1);
}

JNIEXPORT jboolean JNICALL Java_com_mediatek_engineermode_io_EmGpio_setGpioDataHigh(JNIEnv *env, jclass clazz, jint pin) {
    return set_level(pin, 1);
}

JNIEXPORT jboolean JNICALL Java_com_mediatek_engineermode_io_EmGpio_setGpioDataLow(JNIEnv *env, jclass clazz, jint pin) {
    return set_level(pin, 0);
}
