#!/bin/bash
# Compiles app and library resources with aapt; writes R classes and the resource apk Robolectric loads.
set -e
cd "$(dirname "$0")"
T=target
for f in $T/aar-files/*.aar; do
  n=$(basename $f .aar); mkdir -p $T/aar/$n
  (cd $T/aar/$n && jar xf ../../aar-files/$n.aar)
done
mkdir -p $T/gen $T/test-classes/com/android/tools
S=""; P=""
for d in $T/aar/*; do
  [ -d $d/res ] && S="$S -S $d/res"
  p=$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | sed 's/package="//;s/"//')
  P="$P:$p"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J $T/gen --extra-packages ${P#:} -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<EOT
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.solmelin.f45powerandroid
EOT
