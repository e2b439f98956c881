#!/bin/sh
# Prints the Raspberry Pi's clock frequencies, voltages, memory split and SoC temperature, read
# with vcgencmd, in the sections RPiTestBase parses. A value vcgencmd cannot give is left out.
PATH="$PATH:/opt/vc/bin"
echo "Clocks Frequency"
echo "================"
for c in arm core h264 isp v3d uart pwm emmc pixel vec hdmi dpi; do
	v=`vcgencmd measure_clock $c 2>/dev/null` && echo "$c:	$v"
done
echo "Voltage"
echo "================"
for v in core sdram_c sdram_i sdram_p; do
	o=`vcgencmd measure_volts $v 2>/dev/null` && echo "$v:	$o"
done
echo "Memory Split"
echo "================"
for m in arm gpu; do
	vcgencmd get_mem $m 2>/dev/null
done
echo "Temperature"
echo "================"
vcgencmd measure_temp 2>/dev/null
exit 0
