#!/bin/bash
# generate-sources step. Args: project dir, target dir, framework-res.apk. In: target/aar, target/test-aar.
# Out: AAR classes in target/classes (test-only: target/test-classes), R.java in target/generated-sources/r,
#      target/android/resources.ap_ (resources + assets, read by Robolectric)
set -euo pipefail
P=$1; T=$2; FW=$3
command -v aapt >/dev/null && [ -f "$FW" ] ||
  { echo "needs Debian packages: apt-get install aapt android-framework-res" >&2; exit 1; }
GEN=$T/generated-sources/r
OUT=$T/android
rm -rf "$GEN" "$OUT"
mkdir -p "$GEN" "$OUT/assets" "$T/classes" "$T/test-classes"

# unzip each AAR once; patch for aapt1: <id name="x"/> -> <item type="id" .../>,
# <attr format="float" name="android:alpha"/> -> <attr name="android:alpha"/>
for kind in aar test-aar; do
  for f in "$T/$kind"/*.aar; do
    [ -f "$f" ] || continue
    d="$T/${kind}s/$(basename "$f" .aar)"
    if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
      rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
      if [ -d "$d/res" ]; then
        find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
          -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
          -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
      fi
    fi
  done
done

classes_into() { # aar-dir dest
  local j
  for j in "$1"/classes.jar "$1"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$2" -x 'META-INF/*' 2>/dev/null
  done
  return 0
}

res_args=(-S "$P/src/main/res")   # first -S wins: app resources override library ones
all_pkgs=()
: > "$OUT/r-refs.txt"
[ -d "$P/src/main/assets" ] && cp -r "$P/src/main/assets/." "$OUT/assets/"
for d in "$T"/aars/*/; do
  [ -d "$d" ] || continue
  d=${d%/}
  classes_into "$d" "$T/classes"
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res_args+=(-S "$d/res")
  [ -d "$d/assets" ] && cp -rn "$d/assets/." "$OUT/assets/"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && all_pkgs+=("$pkg")
  if [ -f "$d/classes.jar" ]; then   # R class names (a/b/R$id ...) used by the library code
    { unzip -p "$d/classes.jar" '*.class' 2>/dev/null || true; } \
      | { grep -aoE '[A-Za-z0-9_/]+/R\$[a-z]+' || true; } >> "$OUT/r-refs.txt"
  fi
done
for d in "$T"/test-aars/*/; do
  [ -d "$d" ] && classes_into "${d%/}" "$T/test-classes"
done

# aapt1 fails on "@id/x" used before the "@+id/x" that creates it: declare all ids up front
mkdir -p "$OUT/ids/values"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  for r in "${res_args[@]}"; do
    [ "$r" = -S ] || [ ! -d "$r" ] || find "$r" -name '*.xml' ! -path '*/values*' -print0
  done | xargs -0 -r grep -ohE '@\+?id/[A-Za-z0-9_.]+' | sed -E 's#@\+?id/##' | sort -u |
    sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'
} > "$OUT/ids/values/ids.xml"
res_args+=(-S "$OUT/ids")

# R class for each library package whose R is used (it holds the ids of all merged resources)
pkgs=()
for pkg in $(printf '%s\n' "${all_pkgs[@]}" | sort -u); do
  grep -q "${pkg//.//}/R\\$" "$OUT/r-refs.txt" && pkgs+=("$pkg")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$P/src/main/AndroidManifest.xml" \
  "${res_args[@]}" \
  -A "$OUT/assets" \
  -I "$FW" \
  -J "$GEN" \
  ${extra:+--extra-packages "$extra"} \
  -F "$OUT/resources.ap_"
# R.java is ~80% javadoc: dropping it halves javac time
find "$GEN" -name R.java -exec perl -0pi -e 's#/\*.*?\*/##gs; s#\n\s*\n#\n#g' {} +
echo "aapt: $(( ${#res_args[@]} / 2 )) res dirs, R for app + ${#pkgs[@]} library packages"
