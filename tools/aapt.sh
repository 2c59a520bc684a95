#!/usr/bin/env bash
# Build step run by maven-antrun-plugin in generate-sources: unpacks the AARs that
# maven-dependency-plugin copied to target/aar/{main,test}, puts their classes on the class path,
# runs Debian's aapt over the project's and the AARs' resources (R.java + target/app.ap_) and
# writes a slim R class for each AAR package, with the ids aapt assigned.
set -euo pipefail
B=$BUILD_DIR
X=$B/aar-x
GEN=$B/generated-sources/aapt
rm -rf "$X" "$GEN" "$B/aapt"
mkdir -p "$X" "$GEN" "$B/aapt" "$B/classes" "$B/test-classes"

libres=()
for scope in main test; do
  out=$B/classes
  [ "$scope" = test ] && out=$B/test-classes
  for aar in "$B/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    d=$X/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    if [ "$scope" = main ] && [ -d "$d/res" ]; then
      # aapt v1 rejects three aapt2 constructs: <id name=""/>, format on android:* attrs, forward @id refs
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
        -e 's#<id name="\([^"]*\)"[ ]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
      find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
      libres+=(-S "$d/res")
    fi
  done
done
rm -rf "$B/classes/META-INF/MANIFEST.MF" "$B/test-classes/META-INF/MANIFEST.MF"
find "$B/classes" "$B/test-classes" -path '*/META-INF/*' \( -name '*.SF' -o -name '*.RSA' -o -name '*.DSA' \) -delete

aapt package -f -m --auto-add-overlay \
  -M "$BASEDIR/001_com/src/main/AndroidManifest.xml" -I "$FRAMEWORK_RES" \
  -S "$BASEDIR/001_com/src/main/res" -S "$BASEDIR/002_widget/src/main/res" "${libres[@]}" \
  --extra-packages "$EXTRA_PACKAGES" \
  -J "$GEN" --output-text-symbols "$B/aapt" -F "$B/app.ap_"

# One slim R per AAR package: only that library's symbols, with the merged ids.
python3 - "$X" "$B/aapt/R.txt" "$GEN" <<'PY'
import os, re, sys
lib_dir, app_txt, gen = sys.argv[1:]
ids = {}
for line in open(app_txt):
    kind, typ, name, value = line.rstrip('\n').split(' ', 3)
    ids[(typ, name)] = (kind, value)
for lib in sorted(os.listdir(lib_dir)):
    d = os.path.join(lib_dir, lib)
    txt, manifest = os.path.join(d, 'R.txt'), os.path.join(d, 'AndroidManifest.xml')
    if not (os.path.isfile(txt) and os.path.getsize(txt) and os.path.isfile(manifest)):
        continue
    package = re.search(r'package="([^"]+)"', open(manifest).read()).group(1)
    if package == 'androidx.cardview':  # its given R.java stays
        continue
    types = {}
    for line in open(txt):
        kind, typ, name, _ = line.rstrip('\n').split(' ', 3)
        k, value = ids.get((typ, name), (kind, '{ }' if kind == 'int[]' else '0'))
        types.setdefault(typ, []).append(f'    public static {k} {name} = {value};')
    path = os.path.join(gen, *package.split('.'))
    os.makedirs(path, exist_ok=True)
    with open(os.path.join(path, 'R.java'), 'w') as f:
        f.write(f'package {package};\n\npublic final class R {{\n')
        for typ, fields in types.items():
            f.write(f'  public static final class {typ} {{\n' + '\n'.join(fields) + '\n  }\n')
        f.write('}\n')
PY
