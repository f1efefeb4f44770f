/*
 * native-lib: JNI side of com.app.mobichikitsa.ssl.SecurityUtil.
 *
 * detectThreats() looks inside the running process for the traces that hooking frameworks leave:
 * their libraries mapped into memory (/proc/self/maps) and the threads they start
 * (/proc/self/task/<tid>/comm). It returns JNI_TRUE when one is found and JNI_FALSE on a clean
 * process.
 */
#include <jni.h>
#include <ctype.h>
#include <dirent.h>
#include <stdio.h>
#include <string.h>

/* Names of the mapped libraries (Frida agent/gadget, Xposed and its forks, Cydia Substrate, Riru). */
static const char *MAPPED_SIGNS[] = {
    "frida-agent", "frida-gadget", "libfrida", "libgadget", "gum-js",
    "xposedbridge", "libxposed", "edxposed", "lsposed", "libsandhook",
    "libsubstrate", "com.saurik.substrate", "libriru", NULL
};

/* Names of the threads Frida starts inside the process it hooks. */
static const char *THREAD_SIGNS[] = { "gum-js-loop", "frida", "pool-frida", "gdbus-frida", NULL };

static int contains_sign(const char *text, const char **signs) {
    char lower[1024];
    size_t i;
    for (i = 0; text[i] != '\0' && i < sizeof(lower) - 1; i++)
        lower[i] = (char) tolower((unsigned char) text[i]);
    lower[i] = '\0';
    for (i = 0; signs[i] != NULL; i++)
        if (strstr(lower, signs[i]) != NULL)
            return 1;
    return 0;
}

static int maps_hooked(void) {
    char line[1024];
    int found = 0;
    FILE *f = fopen("/proc/self/maps", "r");
    if (f == NULL)
        return 0;
    while (!found && fgets(line, sizeof(line), f) != NULL) {
        /* Only the path column (after the last space-separated field start) matters. */
        const char *path = strchr(line, '/');
        if (path != NULL && contains_sign(path, MAPPED_SIGNS))
            found = 1;
    }
    fclose(f);
    return found;
}

static int threads_hooked(void) {
    char path[320], name[256];
    int found = 0;
    struct dirent *e;
    DIR *d = opendir("/proc/self/task");
    if (d == NULL)
        return 0;
    while (!found && (e = readdir(d)) != NULL) {
        FILE *f;
        if (e->d_name[0] == '.')
            continue;
        snprintf(path, sizeof(path), "/proc/self/task/%s/comm", e->d_name);
        f = fopen(path, "r");
        if (f == NULL)
            continue;
        if (fgets(name, sizeof(name), f) != NULL && contains_sign(name, THREAD_SIGNS))
            found = 1;
        fclose(f);
    }
    closedir(d);
    return found;
}

JNIEXPORT jboolean JNICALL
Java_com_app_mobichikitsa_ssl_SecurityUtil_detectThreats(JNIEnv *env, jclass clazz) {
    (void) env;
    (void) clazz;
    return (maps_hooked() || threads_hooked()) ? JNI_TRUE : JNI_FALSE;
}
