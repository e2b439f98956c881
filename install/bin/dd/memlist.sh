#!/bin/sh
# The ten processes using the most memory: "<pid> <%mem> <user> <command><resultSep>".
# $1 is the field separator and $2 the result separator of the detail rows.
ps -e -o pid=,pmem=,user=,args= --sort=-pmem | head -n 10 | awk -v rs="$2" '{ print $0 rs }'
