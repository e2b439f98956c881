#!/bin/sh
# The ten processes using the most CPU: "<pid> <%cpu> <user> <command><resultSep>".
# $1 is the field separator and $2 the result separator of the detail rows.
ps -e -o pid=,pcpu=,user=,args= --sort=-pcpu | head -n 10 | awk -v rs="$2" '{ print $0 rs }'
