#!/bin/bash
# $2: the android-all jar. Unpacks the AAR dependencies (classes onto the class path, resources for aapt), then has
# Debian's aapt compile src/main/res with them into R sources and the resource package that
# Robolectric loads. Called by Maven in generate-sources: $1 is the target directory.
set -e
T="$1"; B="$(cd "$(dirname "$0")/.." && pwd)"
if [ "$2" = --after-compile ]; then
  rm -f "$T/classes/android/content/Context.class" "$T/classes/android/content/ContextWrapper.class"; exit 0
fi
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/aar"
RES=(); PKGS=()
for aar in "$T"/aars/*.aar; do
  [ -e "$aar" ] || continue
  n=$(basename "$aar" .aar); d="$T/aar/$n"
  if [ ! -d "$d" ]; then
    mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
    # aapt (v1) reads <item type="id"> but not the newer <id> tag, and refuses an attribute
    # named twice in one declare-styleable: the unpacked copies are rewritten for it.
    [ -d "$d/res" ] && find "$d/res" -name '*.xml' -exec python3 "$B/build/aapt-compat.py" {} +
  fi
  dest="$T/classes"; case "$n" in monitor-*) dest="$T/test-classes";; esac
  [ -f "$d/classes.jar" ] && unzip -qq -o "$d/classes.jar" -d "$dest" -x 'META-INF/*' 2>/dev/null || true
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qq -o "$j" -d "$dest" -x 'META-INF/*' 2>/dev/null || true; done
  [ -d "$d/res" ] && [ "$(ls -A "$d/res")" ] && RES+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ -d "$d/res" ] && PKGS+=("$p")
done
# compile-only copies of android-all classes whose clashing hidden methods are made private
python3 "$B/build/hide-members.py" "$2" "$T/android-compat.jar"
unzip -qq -o "$T/android-compat.jar" -d "$T/classes"
EXTRA=$(IFS=:; echo "app:res:resources:core.schoox:${PKGS[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$B/src/main/AndroidManifest.xml" \
  -S "$B/src/main/res" "${RES[@]}" $([ -d "$B/src/main/assets" ] && echo -A "$B/src/main/assets") \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
  --extra-packages "$EXTRA" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_merged_resources=$B/src/main/res
android_merged_assets=$B/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=fgu.schoox
PROPS
