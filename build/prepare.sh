#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, unzips their classes.jar into
# target/classes (on every class path), runs Debian's aapt over the app's and the AARs'
# resources (R.java and the resources file), writes Robolectric's test_config.properties, and
# copies the Kotlin files in the build (all but the excluded paths) to target/kotlin-sources.
set -euo pipefail
target=$1
kotlin_excludes=${2:-}
top=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
unpacked=$target/aar-unpacked
classes=$target/classes
rm -rf "$unpacked"
mkdir -p "$unpacked" "$classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res_args=()
packages=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$unpacked/$name
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes" -x 'META-INF/*' 2>/dev/null || true
  for lib in "$dir"/libs/*.jar; do [ -f "$lib" ] && unzip -q -o "$lib" -d "$classes" -x 'META-INF/*' 2>/dev/null || true; done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # Debian's aapt is older than these resources: two rewrites make them readable to it.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e '
      s/<id name=/<item type="id" name=/g;
      s{(<declare-styleable\b.*?</declare-styleable>)}{ my $s = $1; $s =~ s{<attr\b[^>]*>}{ my $t = $&; $t =~ s/\s+format="[^"]*"// if $t =~ /name="android:/; $t }ge; $s }gse;
    ' {} +
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]:-}")
app_res=()
[ -d "$top/src/main/res" ] && app_res=(-S "$top/src/main/res")
[ -d "$top/src/main/assets" ] && app_res+=(-A "$top/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$top/src/main/AndroidManifest.xml" \
  "${app_res[@]}" "${res_args[@]}" -I "$framework" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" ${extra:+--extra-packages "$extra"}
package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$top/src/main/AndroidManifest.xml" | head -1)
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=$package
PROPS
rm -rf "$target/kotlin-sources"
(cd "$top/src/main/java" && find . -name '*.kt') | while read -r kt; do
  for excluded in $kotlin_excludes; do
    case "$kt" in ./$excluded/*) continue 2 ;; esac
  done
  mkdir -p "$target/kotlin-sources/$(dirname "$kt")"
  cp "$top/src/main/java/$kt" "$target/kotlin-sources/$kt"
done
