#!/usr/bin/env python3
"""Build step run by Maven: the Kotlin Parcelize compiler plugin is published for the embeddable
compiler, whose IntelliJ classes are shaded under org.jetbrains.kotlin.com.intellij, while
kotlin-maven-plugin runs the plain compiler. This points the plugin's classes at the plain names.
Argument: the plugin jar, rewritten in place."""
import struct
import sys
import zipfile

SIZES = {3: 5, 4: 5, 5: 9, 6: 9, 7: 3, 8: 3, 9: 5, 10: 5, 11: 5, 12: 5, 15: 4, 16: 3, 17: 5, 18: 5, 19: 3, 20: 3}


def unshade(text):
    return text.replace(b"org/jetbrains/kotlin/com/intellij", b"com/intellij") \
        .replace(b"org.jetbrains.kotlin.com.intellij", b"com.intellij")


def rewrite_class(data):
    count = struct.unpack(">H", data[8:10])[0]
    out, i, index = bytearray(data[:10]), 10, 1
    while index < count:
        tag = data[i]
        if tag == 1:  # CONSTANT_Utf8: the only entries that hold names
            length = struct.unpack(">H", data[i + 1:i + 3])[0]
            text = unshade(data[i + 3:i + 3 + length])
            out += bytes([1]) + struct.pack(">H", len(text)) + text
            i += 3 + length
        else:
            out += data[i:i + SIZES[tag]]
            i += SIZES[tag]
            index += 1 if tag in (5, 6) else 0  # long and double take two slots
        index += 1
    return bytes(out + data[i:])


def main(path):
    with zipfile.ZipFile(path) as jar:
        entries = [(info, jar.read(info)) for info in jar.infolist()]
    with zipfile.ZipFile(path, "w", zipfile.ZIP_DEFLATED) as jar:
        for info, data in entries:
            jar.writestr(info, rewrite_class(data) if info.filename.endswith(".class") else data)


if __name__ == "__main__":
    main(sys.argv[1])
