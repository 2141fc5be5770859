#!/usr/bin/env bash
# Copies the sources that compile (src/main/java less build/excluded.txt), unpacks the AAR
# dependencies (classes onto the class path, res for aapt) and makes R with aapt.
set -euo pipefail
t=target
mkdir -p $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
rm -rf $t/filtered-src && mkdir -p $t/filtered-src
(cd src/main/java && find . -type f) | sed 's#^\./##' | grep -vxF -f <(sed -n 's#^src/main/java/##p' build/excluded.txt) \
  > $t/included.txt
tar -C src/main/java -cf - -T $t/included.txt | tar -C $t/filtered-src -xf -
res=(-S src/main/res)
for aar in $t/aar/*.aar; do
  d=${aar%.aar}
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "../$(basename "$aar")")
    [ -f "$d/classes.jar" ] && (cd $t/classes && jar xf "../aar/$(basename "$d")/classes.jar")
    [ -d "$d/res" ] && python3 build/fix-aar-res.py "$d"
    touch "$d/.done"
  fi
  [ -d "$d/res" ] && res+=(-S "$d/res")
done
pkgs=$(for m in $t/aar/*/AndroidManifest.xml; do sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -1; done | sort -u | paste -sd:)
# Library packages of the tree whose own R the code imports.
pkgs="$pkgs:com.brivibex.network:sdk"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  "${res[@]}" -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages "$pkgs"
# android:lStar (API 31) is not in the framework that aapt knows: the styleable index androidx.core
# reads for it points at the library's own lStar attribute.
grep -rl 'ColorStateListItem_lStar = ' $t/generated-sources/r | xargs -r sed -i \
  's/^\(\s*\)public static final int ColorStateListItem_lStar = \([0-9]*\);/&\n\1public static final int ColorStateListItem_android_lStar = \2;/'
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.example.sbi_capital_securities\n' \
  "$PWD/$t/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $t/test-classes/com/android/tools/test_config.properties
