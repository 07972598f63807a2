/* Stand-in for the native FFmpeg library behind com.fenvivex.shit.jni.FFMPEGBridge.run(String[]):
 * runs the system's ffmpeg program with the given arguments (args[0] "ffmpeg" is the program name)
 * and returns true when it exits with status 0. */
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <stdlib.h>
#include <string.h>
#include <sys/wait.h>
#include <unistd.h>

JNIEXPORT jboolean JNICALL Java_com_fenvivex_shit_jni_FFMPEGBridge_run(JNIEnv *env, jobject self, jobjectArray cmd) {
    jsize n = (*env)->GetArrayLength(env, cmd), i;
    char **argv = calloc(n + 2, sizeof(char *));
    int k = 0, status = -1;
    argv[k++] = strdup("ffmpeg");
    for (i = 0; i < n; i++) {
        jstring s = (jstring) (*env)->GetObjectArrayElement(env, cmd, i);
        const char *c = (*env)->GetStringUTFChars(env, s, NULL);
        if (i > 0 || strcmp(c, "ffmpeg") != 0) argv[k++] = strdup(c);
        (*env)->ReleaseStringUTFChars(env, s, c);
        (*env)->DeleteLocalRef(env, s);
    }
    pid_t pid = fork();
    if (pid == 0) {
        /* keep ffmpeg off the JVM's stdin/stdout: no prompts, output to stderr */
        int fd = open("/dev/null", O_RDONLY);
        dup2(fd, 0);
        dup2(2, 1);
        execvp("ffmpeg", argv);
        _exit(127);
    }
    while (pid > 0 && waitpid(pid, &status, 0) < 0 && errno == EINTR);
    for (i = 0; i < k; i++) free(argv[i]);
    free(argv);
    return pid > 0 && WIFEXITED(status) && WEXITSTATUS(status) == 0;
}
