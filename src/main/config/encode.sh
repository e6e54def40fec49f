#!/bin/bash
# Writes the SDK configuration asset in the form ConfigService reads: 8 skipped characters before
# the JSON, Base64 without line breaks, one filler character at index 10 and one at the end.
set -e
b=$(printf '%s' "nfconfig$(tr -d '\n' < "$1")" | base64 -w0)
printf '%s' "${b:0:10}x${b:10}x" > "$2"
