/*
 * Stand-in for the self-upgrade's native patcher_jni library, whose patch format can't be had:
 * it applies no patch and answers failure, so the app offers the whole new version instead.
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_xiaomi_mms_gray_utils_Patcher_applyPatch(JNIEnv *env, jobject self,
        jstring oldPath, jstring newPath, jstring patchPath) {
    return 1;
}
