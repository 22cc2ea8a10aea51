#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar (classes into target/classes, androidx.test ones into
# target/test-classes), then makes R for the app and the AAR packages, and the resource package Robolectric
# reads, with one aapt run.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar-x
mkdir -p $t/aar-x $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=()
pkgs=()
for a in $t/aar/*.aar; do
    n=$(basename "$a" .aar)
    d=$t/aar-x/$n
    unzip -qo "$a" -d "$d"
    out=$t/classes
    case "$n" in androidx.test.*) out=$t/test-classes ;; esac
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$out"; fi
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" --auto-add-overlay \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -I /usr/share/android-framework-res/framework-res.apk \
    -J $t/generated-sources/r -F $t/resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.sybetro.loan.cash\n' \
    "$PWD/$t/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $t/test-classes/com/android/tools/test_config.properties
