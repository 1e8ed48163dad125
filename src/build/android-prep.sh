#!/usr/bin/env bash
# Explode the AARs that maven-dependency-plugin copied to target/aar-files/{main,test}/,
# put their classes on the class path (target/classes resp. target/test-classes),
# then run aapt (v1) over app res + all library res to get R.java (app + library packages)
# and the binary resource apk that Robolectric reads.
# usage: android-prep.sh <basedir> <build-dir> <framework-res.apk>
set -euo pipefail
BASE=$1; T=$2; FW=$3
AAPT=${AAPT:-aapt}
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW not found: apt-get install -y android-framework-res" >&2; exit 1; }

explode() {   # $1 = main|test  $2 = classes dir
  local kind=$1 classes=$2 aar name d stamp
  mkdir -p "$classes"
  stamp=$classes/META-INF/aar-classes-$kind.stamp   # gone when the classes dir is wiped -> extract again
  for aar in "$T"/aar-files/"$kind"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    d=$T/aars/$name
    if [ ! -f "$d/.exploded" ] || [ "$aar" -nt "$d/.exploded" ]; then
      rm -rf "$d"; mkdir -p "$d"
      unzip -q -o "$aar" -d "$d"
      touch "$d/.exploded"
    fi
    if [ ! -f "$stamp" ] || [ "$d/.exploded" -nt "$stamp" ]; then
      # classes.jar (and any libs/*.jar) of the AAR -> the class path
      for j in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -q -o "$j" -d "$classes"; fi
      done
    fi
  done
  rm -f "$classes/META-INF/MANIFEST.MF"
  mkdir -p "$classes/META-INF"; touch "$stamp"
}
explode main "$T/classes"
explode test "$T/test-classes"

# ---- resources -------------------------------------------------------------
# library res dirs, higher-level libraries first (aapt: first -S wins, later ones are overlays)
ORDER="bottom-navigation customactivityoncrash calligraphy rxbinding rxlifecycle-components rxlifecycle-android \
recyclerview-integration glide gifdecoder butterknife design appcompat-v7 cardview-v7 recyclerview-v7 customtabs \
support-v4 support-media-compat transition support-fragment support-core-ui support-core-utils \
animated-vector-drawable support-vector-drawable swiperefreshlayout coordinatorlayout drawerlayout \
slidingpanelayout viewpager customview asynclayoutinflater cursoradapter documentfile loader \
localbroadcastmanager print interpolator support-compat versionedparcelable multidex rxandroid \
livedata livedata-core viewmodel runtime"
RES_ARGS=(); PKGS=(); seen=" "
add_lib() {   # $1 = exploded dir name (groupId.artifactId)
  local d=$T/aars/$1 pkg
  [ -d "$d" ] || return 0
  case "$seen" in *" $1 "*) return 0;; esac; seen="$seen$1 "
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # a package needs an R class if the library has resources (R.txt non-empty) -- library code refers to <pkg>.R
  if [ -n "$pkg" ] && [ -s "$d/R.txt" ]; then PKGS+=("$pkg"); fi
}
for n in $ORDER; do
  for d in "$T"/aars/*."$n"; do
    if [ -f "$T/aar-files/main/$(basename "$d").aar" ]; then add_lib "$(basename "$d")"; fi
  done
done
for d in "$T"/aars/*; do   # any main AAR not named in ORDER
  if [ -f "$T/aar-files/main/$(basename "$d").aar" ]; then add_lib "$(basename "$d")"; fi
done

OUT=$T/android; GEN=$T/generated-sources/r
rm -rf "$GEN"; mkdir -p "$OUT" "$GEN"
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
set -x
"$AAPT" package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${RES_ARGS[@]}" \
  -A "$BASE/src/main/assets" \
  -I "$FW" \
  --extra-packages "$EXTRA" \
  -J "$GEN" \
  -F "$OUT/resources.ap_"
