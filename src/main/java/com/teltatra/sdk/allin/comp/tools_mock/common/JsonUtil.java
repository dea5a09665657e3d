/*
 * Pretty-prints a JSON string by scanning it character by character, and returns an empty string
 * for null. A line break follows each opening bracket and comma, and a line break plus the outer
 * indent precedes each closing bracket. Each new line gets six spaces per open level.
 */
package com.teltatra.sdk.allin.comp.tools_mock.common;

public class JsonUtil {

    public static String jsonFormat(String jsonStr) {
        if (null == jsonStr) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        char current;
        int indent = 0;
        for (int i = 0; i < jsonStr.length(); i++) {
            current = jsonStr.charAt(i);
            //新的一行先补上当前缩进
            if (indent > 0 && '\n' == sb.charAt(sb.length() - 1)) {
                sb.append(getHierarchyStr(indent));
            }
            //遇到{ [换行，且下一行缩进
            if (current == '{' || current == '[') {
                sb.append(current);
                sb.append("\n");
                indent++;
            }
            //遇到} ]换行，当前行缩进
            else if (current == '}' || current == ']') {
                sb.append("\n");
                indent--;
                sb.append(getHierarchyStr(indent));
                sb.append(current);
            }
            //遇到,换行
            else if (current == ',') {
                sb.append(current);
                sb.append("\n");
            } else {
                sb.append(current);
            }
        }

        return sb.toString();
    }

    /**
     * 返回indent个缩进
     */
    public static String getHierarchyStr(int indent) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < indent; i++) {
            sb.append("      ");
        }
        return sb.toString();
    }

}
