#!/bin/bash
# Run by Maven in generate-sources: unpacks the AARs that target/aars.txt and target/test-aars.txt
# list (their classes into target/classes and target/test-classes), links src/main/res and every
# AAR's res with Debian's aapt into target/resources.ap_, the resource apk that Robolectric loads,
# and writes the R classes of the library packages. The app's own R is hand-written and stays.
set -e
t=target
rm -rf $t/aar $t/generated-sources/aapt
mkdir -p $t/aar $t/generated-sources/aapt
res=(); pkgs=()
for list in aars test-aars; do
  classes=$t/classes; [ $list = test-aars ] && classes=$t/test-classes
  for f in $(tr ':' ' ' < $t/$list.txt); do
    d=$t/aar/$(basename "$f" .aar)
    unzip -qo "$f" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d $classes
    done
    [ $list = aars ] || continue
    pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"/AndroidManifest.xml))
    if [ -n "$(ls -A "$d"/res 2>/dev/null)" ]; then
      # aapt v1 reads no <id name="x"/>, which aapt2 writes.
      sed -i 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' "$d"/res/values/*.xml 2>/dev/null || true
      res+=(-S "$d"/res)
    fi
  done
done
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_ \
  -m -J $t/generated-sources/aapt --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
rm -r $t/generated-sources/aapt/com/school/game
