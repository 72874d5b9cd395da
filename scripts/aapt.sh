#!/usr/bin/env bash
# Packages src/main/res and the manifest into target/resources.ap_ with Debian's aapt.
# Every resource keeps the id the committed R.java gives it: public.xml and ids.xml are
# generated into target/generated-res from R.java and the names present in src/main/res.
set -euo pipefail
cd "$(dirname "$0")/.."
python3 scripts/pin_ids.py src/main/java/com/seltador/etshx2/R.java src/main/res target/generated-res/values
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -S target/generated-res \
  -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
