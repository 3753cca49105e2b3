// native-lib: the garage and remote lists behind FileUtil (s_garage.dat and s_remo.dat).
//
// A garage record (getStructGarageSize bytes, all numbers little-endian), GarageData's fields:
//   car_pix   48000 x int32 (240 x 200 pixels)  |  sec_key 32  |  label 32 (zero-padded)
//   passCode  int64  |  latitude double  |  longitude double
//   flag, uniqID, remoPos, somfy_count, somfy_rolling_cd, somfy_addr, extensionTime  int32 each
//   transponder 32
// s_garage.dat is the records one after another; an empty file is an empty list.
//
// s_remo.dat (res/raw/s_remo): a 2-byte version, then one remote record per model:
//   name 128 (zero-padded)  |  button_num uint8  |  repeat_num int32  |  send_intvl int32
//   radio_num 16  |  uniq_id int32  |  chip_conf 528  |  picture int32: one colour that fills
//   the 240 x 200 picture
#include <jni.h>
#include <cstring>
#include <cstdint>
#include <vector>

namespace {
const int PIX = 240 * 200, KEY = 32, NAME = 32;
const int GARAGE_SIZE = PIX * 4 + KEY + NAME + 8 + 8 + 8 + 7 * 4 + KEY;
const int REMO_NAME = 128, RADIO = 16, CHIP = 528;
const int REMO_SIZE = REMO_NAME + 1 + 4 + 4 + RADIO + 4 + CHIP + 4;
const int REMO_VER_SIZE = 2;

std::vector<std::vector<uint8_t>> garages, remos;

void put(std::vector<uint8_t>& b, const void* p, size_t n) {
    const uint8_t* s = static_cast<const uint8_t*>(p);
    b.insert(b.end(), s, s + n);
}
template <typename T> void putNum(std::vector<uint8_t>& b, T v) {
    for (size_t i = 0; i < sizeof(T); i++) b.push_back(static_cast<uint8_t>(static_cast<uint64_t>(v) >> (8 * i)));
}
template <typename T> T getNum(const uint8_t*& p) {
    uint64_t v = 0;
    for (size_t i = 0; i < sizeof(T); i++) v |= static_cast<uint64_t>(*p++) << (8 * i);
    return static_cast<T>(v);
}
void putBytes(JNIEnv* env, std::vector<uint8_t>& b, jbyteArray a, int n) {
    std::vector<uint8_t> tmp(n, 0);
    if (a) env->GetByteArrayRegion(a, 0, std::min(n, (int)env->GetArrayLength(a)), reinterpret_cast<jbyte*>(tmp.data()));
    put(b, tmp.data(), n);
}
void getBytes(JNIEnv* env, const uint8_t*& p, jbyteArray a, int n) {
    env->SetByteArrayRegion(a, 0, n, reinterpret_cast<const jbyte*>(p));
    p += n;
}
template <typename T, typename A, void (JNIEnv::*Set)(A, jsize, jsize, const T*)>
void out1(JNIEnv* env, A a, T v) { (env->*Set)(a, 0, 1, &v); }

int split(JNIEnv* env, jbyteArray data, int skip, int size, std::vector<std::vector<uint8_t>>& list) {
    list.clear();
    int len = env->GetArrayLength(data);
    std::vector<uint8_t> all(len);
    env->GetByteArrayRegion(data, 0, len, reinterpret_cast<jbyte*>(all.data()));
    for (int off = skip; off + size <= len; off += size) list.emplace_back(all.begin() + off, all.begin() + off + size);
    return (int)list.size();
}
}  // namespace

extern "C" {

JNIEXPORT jint JNICALL Java_com_norneria_smagara_FileUtil_getStructGarageSize(JNIEnv*, jclass) { return GARAGE_SIZE; }

JNIEXPORT jbyteArray JNICALL Java_com_norneria_smagara_FileUtil_convToStructGarageData(JNIEnv* env, jclass,
        jintArray carPix, jbyteArray secKey, jbyteArray label, jlong passCode, jdouble latitude, jdouble longitude,
        jint flag, jint uniqID, jint remoPos, jint somfyCount, jint rolling, jint addr, jint extTime, jbyteArray transponder) {
    std::vector<uint8_t> b;
    b.reserve(GARAGE_SIZE);
    std::vector<jint> pix(PIX, 0);
    if (carPix) env->GetIntArrayRegion(carPix, 0, std::min(PIX, (int)env->GetArrayLength(carPix)), pix.data());
    for (jint p : pix) putNum<uint32_t>(b, p);
    putBytes(env, b, secKey, KEY);
    putBytes(env, b, label, NAME);
    putNum<int64_t>(b, passCode);
    int64_t d;
    memcpy(&d, &latitude, 8); putNum<int64_t>(b, d);
    memcpy(&d, &longitude, 8); putNum<int64_t>(b, d);
    for (jint v : {flag, uniqID, remoPos, somfyCount, rolling, addr, extTime}) putNum<int32_t>(b, v);
    putBytes(env, b, transponder, KEY);
    jbyteArray r = env->NewByteArray(GARAGE_SIZE);
    env->SetByteArrayRegion(r, 0, GARAGE_SIZE, reinterpret_cast<const jbyte*>(b.data()));
    return r;
}

JNIEXPORT jint JNICALL Java_com_norneria_smagara_FileUtil_setGarageListData(JNIEnv* env, jclass, jbyteArray data) {
    return split(env, data, 0, GARAGE_SIZE, garages);
}

JNIEXPORT jint JNICALL Java_com_norneria_smagara_FileUtil_getGarageListSize(JNIEnv*, jclass) { return (jint)garages.size(); }

JNIEXPORT jint JNICALL Java_com_norneria_smagara_FileUtil_clearGarageListData(JNIEnv*, jclass) {
    garages.clear();
    return 0;
}

JNIEXPORT jint JNICALL Java_com_norneria_smagara_FileUtil_getGarageDataFromList(JNIEnv* env, jclass, jint idx,
        jintArray carPix, jbyteArray secKey, jbyteArray label, jlongArray passCode, jdoubleArray latitude,
        jdoubleArray longitude, jintArray flag, jintArray uniqID, jintArray remoPos, jintArray somfyCount,
        jintArray rolling, jintArray addr, jintArray extTime, jbyteArray transponder) {
    if (idx < 0 || idx >= (jint)garages.size()) return -1;
    const uint8_t* p = garages[idx].data();
    std::vector<jint> pix(PIX);
    for (jint& v : pix) v = getNum<int32_t>(p);
    env->SetIntArrayRegion(carPix, 0, PIX, pix.data());
    getBytes(env, p, secKey, KEY);
    getBytes(env, p, label, NAME);
    out1<jlong, jlongArray, &JNIEnv::SetLongArrayRegion>(env, passCode, getNum<int64_t>(p));
    for (jdoubleArray a : {latitude, longitude}) {
        int64_t bits = getNum<int64_t>(p);
        jdouble v;
        memcpy(&v, &bits, 8);
        out1<jdouble, jdoubleArray, &JNIEnv::SetDoubleArrayRegion>(env, a, v);
    }
    for (jintArray a : {flag, uniqID, remoPos, somfyCount, rolling, addr, extTime})
        out1<jint, jintArray, &JNIEnv::SetIntArrayRegion>(env, a, getNum<int32_t>(p));
    getBytes(env, p, transponder, KEY);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_norneria_smagara_FileUtil_setRemoListData(JNIEnv* env, jclass, jbyteArray data) {
    return split(env, data, REMO_VER_SIZE, REMO_SIZE, remos);
}

JNIEXPORT jint JNICALL Java_com_norneria_smagara_FileUtil_getRemoListSize(JNIEnv*, jclass) { return (jint)remos.size(); }

JNIEXPORT jint JNICALL Java_com_norneria_smagara_FileUtil_clearRemoListData(JNIEnv*, jclass) {
    remos.clear();
    return 0;
}

JNIEXPORT jint JNICALL Java_com_norneria_smagara_FileUtil_getRemoDataFromList(JNIEnv* env, jclass, jint idx,
        jintArray carPix, jbyteArray remoName, jbyteArray buttonNum, jintArray repeatNum, jintArray sndIntvl,
        jbyteArray radioNum, jintArray uniqId, jbyteArray chipConf) {
    if (idx < 0 || idx >= (jint)remos.size()) return -1;
    const uint8_t* p = remos[idx].data();
    getBytes(env, p, remoName, REMO_NAME);
    getBytes(env, p, buttonNum, 1);
    out1<jint, jintArray, &JNIEnv::SetIntArrayRegion>(env, repeatNum, getNum<int32_t>(p));
    out1<jint, jintArray, &JNIEnv::SetIntArrayRegion>(env, sndIntvl, getNum<int32_t>(p));
    getBytes(env, p, radioNum, RADIO);
    out1<jint, jintArray, &JNIEnv::SetIntArrayRegion>(env, uniqId, getNum<int32_t>(p));
    getBytes(env, p, chipConf, CHIP);
    std::vector<jint> pix(PIX, getNum<int32_t>(p));
    env->SetIntArrayRegion(carPix, 0, PIX, pix.data());
    return 0;
}

}  // extern "C"
