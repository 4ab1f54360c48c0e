# Unpacks the AARs; aapt links their res into target/res.apk and R classes.
set -e
mkdir -p target/aar target/gen
for a; do
  d=target/aar/${a##*/}
  unzip -qo $a -d $d
  unzip -qo $d/classes.jar -d target/classes
  [ ! -d $d/res ] || res="$res -S $d/res"
  pk=$pk:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
done
find target/aar -path '*/res/*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/' -e /android:lStar/d {} +
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk $res -m -J target/gen --extra-packages ${pk#:} -F target/res.apk
javac -nowarn -d target/classes $(find target/gen -name R.java ! -path '*/com/example/*')
