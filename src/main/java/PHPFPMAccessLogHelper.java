/*
 * Parses one access-log line into a PHPFPMAccessLog by pairing it token by token with a format
 * string of percent directives. apacheLogFormat splits both the line and the format with the same
 * regex, checks that the token counts agree, and then sends each value to a setter chosen by its
 * directive. Along the way it calls getDoubleValue, getIntValue and removeDoubleQuotes, and for
 * combined method-and-request tokens it calls isSubPatternSplit. isExclude is a separate regex
 * test that apacheLogFormat does not call.
 */
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PHPFPMAccessLogHelper {

    /**
     * Used to separate the values based on requested format (Apache format)
     */
    public static PHPFPMAccessLog apacheLogFormat(String lineStr, String formatStr, String filePageURLExclude) {
        PHPFPMAccessLog accessLog = null;
        try {
            if (lineStr == null || lineStr.trim().length() <= 0) {
                return null;
            }

            if (formatStr == null || formatStr.trim().length() <= 0) {
                return null;
            }

            // Remove Space and do append -
            lineStr = lineStr.replaceAll("\\s\\s\\s", " - - ").replaceAll("\\s\\s", " - ");

            List valueList = new ArrayList();
            // Each match puts one token in group 1 and consumes the whitespace after it. A token
            // is a timestamp-shaped run, a run of non-space characters not starting with a quote,
            // a quoted string, or a bracketed string.
            String pattern = "(\\w{1,2}\\/\\w{3,4}\\/\\d{2,4}:\\d{1,2}:\\d{1,2}:\\d{1,2}.(\\+|\\-)\\d{3,4}|[^\"]\\S*|\"\\.+?\\\"|[^\"]\\S*|\".+?\"|\\[.+?\\])\\s*";

            Matcher matcher = Pattern.compile(pattern).matcher(lineStr);

            while (matcher.find()) {
                valueList.add(matcher.group(1));
            }

            List formatList = new ArrayList();
            // The format is split with the same pattern, so the directive at index i describes the
            // value at index i.
            matcher = Pattern.compile(pattern).matcher(formatStr);
            while (matcher.find()) {
                formatList.add(matcher.group(1));
            }

            int valueCnt = valueList.size();
            int formatCnt = formatList.size();

            // Values and directives are paired only by position. A line with an extra or missing
            // field is therefore rejected outright rather than misassigned.
            if (valueCnt != formatCnt) {
                System.out.println("[PHPFPMAccessLogHelper] valueTokens.size(): " + valueCnt + ", formatTokens.size(): " + formatCnt);
                System.out.println("[PHPFPMAccessLogHelper] String and format does not match. Skipping: " + lineStr + ", format: " + formatStr);
                return null;
            }

            Object ipValue = null;
            Object fileValue = null;

            accessLog = new PHPFPMAccessLog();
            for (int cnt = 0; cnt < valueCnt; cnt++) {
                String tokValue = (String) valueList.get(cnt);
                // Blank value tokens are skipped, so their fields keep whatever the new
                // PHPFPMAccessLog starts with.
                if (tokValue != null && tokValue.trim().length() != 0) {
                    tokValue = tokValue.trim();
                    String tokFormat = ((String) formatList.get(cnt)).trim();
                    // Drops a trailing backslash left on a directive by escaped quotes in the
                    // format, so the comparisons below can still match it.
                    if (tokFormat.endsWith("\\")) {
                        tokFormat = tokFormat.substring(0, tokFormat.length() - 1);
                    }
                    tokFormat = tokFormat.trim();
                    try {
                        // CPU directives are found by substring, so text around %C still counts.
                        // Percent signs on the value are stripped first, so "12.50%" becomes 12.5.
                        if (tokFormat.indexOf("%C") > -1 || tokFormat.indexOf("%{user}C") > -1 || tokFormat.indexOf("%{system}C") > -1 || tokFormat.indexOf("%{total}C") > -1) {
                            if (tokValue.startsWith("%")) {
                                tokValue = tokValue.substring(1);
                            }
                            if (tokValue.endsWith("%")) {
                                tokValue = tokValue.substring(0, tokValue.length() - 1);
                            }
                            accessLog.setLastRequestCPU(getDoubleValue(tokValue));
                        } else if (tokFormat.equals("%d") || tokFormat.equals("%{seconds}d") || tokFormat.equals("%{miliseconds}d") || tokFormat.equals("%{mili}d") || tokFormat.equals("%{microseconds}d") || tokFormat.equals("%{micro}d")) {
                            double doubleValue = getDoubleValue(tokValue);
                            // Durations are normalised to seconds. For example, 250 under %{mili}d
                            // becomes 0.25, and 1500000 under %{micro}d becomes 1.5. Zero and the
                            // -5 fallback are not divided.
                            if (tokFormat.equals("%{miliseconds}d") || tokFormat.equals("%{mili}d")) {
                                if (doubleValue > 0) {
                                    doubleValue = doubleValue / 1000;
                                }
                            } else if (tokFormat.equals("%{microseconds}d") || tokFormat.equals("%{micro}d")) {
                                if (doubleValue > 0) {
                                    doubleValue = doubleValue / 1000000;
                                }
                            }
                            accessLog.setTimeTaken(doubleValue);
                        } else if (tokFormat.equals("%f")) {
                            accessLog.setFileName(tokValue);
                        } else if (tokFormat.equals("%m") || tokFormat.equals("\"%m\"") || tokFormat.equals("%m\"") || tokFormat.equals("\"%m %r%Q%q\"") || tokFormat.equals("\"%m %r\"") || tokFormat.equals("\\\"%r\\\"") || tokFormat.equals("%r") || tokFormat.equals("\"%r\"") || tokFormat.equals("%r\"")) {
                            String tmpVal = removeDoubleQuotes(tokValue);
                            // For a quoted "method request" directive, the value and the format
                            // are each split into sub-tokens and paired by position. For example,
                            // "GET /index.php" with "%m %r" sets the method to GET and the first
                            // line to /index.php. If the counts differ, neither field is set.
                            if (tokFormat.equals("\"%m %r%Q%q\"") || tokFormat.equals("\"%m %r\"")) {
                                // Split the Sub Pattern and Separate it
                                ArrayList valueSubList = isSubPatternSplit(tmpVal);
                                ArrayList formatSubList = isSubPatternSplit(tokFormat);
                                if (valueSubList.size() == formatSubList.size()) {
                                    int patternCnt = formatSubList.size();
                                    for (int i = 0; i < patternCnt; i++) {
                                        String tmpFormatVal = (String) formatSubList.get(i);
                                        String tmpTokenVal = (String) valueSubList.get(i);
                                        tmpTokenVal = removeDoubleQuotes(tmpTokenVal);
                                        // Any sub-directive other than the two request forms is
                                        // taken to be the method.
                                        if (tmpFormatVal.equals("%r%Q%q") || tmpFormatVal.equals("%r")) {
                                            accessLog.setFirstLine(tmpTokenVal);
                                        } else {
                                            accessLog.setMethod(tmpTokenVal);
                                        }
                                    }
                                }
                            } else if (tokFormat.equals("%m") || tokFormat.equals("\"%m\"") || tokFormat.equals("%m\"")) {
                                accessLog.setMethod(tmpVal);
                            } else if (tokFormat.equals("\\\"%r\\\"") || tokFormat.equals("%r") || tokFormat.equals("\"%r\"") || tokFormat.equals("%r\"")) {
                                accessLog.setFirstLine(tmpVal);
                            }
                        } else if (tokFormat.equals("%M") || tokFormat.equals("%{bytes}M") || tokFormat.equals("%{kilobytes}M") || tokFormat.equals("%{kilo}M") || tokFormat.equals("%{megabytes}M") || tokFormat.equals("%{mega}M")) {
                            // Memory is normalised to kilobytes
                            double doubleValue = getDoubleValue(tokValue);
                            // Plain %M and bytes are divided by 1024, so 2048 becomes 2.0.
                            // Megabytes are multiplied by 1024, so 3 becomes 3072.0. Kilobytes
                            // pass through unchanged.
                            if (tokFormat.equals("%M") || tokFormat.equals("%{bytes}M")) {
                                if (doubleValue > 0) {
                                    doubleValue = doubleValue / 1024;
                                }
                            } else if (tokFormat.equals("%{megabytes}M") || tokFormat.equals("%{mega}M")) {
                                if (doubleValue > 0) {
                                    doubleValue = doubleValue * 1024;
                                }
                            }
                            accessLog.setLastRequestMemory(doubleValue);
                        } else if (tokFormat.equals("%n")) {
                            accessLog.setPoolName(tokValue);
                        } else if (tokFormat.equals("%p")) {
                            // A missing or unparseable PID or port becomes -5, not an exception.
                            accessLog.setProcessID(getIntValue(tokValue));
                        } else if (tokFormat.equals("%P")) {
                            accessLog.setServerPort(getIntValue(tokValue));
                        } else if (tokFormat.equals("%R")) {
                            accessLog.setRemoteHost(tokValue);
                        } else if (tokFormat.equals("%>s") || tokFormat.equals("%s")) {
                            // The status is stored as a double, so "200" becomes 200.0 and "-"
                            // becomes -5.0.
                            accessLog.setHTTPStatus(getDoubleValue(tokValue));
                        } else if (tokFormat.equals("%t")) {
                            tokValue = tokValue.trim();
                            // Only the surrounding brackets are removed. The inner timestamp text
                            // is stored as a string, without being parsed.
                            if (tokValue.startsWith("[")) {
                                tokValue = tokValue.substring(1);
                            }
                            if (tokValue.endsWith("]")) {
                                tokValue = tokValue.substring(0, tokValue.length() - 1);
                            }

                            accessLog.setDateTimeString(tokValue);

                        } else if (tokFormat.equals("%u")) {
                            accessLog.setRemoteUser(tokValue);
                        } else {
                            // Unknown directives are logged and skipped, so the rest of the line
                            // is still parsed.
                            System.out.println("[PHPFPMAccessLogHelper] Unexpected tokFormat: " + tokFormat + ", tokValue: " + tokValue);
                        }
                    } catch (NumberFormatException fe) {
                        System.out.println("[PHPFPMAccessLogHelper] apacheLogFormat(-,-) line: " + lineStr + ", format: " + formatStr);
                        System.out.println("[PHPFPMAccessLogHelper] apacheLogFormat(-,-) Error while populating above format and line, " + fe);
                    }
                }
            }
        } catch (Exception e) {
        }
        return accessLog;
    }

    /**
     * Removes at most one leading and one trailing double quote. Null or empty input returns the
     * "-" placeholder, so callers never get an empty string back.
     */
    public static String removeDoubleQuotes(String value) {
        if (value == null || value.length() == 0) {
            return "-";
        }
        if (value.startsWith("\"")) {
            value = value.substring(1);
        }
        if (value.endsWith("\"")) {
            value = value.substring(0, value.length() - 1);
        }
        return value;
    }

    /**
     * Returns -5 as a marker for empty or non-integer input. For example, "12" gives 12, while
     * "12.0" or "-" gives -5.
     */
    public static int getIntValue(String strValue) {
        if (strValue == null || strValue.trim().length() == 0) {
            return -5;
        }
        int returnVal = -5;
        try {
            // Integer.parseInt does not trim, so " 12" fails and gives -5, even though the blank
            // check above trims.
            returnVal = Integer.parseInt(strValue);
        } catch (Exception e) {
        }
        return returnVal;
    }

    /**
     * Same -5 convention as getIntValue. For example, "12.5" gives 12.5 and "abc" gives -5.0.
     */
    public static double getDoubleValue(String strValue) {
        if (strValue == null || strValue.trim().length() == 0) {
            return -5;
        }
        double returnVal = -5;
        try {
            returnVal = Double.parseDouble(strValue);
        } catch (Exception e) {
        }
        return returnVal;
    }

    /**
     * Treats excludeStr as a regular expression and reports a match anywhere in the line. For
     * example, "\\.css" matches "GET /a.css". If either argument is null, the result is false, and
     * an invalid pattern throws PatternSyntaxException.
     */
    public static boolean isExclude(String line, String excludeStr) {
        if (excludeStr == null || line == null) {
            return false;
        }
        Pattern pattern = Pattern.compile(excludeStr);
        Matcher matcher = pattern.matcher(line);
        return matcher.find();
    }

    /**
     * Splits a method-and-request string into sub-tokens, or returns an empty list for blank input
     * or when the regex fails.
     */
    private static ArrayList isSubPatternSplit(String lineStr) {
        ArrayList list = new ArrayList();
        if (lineStr == null || lineStr.trim().length() == 0) {
            return list;
        }
        try {
            // A token is either a bracketed run or at least two characters whose ends are neither
            // quotes nor spaces. This lets surrounding quotes fall away, but a single-character
            // word is not captured as a token.
            String pattern = "(\\[.+?\\]|[^\"\\s]\\S*[^\"\\s])\\s*";
            Matcher matcher = Pattern.compile(pattern).matcher(lineStr);
            while (matcher.find()) {
                list.add(matcher.group(1));
            }
        } catch (Exception e) {
        }
        return list;
    }
}
