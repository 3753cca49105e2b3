// native-lib: the codes of garages: decoding scanned QR codes (frgMaintenance.BRBase58Decode,
// RM8000upkeyDecode), the payloads that scanned converter and bridge codes send
// (convToStructSGremoconDat, convToStructSGzigbeeBrgDat) and the pay-per-key code of a stored
// garage (Globals.sgPayPerKeyParam).
#include <jni.h>
#include <openssl/rand.h>
#include <algorithm>
#include <cstring>
#include <string>
#include <vector>

void sha256cat(const unsigned char* a, size_t na, const unsigned char* b, size_t nb, unsigned char* out);  // sdsg.cpp

namespace {
const char ALPHABET[] = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz";  // Base58, Bitcoin's
}

extern "C" {

// Base58 (Bitcoin alphabet) of text[offset..end) into addr; each leading '1' is a leading zero
// byte. Returns the decoded length (written only when addr holds it), or -1 for a character
// outside the alphabet.
JNIEXPORT jint JNICALL Java_com_norneria_smagara_frgMaintenance_BRBase58Decode(JNIEnv* env, jclass, jbyteArray addr,
                                                                              jint, jbyteArray text, jint offset) {
    jsize n = env->GetArrayLength(text);
    if (offset < 0 || offset > n) return -1;
    std::vector<jbyte> in(n);
    env->GetByteArrayRegion(text, 0, n, in.data());
    std::vector<jbyte> out;   // the leading zero bytes, then the number big-endian
    std::vector<unsigned char> num;
    for (jsize i = offset; i < n; i++) {
        const char* p = in[i] ? strchr(ALPHABET, in[i]) : nullptr;
        if (!p) return -1;
        int carry = (int)(p - ALPHABET);
        if (carry == 0 && num.empty()) { out.push_back(0); continue; }
        for (size_t j = num.size(); j-- > 0;) {
            carry += 58 * num[j];
            num[j] = (unsigned char)carry;
            carry >>= 8;
        }
        for (; carry; carry >>= 8) num.insert(num.begin(), (unsigned char)carry);
    }
    out.insert(out.end(), num.begin(), num.end());
    if ((jsize)out.size() <= env->GetArrayLength(addr)) env->SetByteArrayRegion(addr, 0, out.size(), out.data());
    return (jint)out.size();
}

// The key of remote positions 2-4 (headers R2-R4) is carried with its 32 bytes in reverse order:
// brArry[i] = bArryEdit[31 - i].
JNIEXPORT void JNICALL Java_com_norneria_smagara_frgMaintenance_RM8000upkeyDecode(JNIEnv* env, jclass, jbyteArray brArry,
                                                                                 jbyteArray bArryEdit) {
    jbyte in[32], out[32];
    env->GetByteArrayRegion(bArryEdit, 0, 32, in);
    for (int i = 0; i < 32; i++) out[i] = in[31 - i];
    env->SetByteArrayRegion(brArry, 0, 32, out);
}

// The payload for a remote converter: the garage's key brArry[0..32), then one byte each of code
// (the garage type), kitId (its remote position), countId (the code's position C1-C4 as 0-3) and
// prductCd (its extension time): 36 bytes.
JNIEXPORT jbyteArray JNICALL Java_com_norneria_smagara_frgMaintenance_convToStructSGremoconDat(JNIEnv* env, jclass,
        jbyteArray brArry, jint code, jint kitId, jint countId, jint prductCd) {
    jbyte d[36];
    env->GetByteArrayRegion(brArry, 0, 32, d);
    d[32] = (jbyte)code; d[33] = (jbyte)kitId; d[34] = (jbyte)countId; d[35] = (jbyte)prductCd;
    jbyteArray out = env->NewByteArray(36);
    env->SetByteArrayRegion(out, 0, 36, d);
    return out;
}

// The payload for a bridge or window motor: the key brArry[0..32), then one byte each of code
// (the garage type), kitId (its remote position) and countId (its extension time): 35 bytes.
JNIEXPORT jbyteArray JNICALL Java_com_norneria_smagara_frgMaintenance_convToStructSGzigbeeBrgDat(JNIEnv* env, jclass,
        jbyteArray brArry, jint code, jint kitId, jint countId) {
    jbyte d[35];
    env->GetByteArrayRegion(brArry, 0, 32, d);
    d[32] = (jbyte)code; d[33] = (jbyte)kitId; d[34] = (jbyte)countId;
    jbyteArray out = env->NewByteArray(35);
    env->SetByteArrayRegion(out, 0, 35, d);
    return out;
}

// The pay-per-key code of a garage, as add_garage decodes it, into p_param as a NUL-terminated
// string: '0', header "MS", then Base58 of 38 bytes: the key p_rolling[0..32) and the term word
// val (4 bytes little-endian), both masked, and two random bytes R. With H = SHA-256(R), the word
// is masked by H[0..4), and the key by SHA-256(H || masked word).
JNIEXPORT void JNICALL Java_com_norneria_smagara_Globals_sgPayPerKeyParam(JNIEnv* env, jclass, jbyteArray p_param,
                                                                         jbyteArray p_rolling, jint val) {
    unsigned char d[38], h[32], c[32];
    env->GetByteArrayRegion(p_rolling, 0, 32, (jbyte*)d);
    RAND_bytes(d + 36, 2);
    sha256cat(d + 36, 2, nullptr, 0, h);
    for (int i = 0; i < 4; i++) d[32 + i] = (unsigned char)((unsigned)val >> (8 * i)) ^ h[i];
    sha256cat(h, 32, d + 32, 4, c);
    for (int i = 0; i < 32; i++) d[i] ^= c[i];

    std::string b58;  // little-endian digits of the number, then '1' for each leading zero byte
    std::vector<unsigned char> num(d, d + 38);
    size_t start = 0;
    while (start < num.size() && num[start] == 0) start++;
    while (start < num.size()) {
        int rem = 0;
        for (size_t i = start; i < num.size(); i++) {
            rem = rem * 256 + num[i];
            num[i] = (unsigned char)(rem / 58);
            rem %= 58;
        }
        b58 += ALPHABET[rem];
        while (start < num.size() && num[start] == 0) start++;
    }
    for (int i = 0; i < 38 && d[i] == 0; i++) b58 += '1';
    std::string code = "0MS" + std::string(b58.rbegin(), b58.rend());
    jsize n = env->GetArrayLength(p_param) - 1;
    env->SetByteArrayRegion(p_param, 0, std::min<jsize>(n, code.size()), (const jbyte*)code.c_str());
}

}  // extern "C"
