/* JNI Speex narrow-band decoder (libspeex) for com.hm.poetry.recite.jni.Audio. */
#include <jni.h>
#include <speex/speex.h>

#define ENCODED_SIZE 15 /* NB mode 2 (quality 2): 119 bits a 20 ms frame, padded to bytes */

static void *dec_state;
static SpeexBits bits;
static int frame_size = 160;

/* Sets the decoder up once; later calls only reset it, so nothing leaks or dangles. */
static void setup(void)
{
    if (dec_state) {
        speex_decoder_ctl(dec_state, SPEEX_RESET_STATE, NULL);
        speex_bits_reset(&bits);
        return;
    }
    dec_state = speex_decoder_init(&speex_nb_mode);
    if (!dec_state)
        return;
    speex_decoder_ctl(dec_state, SPEEX_GET_FRAME_SIZE, &frame_size);
    speex_bits_init(&bits);
}

JNIEXPORT void JNICALL Java_com_hm_poetry_recite_jni_Audio_open(JNIEnv *env, jclass cls, jstring path)
{
    (void)env; (void)cls; (void)path; /* the decoder reads no file */
    setup();
}

JNIEXPORT jint JNICALL Java_com_hm_poetry_recite_jni_Audio_decoded_1size(JNIEnv *env, jclass cls)
{
    (void)env; (void)cls;
    return frame_size;
}

JNIEXPORT jint JNICALL Java_com_hm_poetry_recite_jni_Audio_encoded_1size(JNIEnv *env, jclass cls)
{
    (void)env; (void)cls;
    return ENCODED_SIZE;
}

JNIEXPORT jint JNICALL Java_com_hm_poetry_recite_jni_Audio_decode(JNIEnv *env, jclass cls,
        jbyteArray encoded, jint size, jshortArray decoded)
{
    jbyte *in;
    jshort *out;
    int ret;

    (void)cls;
    if (!dec_state)
        setup();
    if (!dec_state || !encoded || !decoded || size < 0
            || size > (*env)->GetArrayLength(env, encoded)
            || (*env)->GetArrayLength(env, decoded) < frame_size)
        return -1;

    in = (*env)->GetByteArrayElements(env, encoded, NULL);
    out = (*env)->GetShortArrayElements(env, decoded, NULL);
    if (!in || !out) {
        if (in)
            (*env)->ReleaseByteArrayElements(env, encoded, in, JNI_ABORT);
        if (out)
            (*env)->ReleaseShortArrayElements(env, decoded, out, JNI_ABORT);
        return -1;
    }
    speex_bits_read_from(&bits, (char *)in, size);
    ret = speex_decode_int(dec_state, &bits, out);
    (*env)->ReleaseByteArrayElements(env, encoded, in, JNI_ABORT);
    (*env)->ReleaseShortArrayElements(env, decoded, out, 0);
    return ret;
}
