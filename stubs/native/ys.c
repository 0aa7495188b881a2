/* Stands in for the headset maker's native ECG library "ys" (com.example.yhk.ndk.load): the JNI functions the app calls. */
#include <jni.h>
#include <math.h>
#include <string.h>
#ifndef M_PI
#define M_PI 3.14159265358979323846
#endif

/* The code states no sample rate; 250 Hz is assumed (13 samples a frame, 273 a batch). */
#define FS 250
#define MS(n) ((n) * 1000 / FS)
#define MWI 38          /* 150 ms moving-window integration */
#define RAW 512         /* ring of raw samples for locating the R peak */
#define REFR (FS / 5)   /* 200 ms refractory period */
#define MAXREC 64
#define NRR 256

static double b0, b2, a1, a2, xp1, xp2, yp1, yp2; /* 5-15 Hz band-pass biquad (b1 = 0) */
static double d[4], win[MWI], wsum, spk, lmax;
static int raw[RAW], rr[NRR], nrr, rrpos, hist[8], nhist, inq, started;
static long n, qpos, lastr, lastbeat, haslast;
static double qmax;
static int rec[MAXREC][7], nrec, next;

JNIEXPORT jint JNICALL Java_com_example_yhk_ndk_load_Initialize(JNIEnv *e, jobject o, jint speed) {
    double w = 2 * M_PI * 8.66 / FS, al = sin(w) / (2 * 0.866), a0 = 1 + al;
    b0 = al / a0; b2 = -al / a0; a1 = -2 * cos(w) / a0; a2 = (1 - al) / a0;
    xp1 = xp2 = yp1 = yp2 = wsum = spk = lmax = qmax = 0;
    memset(d, 0, sizeof d); memset(win, 0, sizeof win); memset(raw, 0, sizeof raw);
    nrr = rrpos = nhist = inq = started = nrec = next = 0;
    n = qpos = lastr = lastbeat = haslast = 0;
    return 1;
}

/* R peak: the sample of largest deviation from the local mean in the QRS window before the integrator's peak. */
static long locate(long p) {
    long from = p - MWI - 12, i, best = p;
    double m = 0, bd = -1;
    if (from < 0) from = 0;
    for (i = from; i <= p; i++) m += raw[i % RAW];
    m /= p - from + 1;
    for (i = from; i <= p; i++) {
        double v = fabs(raw[i % RAW] - m);
        if (v > bd) { bd = v; best = i; }
    }
    return best;
}

static void beat(long r, long start) {
    int k, ms, type = 0;
    double mean = 0;
    if (haslast && r - lastr >= REFR && nrec < MAXREC) {
        ms = (int) MS(r - lastr);
        for (k = 0; k < nhist; k++) mean += hist[k];
        if (nhist >= 4) { /* irregular beat against the mean of the last 8 RR: 1 early, 2 late */
            mean /= nhist;
            if (ms < 0.8 * mean) type = 1; else if (ms > 1.2 * mean) type = 2;
        }
        memmove(hist + 1, hist, sizeof(int) * 7);
        hist[0] = ms; if (nhist < 8) nhist++;
        rr[rrpos] = ms; rrpos = (rrpos + 1) % NRR; if (nrr < NRR) nrr++;
        int *t = rec[nrec++];
        t[0] = 1; t[1] = (int) (r - start); t[2] = 9; t[3] = ms; t[4] = (60000 + ms / 2) / ms; t[5] = type; t[6] = 0;
    }
    lastr = r; haslast = 1;
}

/* Band-pass, derivative, squaring and 150 ms integration (Pan-Tompkins), then an adaptive threshold on the integral. */
JNIEXPORT jint JNICALL Java_com_example_yhk_ndk_load_Processing(JNIEnv *e, jobject o, jintArray buf, jint len, jint gain, jint speed) {
    int i, k;
    long start = n;
    nrec = next = 0;
    if (buf != NULL && len > 0) {
        jsize al = (*e)->GetArrayLength(e, buf);
        jint *x = (*e)->GetIntArrayElements(e, buf, NULL);
        if (len > al) len = al;
        for (i = 0; i < len; i++, n++) {
            double v = x[i], y, dv, m;
            if (n == 0) xp1 = xp2 = v;
            raw[n % RAW] = x[i];
            y = b0 * v + b2 * xp2 - a1 * yp1 - a2 * yp2;
            xp2 = xp1; xp1 = v; yp2 = yp1; yp1 = y;
            dv = (2 * y + d[0] - d[2] - 2 * d[3]) / 8;
            memmove(d + 1, d, sizeof(double) * 3); d[0] = y;
            k = n % MWI; wsum += dv * dv - win[k]; win[k] = dv * dv;
            m = wsum / MWI;
            if (!started) { /* 2 s to learn the signal level */
                if (n > FS / 4 && m > lmax) lmax = m;
                if (n == 2 * FS) { spk = lmax; started = 1; lastbeat = n; }
                continue;
            }
            if (!inq) {
                if (m > 0.3 * spk && n - qpos > REFR) { inq = 1; qmax = m; qpos = n; }
                else if (n - lastbeat > 2 * FS) { spk *= 0.5; lastbeat = n - FS; } /* no beat for 2 s: lower it */
            } else {
                if (m > qmax) { qmax = m; qpos = n; }
                if (m < 0.5 * qmax || n - qpos > FS * 3 / 10) {
                    inq = 0; spk = 0.125 * qmax + 0.875 * spk; lastbeat = n;
                    beat(locate(qpos), start);
                }
            }
        }
        (*e)->ReleaseIntArrayElements(e, buf, x, JNI_ABORT);
    }
    if (speed == 2) haslast = 0; /* a flush after lost data: no RR across the gap */
    if (nrec > 0) rec[nrec - 1][0] = 0;
    return nrec;
}

/* Heart rate over the RR intervals of the last minute; 0 before the first interval. */
JNIEXPORT jint JNICALL Java_com_example_yhk_ndk_load_IAPPBMP(JNIEnv *e, jobject o) {
    long sum = 0;
    int c = 0;
    while (c < nrr && sum < 60000) sum += rr[(rrpos - 1 - c++ + NRR) % NRR];
    return sum ? (jint) ((60000L * c + sum / 2) / sum) : 0;
}

/* One record a beat: [0] more follow, [1] R position from the start of the last buffer (negative: in an earlier one), [2] 9 = RR record,
 * [3] RR in ms, [4] beat rate, [5] 0 normal / 1 early / 2 late beat, [6] 0. Past the last one: all zero. */
JNIEXPORT jintArray JNICALL Java_com_example_yhk_ndk_load_IAPPGetBPM(JNIEnv *e, jobject o) {
    static const int none[7];
    jintArray a = (*e)->NewIntArray(e, 7);
    (*e)->SetIntArrayRegion(e, a, 0, 7, next < nrec ? rec[next++] : none);
    return a;
}

JNIEXPORT jint JNICALL Java_com_example_yhk_ndk_load_IAPPComplete(JNIEnv *e, jobject o) {
    nrec = next = 0;
    return 1;
}
