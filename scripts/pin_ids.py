"""Writes public.xml and ids.xml so that aapt gives every resource the id the committed R.java names.

Usage: pin_ids.py R.java RES_DIR OUT_VALUES_DIR
"""
import os
import re
import sys
import xml.etree.ElementTree as ET

r_java, res_dir, out_dir = sys.argv[1:4]

ids = {}
kind = None
for line in open(r_java, encoding="utf-8"):
    m = re.match(r"\s*public static final class (\w+)", line)
    if m:
        kind = m.group(1)
        continue
    m = re.match(r"\s*public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+);", line)
    if m and kind != "styleable":
        ids.setdefault(kind, {})[m.group(1)] = m.group(2)

present = {}  # (type, R field name) -> name as written in res


def add(kind, name):
    present[(kind, name.replace(".", "_"))] = name


VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "style": "style",
              "string-array": "array", "integer-array": "array", "array": "array",
              "bool": "bool", "integer": "integer", "attr": "attr"}
for folder in sorted(os.listdir(res_dir)):
    base = folder.split("-")[0]
    for f in sorted(os.listdir(os.path.join(res_dir, folder))):
        path = os.path.join(res_dir, folder, f)
        if base != "values":
            add(base, f.split(".")[0])
            continue
        for el in ET.parse(path).getroot().iter():
            name = el.get("name")
            if not name or name.startswith("android:"):
                continue
            if el.tag == "item" and el.get("type"):
                add(el.get("type"), name)
            elif el.tag in VALUE_TAGS:
                add(VALUE_TAGS[el.tag], name)

os.makedirs(out_dir, exist_ok=True)
with open(os.path.join(out_dir, "ids.xml"), "w", encoding="utf-8") as out:
    out.write("<resources>\n")
    for name in sorted(ids.get("id", {})):
        if ("id", name) not in present:
            out.write('  <item type="id" name="%s"/>\n' % name)
    out.write("</resources>\n")
with open(os.path.join(out_dir, "public.xml"), "w", encoding="utf-8") as out:
    out.write("<resources>\n")
    for kind, fields in sorted(ids.items()):
        for field, value in sorted(fields.items()):
            if kind == "id" or (kind, field) in present:
                name = present.get((kind, field), field)
                out.write('  <public type="%s" name="%s" id="%s"/>\n' % (kind, name, value))
    out.write("</resources>\n")
