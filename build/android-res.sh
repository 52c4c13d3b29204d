#!/usr/bin/env bash
# Explode AARs, put their classes on the classpath, compile all res/ with aapt (v1),
# generate R.java for the app + every library package, write Robolectric's test_config.properties.
# usage: android-res.sh <basedir> <compile-aar-list> <all-aar-list> <app-package> [extra-own-packages, colon separated]
#   *-aar-list: output of dependency:build-classpath (one line, ':'-separated .aar paths)
set -euo pipefail
BASE=$1; AAR_LIST=$2; ALL_AAR_LIST=$3; APP_PKG=$4; OWN_EXTRA=${5:-}
T=$BASE/target
EX=$T/aar                       # exploded AARs
GEN=$T/generated-sources/r      # R.java output (added as source root by build-helper)
OUT=$T/android                  # resource apk
CLS=$T/classes                  # AAR classes.jar contents are unzipped here (compile + test classpath)
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}

rm -rf "$GEN" "$OUT"
mkdir -p "$EX" "$GEN" "$OUT" "$CLS" "$T/test-classes/com/android/tools"

res_args=(); pkgs=()
mkdir -p "$OUT/assets"
# Maven's build-classpath output: one line, entries separated by ':' (in dependency-tree order).
IFS=: read -r -a aars < "$AAR_LIST" || true   # file has no trailing newline
for aar in "${aars[@]}"; do
  case "$aar" in *.aar) ;; *) continue ;; esac
  name=$(basename "$aar" .aar)
  d=$EX/$name
  if [ ! -f "$d/.stamp" ] || [ "$aar" -nt "$d/.stamp" ]; then
    rm -rf "$d"; mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    touch "$d/.stamp"
  fi
  # classes.jar + libs/*.jar -> target/classes
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qq -o "$j" -d "$CLS" -x 'META-INF/*' 'module-info.class' 2>/dev/null
  done
  [ -f "$d/res/values/values.xml" ] && sed -i "/<attr name=\"android:lStar\"\/>/d" "$d/res/values/values.xml"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
  fi
  # an R class is needed for every library whose code may reference R (res/ or non-empty R.txt)
  if { [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; } || [ -s "$d/R.txt" ]; then
    pkgs+=("$pkg")
  fi
  [ -d "$d/assets" ] && cp -r "$d/assets/." "$OUT/assets/"
done

# test-scope-only AARs (e.g. androidx.test:monitor pulled by robolectric): classes -> target/test-classes
IFS=: read -r -a all_aars < "$ALL_AAR_LIST" || true
for aar in "${all_aars[@]}"; do
  case "$aar" in *.aar) ;; *) continue ;; esac
  case ":${aars[*]}:" in *"$aar"*) continue ;; esac
  name=$(basename "$aar" .aar); d=$EX/$name
  if [ ! -f "$d/.stamp" ] || [ "$aar" -nt "$d/.stamp" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"; touch "$d/.stamp"
  fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qq -o "$j" -d "$T/test-classes" -x 'META-INF/*' 'module-info.class' 2>/dev/null
  done
done

extra=$(IFS=:; echo "${pkgs[*]}")
[ -n "$OWN_EXTRA" ] && extra="$OWN_EXTRA:$extra"

APP_RES=$BASE/src/main/res
[ -d "$BASE/src/main/assets" ] && cp -r "$BASE/src/main/assets/." "$OUT/assets/"   # app assets win
APP_ASSETS=$OUT/assets

set -x
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$APP_RES" -S "$BASE/stubs/res" "${res_args[@]}" \
  -A "$APP_ASSETS" \
  -I "$FW" \
  -J "$GEN" \
  --custom-package "$APP_PKG" \
  --extra-packages "$extra" \
  -F "$OUT/resources.ap_"
set +x

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_assets=$APP_ASSETS
android_resource_apk=$OUT/resources.ap_
android_custom_package=$APP_PKG
PROPS
echo "android-res: $(echo "$extra" | tr ':' '\n' | wc -l) extra R packages, $(( ${#res_args[@]} / 2 )) library res dirs"
