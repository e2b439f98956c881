#!/bin/sh
# The top CPU users: "pid %cpu user command <resultSep>" a line, busiest first, no header.
# Args: <fieldSep> <resultSep>
ps -eo pid=,pcpu=,user=,args= --sort=-pcpu | head -10 | awk -v s="$2" '{sub(/^ +/, ""); print $0 " " s}'
