/*
 * Stand-in for the missing native library imageViewLibrary (not the original).
 * The original turns the signing certificate's hash into the two database keys; that is not
 * rebuilt. Both functions return an empty string, so only databases without a key open.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_zalmevik_dictionary_Laotian_MainActivity_getimageviewOne(JNIEnv *env, jobject self, jstring key)
{
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL
Java_com_zalmevik_dictionary_Laotian_MainActivity_getimageviewTwo(JNIEnv *env, jobject self, jstring key)
{
    return (*env)->NewStringUTF(env, "");
}
