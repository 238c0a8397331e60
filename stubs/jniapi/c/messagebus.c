/*
 * Stand-in for the message bus part of libjniapi.so, the native library that
 * net.landevan.pos.messagebus.MessageBus loads (outside code that can't be had).
 * An in-process bus: subscribers with a pattern ('*' = one segment, '**' = any depth)
 * and a priority (higher first); publish queues the message and worker threads deliver
 * {name,payload,timestamp,id,source} JSON to MessageCallback.onMessage; a true return
 * stops the message from reaching the lower-priority subscribers.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <stdint.h>
#include <stdio.h>
#include <time.h>

typedef struct sub {
    long long id;
    char *pattern;
    int priority;
    int is_handler;
    jobject callback;          /* global ref */
    int refs;                  /* the bus list holds one, each delivery in flight one */
    struct sub *next;
} sub_t;

typedef struct msg {
    char *json;
    char *name;
    struct msg *next;
} msg_t;

typedef struct {
    JavaVM *vm;
    pthread_mutex_t lock;
    pthread_cond_t cond;
    int running;
    int nworkers;
    pthread_t *workers;
    sub_t *subs;               /* sorted: priority descending, then subscription order */
    int nsubs;
    long long next_id;
    unsigned long long next_msg;
    msg_t *head, *tail;
} bus_t;

/* name segments against pattern segments; '*' is one segment, '**' zero or more */
static int match_segs(char **p, int np, char **n, int nn) {
    if (np == 0) return nn == 0;
    if (strcmp(p[0], "**") == 0) {
        for (int k = 0; k <= nn; k++)
            if (match_segs(p + 1, np - 1, n + k, nn - k)) return 1;
        return 0;
    }
    if (nn == 0) return 0;
    if (strcmp(p[0], "*") != 0 && strcmp(p[0], n[0]) != 0) return 0;
    return match_segs(p + 1, np - 1, n + 1, nn - 1);
}

static int split(char *s, char **out, int max) {
    int n = 0;
    for (char *t = s; n < max; ) {
        out[n++] = t;
        char *d = strchr(t, '.');
        if (!d) break;
        *d = 0;
        t = d + 1;
    }
    return n;
}

static int seg_match(const char *pattern, const char *name) {
    char pb[512], nb[512], *ps[64], *ns[64];
    snprintf(pb, sizeof pb, "%s", pattern);
    snprintf(nb, sizeof nb, "%s", name);
    return match_segs(ps, split(pb, ps, 64), ns, split(nb, ns, 64));
}

static void json_str(char **buf, size_t *len, size_t *cap, const char *s) {
    size_t need = *len + strlen(s) * 6 + 3;
    if (need > *cap) { *cap = need * 2; *buf = realloc(*buf, *cap); }
    char *o = *buf + *len;
    *o++ = '"';
    for (; *s; s++) {
        unsigned char c = (unsigned char)*s;
        if (c == '"' || c == '\\') { *o++ = '\\'; *o++ = c; }
        else if (c < 0x20) o += sprintf(o, "\\u%04x", c);
        else *o++ = c;
    }
    *o++ = '"';
    *o = 0;
    *len = o - *buf;
}

static void sub_release(bus_t *b, sub_t *s, JNIEnv *env) {
    /* called with the lock held */
    if (--s->refs == 0) {
        (*env)->DeleteGlobalRef(env, s->callback);
        free(s->pattern);
        free(s);
    }
    (void)b;
}

static void *worker(void *arg) {
    bus_t *b = arg;
    JNIEnv *env = NULL;
    if ((*b->vm)->AttachCurrentThreadAsDaemon(b->vm, (void **)&env, NULL) != JNI_OK) return NULL;
    pthread_mutex_lock(&b->lock);
    for (;;) {
        while (b->running && !b->head) pthread_cond_wait(&b->cond, &b->lock);
        if (!b->running) break;
        msg_t *m = b->head;
        b->head = m->next;
        if (!b->head) b->tail = NULL;
        /* snapshot of the matching subscribers, already in priority order */
        int n = 0;
        sub_t **list = malloc(sizeof(sub_t *) * (b->nsubs + 1));
        for (sub_t *s = b->subs; s; s = s->next)
            if (seg_match(s->pattern, m->name)) { s->refs++; list[n++] = s; }
        pthread_mutex_unlock(&b->lock);
        int stopped = 0;
        jstring js = (*env)->NewStringUTF(env, m->json);
        for (int i = 0; i < n; i++) {
            if (stopped) continue;
            jclass cls = (*env)->GetObjectClass(env, list[i]->callback);
            jmethodID mid = (*env)->GetMethodID(env, cls, "onMessage", "(Ljava/lang/String;)Z");
            jboolean r = mid ? (*env)->CallBooleanMethod(env, list[i]->callback, mid, js) : JNI_FALSE;
            if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); r = JNI_FALSE; }
            (*env)->DeleteLocalRef(env, cls);
            if (r) stopped = 1;
        }
        (*env)->DeleteLocalRef(env, js);
        pthread_mutex_lock(&b->lock);
        for (int i = 0; i < n; i++) sub_release(b, list[i], env);
        free(list);
        free(m->json); free(m->name); free(m);
    }
    pthread_mutex_unlock(&b->lock);
    (*b->vm)->DetachCurrentThread(b->vm);
    return NULL;
}

JNIEXPORT jlong JNICALL Java_net_landevan_pos_messagebus_MessageBus_createBus(JNIEnv *env, jclass c, jint workers) {
    (void)c;
    if (workers < 1) workers = 1;
    bus_t *b = calloc(1, sizeof(bus_t));
    (*env)->GetJavaVM(env, &b->vm);
    pthread_mutex_init(&b->lock, NULL);
    pthread_cond_init(&b->cond, NULL);
    b->running = 1;
    b->next_id = 1;
    b->nworkers = workers;
    b->workers = calloc(workers, sizeof(pthread_t));
    for (int i = 0; i < workers; i++) pthread_create(&b->workers[i], NULL, worker, b);
    return (jlong)(intptr_t)b;
}

JNIEXPORT void JNICALL Java_net_landevan_pos_messagebus_MessageBus_destroyBus(JNIEnv *env, jclass c, jlong h) {
    (void)c;
    bus_t *b = (bus_t *)(intptr_t)h;
    if (!b) return;
    pthread_mutex_lock(&b->lock);
    b->running = 0;
    pthread_cond_broadcast(&b->cond);
    pthread_mutex_unlock(&b->lock);
    for (int i = 0; i < b->nworkers; i++) pthread_join(b->workers[i], NULL);
    while (b->head) { msg_t *m = b->head; b->head = m->next; free(m->json); free(m->name); free(m); }
    while (b->subs) { sub_t *s = b->subs; b->subs = s->next; sub_release(b, s, env); }
    free(b->workers);
    pthread_mutex_destroy(&b->lock);
    pthread_cond_destroy(&b->cond);
    free(b);
}

JNIEXPORT jlong JNICALL Java_net_landevan_pos_messagebus_MessageBus_subscribe(JNIEnv *env, jclass c, jlong h,
        jstring pattern, jint priority, jboolean isHandler, jobject callback) {
    (void)c;
    bus_t *b = (bus_t *)(intptr_t)h;
    if (!b || !pattern || !callback) return 0;
    const char *p = (*env)->GetStringUTFChars(env, pattern, NULL);
    if (!*p) { (*env)->ReleaseStringUTFChars(env, pattern, p); return 0; }
    sub_t *s = calloc(1, sizeof(sub_t));
    s->pattern = strdup(p);
    (*env)->ReleaseStringUTFChars(env, pattern, p);
    s->priority = priority;
    s->is_handler = isHandler;
    s->callback = (*env)->NewGlobalRef(env, callback);
    s->refs = 1;
    pthread_mutex_lock(&b->lock);
    if (!b->running) { pthread_mutex_unlock(&b->lock); sub_release(b, s, env); return 0; }
    s->id = b->next_id++;
    sub_t **pp = &b->subs;
    while (*pp && (*pp)->priority >= priority) pp = &(*pp)->next;
    s->next = *pp;
    *pp = s;
    b->nsubs++;
    pthread_mutex_unlock(&b->lock);
    return s->id;
}

JNIEXPORT jboolean JNICALL Java_net_landevan_pos_messagebus_MessageBus_unsubscribe(JNIEnv *env, jclass c, jlong h, jlong id) {
    (void)c;
    bus_t *b = (bus_t *)(intptr_t)h;
    if (!b) return JNI_FALSE;
    pthread_mutex_lock(&b->lock);
    for (sub_t **pp = &b->subs; *pp; pp = &(*pp)->next) {
        if ((*pp)->id == id) {
            sub_t *s = *pp;
            *pp = s->next;
            b->nsubs--;
            sub_release(b, s, env);
            pthread_mutex_unlock(&b->lock);
            return JNI_TRUE;
        }
    }
    pthread_mutex_unlock(&b->lock);
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_net_landevan_pos_messagebus_MessageBus_publish(JNIEnv *env, jclass c, jlong h,
        jstring name, jstring payload) {
    (void)c;
    bus_t *b = (bus_t *)(intptr_t)h;
    if (!b || !name) return JNI_FALSE;
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    const char *p = payload ? (*env)->GetStringUTFChars(env, payload, NULL) : NULL;
    if (!*n) {
        (*env)->ReleaseStringUTFChars(env, name, n);
        if (p) (*env)->ReleaseStringUTFChars(env, payload, p);
        return JNI_FALSE;
    }
    struct timespec ts;
    clock_gettime(CLOCK_REALTIME, &ts);
    struct tm tm;
    gmtime_r(&ts.tv_sec, &tm);
    char stamp[96], id[48];
    snprintf(stamp, sizeof stamp, "%04d-%02d-%02dT%02d:%02d:%02d.%03ldZ", tm.tm_year + 1900, tm.tm_mon + 1,
             tm.tm_mday, tm.tm_hour, tm.tm_min, tm.tm_sec, ts.tv_nsec / 1000000);
    pthread_mutex_lock(&b->lock);
    int ok = b->running;
    unsigned long long seq = ++b->next_msg;
    pthread_mutex_unlock(&b->lock);
    snprintf(id, sizeof id, "%llx-%llu", (unsigned long long)(intptr_t)b, seq);
    size_t cap = 256, len = 0;
    char *buf = malloc(cap);
    buf[0] = 0;
    json_str(&buf, &len, &cap, n);
    size_t plen = p && *p ? strlen(p) : 2;
    char *json = malloc(len + plen + strlen(stamp) + strlen(id) + 96);
    sprintf(json, "{\"name\":%s,\"payload\":%s,\"timestamp\":\"%s\",\"id\":\"%s\",\"source\":\"android\"}",
            buf, p && *p ? p : "{}", stamp, id);
    free(buf);
    msg_t *m = calloc(1, sizeof(msg_t));
    m->json = json;
    m->name = strdup(n);
    (*env)->ReleaseStringUTFChars(env, name, n);
    if (p) (*env)->ReleaseStringUTFChars(env, payload, p);
    pthread_mutex_lock(&b->lock);
    ok = b->running;
    if (ok) {
        if (b->tail) b->tail->next = m; else b->head = m;
        b->tail = m;
        pthread_cond_signal(&b->cond);
    }
    pthread_mutex_unlock(&b->lock);
    if (!ok) { free(m->json); free(m->name); free(m); }
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_net_landevan_pos_messagebus_MessageBus_isRunning(JNIEnv *env, jclass c, jlong h) {
    (void)env; (void)c;
    bus_t *b = (bus_t *)(intptr_t)h;
    if (!b) return JNI_FALSE;
    pthread_mutex_lock(&b->lock);
    int r = b->running;
    pthread_mutex_unlock(&b->lock);
    return r ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_net_landevan_pos_messagebus_MessageBus_subscriberCount(JNIEnv *env, jclass c, jlong h) {
    (void)env; (void)c;
    bus_t *b = (bus_t *)(intptr_t)h;
    if (!b) return 0;
    pthread_mutex_lock(&b->lock);
    int n = b->nsubs;
    pthread_mutex_unlock(&b->lock);
    return n;
}
