/*
 * Stand-in for the product's native library "native-lib" (the native app, not available here).
 * A plain app: initNativeApp resets the state and keeps the Display and the app's name; typed
 * characters make its text (13 starts a new line, key 19 - Delete - removes the last character);
 * it keeps the last key code, the last tap, the size and the timer ticks, and asks for a redraw on
 * each input. onDraw draws the name (centred in the width), the text, a line "key K ticks N" and a
 * small square at the last tap through the Display. Each entry but onDraw and onTimer prints one
 * line to stdout.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

#define MAX_TEXT 4096
#define FONT_SIZE 24
#define BLACK ((jint)0xFF000000)
#define RED ((jint)0xFFFF0000)
#define LEFT_TOP 9
#define CENTER_TOP 12

static struct {
    jobject display;
    char name[256];
    jchar text[MAX_TEXT];
    int textLength;
    int lastKey;
    long ticks;
    int tapped;
    float tapX, tapY;
    int width, height;
} app;

static void say(const char *format, ...) {
    va_list args;
    va_start(args, format);
    printf("native-lib: ");
    vprintf(format, args);
    printf("\n");
    fflush(stdout);
    va_end(args);
}

static void invalidate(JNIEnv *env) {
    if (app.display != NULL) {
        jclass cls = (*env)->GetObjectClass(env, app.display);
        (*env)->CallVoidMethod(env, app.display, (*env)->GetMethodID(env, cls, "invalidateScreen", "()V"));
    }
}

static jint drawText(JNIEnv *env, jstring text, float y, jint flags) {
    jclass cls = (*env)->GetObjectClass(env, app.display);
    jmethodID method = (*env)->GetMethodID(env, cls, "drawText", "(Ljava/lang/String;IIIIZFFFFI)I");
    float right = app.width > 0 ? app.width - 10 : 10000;
    float bottom = app.height > 0 ? app.height : 10000;
    jint height = (*env)->CallIntMethod(env, app.display, method, text, BLACK, (jint)-1, FONT_SIZE, 0, JNI_FALSE,
                                        10.0f, y, right, bottom, flags);
    (*env)->DeleteLocalRef(env, text);
    return height;
}

JNIEXPORT jlong JNICALL Java_com_torvovel_androidnativeapp_MainActivityNativeWrapper_initNativeApp(
        JNIEnv *env, jobject thiz, jobject display, jstring name) {
    const char *chars = (*env)->GetStringUTFChars(env, name, NULL);
    if (app.display != NULL) {
        (*env)->DeleteGlobalRef(env, app.display);
    }
    memset(&app, 0, sizeof(app));
    app.display = (*env)->NewGlobalRef(env, display);
    snprintf(app.name, sizeof(app.name), "%s", chars);
    (*env)->ReleaseStringUTFChars(env, name, chars);
    say("initNativeApp %s", app.name);
    return (jlong)(size_t)&app;
}

JNIEXPORT void JNICALL Java_com_torvovel_androidnativeapp_MainActivityNativeWrapper_onKeyDown(
        JNIEnv *env, jobject thiz, jint keyCode) {
    say("onKeyDown %d", keyCode);
    app.lastKey = keyCode;
    if (keyCode == 19 && app.textLength > 0) {
        app.textLength--;
    }
    invalidate(env);
}

JNIEXPORT void JNICALL Java_com_torvovel_androidnativeapp_MainActivityNativeWrapper_onChar(
        JNIEnv *env, jobject thiz, jint charCode) {
    say("onChar %d", charCode);
    if (app.textLength < MAX_TEXT) {
        app.text[app.textLength++] = charCode == 13 ? '\n' : (jchar)charCode;
    }
    invalidate(env);
}

JNIEXPORT void JNICALL Java_com_torvovel_androidnativeapp_MainActivityNativeWrapper_onSizeChangedNativeCallback(
        JNIEnv *env, jobject thiz, jint w, jint h, jint oldw, jint oldh) {
    say("onSizeChanged %d %d %d %d", w, h, oldw, oldh);
    app.width = w;
    app.height = h;
    invalidate(env);
}

JNIEXPORT void JNICALL Java_com_torvovel_androidnativeapp_MainActivityNativeWrapper_onSingleTapEvent(
        JNIEnv *env, jobject thiz, jfloat x, jfloat y) {
    say("onSingleTapEvent %.1f %.1f", x, y);
    app.tapped = 1;
    app.tapX = x;
    app.tapY = y;
    invalidate(env);
}

JNIEXPORT jboolean JNICALL Java_com_torvovel_androidnativeapp_MainActivityNativeWrapper_onBackPressed(
        JNIEnv *env, jobject thiz) {
    say("onBackPressed");
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_torvovel_androidnativeapp_MainActivityNativeWrapper_onTimer(
        JNIEnv *env, jobject thiz) {
    app.ticks++;
    invalidate(env);
}

JNIEXPORT void JNICALL Java_com_torvovel_androidnativeapp_MainActivityNativeWrapper_onDraw(
        JNIEnv *env, jobject thiz) {
    char line[64];
    float y = 10;
    if (app.display == NULL) {
        return;
    }
    y += drawText(env, (*env)->NewStringUTF(env, app.name), y, CENTER_TOP) + 5;
    y += drawText(env, (*env)->NewString(env, app.text, app.textLength), y, LEFT_TOP) + 5;
    snprintf(line, sizeof(line), "key %d ticks %ld", app.lastKey, app.ticks);
    drawText(env, (*env)->NewStringUTF(env, line), y, LEFT_TOP);
    if (app.tapped) {
        jclass cls = (*env)->GetObjectClass(env, app.display);
        (*env)->CallVoidMethod(env, app.display, (*env)->GetMethodID(env, cls, "drawRectangle", "(IIIZIZFFFF)V"),
                               BLACK, 0, 0, JNI_TRUE, RED, JNI_FALSE,
                               app.tapX - 10, app.tapY - 10, app.tapX + 10, app.tapY + 10);
    }
}
