#!/usr/bin/env bash
# Android resource + AAR step of the Maven build (bound to generate-sources by maven-antrun-plugin).
#   1. unzip every AAR that maven-dependency-plugin copied to target/aars/{main,test}
#      - classes.jar + libs/*.jar  -> target/classes (main AARs) or target/test-classes (test AARs)
#   2. link src/main/AndroidManifest.xml + src/main/res + every AAR's res/ with Debian's aapt against
#      framework-res.apk (API 29) into target/android/resources.ap_, generating R.java for the app
#      package and for every AAR package (--extra-packages) into target/generated-sources/aapt
#   3. write com/android/tools/test_config.properties into target/test-classes so Robolectric's
#      DefaultManifestFactory loads that APK as the app's binary resources.
# usage: android-res.sh <basedir> <build dir> <app package> <framework-res.apk>
set -euo pipefail
BASE=$1; T=$2; APP_PKG=$3; FW=$4
U=$T/aar-unpacked; OUT=$T/android; GEN=$T/generated-sources/aapt
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install -y android-framework-res" >&2; exit 1; }
rm -rf "$U" "$OUT" "$GEN"; mkdir -p "$U" "$OUT" "$GEN" "$T/classes" "$T/test-classes/com/android/tools"

RES_ARGS=(); PKGS=()
for scope in main test; do
  [ "$scope" = main ] && CLS=$T/classes || CLS=$T/test-classes
  for aar in "$T/aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    d=$U/$(basename "$aar" .aar); mkdir -p "$d"
    unzip -qq -o "$aar" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qq -o "$j" -d "$CLS"
    done
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && PKGS+=("$pkg")
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RES_ARGS+=(-S "$d/res")
  done
done

rm -f "$T/classes/META-INF/MANIFEST.MF" "$T/test-classes/META-INF/MANIFEST.MF"
find "$T/classes" "$T/test-classes" -name module-info.class -delete
# aapt (v1) predates some aapt2 syntax used in current AAR values: rewrite <id name="x"/> to <item type="id" .../>
find "$U" -path '*/res/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
# framework-res.apk is API 29: drop references to framework attributes it lacks (androidx.core's
# ColorStateListItem styleable lists android:lStar, API 31)
find "$U" -path '*/res/values*' -name '*.xml' -exec sed -i -E '/<attr name="android:lStar"[[:space:]]*\/>/d' {} +

EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | grep -vx "$APP_PKG" | paste -sd: -)
set -x
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${RES_ARGS[@]}" \
  -I "$FW" \
  -J "$GEN" --extra-packages "$EXTRA" \
  -F "$OUT/resources.ap_"
set +x
# put back the R field the deleted android:lStar entry would have produced, aliased to the library's own
# lStar attribute (androidx.core's ColorStateListInflaterCompat reads it; without it: NoSuchFieldError)
grep -rlE 'int ColorStateListItem_lStar ?=' "$GEN" | xargs -r sed -i -E \
  's#^([[:space:]]*)public static (final )?int ColorStateListItem_lStar ?=.*#&\n\1public static \2int ColorStateListItem_android_lStar = ColorStateListItem_lStar;#'
# the app's own R class is src/main/java/com/galdarel/app/R.java; res/values/public.xml pins its ids
rm -f "$GEN/$(echo "$APP_PKG" | tr . /)/R.java"
cp "$BASE/src/main/AndroidManifest.xml" "$OUT/AndroidManifest.xml"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$OUT/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_custom_package=$APP_PKG
PROPS
echo "android-res: $(find "$GEN" -name R.java | wc -l) R.java, $(unzip -l "$OUT/resources.ap_" | tail -1)"
