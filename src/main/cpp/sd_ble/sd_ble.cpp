// sd_ble: the hash and coding of the BLE link (SDSGbleCtrl).
#include <jni.h>
#include <openssl/sha.h>
#include <vector>

extern "C" {

// nl[0..32) = SHA-256(challenge[0..challenge_len)); challenge is left as it is.
JNIEXPORT void JNICALL Java_com_norneria_smagara_SDSGbleCtrl_sscSHA256(JNIEnv* env, jclass, jbyteArray nl, jbyteArray challenge,
                                                                      jint challenge_len) {
    std::vector<unsigned char> in(challenge_len);
    env->GetByteArrayRegion(challenge, 0, challenge_len, (jbyte*)in.data());
    unsigned char md[SHA256_DIGEST_LENGTH];
    SHA256(in.data(), in.size(), md);
    env->SetByteArrayRegion(nl, 0, SHA256_DIGEST_LENGTH, (jbyte*)md);
}

// The 256-bit value folded to 128 bits: out128[i] = sec256[i] ^ sec256[i + 16]. A null out128
// writes the result in place into sec256[0..16).
JNIEXPORT void JNICALL Java_com_norneria_smagara_SDSGbleCtrl_sscHARF128(JNIEnv* env, jclass, jbyteArray out128,
                                                                       jbyteArray sec256) {
    jbyte in[32], out[16];
    env->GetByteArrayRegion(sec256, 0, 32, in);
    for (int i = 0; i < 16; i++) out[i] = in[i] ^ in[i + 16];
    env->SetByteArrayRegion(out128 ? out128 : sec256, 0, 16, out);
}

// Codes data[kk .. kk + len) in place: XOR with a keystream of SHA-256 blocks,
// block n = SHA-256(bRND256[0..32) || n as 4 bytes little-endian), n counting from sha_cnt. The same
// call decodes. Returns the counter after the blocks used.
JNIEXPORT jint JNICALL Java_com_norneria_smagara_SDSGbleCtrl_sscBLEdataCoding(JNIEnv* env, jclass, jint sha_cnt,
                                                                             jbyteArray bRND256, jbyteArray data,
                                                                             jint len, jint kk) {
    unsigned char in[36], block[SHA256_DIGEST_LENGTH];
    env->GetByteArrayRegion(bRND256, 0, 32, (jbyte*)in);
    std::vector<jbyte> d(len);
    env->GetByteArrayRegion(data, kk, len, d.data());
    unsigned n = (unsigned)sha_cnt;
    for (jint at = 0; at < len; at += SHA256_DIGEST_LENGTH, n++) {
        for (int i = 0; i < 4; i++) in[32 + i] = (unsigned char)(n >> (8 * i));
        SHA256(in, 36, block);
        for (jint i = at; i < len && i < at + SHA256_DIGEST_LENGTH; i++) d[i] ^= block[i - at];
    }
    env->SetByteArrayRegion(data, kk, len, d.data());
    return (jint)n;
}

}  // extern "C"
