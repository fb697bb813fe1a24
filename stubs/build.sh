#!/usr/bin/env bash
# Build step run by Maven before javac: the .aar libraries' classes, R from the resources (aapt),
# and the native stand-in for csssdk_general. Arguments: the build folder, the JDK's home.
set -euo pipefail
bd=$1 jdk=$2
cd "$bd/aar"
for a in *.aar; do unzip -qo "$a" classes.jar && mv classes.jar "${a%.aar}.jar"; done
unzip -qo support-v4-23.0.1.aar libs/internal_impl-23.0.1.jar
unzip -qo recyclerview-v7-23.0.1.aar "res/*" -d recyclerview
for j in support-v4-23.0.1.jar recyclerview-v7-23.0.1.jar libs/internal_impl-23.0.1.jar; do unzip -qo "$j" -d "$bd/classes"; done
cd - >/dev/null
mkdir -p "$bd/generated-sources/r" "$bd/test-classes/com/android/tools" "$bd/native"
aapt package -f -m -J "$bd/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res \
  -S "$bd/aar/recyclerview/res" --auto-add-overlay --extra-packages android.support.v7.recyclerview \
  -I /usr/share/android-framework-res/framework-res.apk -F "$bd/resources.ap_"
# the first commit holds its own Manifest.java: keep that one
rm -f "$bd/generated-sources/r/com/syrarex/kidproject/Manifest.java"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.syrarex.kidproject\n' \
  "$bd/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > "$bd/test-classes/com/android/tools/test_config.properties"
gcc -shared -fPIC -I"$jdk/include" -I"$jdk/include/linux" stubs/native/csssdk_general.c -o "$bd/native/libcsssdk_general.so"
