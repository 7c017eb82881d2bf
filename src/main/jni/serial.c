/*
 * The native open and close of com.km.serial.Serial: a UART node set up in raw mode with termios.
 */
#include <jni.h>
#include <fcntl.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <termios.h>
#include <unistd.h>

#define RATE(n) {n, B##n}

static const struct {
    int rate;
    speed_t speed;
} rates[] = {
    RATE(50), RATE(75), RATE(110), RATE(134), RATE(150), RATE(200), RATE(300), RATE(600),
    RATE(1200), RATE(1800), RATE(2400), RATE(4800), RATE(9600), RATE(19200), RATE(38400),
    RATE(57600), RATE(115200), RATE(230400), RATE(460800), RATE(500000), RATE(576000),
    RATE(921600), RATE(1000000), RATE(1152000), RATE(1500000), RATE(2000000), RATE(2500000),
    RATE(3000000), RATE(3500000), RATE(4000000),
};

static const tcflag_t sizes[] = {CS5, CS6, CS7, CS8};

/* The int field of java.io.FileDescriptor: "descriptor" on Android, "fd" on the JVM. */
static jfieldID fd_field(JNIEnv *env, jclass cls) {
    jfieldID field = (*env)->GetFieldID(env, cls, "descriptor", "I");
    if (field == NULL) {
        (*env)->ExceptionClear(env);
        field = (*env)->GetFieldID(env, cls, "fd", "I");
    }
    return field;
}

static jobject fail(JNIEnv *env, int fd, const char *format, ...) {
    char msg[512];
    va_list args;
    va_start(args, format);
    vsnprintf(msg, sizeof msg, format, args);
    va_end(args);
    if (fd >= 0) {
        close(fd);
    }
    (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalArgumentException"), msg);
    return NULL;
}

JNIEXPORT jobject JNICALL Java_com_km_serial_Serial_open(JNIEnv *env, jclass clazz, jint device,
        jint baudrate, jint databits, jint parity, jint stopbits) {
    const char *prefix = getenv("SERIAL_TTY");
    char path[512];
    speed_t speed = 0;
    struct termios cfg;
    size_t i;
    int fd;
    jclass cls;
    jobject result;

    for (i = 0; i < sizeof rates / sizeof rates[0]; i++) {
        if (rates[i].rate == baudrate) {
            speed = rates[i].speed;
        }
    }
    if (speed == 0) {
        return fail(env, -1, "unsupported baud rate %d", baudrate);
    }
    if (databits < 5 || databits > 8 || parity < 0 || parity > 2 || stopbits < 1 || stopbits > 2) {
        return fail(env, -1, "unsupported data bits %d, parity %d or stop bits %d", databits, parity, stopbits);
    }

    snprintf(path, sizeof path, "%s%d", prefix != NULL ? prefix : "/dev/ttyMT", device);
    fd = open(path, O_RDWR | O_NOCTTY);
    if (fd < 0 || tcgetattr(fd, &cfg) != 0) {
        return fail(env, fd, "cannot open serial port %s", path);
    }
    cfmakeraw(&cfg);
    cfsetispeed(&cfg, speed);
    cfsetospeed(&cfg, speed);
    cfg.c_cflag &= ~(CSIZE | PARENB | PARODD | CSTOPB);
    cfg.c_cflag |= CLOCAL | CREAD | sizes[databits - 5] | (parity ? PARENB : 0) | (parity == 1 ? PARODD : 0)
            | (stopbits == 2 ? CSTOPB : 0);
    if (tcsetattr(fd, TCSANOW, &cfg) != 0) {
        return fail(env, fd, "cannot configure serial port %s", path);
    }

    cls = (*env)->FindClass(env, "java/io/FileDescriptor");
    result = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    (*env)->SetIntField(env, result, fd_field(env, cls), fd);
    return result;
}

JNIEXPORT void JNICALL Java_com_km_serial_Serial_close(JNIEnv *env, jobject thiz) {
    jfieldID mFd = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "mFd", "Ljava/io/FileDescriptor;");
    jobject descriptor = (*env)->GetObjectField(env, thiz, mFd);
    jfieldID field = fd_field(env, (*env)->GetObjectClass(env, descriptor));

    close((*env)->GetIntField(env, descriptor, field));
    (*env)->SetIntField(env, descriptor, field, -1);
}
