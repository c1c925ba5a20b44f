#!/usr/bin/env python3
"""Gives FloatSeekBar's two attributes, in the compiled layouts, the ids that ThemeAttrs names.

Debian's aapt puts every attr under type 0x01, so it can't assign the ids that ThemeAttrs gives
as numbers (type 0x04). This rewrites the resource map chunk of each compiled layout in the .ap_:
the id that aapt gave maxValue becomes ThemeAttrs' first number and minValue's its second, so the
bar's obtainStyledAttributes(attrs, ThemeAttrs.attributeIds) finds the values that the layout sets.
usage: fixed-attr-ids.py <ThemeAttrs.java> <R.java> <resources.ap_>
"""
import re, struct, sys, zipfile

XML_RESOURCE_MAP = 0x0180

theme_attrs, r_java, apk = sys.argv[1], sys.argv[2], sys.argv[3]
numbers = re.search(r"attributeIds\s*=\s*\{\s*(\d+)\s*,\s*(\d+)\s*\}", open(theme_attrs).read())
FIXED = {"maxValue": int(numbers.group(1)), "minValue": int(numbers.group(2))}
source = open(r_java).read()
attrs = source[source.index("class attr"):]
remap = {}
for name, fixed in FIXED.items():
    given = int(re.search(r"\b%s=0x([0-9a-f]+);" % name, attrs).group(1), 16)
    remap[given] = fixed


def patch(data):
    out = bytearray(data)
    pos = struct.unpack_from("<H", data, 2)[0]  # past the XML tree header
    while pos + 8 <= len(data):
        kind, header, size = struct.unpack_from("<HHI", data, pos)
        if kind == XML_RESOURCE_MAP:
            for at in range(pos + header, pos + size, 4):
                rid = struct.unpack_from("<I", data, at)[0]
                if rid in remap:
                    struct.pack_into("<I", out, at, remap[rid])
        pos += size
    return bytes(out)


with zipfile.ZipFile(apk) as zin:
    entries = [(info, zin.read(info.filename)) for info in zin.infolist()]
with zipfile.ZipFile(apk, "w") as zout:
    for info, data in entries:
        if info.filename.startswith("res/layout") and info.filename.endswith(".xml"):
            data = patch(data)
        zout.writestr(info, data)
