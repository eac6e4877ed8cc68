/*
 * Stand-in for libiCrimsonHeart.so, the game's native engine, which is not here and is not
 * rebuilt. Each native method that GaRenderer and GaUtil declare logs its name and arguments
 * through android.util.Log with the tag iCrimsonHeart, and returns 0. Nothing more.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void logCall(JNIEnv *env, const char *fmt, ...)
{
	char msg[1024];
	va_list args;
	va_start(args, fmt);
	vsnprintf(msg, sizeof(msg), fmt, args);
	va_end(args);

	jclass log = (*env)->FindClass(env, "android/util/Log");
	if (log == NULL) return;
	jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	if (i == NULL) return;
	jstring tag = (*env)->NewStringUTF(env, "iCrimsonHeart");
	jstring text = (*env)->NewStringUTF(env, msg);
	(*env)->CallStaticIntMethod(env, log, i, tag, text);
	(*env)->DeleteLocalRef(env, text);
	(*env)->DeleteLocalRef(env, tag);
	(*env)->DeleteLocalRef(env, log);
}

JNIEXPORT void JNICALL Java_com_syranor_EngineV4_GaRenderer_nativeInit(JNIEnv *env, jclass cls,
		jstring apkPath, jstring dataPath, jstring storagePath, jint w, jint h, jint rotation)
{
	const char *apk = (*env)->GetStringUTFChars(env, apkPath, NULL);
	const char *data = (*env)->GetStringUTFChars(env, dataPath, NULL);
	const char *storage = (*env)->GetStringUTFChars(env, storagePath, NULL);
	logCall(env, "nativeInit(%s, %s, %s, %d, %d, %d)", apk, data, storage, w, h, rotation);
	(*env)->ReleaseStringUTFChars(env, storagePath, storage);
	(*env)->ReleaseStringUTFChars(env, dataPath, data);
	(*env)->ReleaseStringUTFChars(env, apkPath, apk);
}

JNIEXPORT void JNICALL Java_com_syranor_EngineV4_GaRenderer_nativeDone(JNIEnv *env, jclass cls)
{
	logCall(env, "nativeDone()");
}

JNIEXPORT void JNICALL Java_com_syranor_EngineV4_GaRenderer_nativeResume(JNIEnv *env, jclass cls)
{
	logCall(env, "nativeResume()");
}

JNIEXPORT void JNICALL Java_com_syranor_EngineV4_GaRenderer_nativePause(JNIEnv *env, jclass cls)
{
	logCall(env, "nativePause()");
}

JNIEXPORT void JNICALL Java_com_syranor_EngineV4_GaRenderer_nativeOnStartUp(JNIEnv *env, jclass cls)
{
	logCall(env, "nativeOnStartUp()");
}

JNIEXPORT void JNICALL Java_com_syranor_EngineV4_GaRenderer_nativeResize(JNIEnv *env, jclass cls,
		jint w, jint h, jint rotation)
{
	logCall(env, "nativeResize(%d, %d, %d)", w, h, rotation);
}

JNIEXPORT jint JNICALL Java_com_syranor_EngineV4_GaRenderer_nativeRender(JNIEnv *env, jclass cls)
{
	logCall(env, "nativeRender()");
	return 0;
}

JNIEXPORT void JNICALL Java_com_syranor_EngineV4_GaRenderer_nativeTouch(JNIEnv *env, jclass cls,
		jint action, jint id, jfloat x, jfloat y)
{
	logCall(env, "nativeTouch(%d, %d, %.2f, %.2f)", action, id, x, y);
}

JNIEXPORT void JNICALL Java_com_syranor_EngineV4_GaRenderer_nativeUpdateAccelerometer(JNIEnv *env, jclass cls,
		jfloat x, jfloat y, jfloat z)
{
	logCall(env, "nativeUpdateAccelerometer(%.2f, %.2f, %.2f)", x, y, z);
}

JNIEXPORT void JNICALL Java_com_syranor_EngineV4_GaUtil_nativeOnBackPressed(JNIEnv *env, jclass cls)
{
	logCall(env, "nativeOnBackPressed()");
}
