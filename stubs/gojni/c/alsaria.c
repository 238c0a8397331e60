/*
 * Stand-in for libgojni.so, the native half of the gomobile binding alsaria/Alsaria.java
 * (outside code that can't be had). Only the natives the app calls:
 *  - startup keeps the Callbacks object and logs through it;
 *  - scaleStart/Read/Stop: a reader thread on the scale's tty (9600 8N1, raw) keeps the last
 *    line it sent; with confirmWeight a weight counts only once it came twice in a row;
 *  - bettingStart/Read/Stop: readers on each given tty ("a,b"); bettingRead returns what came
 *    since the last read;
 *  - receiptToBitmap/receiptToEscPos: the markup's text (tags dropped, <LF> and newlines break
 *    lines, <CENTER>/<RIGHT>/<LEFT> align) drawn with a 5x7 font into a 1-bit PNG.
 */
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <poll.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <termios.h>
#include <unistd.h>

static JavaVM *vm;
static jobject callbacks;          /* global ref to alsaria.Callbacks */

static void go_log(JNIEnv *env, const char *fmt, const char *arg) {
    if (!callbacks) return;
    char msg[512];
    snprintf(msg, sizeof msg, fmt, arg);
    jclass c = (*env)->GetObjectClass(env, callbacks);
    jmethodID m = (*env)->GetMethodID(env, c, "log", "(JLjava/lang/String;)V");
    jstring s = (*env)->NewStringUTF(env, msg);
    if (m) (*env)->CallVoidMethod(env, callbacks, m, (jlong)0, s);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    (*env)->DeleteLocalRef(env, s);
    (*env)->DeleteLocalRef(env, c);
}

JNIEXPORT void JNICALL Java_alsaria_Alsaria__1init(JNIEnv *env, jclass c) {
    (void)c;
    (*env)->GetJavaVM(env, &vm);
}

JNIEXPORT void JNICALL Java_alsaria_Alsaria_startup(JNIEnv *env, jclass c, jobject cb) {
    (void)c;
    if (callbacks) (*env)->DeleteGlobalRef(env, callbacks);
    callbacks = cb ? (*env)->NewGlobalRef(env, cb) : NULL;
    go_log(env, "alsaria started%s", "");
}

/* ---- serial readers ---- */

#define MAXPORTS 8
typedef struct {
    pthread_mutex_t lock;
    pthread_t thread;
    int running;
    int fds[MAXPORTS], nfds;
    char line[MAXPORTS][256]; int linelen[MAXPORTS];
    char last[256], prev[256];     /* scale: the last two complete lines */
    char *got; size_t gotlen;      /* betting: all bytes since the last read */
} reader_t;

static reader_t scale = {PTHREAD_MUTEX_INITIALIZER, 0, 0, {0}, 0, {{0}}, {0}, {0}, {0}, NULL, 0};
static reader_t betting = {PTHREAD_MUTEX_INITIALIZER, 0, 0, {0}, 0, {{0}}, {0}, {0}, {0}, NULL, 0};
static int scale_confirm;

static int open_tty(const char *port) {
    int fd = open(port, O_RDWR | O_NOCTTY | O_NONBLOCK);
    if (fd < 0) return -1;
    struct termios t;
    if (tcgetattr(fd, &t) == 0) {
        cfmakeraw(&t);
        t.c_cflag |= CLOCAL | CREAD;
        cfsetispeed(&t, B9600);
        cfsetospeed(&t, B9600);
        tcsetattr(fd, TCSANOW, &t);
    }
    return fd;
}

static void *read_loop(void *arg) {
    reader_t *r = arg;
    struct pollfd p[MAXPORTS];
    for (;;) {
        pthread_mutex_lock(&r->lock);
        int run = r->running, n = r->nfds;
        for (int i = 0; i < n; i++) { p[i].fd = r->fds[i]; p[i].events = POLLIN; }
        pthread_mutex_unlock(&r->lock);
        if (!run) break;
        if (poll(p, n, 100) <= 0) continue;
        for (int i = 0; i < n; i++) {
            if (!(p[i].revents & POLLIN)) continue;
            char buf[256];
            ssize_t k = read(p[i].fd, buf, sizeof buf);
            if (k <= 0) continue;
            pthread_mutex_lock(&r->lock);
            r->got = realloc(r->got, r->gotlen + k + 1);
            memcpy(r->got + r->gotlen, buf, k);
            r->gotlen += k;
            r->got[r->gotlen] = 0;
            for (ssize_t j = 0; j < k; j++) {
                char ch = buf[j];
                if (ch == '\r' || ch == '\n' || ch == 3) {
                    if (r->linelen[i] == 0) continue;
                    r->line[i][r->linelen[i]] = 0;
                    strcpy(r->prev, r->last);
                    snprintf(r->last, sizeof r->last, "%s", r->line[i]);
                    r->linelen[i] = 0;
                } else if (ch != 2 && r->linelen[i] < 255) {
                    r->line[i][r->linelen[i]++] = ch;
                }
            }
            pthread_mutex_unlock(&r->lock);
        }
    }
    return NULL;
}

static void reader_stop(reader_t *r) {
    pthread_mutex_lock(&r->lock);
    int was = r->running;
    r->running = 0;
    pthread_mutex_unlock(&r->lock);
    if (was) pthread_join(r->thread, NULL);
    for (int i = 0; i < r->nfds; i++) close(r->fds[i]);
    r->nfds = 0;
    r->last[0] = r->prev[0] = 0;
    memset(r->linelen, 0, sizeof r->linelen);
    free(r->got); r->got = NULL; r->gotlen = 0;
}

/* opens each port of the list (separated by , ; or space); true when at least one opened */
static jboolean reader_start(JNIEnv *env, reader_t *r, jstring ports) {
    reader_stop(r);
    if (!ports) return JNI_FALSE;
    const char *s = (*env)->GetStringUTFChars(env, ports, NULL);
    char *list = strdup(s), *save = NULL;
    (*env)->ReleaseStringUTFChars(env, ports, s);
    for (char *tok = strtok_r(list, ",; ", &save); tok && r->nfds < MAXPORTS; tok = strtok_r(NULL, ",; ", &save)) {
        int fd = open_tty(tok);
        if (fd >= 0) { r->fds[r->nfds++] = fd; go_log(env, "serial port %s opened", tok); }
        else go_log(env, "cannot open serial port %s", tok);
    }
    free(list);
    if (!r->nfds) return JNI_FALSE;
    r->running = 1;
    pthread_create(&r->thread, NULL, read_loop, r);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_alsaria_Alsaria_scaleStart(JNIEnv *env, jclass c, jstring port, jboolean confirm) {
    (void)c;
    scale_confirm = confirm;
    return reader_start(env, &scale, port);
}

JNIEXPORT jstring JNICALL Java_alsaria_Alsaria_scaleRead(JNIEnv *env, jclass c) {
    (void)c;
    char w[256];
    pthread_mutex_lock(&scale.lock);
    int ok = !scale_confirm || strcmp(scale.last, scale.prev) == 0;
    snprintf(w, sizeof w, "%s", ok ? scale.last : "");
    pthread_mutex_unlock(&scale.lock);
    /* trim the padding scales put around the figure */
    char *b = w;
    while (*b == ' ') b++;
    for (size_t n = strlen(b); n && b[n - 1] == ' '; n--) b[n - 1] = 0;
    return (*env)->NewStringUTF(env, b);
}

JNIEXPORT void JNICALL Java_alsaria_Alsaria_scaleStop(JNIEnv *env, jclass c) {
    (void)env; (void)c;
    reader_stop(&scale);
}

JNIEXPORT jboolean JNICALL Java_alsaria_Alsaria_bettingStart(JNIEnv *env, jclass c, jstring ports) {
    (void)c;
    return reader_start(env, &betting, ports);
}

JNIEXPORT jstring JNICALL Java_alsaria_Alsaria_bettingRead(JNIEnv *env, jclass c) {
    (void)c;
    pthread_mutex_lock(&betting.lock);
    char *got = betting.got ? betting.got : strdup("");
    betting.got = NULL;
    betting.gotlen = 0;
    pthread_mutex_unlock(&betting.lock);
    size_t n = strlen(got);
    while (n && (got[n - 1] == '\r' || got[n - 1] == '\n')) got[--n] = 0;
    jstring s = (*env)->NewStringUTF(env, got);
    free(got);
    return s;
}

JNIEXPORT void JNICALL Java_alsaria_Alsaria_bettingStop(JNIEnv *env, jclass c) {
    (void)env; (void)c;
    reader_stop(&betting);
}

/* ---- receipt rendering ---- */

static const unsigned char font5x7[95][5] = {
    {0x00,0x00,0x00,0x00,0x00},{0x00,0x00,0x5F,0x00,0x00},{0x00,0x07,0x00,0x07,0x00},{0x14,0x7F,0x14,0x7F,0x14},
    {0x24,0x2A,0x7F,0x2A,0x12},{0x23,0x13,0x08,0x64,0x62},{0x36,0x49,0x55,0x22,0x50},{0x00,0x05,0x03,0x00,0x00},
    {0x00,0x1C,0x22,0x41,0x00},{0x00,0x41,0x22,0x1C,0x00},{0x08,0x2A,0x1C,0x2A,0x08},{0x08,0x08,0x3E,0x08,0x08},
    {0x00,0x50,0x30,0x00,0x00},{0x08,0x08,0x08,0x08,0x08},{0x00,0x60,0x60,0x00,0x00},{0x20,0x10,0x08,0x04,0x02},
    {0x3E,0x51,0x49,0x45,0x3E},{0x00,0x42,0x7F,0x40,0x00},{0x42,0x61,0x51,0x49,0x46},{0x21,0x41,0x45,0x4B,0x31},
    {0x18,0x14,0x12,0x7F,0x10},{0x27,0x45,0x45,0x45,0x39},{0x3C,0x4A,0x49,0x49,0x30},{0x01,0x71,0x09,0x05,0x03},
    {0x36,0x49,0x49,0x49,0x36},{0x06,0x49,0x49,0x29,0x1E},{0x00,0x36,0x36,0x00,0x00},{0x00,0x56,0x36,0x00,0x00},
    {0x08,0x14,0x22,0x41,0x00},{0x14,0x14,0x14,0x14,0x14},{0x00,0x41,0x22,0x14,0x08},{0x02,0x01,0x51,0x09,0x06},
    {0x32,0x49,0x79,0x41,0x3E},{0x7E,0x11,0x11,0x11,0x7E},{0x7F,0x49,0x49,0x49,0x36},{0x3E,0x41,0x41,0x41,0x22},
    {0x7F,0x41,0x41,0x22,0x1C},{0x7F,0x49,0x49,0x49,0x41},{0x7F,0x09,0x09,0x01,0x01},{0x3E,0x41,0x41,0x51,0x32},
    {0x7F,0x08,0x08,0x08,0x7F},{0x00,0x41,0x7F,0x41,0x00},{0x20,0x40,0x41,0x3F,0x01},{0x7F,0x08,0x14,0x22,0x41},
    {0x7F,0x40,0x40,0x40,0x40},{0x7F,0x02,0x04,0x02,0x7F},{0x7F,0x04,0x08,0x10,0x7F},{0x3E,0x41,0x41,0x41,0x3E},
    {0x7F,0x09,0x09,0x09,0x06},{0x3E,0x41,0x51,0x21,0x5E},{0x7F,0x09,0x19,0x29,0x46},{0x46,0x49,0x49,0x49,0x31},
    {0x01,0x01,0x7F,0x01,0x01},{0x3F,0x40,0x40,0x40,0x3F},{0x1F,0x20,0x40,0x20,0x1F},{0x7F,0x20,0x18,0x20,0x7F},
    {0x63,0x14,0x08,0x14,0x63},{0x03,0x04,0x78,0x04,0x03},{0x61,0x51,0x49,0x45,0x43},{0x00,0x00,0x7F,0x41,0x41},
    {0x02,0x04,0x08,0x10,0x20},{0x41,0x41,0x7F,0x00,0x00},{0x04,0x02,0x01,0x02,0x04},{0x40,0x40,0x40,0x40,0x40},
    {0x00,0x01,0x02,0x04,0x00},{0x20,0x54,0x54,0x54,0x78},{0x7F,0x48,0x44,0x44,0x38},{0x38,0x44,0x44,0x44,0x20},
    {0x38,0x44,0x44,0x48,0x7F},{0x38,0x54,0x54,0x54,0x18},{0x08,0x7E,0x09,0x01,0x02},{0x08,0x14,0x54,0x54,0x3C},
    {0x7F,0x08,0x04,0x04,0x78},{0x00,0x44,0x7D,0x40,0x00},{0x20,0x40,0x44,0x3D,0x00},{0x00,0x7F,0x10,0x28,0x44},
    {0x00,0x41,0x7F,0x40,0x00},{0x7C,0x04,0x18,0x04,0x78},{0x7C,0x08,0x04,0x04,0x78},{0x38,0x44,0x44,0x44,0x38},
    {0x7C,0x14,0x14,0x14,0x08},{0x08,0x14,0x14,0x18,0x7C},{0x7C,0x08,0x04,0x04,0x08},{0x48,0x54,0x54,0x54,0x20},
    {0x04,0x3F,0x44,0x40,0x20},{0x3C,0x40,0x40,0x20,0x7C},{0x1C,0x20,0x40,0x20,0x1C},{0x3C,0x40,0x30,0x40,0x3C},
    {0x44,0x28,0x10,0x28,0x44},{0x0C,0x50,0x50,0x50,0x3C},{0x44,0x64,0x54,0x4C,0x44},{0x00,0x08,0x36,0x41,0x00},
    {0x00,0x00,0x7F,0x00,0x00},{0x00,0x41,0x36,0x08,0x00},{0x10,0x08,0x08,0x10,0x08}};

/* Latin-1 letters U+00C0..U+00FF drawn as their base letter */
static const char latin1_base[] = "AAAAAAACEEEEIIIIDNOOOOOxOUUUUYTsaaaaaaaceeeeiiiidnooooo/ouuuuyty";

typedef struct { char *text; int align; } line_t;

/* splits the markup into lines of at most cols characters (one byte per character) */
static int layout(const char *src, int cols, line_t **out) {
    int cap = 16, n = 0, align = 0;
    line_t *lines = malloc(sizeof(line_t) * cap);
    char *cur = malloc(cols + 1);
    int len = 0;
#define FLUSH() do { if (n == cap) lines = realloc(lines, sizeof(line_t) * (cap *= 2)); \
        cur[len] = 0; lines[n].text = strdup(cur); lines[n].align = align; n++; len = 0; } while (0)
    for (const unsigned char *p = (const unsigned char *)src; *p; ) {
        if (*p == '<') {
            const unsigned char *e = (const unsigned char *)strchr((const char *)p, '>');
            if (e) {
                char tag[32];
                size_t tl = e - p - 1 < 31 ? (size_t)(e - p - 1) : 31;
                memcpy(tag, p + 1, tl);
                tag[tl] = 0;
                if (!strcasecmp(tag, "LF") || !strcasecmp(tag, "br") || !strcasecmp(tag, "br/")) FLUSH();
                else if (!strcasecmp(tag, "CENTER")) align = 1;
                else if (!strcasecmp(tag, "RIGHT")) align = 2;
                else if (!strcasecmp(tag, "LEFT")) align = 0;
                p = e + 1;
                continue;
            }
        }
        if (*p == '\n') { FLUSH(); p++; continue; }
        char ch;
        if (*p == '&') {
            if (!strncmp((const char *)p, "&lt;", 4)) { ch = '<'; p += 4; }
            else if (!strncmp((const char *)p, "&gt;", 4)) { ch = '>'; p += 4; }
            else if (!strncmp((const char *)p, "&amp;", 5)) { ch = '&'; p += 5; }
            else { ch = '&'; p++; }
        } else if (*p < 0x80) {
            ch = *p < 0x20 ? ' ' : (char)*p;
            p++;
            if (ch == ' ' && p[-1] == '\r') continue;
        } else {
            unsigned cp = 0; int extra = *p >= 0xF0 ? 3 : *p >= 0xE0 ? 2 : 1;
            cp = *p & (0x3F >> extra);
            p++;
            for (int i = 0; i < extra && (*p & 0xC0) == 0x80; i++, p++) cp = (cp << 6) | (*p & 0x3F);
            ch = cp >= 0xC0 && cp <= 0xFF ? latin1_base[cp - 0xC0] : '?';
        }
        if (len == cols) FLUSH();
        cur[len++] = ch;
    }
    if (len) FLUSH();
#undef FLUSH
    free(cur);
    *out = lines;
    return n;
}

static uint32_t crc_table[256];

static uint32_t crc32_of(const unsigned char *b, size_t n, uint32_t c) {
    if (!crc_table[1])
        for (uint32_t i = 0; i < 256; i++) {
            uint32_t v = i;
            for (int k = 0; k < 8; k++) v = v & 1 ? 0xEDB88320u ^ (v >> 1) : v >> 1;
            crc_table[i] = v;
        }
    c = ~c;
    for (size_t i = 0; i < n; i++) c = crc_table[(c ^ b[i]) & 0xFF] ^ (c >> 8);
    return ~c;
}

static unsigned char *put32(unsigned char *o, uint32_t v) {
    o[0] = v >> 24; o[1] = v >> 16; o[2] = v >> 8; o[3] = v;
    return o + 4;
}

static unsigned char *chunk(unsigned char *o, const char *type, const unsigned char *data, uint32_t len) {
    o = put32(o, len);
    memcpy(o, type, 4);
    if (len) memcpy(o + 4, data, len);
    uint32_t c = crc32_of(o, len + 4, 0);
    o += 4 + len;
    return put32(o, c);
}

/* 1-bit grayscale PNG (0 black, 1 white) with stored (uncompressed) deflate blocks */
static unsigned char *png_encode(const unsigned char *rows, int w, int h, size_t *outlen) {
    size_t stride = (w + 7) / 8 + 1, raw = stride * h;
    size_t blocks = raw / 65535 + 1;
    size_t zlen = 2 + raw + blocks * 5 + 4;
    unsigned char *z = malloc(zlen), *zo = z;
    *zo++ = 0x78; *zo++ = 0x01;
    uint32_t a = 1, b = 0;
    for (size_t off = 0; off < raw || off == 0; ) {
        size_t n = raw - off > 65535 ? 65535 : raw - off;
        *zo++ = off + n >= raw;
        *zo++ = n & 0xFF; *zo++ = n >> 8; *zo++ = ~n & 0xFF; *zo++ = (~n >> 8) & 0xFF;
        memcpy(zo, rows + off, n);
        for (size_t i = 0; i < n; i++) { a = (a + rows[off + i]) % 65521; b = (b + a) % 65521; }
        zo += n; off += n;
        if (off >= raw) break;
    }
    zo = put32(zo, (b << 16) | a);
    zlen = zo - z;
    unsigned char *png = malloc(zlen + 64), *o = png;
    memcpy(o, "\x89PNG\r\n\x1a\n", 8); o += 8;
    unsigned char ihdr[13];
    put32(ihdr, w); put32(ihdr + 4, h);
    ihdr[8] = 1; ihdr[9] = 0; ihdr[10] = 0; ihdr[11] = 0; ihdr[12] = 0;
    o = chunk(o, "IHDR", ihdr, 13);
    o = chunk(o, "IDAT", z, (uint32_t)zlen);
    o = chunk(o, "IEND", NULL, 0);
    free(z);
    *outlen = o - png;
    return png;
}

/* width: dots when it is 200 or more, otherwise millimetres at 8 dots/mm; cpi > 1 sets the
   character pitch, otherwise 12 dots a character (48 on 576 dots) */
static jbyteArray render(JNIEnv *env, jstring markup, jlong width, jlong cpi) {
    if (!markup) return NULL;
    int w = width >= 200 ? (int)width : (int)width * 8;
    if (w < 48 || w > 4096) return NULL;
    int cell = cpi > 1 ? (int)(203 / cpi) : 12;
    if (cell < 6) cell = 6;
    int scale = cell / 6, lineh = 9 * scale, margin = 8;
    int cols = w / cell;
    const char *src = (*env)->GetStringUTFChars(env, markup, NULL);
    line_t *lines;
    int n = layout(src, cols, &lines);
    (*env)->ReleaseStringUTFChars(env, markup, src);
    int h = n * lineh + 2 * margin;
    size_t stride = (w + 7) / 8 + 1;
    unsigned char *rows = malloc(stride * h);
    memset(rows, 0xFF, stride * h);
    for (int y = 0; y < h; y++) rows[y * stride] = 0;     /* filter byte */
    for (int i = 0; i < n; i++) {
        int len = (int)strlen(lines[i].text);
        int x0 = lines[i].align == 1 ? (w - len * cell) / 2 : lines[i].align == 2 ? w - len * cell : 0;
        for (int k = 0; k < len; k++) {
            unsigned char ch = (unsigned char)lines[i].text[k];
            const unsigned char *g = font5x7[(ch >= 32 && ch < 127 ? ch : '?') - 32];
            for (int col = 0; col < 5; col++)
                for (int row = 0; row < 7; row++) {
                    if (!(g[col] >> row & 1)) continue;
                    for (int dy = 0; dy < scale; dy++)
                        for (int dx = 0; dx < scale; dx++) {
                            int x = x0 + k * cell + col * scale + dx, y = margin + i * lineh + row * scale + dy;
                            if (x >= 0 && x < w) rows[y * stride + 1 + x / 8] &= ~(0x80 >> (x % 8));
                        }
                }
        }
        free(lines[i].text);
    }
    free(lines);
    size_t plen;
    unsigned char *png = png_encode(rows, w, h, &plen);
    free(rows);
    jbyteArray arr = (*env)->NewByteArray(env, (jsize)plen);
    (*env)->SetByteArrayRegion(env, arr, 0, (jsize)plen, (jbyte *)png);
    free(png);
    return arr;
}

JNIEXPORT jbyteArray JNICALL Java_alsaria_Alsaria_receiptToBitmap(JNIEnv *env, jclass c, jstring xml, jlong width,
        jlong cpi, jbyteArray options) {
    (void)c; (void)options;
    return render(env, xml, width, cpi);
}

/* the app decodes this result as an image too (GraphicsReceipt.createBitmap2) */
JNIEXPORT jbyteArray JNICALL Java_alsaria_Alsaria_receiptToEscPos(JNIEnv *env, jclass c, jstring xml, jlong width,
        jlong cpi, jbyteArray options) {
    (void)c; (void)options;
    return render(env, xml, width, cpi);
}
