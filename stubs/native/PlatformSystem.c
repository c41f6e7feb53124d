/* Stand-in for the game's native library PlatformSystem: each native of
 * com.kakao.inter.KakaoInterface prints its name and arguments through System.out. */
#include <jni.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *line)
{
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jobject out = (*env)->GetStaticObjectField(env, sys, (*env)->GetStaticFieldID(env, sys, "out", "Ljava/io/PrintStream;"));
	jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

/* Prints "name a b c ..." from up to five Java strings (a NULL entry ends the list). */
static void sayStrings(JNIEnv *env, const char *head, jstring s[5])
{
	char line[2048];
	int n = snprintf(line, sizeof line, "%s", head);
	for (int i = 0; i < 5 && s[i] && n < (int) sizeof line; i++) {
		const char *c = (*env)->GetStringUTFChars(env, s[i], NULL);
		n += snprintf(line + n, sizeof line - n, " %s", c);
		(*env)->ReleaseStringUTFChars(env, s[i], c);
	}
	say(env, line);
}

JNIEXPORT void JNICALL Java_com_kakao_inter_KakaoInterface_SetUserInfo(JNIEnv *env, jclass c, jstring id, jstring nick, jstring img, jstring blocked, jstring hashed)
{
	jstring s[5] = {id, nick, img, blocked, hashed};
	sayStrings(env, "SetUserInfo", s);
}

static void friend(JNIEnv *env, const char *name, jint index, jstring id, jstring nick, jstring img, jstring blocked)
{
	char head[64];
	jstring s[5] = {id, nick, img, blocked, NULL};
	snprintf(head, sizeof head, "%s %d", name, (int) index);
	sayStrings(env, head, s);
}

JNIEXPORT void JNICALL Java_com_kakao_inter_KakaoInterface_AddFriend(JNIEnv *env, jclass c, jint i, jstring id, jstring nick, jstring img, jstring blocked)
{
	friend(env, "AddFriend", i, id, nick, img, blocked);
}

JNIEXPORT void JNICALL Java_com_kakao_inter_KakaoInterface_AddAppFriend(JNIEnv *env, jclass c, jint i, jstring id, jstring nick, jstring img, jstring blocked)
{
	friend(env, "AddAppFriend", i, id, nick, img, blocked);
}

JNIEXPORT void JNICALL Java_com_kakao_inter_KakaoInterface_GameOnCreate(JNIEnv *env, jclass c) { say(env, "GameOnCreate"); }
JNIEXPORT void JNICALL Java_com_kakao_inter_KakaoInterface_UnregiSuccessed(JNIEnv *env, jclass c) { say(env, "UnregiSuccessed"); }
JNIEXPORT void JNICALL Java_com_kakao_inter_KakaoInterface_UnregiFailed(JNIEnv *env, jclass c) { say(env, "UnregiFailed"); }
JNIEXPORT void JNICALL Java_com_kakao_inter_KakaoInterface_LogoutSuccessed(JNIEnv *env, jclass c) { say(env, "LogoutSuccessed"); }
JNIEXPORT void JNICALL Java_com_kakao_inter_KakaoInterface_LogoutFailed(JNIEnv *env, jclass c) { say(env, "LogoutFailed"); }
