/*
 * Native part of RegisterGUI (library "register"): validateUser checks a
 * Unix user name and password against the system's accounts.
 */

#include <jni.h>
#include <crypt.h>
#include <pwd.h>
#include <shadow.h>
#include <string.h>

JNIEXPORT jboolean JNICALL
Java_RegisterGUI_validateUser(JNIEnv *env, jobject obj,
			      jstring username, jstring password)
{
  const char *user = (*env)->GetStringUTFChars(env, username, NULL);
  const char *passwd = (*env)->GetStringUTFChars(env, password, NULL);
  const char *hash = NULL, *crypted;
  struct spwd *sp;
  struct passwd *pw;
  jboolean valid = JNI_FALSE;

  /* the shadow file when readable (as root), else the passwd entry */
  if ((sp = getspnam(user)) != NULL) {
    hash = sp->sp_pwdp;
  } else if ((pw = getpwnam(user)) != NULL) {
    hash = pw->pw_passwd;
  }

  if (hash != NULL && (crypted = crypt(passwd, hash)) != NULL &&
      strcmp(crypted, hash) == 0) {
    valid = JNI_TRUE;
  }

  (*env)->ReleaseStringUTFChars(env, username, user);
  (*env)->ReleaseStringUTFChars(env, password, passwd);
  return valid;
}
