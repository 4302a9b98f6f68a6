/*
 * Stand-in for the native P2P kernel libfsp2p, which cannot be had. FSP2P loads this library in
 * its place; each of FSP2P's native methods is handed to the Java half of the stand-in,
 * fsp2p.Kernel (stubs/java/fsp2p), and fsp2p.Kernel.post carries the kernel's events back to
 * FSP2P.postEventFromNative, as the native kernel does. Built by the pom with gcc for the
 * machine's own architecture.
 */
#include <jni.h>
#include <stdarg.h>

#define KERNEL "fsp2p/Kernel"

static jmethodID kernel_method(JNIEnv *env, jclass *cls, const char *name, const char *sig)
{
    *cls = (*env)->FindClass(env, KERNEL);
    return *cls == NULL ? NULL : (*env)->GetStaticMethodID(env, *cls, name, sig);
}

static jint call_int(JNIEnv *env, const char *name, const char *sig, ...)
{
    jclass cls;
    jmethodID m = kernel_method(env, &cls, name, sig);
    jint r = -1;
    if (m != NULL) {
        va_list args;
        va_start(args, sig);
        r = (*env)->CallStaticIntMethodV(env, cls, m, args);
        va_end(args);
    }
    return r;
}

static void call_void(JNIEnv *env, const char *name, const char *sig, ...)
{
    jclass cls;
    jmethodID m = kernel_method(env, &cls, name, sig);
    if (m != NULL) {
        va_list args;
        va_start(args, sig);
        (*env)->CallStaticVoidMethodV(env, cls, m, args);
        va_end(args);
    }
}

#define FSP2P(name) Java_com_obrilor_video_p2p_FSP2P_##name
#define S "Ljava/lang/String;"

JNIEXPORT jint JNICALL FSP2P(activeFspService)(JNIEnv *env, jobject thiz)
{
    return call_int(env, "activeFspService", "()I");
}

JNIEXPORT jint JNICALL FSP2P(releaseObrilorService)(JNIEnv *env, jobject thiz)
{
    return call_int(env, "releaseObrilorService", "()I");
}

JNIEXPORT jint JNICALL FSP2P(initializeObrilorServiceWithMacIp)(JNIEnv *env, jobject thiz, jstring mac,
        jstring ip, jstring path, jstring uiVerName, jint customerCode)
{
    return call_int(env, "initializeObrilorServiceWithMacIp", "(" S S S S "I)I", mac, ip, path, uiVerName,
            customerCode);
}

JNIEXPORT jint JNICALL FSP2P(manageTask)(JNIEnv *env, jobject thiz, jstring hashid, jint code, jint arg)
{
    return call_int(env, "manageTask", "(" S "II)I", hashid, code, arg);
}

JNIEXPORT void JNICALL FSP2P(native_1init)(JNIEnv *env, jobject thiz, jstring logPath, jint level)
{
    call_void(env, "native_init", "(" S "I)V", logPath, level);
}

JNIEXPORT void JNICALL FSP2P(native_1setup)(JNIEnv *env, jobject thiz, jobject ref)
{
    call_void(env, "native_setup", "(Ljava/lang/Object;)V", ref);
}

JNIEXPORT void JNICALL FSP2P(addBestvTask)(JNIEnv *env, jobject thiz, jstring url, jstring hashid,
        jstring savePath, jint callback, jint isNeedDecoder, jlong delPos)
{
    call_void(env, "addBestvTask", "(" S S S "IIJ)V", url, hashid, savePath, callback, isNeedDecoder, delPos);
}

JNIEXPORT void JNICALL FSP2P(queryTaskInfo)(JNIEnv *env, jobject thiz, jstring hashid)
{
    call_void(env, "queryTaskInfo", "(" S ")V", hashid);
}

JNIEXPORT void JNICALL FSP2P(p2p_1report)(JNIEnv *env, jobject thiz, jstring report)
{
    call_void(env, "p2p_report", "(" S ")V", report);
}

JNIEXPORT jint JNICALL FSP2P(getGlobeParam)(JNIEnv *env, jobject thiz, jint id)
{
    return call_int(env, "getGlobeParam", "(I)I", id);
}

JNIEXPORT jint JNICALL FSP2P(setGlobeParam)(JNIEnv *env, jobject thiz, jint id, jint value)
{
    return call_int(env, "setGlobeParam", "(II)I", id, value);
}

JNIEXPORT void JNICALL FSP2P(upload_1user_1feedback_1info)(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT jint JNICALL FSP2P(setNetType)(JNIEnv *env, jobject thiz, jint type)
{
    return call_int(env, "setNetType", "(I)I", type);
}

JNIEXPORT void JNICALL FSP2P(testDump)(JNIEnv *env, jobject thiz, jint type)
{
}

JNIEXPORT void JNICALL Java_fsp2p_Kernel_post(JNIEnv *env, jclass kernel, jobject ref, jint what, jint arg1,
        jint arg2, jobject obj)
{
    jclass fsp2p = (*env)->FindClass(env, "com/obrilor/video/p2p/FSP2P");
    jmethodID m = fsp2p == NULL ? NULL : (*env)->GetStaticMethodID(env, fsp2p, "postEventFromNative",
            "(Ljava/lang/Object;IIILjava/lang/Object;)V");
    if (m != NULL) {
        (*env)->CallStaticVoidMethod(env, fsp2p, m, ref, what, arg1, arg2, obj);
    }
}
