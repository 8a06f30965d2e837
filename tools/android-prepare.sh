#!/usr/bin/env bash
# Build step of pom.xml (generate-sources), run from the project's folder:
#   android-prepare.sh <framework-res.apk> <jetifier class path>
# Maven puts no AAR on a class path, so this unpacks each AAR that maven-dependency-plugin listed
# (target/aars-main.txt, target/aars-all.txt): its classes go into target/classes (test-only AARs
# into target/test-classes), its resources to aapt. SmartRefreshLayout's AARs are built against the
# old support library and are jetified first. Debian's aapt then writes R for the app and for each
# library package (target/generated-sources/r) and the resources APK that Robolectric reads
# (target/resources.ap_).
set -euo pipefail
framework=$1
jetifier_cp=$2
t=target
rm -rf "$t/aars" "$t/generated-sources/r" "$t/generated-res"
mkdir -p "$t/aars" "$t/classes" "$t/test-classes" "$t/generated-sources/r" "$t/generated-res/values"

main_aars=":$(cat "$t/aars-main.txt"):"
IFS=':' read -r -a all_aars < "$t/aars-all.txt" || true

jetify_from=()
for aar in "${all_aars[@]}"; do
  case "$(basename "$aar")" in refresh-*) jetify_from+=("$aar" "$t/aars/$(basename "$aar")");; esac
done
if [ ${#jetify_from[@]} -gt 0 ]; then
  java -cp "$jetifier_cp" tools/Jetify.java "${jetify_from[@]}"
fi

res_dirs=()
packages=()
for aar in "${all_aars[@]}"; do
  name=$(basename "$aar" .aar)
  [ -f "$t/aars/$name.aar" ] && aar="$t/aars/$name.aar"
  dir="$t/aars/$name"
  unzip -q -o "$aar" -d "$dir"
  dest="$t/test-classes"
  case "$main_aars" in *"/$name.aar:"*) dest="$t/classes";; esac
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest"
  done
  # the tests' own AARs bring no resources the app uses
  if [ "$dest" = "$t/classes" ] && [ -d "$dir/res" ]; then
    # aapt1 reads neither <id name="x"/> nor a format on an attribute of the android namespace
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*"[[:space:]]+(name="android:[^"]*")#<attr \1#g' {} +
    res_dirs+=(-S "$dir/res")
    packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

# Every @+id, the libraries' too, declared up front: aapt1 refuses @id/x before the @+id/x that
# makes it.
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_]+' src/main/res "$t/aars"/*/res 2>/dev/null | sed 's#@+id/##' | sort -u \
    | sed 's#.*#    <item type="id" name="&"/>#'
  echo '</resources>'
} > "$t/generated-res/values/ids.xml"

extra=$(IFS=':'; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -I "$framework" \
  -S src/main/res -S "$t/generated-res" "${res_dirs[@]}" \
  --extra-packages "$extra" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
