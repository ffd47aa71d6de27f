package com.talrobex.privacy.work.calc;

/**
 * 把输入框里显示的表达式转换为引擎可识别的形式：去掉千位分隔符，统一减号和小数点
 */
public class InputConverter {

    public String convert(String input) {
        if (input == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(input.length());
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            switch (c) {
                case ',':
                case ' ':
                case '\u00A0':
                    break;
                case '\u2212':
                case '\u2013':
                    sb.append('-');
                    break;
                case '\u066B':
                    sb.append('.');
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }
}
