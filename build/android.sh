#!/usr/bin/env bash
# Android build steps that Maven has no plugin for (run by exec-maven-plugin in generate-sources):
# the AARs (copied to target/aar by the initialize phase) unpacked, their classes put into
# target/classes (Maven puts no AAR on a class path), their res/ merged and linked with src/main/res by Debian's aapt2 (ids fixed by the committed
# R.java), the library R classes generated into target/gen, Robolectric's test_config.properties,
# and the JNI libraries native-lib and sd_ble built with g++ into target/native.
# usage: android.sh TARGET_DIR JAVA_HOME
set -euo pipefail
T=$1; JH=$2; A=$T/aar; R=$T/res
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$R" "$T/gen" && mkdir -p "$R" "$T/gen" "$T/native" "$T/test-config/com/android/tools"
for f in "$A"/*.aar; do
  d=${f%.aar}; rm -rf "$d"
  python3 -m zipfile -e "$f" "$d"
  python3 -m zipfile -e "$d/classes.jar" "$T/classes"
done
libs=(); pkgs=()
for d in "$A"/*/; do
  [ -d "$d/res" ] || continue
  libs+=("$d"); pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
python3 build/merge-res.py "$R/merged" "${libs[@]}"
# One stable id a field of R.java: "com.norneria.smagara:color/black = 0x7f050021".
awk '/static final class/ {t=$5} /public static int/ {gsub(";","",$6); printf "com.norneria.smagara:%s/%s = 0x%x\n", t, $4, $6}' \
  src/main/java/com/norneria/smagara/R.java > "$R/ids.txt"
aapt2 compile --dir "$R/merged" -o "$R/libs.zip"
aapt2 compile --dir src/main/res -o "$R/app.zip"
aapt2 link -o "$R/app.ap_" -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml --auto-add-overlay \
  --stable-ids "$R/ids.txt" --java "$T/gen" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" "$R/libs.zip" "$R/app.zip"
rm "$T/gen/com/norneria/smagara/R.java"   # the committed R.java holds the same ids
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.norneria.smagara\n' \
  "$PWD/src/main/AndroidManifest.xml" "$R/app.ap_" > "$T/test-config/com/android/tools/test_config.properties"
for lib in native-lib sd_ble; do
  g++ -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -o "$T/native/lib$lib.so" src/main/cpp/$lib/*.cpp -lcrypto
done
