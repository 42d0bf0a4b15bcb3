/*
 * Stand-in for the host VM that binds the natives of com.sap.jvm.impl.monitor.vm.natives.VmNatives.
 *
 * The host VM itself can't be had here. This small JVMTI agent takes its place on a plain JDK:
 * load it with -agentpath:target/libhostvm.so and HotSpot binds the natives below to the JNI
 * functions that this library exports. It serves only the natives that this project's Java
 * calls, and answers each from the running JVM: JVMTI for threads, classes, the class path and
 * the GC and resource exhaustion events it records, java.lang.management for memory pools and
 * -XX options, and the OS for the load average.
 */
#include <jni.h>
#include <jvmti.h>

#include <limits.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define RING_SIZE 1024

static jvmtiEnv *jvmti;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* The latest GC pauses, in epoch milliseconds; pause_count counts all ever recorded. */
static struct { double start, end; } pauses[RING_SIZE];
static long pause_count;
static double pause_start;

/* The latest resource exhaustion events, at whole epoch milliseconds as the windows are given. */
enum exhaustion_kind { OOM_ERROR, JAVA_HEAP, METASPACE, GC_OVERHEAD };
static struct { jlong time; jint flags; int gc_overhead; } exhaustions[RING_SIZE];
static long exhaustion_count;

static double now_millis(void) {
    struct timespec ts;
    clock_gettime(CLOCK_REALTIME, &ts);
    return ts.tv_sec * 1000.0 + ts.tv_nsec / 1e6;
}

static void JNICALL gc_start(jvmtiEnv *env) {
    pause_start = now_millis();
}

static void JNICALL gc_finish(jvmtiEnv *env) {
    double end = now_millis();
    pthread_mutex_lock(&lock);
    pauses[pause_count % RING_SIZE].start = pause_start;
    pauses[pause_count % RING_SIZE].end = end;
    pause_count++;
    pthread_mutex_unlock(&lock);
}

static void JNICALL resource_exhausted(jvmtiEnv *env, JNIEnv *jni, jint flags, const void *reserved,
                                       const char *description) {
    pthread_mutex_lock(&lock);
    exhaustions[exhaustion_count % RING_SIZE].time = (jlong) now_millis();
    exhaustions[exhaustion_count % RING_SIZE].flags = flags;
    exhaustions[exhaustion_count % RING_SIZE].gc_overhead =
        description != NULL && strcmp(description, "GC overhead limit exceeded") == 0;
    exhaustion_count++;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Agent_OnLoad(JavaVM *vm, char *options, void *reserved) {
    jvmtiCapabilities caps;
    jvmtiEventCallbacks callbacks;

    if ((*vm)->GetEnv(vm, (void **) &jvmti, JVMTI_VERSION_1_2) != JNI_OK) {
        return JNI_ERR;
    }
    memset(&caps, 0, sizeof(caps));
    caps.can_generate_garbage_collection_events = 1;
    caps.can_generate_resource_exhaustion_heap_events = 1;
    caps.can_generate_resource_exhaustion_threads_events = 1;
    memset(&callbacks, 0, sizeof(callbacks));
    callbacks.GarbageCollectionStart = gc_start;
    callbacks.GarbageCollectionFinish = gc_finish;
    callbacks.ResourceExhausted = resource_exhausted;
    if ((*jvmti)->AddCapabilities(jvmti, &caps) != JVMTI_ERROR_NONE
        || (*jvmti)->SetEventCallbacks(jvmti, &callbacks, sizeof(callbacks)) != JVMTI_ERROR_NONE
        || (*jvmti)->SetEventNotificationMode(jvmti, JVMTI_ENABLE, JVMTI_EVENT_GARBAGE_COLLECTION_START, NULL)
        || (*jvmti)->SetEventNotificationMode(jvmti, JVMTI_ENABLE, JVMTI_EVENT_GARBAGE_COLLECTION_FINISH, NULL)
        || (*jvmti)->SetEventNotificationMode(jvmti, JVMTI_ENABLE, JVMTI_EVENT_RESOURCE_EXHAUSTED, NULL)) {
        return JNI_ERR;
    }
    return JNI_OK;
}

/* The share of [from, to] covered by the recorded GC pauses; 0 for an empty window. */
static jdouble gc_share(jlong from, jlong to) {
    double covered = 0;
    long i, n;

    if (to <= from) {
        return 0;
    }
    pthread_mutex_lock(&lock);
    n = pause_count < RING_SIZE ? pause_count : RING_SIZE;
    for (i = 0; i < n; i++) {
        double start = pauses[i].start > from ? pauses[i].start : from;
        double end = pauses[i].end < to ? pauses[i].end : to;
        if (end > start) {
            covered += end - start;
        }
    }
    pthread_mutex_unlock(&lock);
    return covered / (double) (to - from);
}

/* The resource exhaustion events of one kind recorded in [from, to]. */
static jint count_exhaustions(enum exhaustion_kind kind, jlong from, jlong to) {
    jint count = 0;
    long i, n;

    pthread_mutex_lock(&lock);
    n = exhaustion_count < RING_SIZE ? exhaustion_count : RING_SIZE;
    for (i = 0; i < n; i++) {
        jint flags = exhaustions[i].flags;
        int match;
        if (exhaustions[i].time < from || exhaustions[i].time > to) {
            continue;
        }
        switch (kind) {
        case OOM_ERROR:
            match = (flags & JVMTI_RESOURCE_EXHAUSTED_OOM_ERROR) != 0;
            break;
        case JAVA_HEAP:
            match = (flags & JVMTI_RESOURCE_EXHAUSTED_JAVA_HEAP) != 0;
            break;
        case METASPACE:
            match = (flags & JVMTI_RESOURCE_EXHAUSTED_OOM_ERROR) != 0
                && (flags & (JVMTI_RESOURCE_EXHAUSTED_JAVA_HEAP | JVMTI_RESOURCE_EXHAUSTED_THREADS)) == 0;
            break;
        default:
            match = exhaustions[i].gc_overhead;
        }
        count += match;
    }
    pthread_mutex_unlock(&lock);
    return count;
}

#define NATIVE(type, name) JNIEXPORT type JNICALL Java_com_sap_jvm_impl_monitor_vm_natives_VmNatives_##name

NATIVE(jdouble, getGcRatio0)(JNIEnv *env, jclass cls, jlong from, jlong to) {
    return gc_share(from, to);
}

NATIVE(jdouble, getConcGcRatio0)(JNIEnv *env, jclass cls, jlong from, jlong to) {
    return gc_share(from, to);
}

NATIVE(jdouble, getGcWorkRatio0)(JNIEnv *env, jclass cls, jlong from, jlong to) {
    return gc_share(from, to);
}

NATIVE(jdouble, getFullGcWorkRatio0)(JNIEnv *env, jclass cls, jlong from, jlong to) {
    return gc_share(from, to);
}

NATIVE(jint, getOutOfMemoryErrorCount0)(JNIEnv *env, jclass cls, jlong from, jlong to) {
    return count_exhaustions(OOM_ERROR, from, to);
}

NATIVE(jint, getJavaHeapMemoryShortages0)(JNIEnv *env, jclass cls, jlong from, jlong to) {
    return count_exhaustions(JAVA_HEAP, from, to);
}

NATIVE(jint, getPermGenMemoryShortages0)(JNIEnv *env, jclass cls, jlong from, jlong to) {
    return count_exhaustions(METASPACE, from, to);
}

NATIVE(jint, getGcSpinningDueToJavaHeap0)(JNIEnv *env, jclass cls, jlong from, jlong to) {
    return count_exhaustions(GC_OVERHEAD, from, to);
}

/* This JVM has no perm gen to spin on. */
NATIVE(jint, getGcSpinningDueToPermGen0)(JNIEnv *env, jclass cls, jlong from, jlong to) {
    return 0;
}

/* The memory pool whose name ends in one of the suffixes, or NULL. */
static jobject find_pool(JNIEnv *env, const char *suffix1, const char *suffix2) {
    jclass factory = (*env)->FindClass(env, "java/lang/management/ManagementFactory");
    jclass list_class = (*env)->FindClass(env, "java/util/List");
    jclass pool_class = (*env)->FindClass(env, "java/lang/management/MemoryPoolMXBean");
    jmethodID get, get_name;
    jobject pools;
    jint i, size;

    if (factory == NULL || list_class == NULL || pool_class == NULL) {
        return NULL;
    }
    get = (*env)->GetMethodID(env, list_class, "get", "(I)Ljava/lang/Object;");
    get_name = (*env)->GetMethodID(env, pool_class, "getName", "()Ljava/lang/String;");
    pools = (*env)->CallStaticObjectMethod(env, factory,
        (*env)->GetStaticMethodID(env, factory, "getMemoryPoolMXBeans", "()Ljava/util/List;"));
    if (pools == NULL) {
        return NULL;
    }
    size = (*env)->CallIntMethod(env, pools, (*env)->GetMethodID(env, list_class, "size", "()I"));
    for (i = 0; i < size && !(*env)->ExceptionCheck(env); i++) {
        jobject pool = (*env)->CallObjectMethod(env, pools, get, i);
        jstring name = (*env)->CallObjectMethod(env, pool, get_name);
        const char *chars = name == NULL ? NULL : (*env)->GetStringUTFChars(env, name, NULL);
        int found = 0;
        if (chars != NULL) {
            size_t length = strlen(chars);
            const char *suffixes[2] = { suffix1, suffix2 };
            int s;
            for (s = 0; s < 2; s++) {
                size_t suffix_length = strlen(suffixes[s]);
                found |= length >= suffix_length && strcmp(chars + length - suffix_length, suffixes[s]) == 0;
            }
            (*env)->ReleaseStringUTFChars(env, name, chars);
        }
        (*env)->DeleteLocalRef(env, name);
        if (found) {
            return pool;
        }
        (*env)->DeleteLocalRef(env, pool);
    }
    return NULL;
}

/* One figure (getMax or getUsed) of a pool's usage (getUsage or getCollectionUsage); 0 for none. */
static jlong pool_figure(JNIEnv *env, jobject pool, const char *usage_method, const char *figure) {
    jclass pool_class = (*env)->FindClass(env, "java/lang/management/MemoryPoolMXBean");
    jclass usage_class = (*env)->FindClass(env, "java/lang/management/MemoryUsage");
    jobject usage;
    jlong value;

    if (pool == NULL || pool_class == NULL || usage_class == NULL) {
        return 0;
    }
    usage = (*env)->CallObjectMethod(env, pool,
        (*env)->GetMethodID(env, pool_class, usage_method, "()Ljava/lang/management/MemoryUsage;"));
    if (usage == NULL) {
        return 0;
    }
    value = (*env)->CallLongMethod(env, usage, (*env)->GetMethodID(env, usage_class, figure, "()J"));
    return value < 0 ? 0 : value;
}

NATIVE(jlong, getMaxOldGenSize0)(JNIEnv *env, jclass cls) {
    return pool_figure(env, find_pool(env, "Old Gen", "Tenured Gen"), "getUsage", "getMax");
}

NATIVE(jlong, getOldGenMemoryConsumptionAfterLastGc0)(JNIEnv *env, jclass cls) {
    return pool_figure(env, find_pool(env, "Old Gen", "Tenured Gen"), "getCollectionUsage", "getUsed");
}

NATIVE(jlong, getMaxPermGenSize0)(JNIEnv *env, jclass cls) {
    return pool_figure(env, find_pool(env, "Metaspace", "Metaspace"), "getUsage", "getMax");
}

NATIVE(jlong, getPermGenMemoryConsumptionAfterLastGc0)(JNIEnv *env, jclass cls) {
    return pool_figure(env, find_pool(env, "Metaspace", "Metaspace"), "getUsage", "getUsed");
}

NATIVE(jint, getSystemLoadAverage0)(JNIEnv *env, jclass cls, jdoubleArray result, jint max) {
    double averages[3];
    jint count;

    if (max > 3) {
        max = 3;
    }
    if (max > (*env)->GetArrayLength(env, result)) {
        max = (*env)->GetArrayLength(env, result);
    }
    count = getloadavg(averages, max);
    if (count > 0) {
        (*env)->SetDoubleArrayRegion(env, result, 0, count, averages);
    }
    return count;
}

/* "<type>|<value>" of an -XX option, with the type codes that VmXXOptionValue reads. */
NATIVE(jstring, getValueOfXXOption0)(JNIEnv *env, jclass cls, jstring name) {
    jclass factory = (*env)->FindClass(env, "java/lang/management/ManagementFactory");
    jclass bean_class = (*env)->FindClass(env, "com/sun/management/HotSpotDiagnosticMXBean");
    jclass option_class = (*env)->FindClass(env, "com/sun/management/VMOption");
    jclass illegal_argument = (*env)->FindClass(env, "java/lang/IllegalArgumentException");
    jobject bean, option;
    jstring value, answer;
    jthrowable thrown;
    const char *chars;
    char *text, *end;
    int type;

    if (factory == NULL || bean_class == NULL || option_class == NULL || illegal_argument == NULL) {
        return NULL;
    }
    bean = (*env)->CallStaticObjectMethod(env, factory, (*env)->GetStaticMethodID(env, factory,
        "getPlatformMXBean", "(Ljava/lang/Class;)Ljava/lang/management/PlatformManagedObject;"), bean_class);
    if (bean == NULL) {
        return NULL;
    }
    option = (*env)->CallObjectMethod(env, bean, (*env)->GetMethodID(env, bean_class,
        "getVMOption", "(Ljava/lang/String;)Lcom/sun/management/VMOption;"), name);
    thrown = (*env)->ExceptionOccurred(env);
    if (thrown != NULL) {
        /* The JVM has no such option. */
        if ((*env)->IsInstanceOf(env, thrown, illegal_argument)) {
            (*env)->ExceptionClear(env);
            return (*env)->NewStringUTF(env, "|");
        }
        return NULL;
    }
    value = (*env)->CallObjectMethod(env, option,
        (*env)->GetMethodID(env, option_class, "getValue", "()Ljava/lang/String;"));
    if (value == NULL || (chars = (*env)->GetStringUTFChars(env, value, NULL)) == NULL) {
        return NULL;
    }
    if (strcmp(chars, "true") == 0 || strcmp(chars, "false") == 0) {
        type = 2;
    } else if (*chars != '\0' && (strtoll(chars, &end, 10), *end == '\0')) {
        type = 1;
    } else if (*chars != '\0' && strpbrk(chars, "0123456789") != NULL && (strtod(chars, &end), *end == '\0')) {
        type = 4;
    } else {
        type = 0;
    }
    text = malloc(strlen(chars) + 16);
    if (text == NULL) {
        (*env)->ReleaseStringUTFChars(env, value, chars);
        return NULL;
    }
    sprintf(text, "%d|%s", type, chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
    answer = (*env)->NewStringUTF(env, text);
    free(text);
    return answer;
}

/* The absolute path of the file named by a system property, if it exists; free() it. */
static char *jar_path(JNIEnv *env, const char *property) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jstring key, value;
    const char *chars;
    char *path;

    if (system == NULL || (key = (*env)->NewStringUTF(env, property)) == NULL) {
        return NULL;
    }
    value = (*env)->CallStaticObjectMethod(env, system, (*env)->GetStaticMethodID(env, system,
        "getProperty", "(Ljava/lang/String;)Ljava/lang/String;"), key);
    if (value == NULL || (chars = (*env)->GetStringUTFChars(env, value, NULL)) == NULL) {
        return NULL;
    }
    path = realpath(chars, NULL);
    (*env)->ReleaseStringUTFChars(env, value, chars);
    return path;
}

static jstring jar_path_string(JNIEnv *env, const char *property) {
    char *path = jar_path(env, property);
    jstring result;

    if (path == NULL) {
        return NULL;
    }
    result = (*env)->NewStringUTF(env, path);
    free(path);
    return result;
}

static jboolean enable_jar(JNIEnv *env, const char *property) {
    char *path = jar_path(env, property);
    jboolean enabled;

    if (path == NULL) {
        return JNI_FALSE;
    }
    enabled = (*jvmti)->AddToSystemClassLoaderSearch(jvmti, path) == JVMTI_ERROR_NONE;
    free(path);
    return enabled;
}

NATIVE(jstring, getExtensionsJarPath0)(JNIEnv *env, jclass cls) {
    return jar_path_string(env, "hostvm.extensions.jar");
}

NATIVE(jstring, getToolsExtensionsJarPath0)(JNIEnv *env, jclass cls) {
    return jar_path_string(env, "hostvm.tools.extensions.jar");
}

NATIVE(jboolean, enableExtensions0)(JNIEnv *env, jclass cls) {
    return enable_jar(env, "hostvm.extensions.jar");
}

NATIVE(jboolean, enableToolsExtensions0)(JNIEnv *env, jclass cls) {
    return enable_jar(env, "hostvm.tools.extensions.jar");
}

/* An array of the given class holding the JVMTI local refs, which it frees. */
static jobjectArray to_array(JNIEnv *env, const char *class_name, jobject *refs, jint count) {
    jclass element_class = (*env)->FindClass(env, class_name);
    jobjectArray result = element_class == NULL ? NULL : (*env)->NewObjectArray(env, count, element_class, NULL);
    jint i;

    for (i = 0; i < count; i++) {
        if (result != NULL) {
            (*env)->SetObjectArrayElement(env, result, i, refs[i]);
        }
        (*env)->DeleteLocalRef(env, refs[i]);
    }
    (*jvmti)->Deallocate(jvmti, (unsigned char *) refs);
    return result;
}

NATIVE(jobjectArray, getAllThreads0)(JNIEnv *env, jclass cls) {
    jthread *threads;
    jint count;

    if ((*jvmti)->GetAllThreads(jvmti, &count, &threads) != JVMTI_ERROR_NONE) {
        return NULL;
    }
    return to_array(env, "java/lang/Thread", threads, count);
}

NATIVE(jobjectArray, getAllClasses0)(JNIEnv *env, jclass cls) {
    jclass *classes;
    jint count;

    if ((*jvmti)->GetLoadedClasses(jvmti, &count, &classes) != JVMTI_ERROR_NONE) {
        return NULL;
    }
    return to_array(env, "java/lang/Class", classes, count);
}

NATIVE(void, setWorspaceUrl0)(JNIEnv *env, jclass cls, jstring url) {
    const char *chars = url == NULL ? NULL : (*env)->GetStringUTFChars(env, url, NULL);

    if (chars != NULL) {
        fprintf(stderr, "workspace URL: %s\n", chars);
        fflush(stderr);
        (*env)->ReleaseStringUTFChars(env, url, chars);
    }
}

/* The stand-in keeps no per-thread statistics. */
NATIVE(void, resetStatistics0)(JNIEnv *env, jclass cls, jthread thread) {
}
