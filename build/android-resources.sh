#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AAR dependencies onto the class paths,
# runs Debian's aapt over the app's and the libraries' resources (R classes, resource package) and
# writes the test config that Robolectric reads.
# It also links the parts of src/main/java that are in the build into target/included-sources.
# Arguments: the target folder, the main and the test AAR paths as Maven lists them (':'-separated),
# and the included paths below src/main/java.
set -euo pipefail
target=$1 main_aars=$2 test_aars=$3 included=$4
root=$(cd "$(dirname "$0")/.." && pwd)
gen=$target/generated-sources/r
app=de.renmezo.magellannative
# The app's other R packages: its application id and the player library.
own_packages="de.renmezo.sat1 de.renmezo.oasisplayer"

rm -rf "$target/aar" "$gen" "$target/included-sources"
mkdir -p "$target/aar" "$gen" "$target/classes" "$target/test-classes"

cd "$root/src/main/java"
for path in $included; do # patterns expand here, below src/main/java
  mkdir -p "$(dirname "$target/included-sources/$path")"
  ln -s "$root/src/main/java/$path" "$target/included-sources/$path"
done
cd "$root"

unpack() { # aar, classes folder
  local dir=$target/aar/$(basename "$1" .aar)
  unzip -q -o "$1" -d "$dir"
  mkdir -p "$dir/res"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$2" -x 'META-INF/MANIFEST.MF'
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$2" -x 'META-INF/MANIFEST.MF'; done
  echo "$dir"
}

res_args=() lib_packages=()
IFS=: read -ra mains <<< "$main_aars"
for aar in "${mains[@]}"; do
  [ -n "$aar" ] || continue
  dir=$(unpack "$aar" "$target/classes")
  res_args+=(-S "$dir/res")
  lib_packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
IFS=: read -ra tests <<< "$test_aars"
for aar in "${tests[@]}"; do
  [ -n "$aar" ] && [[ ":$main_aars:" != *":$aar:"* ]] && unpack "$aar" "$target/test-classes" > /dev/null
done

mkdir -p "$root/src/main/assets" "$root/src/main/res"
aapt package -f -m --auto-add-overlay \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" \
  -A "$root/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" -F "$target/resources.ap_"

# One resource table: the app's R classes are opened up, and every other package's R extends them.
app_r=$gen/${app//.//}/R.java
sed -i 's/public static final class/public static class/' "$app_r"
types=$(sed -n 's/^ *public static class \([a-z_]*\) {.*/\1/p' "$app_r")
for pkg in $own_packages "${lib_packages[@]}"; do
  [ "$pkg" = "$app" ] && continue
  file=$gen/${pkg//.//}/R.java
  [ -f "$file" ] && continue
  mkdir -p "$(dirname "$file")"
  {
    echo "package $pkg;"
    echo "public final class R {"
    for t in $types; do echo "    public static final class $t extends $app.R.$t {}"; done
    echo "}"
  } > "$file"
done

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=$app
EOF
