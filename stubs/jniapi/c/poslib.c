/*
 * Stand-in for the POS engine part of libjniapi.so, the native library that
 * net.landevan.poslib.PosLib loads (outside code that can't be had; the engine is not here).
 * A plain engine: init takes the database path (its folder must exist), apicall reads the
 * command's "cmd" and passes the app-side commands (save_transaction, order_number,
 * print_string, eft, eft_abort, cash_drawer) to PosLib.process_cmd, as the engine calls the app,
 * answering {"cmd":...,"result":<the app's answer>}.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

typedef struct { char *dbpath; } engine_t;

JNIEXPORT jstring JNICALL Java_net_landevan_poslib_PosLib_hello(JNIEnv *env, jobject o, jstring input) {
    (void)o;
    const char *s = (*env)->GetStringUTFChars(env, input, NULL);
    char buf[512];
    snprintf(buf, sizeof buf, "Hello, %s", s);
    (*env)->ReleaseStringUTFChars(env, input, s);
    return (*env)->NewStringUTF(env, buf);
}

JNIEXPORT jlong JNICALL Java_net_landevan_poslib_PosLib_init(JNIEnv *env, jobject o, jstring dbpath) {
    (void)o;
    const char *s = (*env)->GetStringUTFChars(env, dbpath, NULL);
    char *dir = strdup(s);
    (*env)->ReleaseStringUTFChars(env, dbpath, s);
    char *slash = strrchr(dir, '/');
    struct stat st;
    int ok = slash ? (*slash = 0, stat(*dir ? dir : "/", &st) == 0 && S_ISDIR(st.st_mode)) : 1;
    free(dir);
    if (!ok) return 0;
    engine_t *e = calloc(1, sizeof(engine_t));
    s = (*env)->GetStringUTFChars(env, dbpath, NULL);
    e->dbpath = strdup(s);
    (*env)->ReleaseStringUTFChars(env, dbpath, s);
    return (jlong)(intptr_t)e;
}

JNIEXPORT void JNICALL Java_net_landevan_poslib_PosLib_dispose(JNIEnv *env, jobject o, jlong ptr) {
    (void)env; (void)o;
    engine_t *e = (engine_t *)(intptr_t)ptr;
    if (!e) return;
    free(e->dbpath);
    free(e);
}

/* the string value of "cmd" in a JSON object, or "" */
static void cmd_of(const char *json, char *out, size_t n) {
    out[0] = 0;
    const char *k = strstr(json, "\"cmd\"");
    if (!k) return;
    k = strchr(k + 5, ':');
    if (!k) return;
    while (*++k == ' ') ;
    if (*k != '"') return;
    size_t i = 0;
    for (k++; *k && *k != '"' && i + 1 < n; k++) out[i++] = *k;
    out[i] = 0;
}

static char *json_quote(const char *s) {
    char *o = malloc(strlen(s) * 6 + 3), *p = o;
    *p++ = '"';
    for (; *s; s++) {
        unsigned char c = (unsigned char)*s;
        if (c == '"' || c == '\\') { *p++ = '\\'; *p++ = c; }
        else if (c < 0x20) p += sprintf(p, "\\u%04x", c);
        else *p++ = c;
    }
    *p++ = '"';
    *p = 0;
    return o;
}

JNIEXPORT jstring JNICALL Java_net_landevan_poslib_PosLib_apicall(JNIEnv *env, jobject o, jlong ptr, jstring input) {
    static const char *app_cmds[] = {"save_transaction", "order_number", "print_string", "eft", "eft_abort", "cash_drawer"};
    if (!ptr) return (*env)->NewStringUTF(env, "{\"error\":\"not initialized\"}");
    const char *in = (*env)->GetStringUTFChars(env, input, NULL);
    char cmd[64];
    cmd_of(in, cmd, sizeof cmd);
    (*env)->ReleaseStringUTFChars(env, input, in);
    char *qcmd = json_quote(cmd), *res = NULL, *out;
    int known = !strcmp(cmd, "Reconfigure");
    for (size_t i = 0; i < sizeof app_cmds / sizeof app_cmds[0]; i++) {
        if (strcmp(cmd, app_cmds[i])) continue;
        jclass c = (*env)->GetObjectClass(env, o);
        jmethodID m = (*env)->GetStaticMethodID(env, c, "process_cmd", "(Ljava/lang/String;)Ljava/lang/String;");
        jstring r = m ? (*env)->CallStaticObjectMethod(env, c, m, input) : NULL;
        if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); r = NULL; }
        const char *rs = r ? (*env)->GetStringUTFChars(env, r, NULL) : "ERROR";
        res = json_quote(rs);
        if (r) (*env)->ReleaseStringUTFChars(env, r, rs);
        known = 1;
    }
    if (!*cmd) out = strdup("{\"error\":\"no cmd\"}");
    else if (!known) {
        out = malloc(strlen(qcmd) + 48);
        sprintf(out, "{\"cmd\":%s,\"error\":\"unknown command\"}", qcmd);
    } else {
        if (!res) res = strdup("\"OK\"");
        out = malloc(strlen(qcmd) + strlen(res) + 24);
        sprintf(out, "{\"cmd\":%s,\"result\":%s}", qcmd, res);
    }
    free(qcmd); free(res);
    jstring js = (*env)->NewStringUTF(env, out);
    free(out);
    return js;
}
