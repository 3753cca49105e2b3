// native-lib: decoding of scanned QR codes (frgMaintenance.BRBase58Decode, RM8000upkeyDecode).
#include <jni.h>
#include <cstring>
#include <vector>

extern "C" {

// Base58 (Bitcoin alphabet) of text[offset..end) into addr; each leading '1' is a leading zero
// byte. Returns the decoded length (written only when addr holds it), or -1 for a character
// outside the alphabet.
JNIEXPORT jint JNICALL Java_com_norneria_smagara_frgMaintenance_BRBase58Decode(JNIEnv* env, jclass, jbyteArray addr,
                                                                              jint, jbyteArray text, jint offset) {
    static const char ALPHABET[] = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz";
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

}  // extern "C"
