/*
 * The filewriter native library behind com.fpt.logger.util.FileWriter: each FileWriter object
 * holds at most one open file, appended to by write.
 */
#include <jni.h>
#include <fcntl.h>
#include <pthread.h>
#include <stdlib.h>
#include <unistd.h>

typedef struct Slot {
    jweak owner;
    int fd;
    struct Slot *next;
} Slot;

static Slot *slots;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* The slot of this FileWriter object; with create, a new one is made when it has none. */
static Slot *slot_of(JNIEnv *env, jobject thiz, int create) {
    Slot *slot;
    pthread_mutex_lock(&lock);
    for (slot = slots; slot && !(*env)->IsSameObject(env, slot->owner, thiz); slot = slot->next) {
    }
    if (!slot && create && (slot = malloc(sizeof *slot))) {
        slot->owner = (*env)->NewWeakGlobalRef(env, thiz);
        slot->fd = -1;
        slot->next = slots;
        slots = slot;
    }
    pthread_mutex_unlock(&lock);
    return slot;
}

/* The open file of this FileWriter object, or -1. */
static int fd_of(JNIEnv *env, jobject thiz) {
    Slot *slot = slot_of(env, thiz, 0);
    return slot ? slot->fd : -1;
}

JNIEXPORT jboolean JNICALL
Java_com_fpt_logger_util_FileWriter_init(JNIEnv *env, jobject thiz, jstring path) {
    Slot *slot = slot_of(env, thiz, 1);
    const char *name = (*env)->GetStringUTFChars(env, path, NULL);
    if (!slot || !name) {
        return JNI_FALSE;
    }
    if (slot->fd >= 0) {
        close(slot->fd);
    }
    slot->fd = open(name, O_RDWR | O_CREAT | O_APPEND, 0644);
    (*env)->ReleaseStringUTFChars(env, path, name);
    return slot->fd >= 0;
}

JNIEXPORT jboolean JNICALL
Java_com_fpt_logger_util_FileWriter_write(JNIEnv *env, jobject thiz, jbyteArray data) {
    int fd = fd_of(env, thiz);
    jsize len = (*env)->GetArrayLength(env, data);
    jbyte *bytes;
    jsize done = 0;
    ssize_t n;
    if (fd < 0 || !(bytes = (*env)->GetByteArrayElements(env, data, NULL))) {
        return JNI_FALSE;
    }
    while (done < len && (n = write(fd, bytes + done, len - done)) > 0) {
        done += n;
    }
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    return done == len;
}

JNIEXPORT jbyteArray JNICALL
Java_com_fpt_logger_util_FileWriter_read(JNIEnv *env, jobject thiz, jint index, jint len) {
    int fd = fd_of(env, thiz);
    jbyte *buffer;
    ssize_t n;
    jbyteArray result = NULL;
    if (fd < 0 || len <= 0 || !(buffer = malloc(len))) {
        return NULL;
    }
    n = pread(fd, buffer, len, index);
    if (n > 0 && (result = (*env)->NewByteArray(env, n))) {
        (*env)->SetByteArrayRegion(env, result, 0, n, buffer);
    }
    free(buffer);
    return result;
}

JNIEXPORT jboolean JNICALL
Java_com_fpt_logger_util_FileWriter_reset(JNIEnv *env, jobject thiz) {
    int fd = fd_of(env, thiz);
    return fd >= 0 && ftruncate(fd, 0) == 0;
}

JNIEXPORT jboolean JNICALL
Java_com_fpt_logger_util_FileWriter_release(JNIEnv *env, jobject thiz) {
    Slot *slot = slot_of(env, thiz, 0);
    int fd = slot ? slot->fd : -1;
    if (fd < 0) {
        return JNI_FALSE;
    }
    slot->fd = -1;
    return close(fd) == 0;
}
