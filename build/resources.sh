#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied into target/aar (their classes go into
# target/classes, which is on every class path), then runs aapt: R.java for the app package and every
# other R package the code imports, one resource package per program, and a Robolectric test config
# for each program.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target="$base/target"
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/aar-unpacked"
res_dirs=()
packages="galmenix.android:android.support.v7.appcompat:android.support.v4:android.support.design:appstacks.message:appstacks.message.demo:com.rx2androidnetworking:com.rateus.lib:com.google.firebase"
for aar in "$target"/aar/*.aar; do
  [ -e "$aar" ] || continue
  dir="$target/aar-unpacked/$(basename "$aar" .aar)"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
    for jar in "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*'
    done
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_dirs+=(-S "$dir/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages="$packages:$pkg"
done

# program name and its manifest
for program in editor:src/main/AndroidManifest.xml recorder:src/recorder/AndroidManifest.xml; do
  name=${program%%:*}
  manifest="$base/${program#*:}"
  r_args=()
  [ "$name" = editor ] && r_args=(-m -J "$target/generated-sources/r")
  aapt package -f "${r_args[@]}" --auto-add-overlay -M "$manifest" -S "$base/src/main/res" "${res_dirs[@]}" \
    -I "$framework" --extra-packages "$packages" -F "$target/$name.ap_"
  config="$target/robolectric-$name/com/android/tools"
  mkdir -p "$config"
  cat > "$config/test_config.properties" <<PROPS
android_resource_apk=$target/$name.ap_
android_merged_manifest=$manifest
android_custom_package=com.dravelor.recorder.audio.videoeditor
PROPS
done
