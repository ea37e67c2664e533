/*
 * Stand-in for the native library cha18 (libcha18.so), which can't be had here; not the real one.
 * - CLUSTERWARE reader (CRFMINative): the cluster is this host alone, and each signal's metric is a
 *   field of /proc/meminfo, read live.
 * - DATABASE reader (CLSCHNative): the database and the management database run on this host, and
 *   each signal's metric is one that the caller set with setExternalMetric.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>
#include "oracle_cha_impl_nativesystem_CLSCHNative.h"
#include "oracle_cha_impl_nativesystem_CRFMINative.h"

#define CRF(name) Java_oracle_cha_impl_nativesystem_CRFMINative_##name
#define CLS(name) Java_oracle_cha_impl_nativesystem_CLSCHNative_##name
/* the same bit in CLSCHNative */
#define DUMPCTX oracle_cha_impl_nativesystem_CRFMINative_CRFMINativeFlag_DUMPCTX
#define MAXN 64  /* entries a table */
#define MAXS 256 /* characters a string, with its terminating 0 */
#define TYPE_DB "database"
#define TYPE_INST "instance"
#define NAME_SEP "/"

/* A signal (name, metric, type), a mapping (group, key, value, type) or an external metric (key)
   and its value v. */
typedef struct {
  char s[4][MAXS];
  double v;
} entry;

typedef struct {
  entry e[MAXN];
  int n;
} table;

typedef struct {
  int flags;
  table sig, map, ext;
} ctx;

/* Throws java.lang.Exception with a formatted message; returns NULL for the caller to return. */
static void *fail(JNIEnv *env, const char *fmt, ...) {
  char msg[2 * MAXS];
  va_list ap;
  va_start(ap, fmt);
  vsnprintf(msg, sizeof msg, fmt, ap);
  va_end(ap);
  (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/Exception"), msg);
  return NULL;
}

static jfieldID ptr(JNIEnv *env, jobject self) {
  return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "contextPtr", "J");
}

/* Frees the object's context and stores c in its contextPtr field. */
static void setctx(JNIEnv *env, jobject self, ctx *c) {
  free((ctx *)(intptr_t)(*env)->GetLongField(env, self, ptr(env, self)));
  (*env)->SetLongField(env, self, ptr(env, self), (jlong)(intptr_t)c);
}

/* The object's context, or NULL after throwing when there is none. */
static ctx *get(JNIEnv *env, jobject self) {
  ctx *c = (ctx *)(intptr_t)(*env)->GetLongField(env, self, ptr(env, self));
  return c ? c : fail(env, "no context: not initialized, or exited");
}

static void setbits(JNIEnv *env, jobject self, int set, int unset) {
  ctx *c = get(env, self);
  if (c) c->flags = (c->flags | set) & ~unset;
}

/* Copies n strings into the next free entry of t, which the caller counts in t->n if it keeps
   it; NULL after throwing. */
static entry *next(JNIEnv *env, table *t, jstring *s, int n) {
  if (t->n == MAXN) return fail(env, "more than %d entries", MAXN);
  for (int i = 0; i < n; i++) {
    const char *u = (*env)->GetStringUTFChars(env, s[i], NULL);
    size_t len = strlen(u);
    if (len < MAXS) memcpy(t->e[t->n].s[i], u, len + 1);
    (*env)->ReleaseStringUTFChars(env, s[i], u);
    if (len >= MAXS) return fail(env, "longer than %d characters", MAXS - 1);
  }
  return &t->e[t->n];
}

/* Appends an entry of n strings to the context's mappings, or else to its signals. */
static void add(JNIEnv *env, jobject self, int mapping, jstring *s, int n) {
  ctx *c = get(env, self);
  table *t = c ? (mapping ? &c->map : &c->sig) : NULL;
  if (t && next(env, t, s, n)) t->n++;
}

static void say(JNIEnv *env, jobject out, const char *fmt, ...) {
  char line[5 * MAXS];
  va_list ap;
  va_start(ap, fmt);
  vsnprintf(line, sizeof line, fmt, ap);
  va_end(ap);
  jstring s = (*env)->NewStringUTF(env, line);
  (*env)->CallVoidMethod(env, out, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println",
      "(Ljava/lang/String;)V"), s);
  (*env)->DeleteLocalRef(env, s);
}

/* Writes the context to System.err, a line each for the flags, signals and mappings. */
static void dump(JNIEnv *env, ctx *c) {
  jclass sys = (*env)->FindClass(env, "java/lang/System");
  jobject err = (*env)->GetStaticObjectField(env, sys, (*env)->GetStaticFieldID(env, sys, "err", "Ljava/io/PrintStream;"));
  say(env, err, "flags 0x%08x", c->flags);
  for (entry *e = c->sig.e; e < c->sig.e + c->sig.n; e++) say(env, err, "signal %s %s %s", e->s[0], e->s[1], e->s[2]);
  for (entry *e = c->map.e; e < c->map.e + c->map.n; e++)
    say(env, err, "mapping %s %s %s %s", e->s[0], e->s[1], e->s[2], e->s[3]);
}

static const char *host(char *buf) {
  gethostname(buf, MAXS);
  buf[MAXS - 1] = 0;
  return buf;
}

/* An ArrayList holding one string. */
static jobject list(JNIEnv *env, const char *item) {
  jclass cls = (*env)->FindClass(env, "java/util/ArrayList");
  jobject l = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
  (*env)->CallBooleanMethod(env, l, (*env)->GetMethodID(env, cls, "add", "(Ljava/lang/Object;)Z"),
      (*env)->NewStringUTF(env, item));
  return l;
}

/* A SampleRecord of the stream, stamped now in the strftime form fmt; value gives each signal's
   metric from src, or 0 if it isn't there. The context goes to System.err first under DUMPCTX. */
static jobject sample(JNIEnv *env, ctx *c, const char *stream, const char *fmt,
    int (*value)(ctx *, const char *src, const char *metric, double *v), const char *src) {
  double v[MAXN];
  char when[32];
  struct tm tm;
  time_t now = time(NULL);
  if (c->flags & DUMPCTX) dump(env, c);
  for (int i = 0; i < c->sig.n; i++)
    if (!value(c, src, c->sig.e[i].s[1], &v[i])) return fail(env, "no metric %s", c->sig.e[i].s[1]);
  strftime(when, sizeof when, fmt, localtime_r(&now, &tm));
  jobjectArray names = (*env)->NewObjectArray(env, c->sig.n, (*env)->FindClass(env, "java/lang/String"), NULL);
  for (int i = 0; i < c->sig.n; i++)
    (*env)->SetObjectArrayElement(env, names, i, (*env)->NewStringUTF(env, c->sig.e[i].s[0]));
  jdoubleArray values = (*env)->NewDoubleArray(env, c->sig.n);
  (*env)->SetDoubleArrayRegion(env, values, 0, c->sig.n, v);
  jclass cls = (*env)->FindClass(env, "oracle/cha/impl/nativesystem/SampleRecord");
  return (*env)->NewObject(env, cls,
      (*env)->GetMethodID(env, cls, "<init>", "(Ljava/lang/String;Ljava/lang/String;[Ljava/lang/String;[D)V"),
      (*env)->NewStringUTF(env, stream), (*env)->NewStringUTF(env, when), names, values);
}

/* The number of the /proc/meminfo field named metric, in the file's text src. */
static int meminfo(ctx *c, const char *src, const char *metric, double *v) {
  size_t n = strlen(metric);
  for (const char *l = src; *l; l++)
    if ((l == src || l[-1] == '\n') && !strncmp(l, metric, n) && l[n] == ':') return *v = strtod(l + n + 1, NULL), 1;
  return 0;
}

static entry *find(table *t, const char *key) {
  for (entry *e = t->e; e < t->e + t->n; e++)
    if (!strcmp(e->s[0], key)) return e;
  return NULL;
}

/* The value that setExternalMetric last gave the metric. */
static int external(ctx *c, const char *src, const char *metric, double *v) {
  entry *e = find(&c->ext, metric);
  return e ? (*v = e->v, 1) : 0;
}

/* Writes the name of database db's stream of the target type to buf (2 * MAXS characters) and
   returns it, or NULL after throwing. */
static const char *dbstream(JNIEnv *env, jstring db, jstring type, char *buf) {
  char h[MAXS];
  const char *d = (*env)->GetStringUTFChars(env, db, NULL), *t = (*env)->GetStringUTFChars(env, type, NULL);
  if (!*d) fail(env, "empty database name");
  else if (!strcmp(t, TYPE_DB)) snprintf(buf, 2 * MAXS, "%s", d);
  else if (!strcmp(t, TYPE_INST)) snprintf(buf, 2 * MAXS, "%s" NAME_SEP "%s", d, host(h));
  else fail(env, "unknown target type %s", t);
  (*env)->ReleaseStringUTFChars(env, db, d);
  (*env)->ReleaseStringUTFChars(env, type, t);
  return (*env)->ExceptionCheck(env) ? NULL : buf;
}

/* The natives that both readers share, for the class whose JNI names P makes. */
#define SHARED(P) \
  JNIEXPORT void JNICALL P(setFlags)(JNIEnv *env, jobject self, jint f) { setbits(env, self, f, 0); } \
  JNIEXPORT void JNICALL P(clearFlags)(JNIEnv *env, jobject self, jint f) { setbits(env, self, 0, f); } \
  JNIEXPORT void JNICALL P(clearSignals)(JNIEnv *env, jobject self) { \
    ctx *c = get(env, self); \
    if (c) c->sig.n = 0; \
  } \
  JNIEXPORT void JNICALL P(configureSignal)(JNIEnv *env, jobject self, jstring n, jstring m, jstring t) { \
    add(env, self, 0, (jstring[]){n, m, t}, 3); \
  } \
  JNIEXPORT void JNICALL P(configureMapping)(JNIEnv *env, jobject self, jstring g, jstring k, jstring v, jstring t) { \
    add(env, self, 1, (jstring[]){g, k, v, t}, 4); \
  }

/* Two natives that make and free the object's context. */
#define CONTEXT(make, drop) \
  JNIEXPORT void JNICALL make(JNIEnv *env, jobject self) { setctx(env, self, calloc(1, sizeof(ctx))); } \
  JNIEXPORT void JNICALL drop(JNIEnv *env, jobject self) { setctx(env, self, NULL); }

/* CRFMINative */

SHARED(CRF)
CONTEXT(CRF(initContext), CRF(exitContext))

JNIEXPORT jobject JNICALL CRF(getStreamList)(JNIEnv *env, jobject self) {
  char h[MAXS];
  return get(env, self) ? list(env, host(h)) : NULL;
}

JNIEXPORT jobject JNICALL CRF(getSample)(JNIEnv *env, jobject self) {
  char buf[8192], h[MAXS];
  ctx *c = get(env, self);
  FILE *f = c ? fopen("/proc/meminfo", "r") : NULL;
  if (!f) return c ? fail(env, "cannot read /proc/meminfo") : NULL;
  buf[fread(buf, 1, sizeof buf - 1, f)] = 0;
  fclose(f);
  return sample(env, c, host(h), "%y-%m-%d %H.%M.%S", meminfo, buf);
}

/* CLSCHNative */

SHARED(CLS)
CONTEXT(CLS(initDbContext), CLS(exitDbContext))
CONTEXT(CLS(initAnalyzeServerContext), CLS(exitAnalyzeServerContext))

JNIEXPORT void JNICALL CLS(setExternalMetric)(JNIEnv *env, jobject self, jstring key, jdouble value) {
  ctx *c = get(env, self);
  entry *e = c ? next(env, &c->ext, &key, 1) : NULL;
  if (!e) return;
  entry *old = find(&c->ext, e->s[0]);
  (old ? old : &c->ext.e[c->ext.n++])->v = value;
}

JNIEXPORT jobject JNICALL CLS(getDbStreamList)(JNIEnv *env, jobject self, jstring db, jstring type) {
  char buf[2 * MAXS];
  return get(env, self) && dbstream(env, db, type, buf) ? list(env, buf) : NULL;
}

JNIEXPORT jobject JNICALL CLS(getDbSample)(JNIEnv *env, jobject self, jstring db, jstring type) {
  char buf[2 * MAXS];
  ctx *c = get(env, self);
  return c && dbstream(env, db, type, buf) ? sample(env, c, buf, "%Y-%m-%d %H:%M:%S", external, NULL) : NULL;
}

JNIEXPORT jobjectArray JNICALL CLS(monitorManagementDatabase)(JNIEnv *env, jobject self) {
  char h[MAXS];
  return get(env, self) ? (*env)->NewObjectArray(env, 1, (*env)->FindClass(env, "java/lang/String"),
      (*env)->NewStringUTF(env, host(h))) : NULL;
}

/* A static native that returns one of the stand-in's names. */
#define NAME(getter, value) \
  JNIEXPORT jstring JNICALL CLS(getter)(JNIEnv *env, jclass cls) { return (*env)->NewStringUTF(env, value); }

NAME(getActionStartTarget, "start")
NAME(getActionStopTarget, "stop")
NAME(getActionStatusTarget, "status")
NAME(getTargetTypeCluster, "cluster")
NAME(getTargetTypeHost, "host")
NAME(getTargetTypeDb, TYPE_DB)
NAME(getTargetTypeAsm, "asm")
NAME(getTargetTypeInst, TYPE_INST)
NAME(getTargetTypeAll, "all")
NAME(getProjectPrefixCW, "CW")
NAME(getProjectPrefixDB, "DB")
NAME(getMsgSep1, ":")
NAME(getMsgSep2, ";")
NAME(getTargetNameSep, NAME_SEP)
NAME(getRecordSep, "\n")
