// native-lib: the radio frames of rolling-code remotes that the converter sends (frgMain).
#include <jni.h>

namespace {
jbyteArray toJava(JNIEnv* env, const unsigned char* f, int n) {
    jbyteArray out = env->NewByteArray(n);
    env->SetByteArrayRegion(out, 0, n, (const jbyte*)f);
    return out;
}
}  // namespace

extern "C" {

// A Somfy RTS frame, 7 bytes: key 0xA0 | (counter & 0x0F); command btn_id << 4 | checksum;
// rolling code big-endian (2 bytes); address, 3 bytes, least significant first. The checksum
// makes the XOR of all 14 nibbles 0. Then each byte from the second on is XORed with the byte
// before it (as sent).
JNIEXPORT jbyteArray JNICALL Java_com_norneria_smagara_frgMain_SomfyDataEnc(JNIEnv* env, jclass, jint counter, jbyte btn_id,
                                                                           jint rolling, jint addr) {
    unsigned char f[7] = {(unsigned char)(0xA0 | (counter & 0x0F)), (unsigned char)((btn_id & 0x0F) << 4),
                          (unsigned char)(rolling >> 8), (unsigned char)rolling, (unsigned char)addr,
                          (unsigned char)(addr >> 8), (unsigned char)(addr >> 16)};
    unsigned char sum = 0;
    for (unsigned char b : f) sum ^= b ^ (b >> 4);
    f[1] |= sum & 0x0F;
    for (int i = 1; i < 7; i++) f[i] ^= f[i - 1];
    return toJava(env, f, 7);
}

// An STX9531 frame, 7 bytes: address (20 bits) and rolling code (12 bits) little-endian, each in
// 3 and 2 bytes, then btn_id and a checksum: the low byte of the sum of the first 6 bytes.
JNIEXPORT jbyteArray JNICALL Java_com_norneria_smagara_frgMain_STX9531DataEnc(JNIEnv* env, jclass, jbyte btn_id, jint rolling,
                                                                             jint addr) {
    unsigned char f[7] = {(unsigned char)addr, (unsigned char)(addr >> 8), (unsigned char)((addr >> 16) & 0x0F),
                          (unsigned char)rolling, (unsigned char)((rolling >> 8) & 0x0F), (unsigned char)btn_id, 0};
    for (int i = 0; i < 6; i++) f[6] += f[i];
    return toJava(env, f, 7);
}

}  // extern "C"
