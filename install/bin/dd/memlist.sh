#!/bin/sh
# The top memory users: "pid %mem user command <resultSep>" a line, largest first, no header.
# Args: <fieldSep> <resultSep>
ps -eo pid=,pmem=,user=,args= --sort=-pmem | head -10 | awk -v s="$2" '{sub(/^ +/, ""); print $0 " " s}'
