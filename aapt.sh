#!/usr/bin/env bash
# Unpacks the AARs into target/classes, makes R.java and the resource apk with Debian's aapt,
# and writes the file that tells Robolectric where they are.
set -e
T=target
mkdir -p $T/classes
S=""; P=""
for f in $T/aars/*.aar; do
  d=${f%.aar}; mkdir -p $d; (cd $d && jar xf ../$(basename $f))
  [ -f $d/classes.jar ] && (cd $T/classes && jar xf ../../$d/classes.jar)
  [ -d "$d/res" ] || continue
  sed -i -E 's#<id name="([^"]*)"[^>]*/>#<item type="id" name="\1"/>#g' $d/res/values/values.xml 2>/dev/null || true
  S="$S -S $d/res"
  P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets $S \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages ${P#:}
mkdir -p $T/test-classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.selvitia.camera\n' "$PWD/$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $T/test-classes/com/android/tools/test_config.properties
for f in $T/test-aars/*.aar; do
  d=${f%.aar}; mkdir -p $d $T/test-classes; (cd $d && jar xf ../$(basename $f)); (cd $T/test-classes && jar xf ../../$d/classes.jar)
done
