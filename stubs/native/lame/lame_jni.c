/*
 * Stands in for the app's native library "lame-lib" (com.mivenix.lame.LameEncode): a small JNI
 * layer over Debian's libmp3lame. One encoder at a time, as the Java side is all static.
 */
#include <jni.h>
#include <lame/lame.h>

static lame_global_flags *lame = NULL;
static int channels = 1;

static void start(int sample_rate, int channel_count, int bit_rate, int quality) {
    if (lame != NULL) {
        lame_close(lame);
    }
    channels = channel_count == 2 ? 2 : 1;
    lame = lame_init();
    lame_set_in_samplerate(lame, sample_rate);
    lame_set_out_samplerate(lame, sample_rate);
    lame_set_num_channels(lame, channels);
    lame_set_mode(lame, channels == 2 ? JOINT_STEREO : MONO);
    if (bit_rate > 0) {
        lame_set_brate(lame, bit_rate);
    }
    if (quality >= 0) {
        lame_set_quality(lame, quality);
    }
    lame_init_params(lame);
}

JNIEXPORT void JNICALL Java_com_mivenix_lame_LameEncode_init(JNIEnv *env, jclass cls, jint sample_rate,
        jint channel_count, jint bit_rate, jint quality) {
    start(sample_rate, channel_count, bit_rate, quality);
}

JNIEXPORT void JNICALL Java_com_mivenix_lame_LameEncode_initForASR(JNIEnv *env, jclass cls, jint sample_rate) {
    start(sample_rate, 1, 0, -1);
}

/* size: number of shorts in pcm to encode (interleaved when stereo). Returns MP3 bytes or < 0. */
JNIEXPORT jint JNICALL Java_com_mivenix_lame_LameEncode_encoder(JNIEnv *env, jclass cls, jshortArray pcm,
        jbyteArray mp3, jint size) {
    if (lame == NULL) {
        return -10;
    }
    jsize pcm_len = (*env)->GetArrayLength(env, pcm);
    if (size > pcm_len) {
        size = pcm_len;
    }
    jshort *in = (*env)->GetShortArrayElements(env, pcm, NULL);
    jbyte *out = (*env)->GetByteArrayElements(env, mp3, NULL);
    jsize out_len = (*env)->GetArrayLength(env, mp3);
    int result;
    if (channels == 2) {
        result = lame_encode_buffer_interleaved(lame, in, size / 2, (unsigned char *) out, out_len);
    } else {
        result = lame_encode_buffer(lame, in, in, size, (unsigned char *) out, out_len);
    }
    (*env)->ReleaseShortArrayElements(env, pcm, in, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, mp3, out, 0);
    return result;
}

JNIEXPORT jint JNICALL Java_com_mivenix_lame_LameEncode_flush(JNIEnv *env, jclass cls, jbyteArray mp3) {
    if (lame == NULL) {
        return -10;
    }
    jbyte *out = (*env)->GetByteArrayElements(env, mp3, NULL);
    jsize out_len = (*env)->GetArrayLength(env, mp3);
    int result = lame_encode_flush(lame, (unsigned char *) out, out_len);
    (*env)->ReleaseByteArrayElements(env, mp3, out, 0);
    return result;
}

JNIEXPORT void JNICALL Java_com_mivenix_lame_LameEncode_close(JNIEnv *env, jclass cls) {
    if (lame != NULL) {
        lame_close(lame);
        lame = NULL;
    }
}
