/*
 * Stand-in for the app's native libaudio (not to be had): AmrExtractor.amrToPcm, which turns an
 * AMR-NB file ("#!AMR\n" and its frames) into headerless 16-bit mono PCM at 8000 Hz. The frames
 * are decoded by Debian's libopencore-amrnb.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <opencore-amrnb/interf_dec.h>

/* Bytes that follow the frame header, by the frame's mode. */
static const int FRAME_SIZES[16] = {12, 13, 15, 17, 19, 20, 26, 31, 5, 6, 5, 5, 0, 0, 0, 0};

JNIEXPORT void JNICALL Java_com_android_mms_audio_AmrExtractor_amrToPcm(JNIEnv *env, jclass cls,
        jstring fileIn, jstring fileOut) {
    const char *inPath = (*env)->GetStringUTFChars(env, fileIn, NULL);
    const char *outPath = (*env)->GetStringUTFChars(env, fileOut, NULL);
    FILE *in = fopen(inPath, "rb");
    FILE *out = fopen(outPath, "wb");
    char header[6];
    if (in != NULL && out != NULL && fread(header, 1, 6, in) == 6 && memcmp(header, "#!AMR\n", 6) == 0) {
        void *decoder = Decoder_Interface_init();
        unsigned char frame[32];
        short pcm[160];
        while (fread(frame, 1, 1, in) == 1) {
            int size = FRAME_SIZES[(frame[0] >> 3) & 0x0f];
            if (fread(frame + 1, 1, size, in) != (size_t) size) {
                break;
            }
            Decoder_Interface_Decode(decoder, frame, pcm, 0);
            fwrite(pcm, sizeof(short), 160, out);
        }
        Decoder_Interface_exit(decoder);
    }
    if (in != NULL) fclose(in);
    if (out != NULL) fclose(out);
    (*env)->ReleaseStringUTFChars(env, fileIn, inPath);
    (*env)->ReleaseStringUTFChars(env, fileOut, outPath);
}
