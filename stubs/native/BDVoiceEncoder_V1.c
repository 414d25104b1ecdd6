/*
 * STAND-IN for the native voice encoder library BDVoiceEncoder_V1 (outside code that can't be
 * had): the nine JNI calls com.baidu.speech.speakerrecognition.utility.AudioEncoder declares.
 * It does no compression: the PCM samples it is sent are kept and handed back as its output
 * bytes (16-bit little-endian). Every call returns 0 for success, mfeGetCallbackData the number
 * of bytes it wrote.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static unsigned char *pending;
static size_t pending_length;
static size_t pending_capacity;

static void clear_pending(void) {
    free(pending);
    pending = NULL;
    pending_length = 0;
    pending_capacity = 0;
}

#define ENCODER(name) Java_com_baidu_speech_speakerrecognition_utility_AudioEncoder_##name

JNIEXPORT jint JNICALL ENCODER(mfeInit)(JNIEnv *env, jobject self, jint output_file_id, jint buffer_size) {
    clear_pending();
    return 0;
}

JNIEXPORT jint JNICALL ENCODER(mfeExit)(JNIEnv *env, jobject self) {
    clear_pending();
    return 0;
}

JNIEXPORT jint JNICALL ENCODER(mfeStart)(JNIEnv *env, jobject self) {
    return 0;
}

JNIEXPORT jint JNICALL ENCODER(mfeStop)(JNIEnv *env, jobject self) {
    return 0;
}

JNIEXPORT jint JNICALL ENCODER(mfeOpen)(JNIEnv *env, jobject self) {
    return 0;
}

JNIEXPORT jint JNICALL ENCODER(mfeClose)(JNIEnv *env, jobject self) {
    return 0;
}

JNIEXPORT jint JNICALL ENCODER(mfeSetParam)(JNIEnv *env, jobject self, jint param_id, jint value) {
    return 0;
}

/* Keeps the first size samples of the buffer. */
JNIEXPORT jint JNICALL ENCODER(mfeSendData)(JNIEnv *env, jobject self, jshortArray pcm_buffer, jint size) {
    jsize available = (*env)->GetArrayLength(env, pcm_buffer);
    size_t samples = size < 0 ? 0 : (size_t) (size < available ? size : available);
    jshort *pcm = (*env)->GetShortArrayElements(env, pcm_buffer, NULL);
    if (pending_length + samples * 2 > pending_capacity) {
        pending_capacity = (pending_length + samples * 2) * 2;
        pending = realloc(pending, pending_capacity);
    }
    for (size_t i = 0; i < samples; i++) {
        unsigned short sample = (unsigned short) pcm[i];
        pending[pending_length++] = sample & 0xff;
        pending[pending_length++] = sample >> 8;
    }
    (*env)->ReleaseShortArrayElements(env, pcm_buffer, pcm, JNI_ABORT);
    return 0;
}

/* Hands over as many kept bytes as fit in the buffer (and in length), oldest first. */
JNIEXPORT jint JNICALL ENCODER(mfeGetCallbackData)(JNIEnv *env, jobject self, jbyteArray buffer, jint length) {
    size_t room = (size_t) (*env)->GetArrayLength(env, buffer);
    if (length >= 0 && (size_t) length < room) {
        room = (size_t) length;
    }
    size_t count = pending_length < room ? pending_length : room;
    (*env)->SetByteArrayRegion(env, buffer, 0, (jsize) count, (const jbyte *) pending);
    memmove(pending, pending + count, pending_length - count);
    pending_length -= count;
    return (jint) count;
}
