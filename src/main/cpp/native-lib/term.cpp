// native-lib: the term of pay-per-key keys (Globals.nCheckTerm, nSetCurDate, sgConvToYMDperiod) and
// the two flags they keep in somfy_rolling_cd (sgEncEXflag, sgDecToEXflag).
//
// A pay-per-key garage (flag 0x800) keeps its term in one 32-bit word (GarageData.somfy_addr):
//   bits 31-26  years since 2020 (YMDconst.YMDperiod_ORG)   bits 25-22  month 1-12
//   bits 21-17  day 1-31                                   bits 16-12  hour + 1, 0 for none
//   bits 11-0   period in days
// With an hour the term runs from that hour of the start day to the same hour `period` days
// later; without one, from the start day's 0 o'clock to the end of day start + period - 1.
#include <jni.h>
#include <ctime>

namespace {
const int ORG = 2020;            // YMDconst.YMDperiod_ORG
const int PAY_PER_KEY = 0x800;
const long GRACE_HOURS = 30 * 24; // after the end: 2 for 30 days, then 3 (over for good)

struct YMDperiod { long period, year, month, day, hour; };  // as the Java class YMDperiod
struct _YMD { long year, month, day, hour; };               // as the Java class _YMD

bool curSet = false;
_YMD cur;

YMDperiod decode(unsigned w) {
    return YMDperiod{(long)(w & 0xFFF), (long)(w >> 26), (long)((w >> 22) & 0xF), (long)((w >> 17) & 0x1F),
                     (long)((w >> 12) & 0x1F)};
}
// Days since 1970-01-01 of a civil date, and back.
long days(long y, long m, long d) {
    y -= m <= 2;
    long era = (y >= 0 ? y : y - 399) / 400, yoe = y - era * 400;
    long doy = (153 * (m + (m > 2 ? -3 : 9)) + 2) / 5 + d - 1;
    return era * 146097 + yoe * 365 + yoe / 4 - yoe / 100 + doy - 719468;
}
_YMD civil(long hours) {
    long z = (hours >= 0 ? hours : hours - 23) / 24, h = hours - z * 24;
    z += 719468;
    long era = (z >= 0 ? z : z - 146096) / 146097, doe = z - era * 146097;
    long yoe = (doe - doe / 1460 + doe / 36524 - doe / 146096) / 365, doy = doe - (365 * yoe + yoe / 4 - yoe / 100);
    long mp = (5 * doy + 2) / 153, d = doy - (153 * mp + 2) / 5 + 1, m = mp < 10 ? mp + 3 : mp - 9;
    return _YMD{yoe + era * 400 + (m <= 2), m, d, h};
}
long now() {
    if (curSet) return days(cur.year, cur.month, cur.day) * 24 + cur.hour;
    time_t t = time(nullptr);
    struct tm l;
    localtime_r(&t, &l);
    return days(l.tm_year + 1900, l.tm_mon + 1, l.tm_mday) * 24 + l.tm_hour;
}
}  // namespace

extern "C" {

// cur_date: {year, month 1-12, day, hour 0-23}. Until it is called, "now" is the system clock.
JNIEXPORT void JNICALL Java_com_norneria_smagara_Globals_nSetCurDate(JNIEnv* env, jclass, jlongArray curDate) {
    jlong d[4];
    env->GetLongArrayRegion(curDate, 0, 4, d);
    cur = _YMD{d[0], d[1], d[2], d[3]};
    curSet = true;
}

// time: {years since 2020, month, day, period, hour + 1 or 0}.
JNIEXPORT void JNICALL Java_com_norneria_smagara_Globals_sgConvToYMDperiod(JNIEnv* env, jclass, jint ymd, jlongArray time) {
    YMDperiod p = decode((unsigned)ymd);
    jlong out[5] = {p.year, p.month, p.day, p.period, p.hour};
    env->SetLongArrayRegion(time, 0, 5, out);
}

// Returns 0 in term, 1 before the start, 2 after the end, 3 more than 30 days after the end
// (over for good: Globals.CheckTerm wipes the key). A garage without flag 0x800 is always 0.
// The end (the last hour of the term) goes to endDate {year, month, day, hour} when given.
JNIEXPORT jint JNICALL Java_com_norneria_smagara_Globals_nCheckTerm(JNIEnv* env, jclass, jint adrs, jint mode,
                                                                   jbyteArray, jlongArray endDate) {
    if (0 == (mode & PAY_PER_KEY)) return 0;
    YMDperiod p = decode((unsigned)adrs);
    long start = days(ORG + p.year, p.month, p.day) * 24 + (p.hour ? p.hour - 1 : 0);
    long end = p.hour ? start + p.period * 24 : start + p.period * 24 - 1;
    if (endDate) {
        _YMD e = civil(end);
        jlong out[4] = {e.year, e.month, e.day, e.hour};
        env->SetLongArrayRegion(endDate, 0, 4, out);
    }
    long n = now();
    if (n < start) return 1;
    if (n <= end) return 0;
    return n <= end + GRACE_HOURS ? 2 : 3;
}

// The two flags of a pay-per-key garage in one int: p_screen[0] in bits 0-15, [1] in bits 16-31.
JNIEXPORT jint JNICALL Java_com_norneria_smagara_Globals_sgEncEXflag(JNIEnv* env, jclass, jlongArray p_screen) {
    jlong p[2];
    env->GetLongArrayRegion(p_screen, 0, 2, p);
    return (jint)((p[0] & 0xFFFF) | (p[1] & 0xFFFF) << 16);
}

JNIEXPORT void JNICALL Java_com_norneria_smagara_Globals_sgDecToEXflag(JNIEnv* env, jclass, jint exflag, jlongArray ret) {
    jlong p[2] = {exflag & 0xFFFF, ((unsigned)exflag >> 16) & 0xFFFF};
    env->SetLongArrayRegion(ret, 0, 2, p);
}

}  // extern "C"
