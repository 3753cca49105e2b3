// native-lib: the key derivations of SDSGbleCtrl (pay-per-key QR unmasking and the BLE handshake).
#include <jni.h>
#include <openssl/sha.h>
#include <vector>

// out[0..32) = SHA-256(a[0..na) || b[0..nb)); out may be a or b (also used by qr.cpp).
void sha256cat(const unsigned char* a, size_t na, const unsigned char* b, size_t nb, unsigned char* out) {
    std::vector<unsigned char> in(a, a + na);
    in.insert(in.end(), b, b + nb);
    SHA256(in.data(), in.size(), out);
}

extern "C" {

// cmp[0..32) = SHA-256(output[0..seed)): the names are the caller's; the first array is the input.
JNIEXPORT void JNICALL Java_com_norneria_smagara_SDSGbleCtrl_sgMakeSH256fromHashRandom(JNIEnv* env, jclass, jbyteArray output,
                                                                                      jint seed, jbyteArray cmp) {
    std::vector<unsigned char> in(seed);
    env->GetByteArrayRegion(output, 0, seed, (jbyte*)in.data());
    unsigned char md[SHA256_DIGEST_LENGTH];
    sha256cat(in.data(), in.size(), nullptr, 0, md);
    env->SetByteArrayRegion(cmp, 0, SHA256_DIGEST_LENGTH, (jbyte*)md);
}

// outdata[0..32) = SHA-256(indata[0..len1) || rnd[0..len2)); outdata may be indata.
JNIEXPORT void JNICALL Java_com_norneria_smagara_SDSGbleCtrl_sgMakeConnChkCode(JNIEnv* env, jclass, jbyteArray indata,
                                                                              jbyteArray rnd, jbyteArray outdata,
                                                                              jint len1, jint len2) {
    std::vector<unsigned char> in(len1), r(len2);
    env->GetByteArrayRegion(indata, 0, len1, (jbyte*)in.data());
    env->GetByteArrayRegion(rnd, 0, len2, (jbyte*)r.data());
    unsigned char md[SHA256_DIGEST_LENGTH];
    sha256cat(in.data(), in.size(), r.data(), r.size(), md);
    env->SetByteArrayRegion(outdata, 0, SHA256_DIGEST_LENGTH, (jbyte*)md);
}

// indata[0..4) as an unsigned little-endian 32-bit number.
JNIEXPORT jlong JNICALL Java_com_norneria_smagara_SDSGbleCtrl_sgConvToUINT32t(JNIEnv* env, jclass, jbyteArray indata) {
    unsigned char b[4];
    env->GetByteArrayRegion(indata, 0, 4, (jbyte*)b);
    return (jlong)b[0] | (jlong)b[1] << 8 | (jlong)b[2] << 16 | (jlong)b[3] << 24;
}

}  // extern "C"
