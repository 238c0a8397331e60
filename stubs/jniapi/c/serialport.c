/*
 * Stand-in for the serial port part of libjniapi.so, the native library that
 * net.landevan.pos.common.platform.SerialPort loads (outside code that can't be had).
 * Drives a POSIX tty (a real port or a pty) with termios: baud rate, data bits, parity
 * (0 none, 1 odd, 2 even, 3 mark, 4 space), stop bits (1 one, 2 two, 3 one and a half),
 * flow control (0 none, 1 software, 2 hardware). Timeouts in ms: [inter-byte, read constant,
 * read multiplier, write constant, write multiplier].
 */
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <glob.h>
#include <poll.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/ioctl.h>
#include <termios.h>
#include <time.h>
#include <unistd.h>

typedef struct {
    char *port;
    int fd;
    int baud, bytesize, parity, stopbits, flow;
    int timeouts[5];
} serial_t;

#define CTX(h) ((serial_t *)(intptr_t)(h))

static long long now_ms(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec * 1000LL + ts.tv_nsec / 1000000;
}

static speed_t speed_of(int baud) {
    static const struct { int b; speed_t s; } map[] = {
        {50, B50}, {75, B75}, {110, B110}, {134, B134}, {150, B150}, {200, B200}, {300, B300},
        {600, B600}, {1200, B1200}, {1800, B1800}, {2400, B2400}, {4800, B4800}, {9600, B9600},
        {19200, B19200}, {38400, B38400}, {57600, B57600}, {115200, B115200}, {230400, B230400},
        {460800, B460800}, {500000, B500000}, {576000, B576000}, {921600, B921600},
        {1000000, B1000000}, {1152000, B1152000}, {1500000, B1500000}, {2000000, B2000000},
        {2500000, B2500000}, {3000000, B3000000}, {3500000, B3500000}, {4000000, B4000000}};
    for (size_t i = 0; i < sizeof map / sizeof map[0]; i++)
        if (map[i].b == baud) return map[i].s;
    return 0;
}

static int configure(serial_t *s) {
    struct termios t;
    if (tcgetattr(s->fd, &t) < 0) return -1;
    cfmakeraw(&t);
    t.c_cflag |= CLOCAL | CREAD;
    t.c_cflag &= ~(CSIZE | PARENB | PARODD | CSTOPB | CRTSCTS | CMSPAR);
    t.c_cflag |= s->bytesize == 5 ? CS5 : s->bytesize == 6 ? CS6 : s->bytesize == 7 ? CS7 : CS8;
    if (s->stopbits == 2 || s->stopbits == 3) t.c_cflag |= CSTOPB;
    switch (s->parity) {
        case 1: t.c_cflag |= PARENB | PARODD; break;
        case 2: t.c_cflag |= PARENB; break;
        case 3: t.c_cflag |= PARENB | PARODD | CMSPAR; break;
        case 4: t.c_cflag |= PARENB | CMSPAR; break;
    }
    t.c_iflag &= ~(IXON | IXOFF | IXANY);
    if (s->flow == 1) t.c_iflag |= IXON | IXOFF;
    if (s->flow == 2) t.c_cflag |= CRTSCTS;
    t.c_cc[VMIN] = 0;
    t.c_cc[VTIME] = 0;
    speed_t sp = speed_of(s->baud);
    if (!sp) { errno = EINVAL; return -1; }
    cfsetispeed(&t, sp);
    cfsetospeed(&t, sp);
    return tcsetattr(s->fd, TCSANOW, &t);
}

static void throw_io(JNIEnv *env, const char *what, const char *port) {
    char msg[512];
    snprintf(msg, sizeof msg, "%s %s: %s", what, port ? port : "", strerror(errno));
    jclass c = (*env)->FindClass(env, "java/io/IOException");
    if (c) (*env)->ThrowNew(env, c, msg);
}

JNIEXPORT jlong JNICALL Java_net_landevan_pos_common_platform_SerialPort_ICreate(JNIEnv *env, jobject o,
        jstring port, jint baud, jintArray timeouts, jint bytesize, jint parity, jint stopbits, jint flow) {
    (void)o;
    serial_t *s = calloc(1, sizeof(serial_t));
    const char *p = (*env)->GetStringUTFChars(env, port, NULL);
    s->port = strdup(p);
    (*env)->ReleaseStringUTFChars(env, port, p);
    s->fd = -1;
    s->baud = baud; s->bytesize = bytesize; s->parity = parity; s->stopbits = stopbits; s->flow = flow;
    if (timeouts && (*env)->GetArrayLength(env, timeouts) >= 5)
        (*env)->GetIntArrayRegion(env, timeouts, 0, 5, s->timeouts);
    return (jlong)(intptr_t)s;
}

JNIEXPORT void JNICALL Java_net_landevan_pos_common_platform_SerialPort_IOpen(JNIEnv *env, jobject o, jlong h) {
    (void)env; (void)o;
    serial_t *s = CTX(h);
    if (!s || s->fd >= 0) return;
    int fd = open(s->port, O_RDWR | O_NOCTTY | O_NONBLOCK);
    if (fd < 0) return;            /* IIsOpen reports the failure */
    s->fd = fd;
    if (configure(s) < 0) { close(fd); s->fd = -1; return; }
    fcntl(fd, F_SETFL, fcntl(fd, F_GETFL) & ~O_NONBLOCK);
}

JNIEXPORT jboolean JNICALL Java_net_landevan_pos_common_platform_SerialPort_IIsOpen(JNIEnv *env, jobject o, jlong h) {
    (void)env; (void)o;
    return CTX(h) && CTX(h)->fd >= 0;
}

JNIEXPORT void JNICALL Java_net_landevan_pos_common_platform_SerialPort_IClose(JNIEnv *env, jobject o, jlong h) {
    (void)env; (void)o;
    serial_t *s = CTX(h);
    if (s && s->fd >= 0) { close(s->fd); s->fd = -1; }
}

JNIEXPORT void JNICALL Java_net_landevan_pos_common_platform_SerialPort_IDestory(JNIEnv *env, jobject o, jlong h) {
    (void)env; (void)o;
    serial_t *s = CTX(h);
    if (!s) return;
    if (s->fd >= 0) close(s->fd);
    free(s->port);
    free(s);
}

static int wait_fd(int fd, short ev, long long ms) {
    struct pollfd p = {fd, ev, 0};
    if (ms < 0) ms = 0;
    int r;
    do r = poll(&p, 1, (int)ms); while (r < 0 && errno == EINTR);
    return r > 0 && (p.revents & ev);
}

/* blocks until size bytes arrive, the total timeout (constant + multiplier * size) passes,
   or, once bytes have come, no byte arrives within the inter-byte timeout */
JNIEXPORT jint JNICALL Java_net_landevan_pos_common_platform_SerialPort_IRead(JNIEnv *env, jobject o, jlong h,
        jbyteArray buffer, jint start, jint size) {
    (void)o;
    serial_t *s = CTX(h);
    if (!s || s->fd < 0) { throw_io(env, "read: port not open", s ? s->port : NULL); return -1; }
    if (size <= 0) return 0;
    char *buf = malloc(size);
    long long deadline = now_ms() + s->timeouts[1] + (long long)s->timeouts[2] * size;
    int got = 0;
    while (got < size) {
        long long wait = deadline - now_ms();
        if (got > 0 && s->timeouts[0] > 0 && s->timeouts[0] < wait) wait = s->timeouts[0];
        if (!wait_fd(s->fd, POLLIN, wait)) break;
        ssize_t n = read(s->fd, buf + got, size - got);
        if (n < 0 && (errno == EINTR || errno == EAGAIN)) continue;
        if (n <= 0) {
            if (got == 0) { free(buf); throw_io(env, "read", s->port); return -1; }
            break;
        }
        got += n;
    }
    (*env)->SetByteArrayRegion(env, buffer, start, got, (jbyte *)buf);
    free(buf);
    return got;
}

JNIEXPORT jint JNICALL Java_net_landevan_pos_common_platform_SerialPort_IWrite(JNIEnv *env, jobject o, jlong h,
        jbyteArray data, jint size) {
    (void)o;
    serial_t *s = CTX(h);
    if (!s || s->fd < 0) { throw_io(env, "write: port not open", s ? s->port : NULL); return 0; }
    jint len = (*env)->GetArrayLength(env, data);
    if (size > len) size = len;
    jbyte *b = (*env)->GetByteArrayElements(env, data, NULL);
    long long deadline = now_ms() + s->timeouts[3] + (long long)s->timeouts[4] * size;
    int done = 0;
    while (done < size) {
        if (!wait_fd(s->fd, POLLOUT, deadline - now_ms())) break;
        ssize_t n = write(s->fd, b + done, size - done);
        if (n < 0 && (errno == EINTR || errno == EAGAIN)) continue;
        if (n < 0) break;
        done += n;
    }
    (*env)->ReleaseByteArrayElements(env, data, b, JNI_ABORT);
    return done;
}

JNIEXPORT jint JNICALL Java_net_landevan_pos_common_platform_SerialPort_IAvailable(JNIEnv *env, jobject o, jlong h) {
    (void)env; (void)o;
    serial_t *s = CTX(h);
    int n = 0;
    if (!s || s->fd < 0 || ioctl(s->fd, FIONREAD, &n) < 0) return -1;
    return n;
}

JNIEXPORT void JNICALL Java_net_landevan_pos_common_platform_SerialPort_IFlush(JNIEnv *env, jobject o, jlong h) {
    (void)env; (void)o;
    serial_t *s = CTX(h);
    if (s && s->fd >= 0) tcdrain(s->fd);
}

JNIEXPORT void JNICALL Java_net_landevan_pos_common_platform_SerialPort_ISetTimeout(JNIEnv *env, jobject o, jlong h,
        jintArray timeouts) {
    (void)o;
    serial_t *s = CTX(h);
    if (s && timeouts && (*env)->GetArrayLength(env, timeouts) >= 5)
        (*env)->GetIntArrayRegion(env, timeouts, 0, 5, s->timeouts);
}

/* waits up to the read timeout for data */
JNIEXPORT jboolean JNICALL Java_net_landevan_pos_common_platform_SerialPort_IWaitReadable(JNIEnv *env, jobject o, jlong h) {
    (void)env; (void)o;
    serial_t *s = CTX(h);
    return s && s->fd >= 0 && wait_fd(s->fd, POLLIN, s->timeouts[1]);
}

/* sleeps for the time count bytes take on the line */
JNIEXPORT void JNICALL Java_net_landevan_pos_common_platform_SerialPort_IWaitByteTimes(JNIEnv *env, jobject o, jlong h, jint count) {
    (void)env; (void)o;
    serial_t *s = CTX(h);
    if (!s || s->baud <= 0 || count <= 0) return;
    int bits = 1 + (s->bytesize ? s->bytesize : 8) + (s->parity ? 1 : 0) + (s->stopbits == 2 ? 2 : 1);
    long long us = (long long)count * bits * 1000000LL / s->baud;
    struct timespec ts = {us / 1000000, (us % 1000000) * 1000};
    nanosleep(&ts, NULL);
}

/* "port\tdescription\thardware id\tdriver" for each serial device node */
JNIEXPORT jobjectArray JNICALL Java_net_landevan_pos_common_platform_SerialPort_IGetPorts(JNIEnv *env, jobject o) {
    (void)o;
    static const char *pats[] = {"/dev/ttyS*", "/dev/ttyUSB*", "/dev/ttyACM*", "/dev/ttyAMA*", "/dev/rfcomm*"};
    glob_t g;
    memset(&g, 0, sizeof g);
    for (size_t i = 0; i < sizeof pats / sizeof pats[0]; i++)
        glob(pats[i], i ? GLOB_APPEND : 0, NULL, &g);
    jclass sc = (*env)->FindClass(env, "java/lang/String");
    jobjectArray arr = (*env)->NewObjectArray(env, (jsize)g.gl_pathc, sc, NULL);
    for (size_t i = 0; i < g.gl_pathc; i++) {
        const char *dev = g.gl_pathv[i];
        const char *base = strrchr(dev, '/') + 1;
        char link[512], path[300], driver[256] = "n/a", hwid[256] = "n/a";
        snprintf(path, sizeof path, "/sys/class/tty/%s/device/driver", base);
        ssize_t n = readlink(path, link, sizeof link - 1);
        if (n > 0) { link[n] = 0; snprintf(driver, sizeof driver, "%s", strrchr(link, '/') + 1); }
        snprintf(path, sizeof path, "/sys/class/tty/%s/device", base);
        n = readlink(path, link, sizeof link - 1);
        if (n > 0) { link[n] = 0; snprintf(hwid, sizeof hwid, "%s", strrchr(link, '/') + 1); }
        char line[1200];
        snprintf(line, sizeof line, "%s\t%s\t%s\t%s", dev, base, hwid, driver);
        jstring js = (*env)->NewStringUTF(env, line);
        (*env)->SetObjectArrayElement(env, arr, (jsize)i, js);
        (*env)->DeleteLocalRef(env, js);
    }
    globfree(&g);
    return arr;
}
